/*
 * Hands out the BizObjects of a BizObjectQuery one at a time: open loads the full result list and
 * resets the cursor, and readObject returns the next item, or null once the list is exhausted or
 * close has cleared it.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.QueryResult;

/**
 * 将Jbo Query对象的查询结果组装成BizObject数据流
 */
public class JboQueryProducer extends StreamProducer<BizObject>{
	
	//	bo 查询对象
	private BizObjectQuery query = null;
	
	//	存储查询结果
	private QueryResult result = null;
	
	//	当前读取位置
	int p = 0;
	
	@Override
	public void open() throws A3Exception {
		//	获取结果
		result = query.getResultList(false);
		
		//	结果位置
		p = 0;
	}

	@Override
	protected BizObject readObject() throws Exception {
		BizObject object = null;
		// Guards against reading after close, which nulls result, and against running past the
		// last item.
		if(result != null && p < result.size()){
			object = result.get(p++);
		}
		return object;
	}

	@Override
	public void close() throws A3Exception {
		result = null;
	}

	public BizObjectQuery getQuery() {
		return query;
	}

	public void setQuery(BizObjectQuery query) {
		this.query = query;
	}
	

}
