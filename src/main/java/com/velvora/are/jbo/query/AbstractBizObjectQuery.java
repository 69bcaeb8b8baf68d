/*
 * Holds the state every query in this package shares: the object model being queried, an optional
 * ordering expression and a result cap where 0 means no cap. It leaves getQueryExpression to
 * subclasses, which pass these values up through the protected constructors. The accessors are
 * final, so subclasses can read and change order and cap but cannot override how they are stored.
 */
package com.velvora.are.jbo.query;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectQuery;

/**
 * JBO查询的基类，用于简化具体JBO查询方案的实现
 *  
 */
public abstract class AbstractBizObjectQuery implements BizObjectQuery {
    /**
     * 待查询的对象模型
     */
    private BizObjectClass bizObjectClass = null;

    /**
     * 查询结果的排序表达式
     */
    private String orderExpression = null;

    /**
     * 查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    private int maxQueryResult = 0;

    /**
     * 缺省构造函数
     */
    protected AbstractBizObjectQuery() {
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    protected AbstractBizObjectQuery(BizObjectClass aBizObjectClass,
            String anOrderExpression, int aMaxQueryResult) {
        bizObjectClass = aBizObjectClass;
        orderExpression = anOrderExpression;
        maxQueryResult = aMaxQueryResult;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    protected AbstractBizObjectQuery(String aBizObjectClassName,
            String anOrderExpression, int aMaxQueryResult) {
        // Wraps the name in a new BizObjectClass, so two queries built from the same name hold
        // separate instances.
        bizObjectClass = new BizObjectClass(aBizObjectClassName);
        orderExpression = anOrderExpression;
        maxQueryResult = aMaxQueryResult;
    }

    public final int getMaxQueryResult() {
        return maxQueryResult;
    }

    /**
     * Stored as given with no range check; only 0 has a defined meaning beyond an upper bound.
     */
    public final void setMaxQueryResult(int maxQueryResult) {
        this.maxQueryResult = maxQueryResult;
    }

    public final String getOrderExpression() {
        return orderExpression;
    }

    public final void setOrderExpression(String anOrderExpression) {
        orderExpression = anOrderExpression;
    }

    /**
     * There is no setter, so the model is fixed once constructed; it stays null after the
     * no-argument constructor.
     */
    public final BizObjectClass getBizObjectClass() {
        return bizObjectClass;
    }
}
