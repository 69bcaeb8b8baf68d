/*
 * Holds one catalog entry: its own header strings plus a list of Item children, which iterator()
 * exposes. The three getBy... lookups scan that list, skip items whose compared field is null, and
 * wrap the matches in a new Code with the same header values. The result can therefore be filtered
 * again or iterated. getNode scans the same list but returns the first matching item. The list
 * must hold only Item objects, since every scan casts each element to Item.
 */
package com.velvora.are.util.code;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 封装 Code 的类
 */
public class Code implements Node, Set
{
    private String id;

    private String name;

    private String attribute;

    private String describe;

    private String remark;

    private String type;

    /**
     * Child items exactly as passed to the constructor; the reference is kept rather than copied,
     * so later changes to the caller's list show through iterator().
     */
    private ArrayList items;

    public Code(String id, String name, String describe, String attribute,
            String remark, String type, ArrayList items)
    {
        this.id = id;
        this.name = name;
        this.describe = describe;
        this.attribute = attribute;
        this.remark = remark;
        this.type = type;
        this.items = items;
    }

    /**
     * 根据名字获取该类的子结点
     * 
     * @param name
     *            名字
     * @return 含有指定名字的子结点
     */
    public Set getByName(String name)
    {
        ArrayList list = new ArrayList();
        for ( Iterator iterator = iterator(); iterator.hasNext(); )
        {
            Item item = (Item) iterator.next();
            // Items without a name are skipped, so getByName(null) matches nothing: null-named
            // items are passed over and named ones fail equals(null).
            if ( item.getName() == null )
            {
                continue;
            }
            if ( item.getName().equals(name) )
            {
                list.add(item);
            }
        }
        // this.name is needed because the parameter shadows the field, so the copy keeps this
        // Code's own name. Example: items named A, null, A with getByName("A") give a Code holding
        // the two A items.
        return new Code(id, this.name, describe, attribute, remark, type, list);
    }

    /**
     * 根据属性获取该类的子结点
     * 
     * @param attribute
     *            属性
     * @return 含有指定属性的子结点
     */
    public Set getByAttribute(String attribute)
    {
        ArrayList list = new ArrayList();
        for ( Iterator iterator = iterator(); iterator.hasNext(); )
        {
            Item item = (Item) iterator.next();
            if ( item.getAttribute() == null )
            {
                continue;
            }
            if ( item.getAttribute().equals(attribute) )
            {
                list.add(item);
            }
        }
        // The result keeps this Code's attribute, not the searched value, for the same shadowing
        // reason.
        return new Code(id, this.name, describe, this.attribute, remark, type, list);
    }

    /**
     * 根据描述获取该类的子结点
     * 
     * @param describe
     *            描述
     * @return 含有指定描述的子结点
     */
    public Set getByDescribe(String describe)
    {
        ArrayList list = new ArrayList();
        for ( Iterator iterator = iterator(); iterator.hasNext(); )
        {
            Item item = (Item) iterator.next();
            if ( item.getDescribe() == null )
            {
                continue;
            }
            if ( item.getDescribe().equals(describe) )
            {
                list.add(item);
            }
        }
        return new Code(id, name, this.describe, attribute, remark, type, list);
    }

    /**
     * 根据 id 获取该类的子结点
     * 
     * @param id
     *            id
     * @return 含有指定 id 的子结点
     */
    public Node getNode(String id)
    {
        for ( Iterator iterator = iterator(); iterator.hasNext(); )
        {
            Item item = (Item) iterator.next();
            // Returns the first item whose id equals the argument, or null once the whole list has
            // been scanned without a match.
            if ( item.getID().equals(id) )
            {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取该类的id
     * 
     * @return 字符串形式的id，若无，则返回null
     */
    public String getID()
    {
        return id;
    }

    /**
     * 获取该类的名字
     * 
     * @return 字符串形式的名字，若无，则返回null
     */
    public String getName()
    {
        return name;
    }

    /**
     * 获取该类的属性
     * 
     * @return 字符串形式的属性，若无，则返回null
     */
    public String getAttribute()
    {
        return attribute;
    }

    /**
     * 获取该类的描述
     * 
     * @return 字符串形式的描述，若无，则返回null
     */
    public String getDescribe()
    {
        return describe;
    }

    /**
     * 获取该类的备注
     * 
     * @return 字符串形式的备注，若无，则返回null
     */
    public String getRemark()
    {
        return remark;
    }

    /**
     * 获取该类的辅助码
     * 
     * @return 字符串形式的辅助码，若无，则返回null
     */
    public String getAuxCode()
    {
        // For a Code the auxiliary code is the type column value.
        return type;
    }

    /**
     * 获取其子结点列表,以 Node 为列表元素
     * 
     * @return 含有 Node 的列表
     */
    public Iterator iterator()
    {
        return items.iterator();
    }

}
