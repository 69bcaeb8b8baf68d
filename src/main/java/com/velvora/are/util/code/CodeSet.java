/*
 * Loads the whole code catalog from a database and answers lookups over it. getCodeInstance reads
 * every CODE_CATALOG row. For each row it calls getCodeItems to fetch the CODE_LIBRARY rows with
 * that codeno, builds one Code with its Item list, and keeps the Codes in list. The getBy... and
 * getNode methods scan list in read order and return the first Code whose field matches. They skip
 * Codes where that field is null and return null on a miss. The loader closes the connection it is
 * given, so callers must not reuse it afterwards.
 */
package com.velvora.are.util.code;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 封装代码项的集合类
 */
public class CodeSet implements Set
{
    private ArrayList list;

    public CodeSet()
    {
        list = new ArrayList();
    }

    /**
     * 从数据库读取数据以初始化
     * 
     * @param connection
     *            与数据库连接的对象
     * @return 经初始化后该类的实例
     */
    public static CodeSet getCodeInstance(Connection connection)
    {
        CodeSet codeSet = new CodeSet();

        String sql = "Select codeno,codename,codedescribe,codeattribute,"
                + "remark,codetype From CODE_CATALOG  ";
        Statement statement = null;

        try
        {
            statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(sql);
            while ( rs.next() )
            {
                String id = rs.getString(1);
                // A catalog row with a null codeno aborts the whole load: the statement and
                // connection are closed and null is returned rather than a partial set.
                if ( rs.wasNull() )
                {
                    statement.close();
                    connection.close();
                    return null;
                }
                String name = rs.getString(2);
                String describe = rs.getString(3);
                String attribute = rs.getString(4);
                String remark = rs.getString(5);
                String type = rs.getString(6);

                // Runs one extra query per catalog row on the same connection, so the connection
                // must stay open until the loop ends.
                ArrayList items = getCodeItems(connection, id);

                Code code = new Code(id, name, describe, attribute, remark,
                        type, items);

                codeSet.list.add(code);
            }
            rs.close();
            statement.close();
            // The connection is closed once loading is done; the returned CodeSet holds everything
            // in memory and needs no database afterwards.
            connection.close();

            return codeSet;
        }
        catch ( SQLException e )
        {
            // On an SQL error the statement and connection are closed where possible, both traces
            // are printed, and the method falls through to return null.
            try
            {
                if ( statement != null )
                {
                    statement.close();
                }
                connection.close();
            }
            catch ( SQLException e1 )
            {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList getCodeItems(Connection connection, String id)
            throws SQLException
    {
        ArrayList items = new ArrayList();

        String sql = "select itemno,itemname,itemdescribe,itemattribute,remark,relativecode from CODE_LIBRARY "
                + "where codeno=? ";

        PreparedStatement statement = connection.prepareStatement(sql);
        // The codeno read from the catalog is trimmed before binding, so leading or trailing
        // spaces in that value are not part of the match.
        statement.setString(1, id.trim());
        ResultSet rs = statement.executeQuery();
        while ( rs.next() )
        {
            String itemid = rs.getString(1);
            // A null itemno stops the read and returns null in place of the item list.
            if ( rs.wasNull() )
            {
                statement.close();
                return null;
            }
            String itemname = rs.getString(2);
            String itemdescribe = rs.getString(3);
            String itemattribute = rs.getString(4);
            String itemremark = rs.getString(5);
            String relativecode = rs.getString(6);
            // Item takes relativecode before remark, the reverse of the column order, so column 6
            // becomes the item's auxiliary code and column 5 its remark.
            items.add(new Item(itemid, itemname, itemdescribe, itemattribute,
                    relativecode, itemremark));
        }
        statement.close();
        return items;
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
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            Code code = (Code) iter.next();
            if ( code.getName() == null )
            {
                continue;
            }
            if ( code.getName().equals(name) )
            {
                // Returns the matching Code itself, which is also a Set, rather than a filtered
                // copy; later Codes with the same name are never reached.
                return code;
            }
        }
        return null;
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
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            Code code = (Code) iter.next();
            if ( code.getAttribute() == null )
            {
                continue;
            }
            if ( code.getAttribute().equals(attribute) )
            {
                return code;
            }
        }
        return null;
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
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            Code code = (Code) iter.next();
            if ( code.getDescribe() == null )
            {
                continue;
            }
            if ( code.getDescribe().equals(describe) )
            {
                return code;
            }
        }
        return null;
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
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            Code code = (Code) iter.next();
            // Codes without an id are skipped, so getNode(null) returns null.
            if ( code.getID() == null )
            {
                continue;
            }
            if ( code.getID().equals(id) )
            {
                return code;
            }
        }
        return null;
    }

    /**
     * 获取其子结点列表,以 Node 为列表元素
     * 
     * @return 含有 Node 的列表
     */
    public Iterator iterator()
    {
        return list.iterator();
    }

}
