/*
 * Derives one value of type T from a business object.
 */
package com.velvora.are.jbo.ext;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;

/**
 * 映射器：由业务对象得出一个值
 * @param <T> 值的类型
 */
public interface Mapper<T> {

	T getValue(BizObject object) throws JBOException;
}
