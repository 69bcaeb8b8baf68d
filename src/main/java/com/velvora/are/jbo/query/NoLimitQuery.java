/*
 * Builds a query over every record of one object model: there is no condition, no ordering and no
 * result cap.
 */
package com.velvora.are.jbo.query;

import com.velvora.are.jbo.BizObjectClass;

/**
 * 不加以限制的查询，用于查询指定类型的所有数据
 *  
 */
public class NoLimitQuery extends AbstractBizObjectQuery {
    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     */
    public NoLimitQuery(BizObjectClass aBizObjectClass) {
        super(aBizObjectClass, null, 0);
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     */
    public NoLimitQuery(String aBizObjectClassName) {
        super(new BizObjectClass(aBizObjectClassName), null, 0);
    }

    /**
     * Returns null no matter how the query was constructed.
     */
    public String getQueryExpression() {
        return null;
    }
}
