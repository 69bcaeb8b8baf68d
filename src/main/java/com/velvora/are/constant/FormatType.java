/*
 * Date and time patterns used for formatting, which can be looked up by their exact pattern text.
 */
package com.velvora.are.constant;

public enum FormatType{
	TimeShortFormat("HH:mm:ss"),
	DateFormat("yyyy/MM/dd"),
	DateTimeFormat("yyyy/MM/dd HH:mm:ss"),
	DateTimeLongFormat("yyyy/MM/dd HH:mm:ss.SSS"),
	TimeLongFormat("HH:mm:ss.SSS"),
	;

	public final String format;
	private FormatType(String format){
		this.format = format;
	}

	public static FormatType getByValue(String format){
		// Returns null for a null pattern or one that matches no member exactly, such as
		// "yyyy-MM-dd".
		if(format == null) return null;
		for(FormatType tt : FormatType.values()){
			if(tt.format.equals(format)){
				return tt;
			}
		}
		return null;
	}
}
