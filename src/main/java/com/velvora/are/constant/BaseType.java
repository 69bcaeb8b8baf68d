/*
 * Names the value types used by the framework, each with a one-byte code, and maps both codes and
 * type names back to members. Both typeOf lookups fall back to STRING for anything they do not
 * recognise instead of returning null. isNumber and isDate group the members and answer false for
 * null.
 */
package com.velvora.are.constant;

public enum BaseType {
		STRING(	(byte) 0x00),
		BYTE(	(byte) 0x05),
		SHORT(	(byte) 0x06),
		INT(	(byte) 0x01),
		LONG(	(byte) 0x02),
		FLOAT(	(byte) 0x03),	
		DOUBLE(	(byte) 0x04),
		DATE(	(byte) 0x10),	//Date 采用 yyyy/MM/dd 格式
		TIME(	(byte) 0x11),	//Time 采用 HH:mm:ss 格式
		DATETIME((byte) 0x12),	//DateTime 采用 yyyy/MM/dd HH:mm:ss 格式
		BOOLEAN((byte) 0x08),
		OBJECT(	(byte) 0x20),
		ARRAY(	(byte) 0x21);
		
		/**
		 * Each member's byte code, set once by the constructor; codes do not follow declaration
		 * order, since INT is 0x01 and BYTE is 0x05.
		 */
		private byte code = 0;
		
		BaseType(byte code){
			this.code = code;
		}
		
		public byte code(){
			return code;
		}
		
		public static boolean isNumber(BaseType type){
			return type != null && (type == BYTE || type == SHORT || type == INT || type == LONG || type == FLOAT || type == DOUBLE);
		}

		public static boolean isDate(BaseType type){
			return type != null && (type == DATE || type == TIME || type==DATETIME);
		}

		public static BaseType typeOf(byte code){
			BaseType t = null;
			// Negative bytes or bytes above 0x21 go straight to STRING; in-range codes with no
			// member, such as 0x07 or 0x15, reach the default branch and also give STRING.
			if(code >= BaseType.STRING.code && code <= BaseType.ARRAY.code){
				switch(code){
				case 0x00:
					t = STRING;break;
				case 0x01:
					t = INT;break;
				case 0x02:
					t = LONG;break;
				case 0x03:
					t = FLOAT;break;
				case 0x04:
					t = DOUBLE;break;
				case 0x05:
					t = BYTE;break;
				case 0x06:
					t = SHORT;break;
				case 0x08:
					t = BOOLEAN;break;
				case 0x10:
					t = DATE;break;
				case 0x11:
					t = TIME;break;
				case 0x12:
					t = DATETIME;break;
				case 0x20:
					t = OBJECT;break;
				case 0x21:
					t = ARRAY;break;
				default:
					t = STRING;
					break;
				}
			}else{
				t = BaseType.STRING;
			}
			return t;
		}
		
		
		public static BaseType typeOf(String typeName){
			// Matching ignores case through toUpperCase and accepts aliases such as "varchar",
			// "number" or "timestamp"; a null name throws NullPointerException.
			String t = typeName.toUpperCase();
			if(t.equals("STRING") || t.equals("CHAR") || t.equals("VARCHAR")){
				return BaseType.STRING;
			}else if(t.equals("INT") || t.equals("INTEGER")){
				return BaseType.INT;
			}else if(t.equals("DOUBLE") || t.equals("NUMBER")){
				return BaseType.DOUBLE;
			}else if(t.equals("LONG")){
				return BaseType.LONG;
			}else if(t.equals("BOOLEAN") || t.equals("BOOL")){
				return BaseType.BOOLEAN;
			}else if(t.equals("DATE")){
				return BaseType.DATE;
			}else if(t.equals("OBJECT") || t.equals("JSON") || t.equals("JSONOBJECT")){
				return BaseType.OBJECT;
			}else if(t.equals("ARRAY") || t.equals("JSONARRAY")){
				return BaseType.ARRAY;
			}else if(t.equals("BYTE")){
				return BaseType.BYTE;
			}else if(t.equals("SHORT")){
				return BaseType.SHORT;
			}else if(t.equals("FLOAT")){
				return BaseType.FLOAT;
			}else if(t.equals("TIME")){
				return BaseType.TIME;
			}else if(t.equals("DATETIME")){
				return BaseType.DATETIME;
			}else if(t.equals("TIMESTAMP")){
				return BaseType.DATETIME;
			}else{
				return BaseType.STRING;
			}
		}
	}
