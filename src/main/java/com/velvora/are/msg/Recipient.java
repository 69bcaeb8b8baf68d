/*
 * Describes one message recipient as an address, an optional display name and a delivery type of
 * TO, CC or BCC, with TO as the default. Static factory methods build each type, with or without a
 * display name.
 */
package com.velvora.are.msg;

/**
 * 消息接收者
 */
public class Recipient {
	public enum RecipientType{TO,CC,BCC};
	private RecipientType type = RecipientType.TO;
	private String address = null;
	private String displayName = null;
	
	public Recipient(){}
	public Recipient(RecipientType type, String address,String displayName){
		this.type = type;
		this.address = address;
		this.displayName = displayName;
	}
	
	public Recipient(RecipientType type, String address){
		this.type = type;
		this.address = address;
	}
	
	public Recipient(String address){
		this.address = address;
	}
	
	public RecipientType getType() {
		return type;
	}
	public void setType(RecipientType type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		else{
			if(obj instanceof String){
				return obj.equals(this.address);
			}
			else if (obj instanceof Recipient){
				Recipient other = (Recipient)obj;
				return (other.address == null ? this.address == null : other.address.equals(this.address)) && other.type == this.type;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Hashes only the address, so recipients that are equal share a hash. TO("a") and CC("a")
		// get the same hash but stay unequal.
		return address == null ? 0 : address.hashCode();
	}
	public static Recipient TO(String address,String displayName){return new Recipient(RecipientType.TO,address,displayName);}
	public static Recipient TO(String address){return new Recipient(RecipientType.TO,address);}
	public static Recipient CC(String address,String displayName){return new Recipient(RecipientType.CC,address,displayName);}
	public static Recipient CC(String address){return new Recipient(RecipientType.CC,address);}
	public static Recipient BCC(String address,String displayName){return new Recipient(RecipientType.BCC,address,displayName);}
	public static Recipient BCC(String address){return new Recipient(RecipientType.BCC,address);}
}
