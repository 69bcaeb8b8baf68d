/*
 * Implements hasNext by reading one record ahead through readObject and caching it for next; open
 * and close are left to subclasses.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.dpx.pcm.Producer;

/**
 * 流式数据生产者，通过流读取方式获取源数据<p>
 * 例如，文件，SOCKET等<p>
 * 对于这类数据生产者，默认提供HASNEXT和NEXT的无缝实现<p>
 * 由于无法保证流数据的原子性，抽象类提供了对流异常的捕获并忽略，以使
 * 用户自定义实现
 * 
 * @param < T > 记录类型.
 * 
 *
 */
public abstract class StreamProducer< T > implements Producer<T> {

    private T object = null;

    
    public boolean hasNext() throws A3Exception {
        try {
            // Any read exception is logged as a warning and treated as the end of data, so hasNext
            // returns false.
            object = readObject();
        } catch (Exception e) {
            ARE.getLog(getClass()).warn(e);
            object = null;
        }
        return object != null;
    }

    public T next() throws A3Exception {
        return object;
    }

    /**
     * 读取记录，无更多数据时返回NULL.
     * @return 记录对象 
     * @throws  Exception 读取出错
     */
    protected abstract T readObject() throws Exception;

}
