package com.velvora.are.util.code;

/**
 * 树上结点的接口
 */
public interface Node
{
    /**
     * 获取结点的id
     * 
     * @return 字符串形式的id，若无，则返回null
     */
    public String getID();

    /**
     * 获取本结点的名字
     * 
     * @return 字符串形式的名字，若无，则返回null
     */
    public String getName();

    /**
     * 获取本结点的属性
     * 
     * @return 字符串形式的属性，若无，则返回null
     */
    public String getAttribute();

    /**
     * 获取本结点的描述
     * 
     * @return 字符串形式的描述，若无，则返回null
     */
    public String getDescribe();

    /**
     * 获取本结点的备注
     * 
     * @return 字符串形式的备注，若无，则返回null
     */
    public String getRemark();

    /**
     * 获取本结点的辅助码
     * 
     * @return 字符串形式的辅助码，若无，则返回null
     */
    public String getAuxCode();

}
