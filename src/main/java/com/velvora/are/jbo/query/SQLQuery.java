package com.velvora.are.jbo.query;

import com.velvora.are.jbo.BizObjectClass;

/**
 * SQL查询，用于根据指定的SQL表达式来查询数据库中符合条件的数据
 *  
 */
public class SQLQuery extends AbstractBizObjectQuery {
    /**
     * SQL表达式
     */
    private String sqlExpression = null;

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param aSqlExpression
     *            SQL查询表达式
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    public SQLQuery(BizObjectClass aBizObjectClass, String aSqlExpression,
            String anOrderExpression, int aMaxQueryResult) {
        super(aBizObjectClass, anOrderExpression, aMaxQueryResult);
        sqlExpression = aSqlExpression;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param aSqlExpression
     *            SQL查询表达式
     * @param anOrderExpression
     *            查询结果的排序表达式
     */
    public SQLQuery(BizObjectClass aBizObjectClass, String aSqlExpression,
            String anOrderExpression) {
        super(aBizObjectClass, anOrderExpression, 0);
        sqlExpression = aSqlExpression;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param aSqlExpression
     *            SQL查询表达式
     */
    public SQLQuery(BizObjectClass aBizObjectClass, String aSqlExpression) {
        super(aBizObjectClass, null, 0);
        sqlExpression = aSqlExpression;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param aSqlExpression
     *            SQL查询表达式
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    public SQLQuery(String aBizObjectClassName, String aSqlExpression,
            String anOrderExpression, int aMaxQueryResult) {
        super(aBizObjectClassName, anOrderExpression, aMaxQueryResult);
        sqlExpression = aSqlExpression;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param aSqlExpression
     *            SQL查询表达式
     * @param anOrderExpression
     *            查询结果的排序表达式
     */
    public SQLQuery(String aBizObjectClassName, String aSqlExpression,
            String anOrderExpression) {
        super(aBizObjectClassName, anOrderExpression, 0);
        sqlExpression = aSqlExpression;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param aSqlExpression
     *            SQL查询表达式
     */
    public SQLQuery(String aBizObjectClassName, String aSqlExpression) {
        super(aBizObjectClassName, null, 0);
        sqlExpression = aSqlExpression;
    }

    public String getQueryExpression() {
        return sqlExpression;
    }

    protected final void setSqlExpression(String aSqlExpression) {
        sqlExpression = aSqlExpression;
    }
}
