/*
 * Holds the fields of one CODE_LIBRARY row as read by CodeSet and exposes them through the Node
 * getters; values are fixed in the constructor, and there are no setters.
 */
package com.velvora.are.util.code;

/**
 * 封装Item的类
 */
public class Item implements Node
{
    private String id = null;

    private String name = null;

    private String attribute = null;

    private String describe = null;

    private String relativecode = null;

    private String remark = null;

    public Item(String id, String name, String describe, String attribute,
            String relativecode, String remark)
    {
        this.id = id;
        this.name = name;
        this.attribute = attribute;
        this.describe = describe;
        this.relativecode = relativecode;
        this.remark = remark;
    }

    public String getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public String getDescribe()
    {
        return describe;
    }

    public String getRemark()
    {
        return remark;
    }

    /**
     * An Item's auxiliary code is its relativecode column value, unlike Code, which uses its type.
     */
    public String getAuxCode()
    {
        return relativecode;
    }
}
