/*
 * Turns an array of attributes into a condition string that joins one bracketed test per attribute
 * with "and". Each test is either an equality against the attribute's value or an "is null" test.
 * The string is built on the first getQueryExpression call and then cached in sqlExpression, so
 * later calls return the same text. The constructors only differ in which optional order and cap
 * values they forward, with 0 and null as defaults.
 */
package com.velvora.are.jbo.query;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.DataElement;

/**
 * 属性相等查询，用于根据对象模型中的一个、零个或多个属性的相等条件来查询数据库中符合条件的数据
 *  
 */
public class AttributesEqualsQuery extends AbstractBizObjectQuery {
    /**
     * 查询使用的属性
     */
    private DataElement[] attributes = null;

    /**
     * 由属性构建成的SQL表达式
     */
    private String sqlExpression = null;

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param someAttributes
     *            查询使用的属性
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    public AttributesEqualsQuery(BizObjectClass aBizObjectClass,
            DataElement[] someAttributes, String anOrderExpression,
            int aMaxQueryResult) {
        super(aBizObjectClass, anOrderExpression, aMaxQueryResult);
        attributes = someAttributes;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param someAttributes
     *            查询使用的属性
     * @param anOrderExpression
     *            查询结果的排序表达式
     */
    public AttributesEqualsQuery(BizObjectClass aBizObjectClass,
            DataElement[] someAttributes, String anOrderExpression) {
        super(aBizObjectClass, anOrderExpression, 0);
        attributes = someAttributes;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClass
     *            待查询的对象模型
     * @param someAttributes
     *            查询使用的属性
     */
    public AttributesEqualsQuery(BizObjectClass aBizObjectClass,
            DataElement[] someAttributes) {
        super(aBizObjectClass, null, 0);
        attributes = someAttributes;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param someAttributes
     *            查询使用的属性
     * @param anOrderExpression
     *            查询结果的排序表达式
     * @param aMaxQueryResult
     *            查询结果的最大限制, 为 0 表示不对查询结果加以限制
     */
    public AttributesEqualsQuery(String aBizObjectClassName,
            DataElement[] someAttributes, String anOrderExpression,
            int aMaxQueryResult) {
        super(aBizObjectClassName, anOrderExpression, aMaxQueryResult);
        attributes = someAttributes;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param someAttributes
     *            查询使用的属性
     * @param anOrderExpression
     *            查询结果的排序表达式
     */
    public AttributesEqualsQuery(String aBizObjectClassName,
            DataElement[] someAttributes, String anOrderExpression) {
        super(aBizObjectClassName, anOrderExpression, 0);
        attributes = someAttributes;
    }

    /**
     * 构造函数
     *  
     * @param aBizObjectClassName
     *            待查询的对象模型的全限定名称
     * @param someAttributes
     *            查询使用的属性
     */
    public AttributesEqualsQuery(String aBizObjectClassName,
            DataElement[] someAttributes) {
        super(aBizObjectClassName, null, 0);
        attributes = someAttributes;
    }

    public String getQueryExpression() {
        // A null array means no condition at all; an empty array instead reaches
        // createSqlExpression and yields a string with no characters.
        if (attributes == null) {
            return null;
        }

        // Lazy build: createSqlExpression runs once, and because its result is never null, every
        // later call returns the cached string.
        if (sqlExpression == null) {
            sqlExpression = createSqlExpression();
        }

        return sqlExpression;
    }

    /**
     * 根据查询使用的属性构造SQL表达式
     *  
     * @return 成功构造的SQL表达式
     */
    private String createSqlExpression() {
        StringBuffer sql = new StringBuffer();

        // Example trace: NAME="O'Neil" with type 0, AGE=30 with type 4 and CODE null give
        // "(NAME='O''Neil') and (AGE=30) and (CODE is null)".
        for (int i = 0; i < attributes.length; i++) {
            // 加上逻辑运算符
            sql.append(i == 0 ? "(" : " and (");

            sql.append(attributes[i].getName());

            // The null check comes before the type switch, so a null value of any type becomes "is
            // null" and never "=" followed by text.
            if (attributes[i].isNull()) {
                sql.append(" is null");
            } else {
                sql.append("=");

                // 字符型的属性值需要加引号
                switch (attributes[i].getType()) {
                // Only type codes 0, 8 and 16 are wrapped in single quotes and passed through
                // escapeQuotes; every other code falls to the default branch.
                case 0:
                case 8:
                case 16:
                    sql.append("'");
                    sql.append(escapeQuotes(attributes[i].getString()));
                    sql.append("'");
                    break;

                default:
                    // Unquoted types are appended as their getString text with no escaping.
                    sql.append(attributes[i].getString());
                    break;
                }
            }

            sql.append(")");
        }

        return sql.toString();
    }

    /**
     * 将字符串中的单引号转义为两个单引号
     *  
     * @return 转义后的字符串
     */
    private static String escapeQuotes(String value) {
        // Doubling each single quote keeps a quote inside the value from ending the literal, so
        // "a'b" becomes "a''b"; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    protected final DataElement[] getAttributes() {
        return attributes;
    }

    /**
     * Replaces the array that a later build of the expression will read.
     */
    protected final void setAttributes(DataElement[] someAttributes) {
        attributes = someAttributes;
    }
}
