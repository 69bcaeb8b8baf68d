/*
 * Holds a configuration node's attributes as named data elements and turns raw text values into
 * typed elements as they are added. Lookups and removals go through the inherited name-based
 * element operations.
 */
package com.velvora.are.util.conf;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.element.ListDataElementSet;

import java.util.List;

/**
 * 配置文件的属性
 * */
public class Attributes extends ListDataElementSet {

	private static final long serialVersionUID = 1L;

	public Attributes() {
		super(true);
	}
	
	public void addAttribute(DataElement attribute){
		putElement(attribute);
	}
	
	public void addAttribute(int idx , DataElement attribute){
		addAttribute(attribute);
	}
	
	/**
	 * Text starting with a single quote is stored as text without the quote, and true or false in
	 * any case becomes a boolean. One to six digits become an int, and anything else stays text.
	 * For example 007 becomes 7, '007 stays 007, and 1234567 stays text. A null value throws
	 * NullPointerException from length().
	 */
	public void addAttribute(String attrName , String attrValue){
		DataElement a = null;
		if(attrValue.length() > 0 && attrValue.charAt(0) == '\''){
			a = DataElement.valueOf(attrName, attrValue.substring(1));
		}
		else if(!attrValue.equalsIgnoreCase("true") && !attrValue.equalsIgnoreCase("false")){
			if(attrValue.matches("[\\d]{1,6}"))
				//位数较小的数值将转换成整数处理，如需保留前导零可以通过在数字前加单引号的方式强制处理为文本
				a = DataElement.valueOf(attrName, Integer.parseInt(attrValue));
			else
				a = DataElement.valueOf(attrName, attrValue);
		}
		else{
			a = DataElement.valueOf(attrName, StringX.parseBoolean(attrValue));
		}
		putElement(a);
	}
	
	public void addAttribute(int idx , String attrName , String attrValue){
		addAttribute(attrName, attrValue);
	}
	
	public int indexOf(DataElement attribute){
		return indexOf(attribute.getName());
	}
	
	public DataElement getAttribute(int index){
		return getElement(index);
	}
	
	public DataElement getAttribute(String attr){
		return getElement(attr);
	}
	
	public DataElement getAttribute(String attr , String defaultValue){
		int ix = indexOf(attr);
		// A missing attribute yields a new element holding the default; that element is not added
		// to the set.
		return ix < 0 ? DataElement.valueOf(attr, defaultValue) : getAttribute(ix);
	}
	
	public void removeAttribute(int index){
		// Removal goes by the element's name, so a position is first resolved to a name.
		DataElement a = getElement(index);
		if(a != null) remove(a.getName());
	}
	
	public void removeAttribute(String name){
		removeAttribute(indexOf(name));
	}
	
	public void removeAttribute(DataElement de){
		removeAttribute(indexOf(de));
	}
	
	public List<DataElement> getAttributes(){
		return elementList();
	}

}
