/*
 * Element that reports a base type and exposes its value as a string, int, long, double, date or
 * boolean.
 */
package com.velvora.are.lang;

import com.velvora.are.constant.BaseType;

import java.util.Date;

public interface TypedElement extends Element {

	public BaseType getBaseType();
	
	public String getString();
	
	public int getInt();
	
	public long getLong();
	
	public double getDouble();
	
	public Date getDate();
	
	public boolean getBoolean();
}
