/*
 * Units for terms in days, months or years, each with a one-letter id and a display name.
 */
package com.velvora.are.constant;

public enum TermUnit{
	Day("D","天"),
	Month("M","月"),
	Year("Y","年");

    public final String id;
	public final String name;
	private TermUnit(String id,String name){
		this.id = id;
		this.name = name;
	}

	public static boolean isExist(String id){
		// Case-sensitive match against "D", "M" and "Y"; null or "d" gives false.
		return Day.id.equals(id) || Month.id.equals(id) || Year.id.equals(id);
	}
}
