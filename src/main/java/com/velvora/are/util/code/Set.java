package com.velvora.are.util.code;

import java.util.Iterator;

/**
 * 结点集合的接口
 */
public interface Set
{
    /**
     * 根据名字获取子结点
     */
    public Set getByName(String name);

    /**
     * 根据属性获取子结点
     */
    public Set getByAttribute(String attribute);

    /**
     * 根据描述获取子结点
     */
    public Set getByDescribe(String describe);

    /**
     * 根据 id 获取子结点
     */
    public Node getNode(String id);

    /**
     * 获取其子结点列表,以 Node 为列表元素
     */
    public Iterator iterator();
}
