/*
 * Turns JSON text into a Json tree in two passes. parseToken splits the characters into symbol and
 * value tokens, each holding start and end offsets into the source. decode checks the outer
 * brackets and then hands the token list to decodeObject or decodeArray. Those two recurse into
 * each other for nested containers, each taking the index of its opening token and returning the
 * index just past its closing one. Leaf values are converted by Token.getValue, and syntax faults
 * are raised as ARECoreException, mostly with an error code and a character position.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARECoreException;
import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class JsonDecoder{
	
	/**
	 * Read from a system property by decode(CharSequence). It stays null while the property is
	 * unset, so the lookup is retried on each call; once it is set, later property changes are
	 * ignored.
	 */
	private static Boolean defaultKeyCaseSensitve = null;
	
	/**
	 * True for the eight structural and quote characters; a bare token ends at any of them or at
	 * whitespace.
	 */
	private static boolean isKeyWord(char ch){
		return ch == OS || ch == OE || ch == AS || ch == AE || ch == EEC || ch == KVC || ch == DS || ch == SS; 
	}
	
	private static final char	OS	= '{';
	private static final char	OE	= '}';
	private static final char	AS	= '[';
	private static final char	AE	= ']';
	private static final char	EEC	= ',';
	private static final char	KVC	= ':';
	private static final char	DS	= '"';
	private static final char	SS	= '\'';

	/**
	 * Symbol token types use only the low four bits, so masking with T_S is nonzero exactly for
	 * them.
	 */
	private static final byte	T_S		= 0x0F;
	private static final byte	T_S_OS	= 0x01;
	private static final byte	T_S_OE	= 0x02;
	private static final byte	T_S_AS	= 0x03;
	private static final byte	T_S_AE	= 0x04;
	private static final byte	T_S_EE	= 0x05;//Element Sepcator
	private static final byte	T_S_KV	= 0x06;
	
	/**
	 * Value types sit in the bits masked by T_V; T_V_BO is zero, so boolean tokens match neither
	 * mask and getValue reaches them through its non-symbol branch.
	 */
	private static final byte 	T_V 	= 0x70;
	private static final byte 	T_V_DS 	= 0x10;//""
	private static final byte 	T_V_SS 	= 0x20;//''
	private static final byte 	T_V_NU 	= 0x30;
	private static final byte 	T_V_BO 	= 0x00;
	private static final byte 	T_V_NL 	= 0x50;
	private static final byte 	T_V_NS 	= 0x60;		
	
	/**
	 * A slice of the source text with start inclusive and end exclusive; for quoted strings both
	 * bounds exclude the quote characters.
	 */
	private static class Token{
		private CharSequence seq = null;
		
		/**
		 * A bare token is created as T_V_NS and reclassified here once its end is found.
		 */
		byte type; 
		int start;
		int end; //not include
		
		Token(CharSequence seq,byte type,int start,int end){
			this.seq = seq;
			this.type = type;
			this.start = start;
			this.end = end;			
		}
		
		public boolean isSymbolToken(){
			return (type & T_S) > 0;
		}
		
		public boolean isValueToken(){
			return (type & T_V) > 0;
		}
		
		public String getString(){
			return seq.subSequence(start, end).toString();
		}
		
		/**
		 * Symbols return their text, null tokens return null, booleans go through
		 * StringX.parseBoolean, numbers are narrowed below, and quoted strings go through escape
		 * so that backslash sequences are decoded.
		 */
		public Object getValue()throws ARECoreException{
			if(isSymbolToken()){
				return getString();
			}else{
				if(type == T_V_BO){
					return StringX.parseBoolean(getString());
				}else if(type == T_V_NL){
					return null;
				}else if(type == T_V_NU){
					String text = getString();
					Number number = null;
					try{
						// A dot or an exponent after the first character selects Double, as in
						// 1.5 or 1e3. Otherwise the value narrows to the smallest type that fits:
						// 100 gives Byte, 1000 Short, 100000 Integer and 3000000000 Long.
						if(text.indexOf('.') > 0 || text.indexOf('e') > 0 || text.indexOf('E') > 0){
							number = Double.parseDouble(text);
						}else{
							Long value = Long.parseLong(text);
							if(value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE){
								number = value.byteValue();
							}else if(value >= Short.MIN_VALUE && value <= Short.MAX_VALUE){
								number = value.shortValue();
							}else if(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE){
								number = value.intValue();
							}else{
								number = value;
							}
						}
					}catch(Exception e){
						// Long.parseLong rejects integers outside the long range, e.g.
						// 99999999999999999999, and those land here.
						exception(E_BAD_NUMBER, start);
					}
					return number;
				}else{
					return escape(seq,start,end);
				}
			}
		}
	}

	/**
	 * Input shorter than two characters returns null. The first and last tokens must be a matching
	 * bracket pair, and the nested decoder returns the index after the root's closer. A result
	 * below the token count means tokens follow the root: {}{} stops at index 2 of 4 and is
	 * rejected at that token.
	 */
	public static Json decode(CharSequence seq, boolean keyCasesensitive)throws ARECoreException{
		if(seq == null || seq.length() < 2){
			return null;
		}
		Json json = null;
		int p = -1;
		List<Token> tokens = parseToken(seq);
		if(tokens.get(0).type == T_S_OS){
			if(tokens.get(tokens.size() - 1).type == T_S_OE){
				json = Json.createObject(keyCasesensitive); 
				p = decodeObject(tokens,json,0);
			}else{
				exception(E_BAD_ENDCHAR,tokens.get(tokens.size() - 1).end);
			}
		}else if(tokens.get(0).type == T_S_AS){
			if(tokens.get(tokens.size() - 1).type == T_S_AE){
				json = Json.createArray(keyCasesensitive); 
				p = decodeArray(tokens,json,0);
			}else{
				// XOR with 1 turns code 44 into 45, which tells an array's bad closer apart from
				// an object's.
				exception(E_BAD_ENDCHAR^1,tokens.get(tokens.size() - 1).end); //array end char error
			}
		}else{
			exception(E_TOKEN_ERROR,tokens.get(0).start);
		}
		if(p < tokens.size()){ //End of last token is not tokens.size.
			exception(E_TOKEN_ERROR,tokens.get(p).start);
		}			
		return json;
		
	}
	
	/**
	 * Uses the cached property value and falls back to case-insensitive keys (false) when it is
	 * unset.
	 */
	public static Json decode(CharSequence seq)throws ARECoreException{
		if(defaultKeyCaseSensitve == null){
			String cs = System.getProperty(JsonDecoder.class.getName() + ".defaultKeyCaseSensitive");
			if(cs != null){
				defaultKeyCaseSensitve = StringX.parseBoolean(cs);
			}
		}
		return decode(seq,(defaultKeyCaseSensitve == null)?false:defaultKeyCaseSensitve);
	}	
	
	/**
	 * Makes a single pass with at most one open value token in current. Symbols are emitted at
	 * once, while quoted and bare values stay open until their terminator is seen.
	 */
	private static List<Token> parseToken(CharSequence seq)throws ARECoreException{
		List<Token> tokens = new ArrayList<>();
		Token current = null;
		int p = 0;
		while(p < seq.length()){
			char ch = seq.charAt(p);
			if(current == null){ //Skip continus Whitespace			
				if(Character.isWhitespace(ch)){
					p++;
					continue;
				}else{ //Open new Token
					switch(ch){
						case OS: 
							// Arguments evaluate left to right, so p++ then p gives start p and
							// end p + 1 for the one-character symbol.
							current = new Token(seq,T_S_OS,p++,p);
							break;						
						case OE: 
							current = new Token(seq,T_S_OE,p++,p);
							break;						
						case AS:
							current = new Token(seq,T_S_AS,p++,p);
							break;						
						case AE:
							current = new Token(seq,T_S_AE,p++,p);
							break;						
						case EEC:
							current = new Token(seq,T_S_EE,p++,p);
							break;						
						case KVC:
							current = new Token(seq,T_S_KV,p++,p);
							break;						
						case DS:
							// ++p skips the opening quote, so the string starts at the character
							// after it; end is set at the closing quote.
							current = new Token(seq,T_V_DS,++p,p);
							break;						
						case SS:
							current = new Token(seq,T_V_SS,++p,p);
							break;						
						default: 
							// Start and end are both p here; end is fixed when the bare token
							// terminates.
							current = new Token(seq,T_V_NS,p,p++);
							break;
					}
					if(current.isSymbolToken()){
						tokens.add(current);
						current = null;
					}
				}
			}else{
				if(current.type == T_V_DS){
					if(ch == '"'){
						int escapes = 0;
						int i = p;
						// Each backslash before the quote toggles escapes between 0 and -1, so an
						// odd run means the quote is escaped; after two backslashes the quote
						// still closes the string.
						while(seq.charAt(--i) == '\\'){
							escapes ^= 0xFFFFFFFF;//取反
						}
						if(escapes == 0){
							current.end = p;
							tokens.add(current);
							current = null;
						}						
					}
					p++;
				}else if(current.type == T_V_SS){
					if(ch == '\''){
						int escapes = 0;
						int i = p;
						while(seq.charAt(--i) == '\\'){
							escapes ^= 0xFFFFFFFF;//取反
						}
						if(escapes == 0){
							current.end = p;
							tokens.add(current);
							current = null;
						}						
					}
					p++;
				}else if(current.type == T_V_NS){
					if(!isKeyWord(ch) && !Character.isWhitespace(ch)){
						p++;
					}else{
						// The terminating character is not consumed, so a following symbol opens
						// its own token on the next iteration. The word is classified as null or
						// boolean (both case-insensitive), or as a number if Double.parseDouble
						// accepts it, e.g. 1e3.
						current.end = p;
						String text = current.getString();
						if(text.equalsIgnoreCase("null")){
							current.type = T_V_NL;
						}else if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")){
							current.type = T_V_BO;
						}else{
							try{
								Double.parseDouble(text);
								current.type = T_V_NU;
							}catch(Exception e){
								LoggerFactory.getLogger(JsonDecoder.class).error("Parse number error!",e);
								current = null;
							}
						}
						if(current == null){
							exception(E_TOKEN_ERROR,p);
						}
						tokens.add(current);
						current = null;
					}
				}
			}
		}
		// A quoted or bare token still open at the end of input, such as an unclosed string or a
		// bare value as the final characters, raises E_NO_ENDCHAR.
		if(current != null){
			exception(E_NO_ENDCHAR,p);
		}
		return tokens;
	}
	
	/**
	 * name holds a pending key, kv records that the colon was seen, and ee allows a new key only
	 * after the opening brace or a comma. Repeated or trailing commas just set ee again. Returns
	 * the index after the closing brace, or the token count if none is found.
	 */
	private static int decodeObject(List<Token> tokens,Json json,int start)throws ARECoreException{
		String name = null;
		int p = start + 1;// skip {
		boolean kv	= false;
		boolean ee	= true; //Enable element
		Token t;
		while(p < tokens.size()){
			t = tokens.get(p);
			if(name != null){ // waited for value
				if(kv == false){ //waited K:V connect
					if(t.type == T_S_KV){
						kv = true;
					}else{
						ARECoreException.error(E_BAD_NAME,"'",t.start);
					}
					p++;
				}else{
					// Nested containers inherit this object's key case-sensitivity and resume at
					// the index the callee returns.
					JsonElement element = null;
					switch(t.type){
						case T_V_DS: 
						case T_V_SS: 
							element = new JsonElement(name,BaseType.STRING);
							element.setValue(t.getValue());
							p++;
							break;
						case T_V_NU: 
							element = JsonElement.nullElement(name);
							element.setValue(t.getValue());
							p++;
							break;
						case T_V_BO: 
							element = new JsonElement(name,BaseType.BOOLEAN);
							element.setValue(t.getValue());
							p++;
							break;
						case T_V_NL: 
							element = JsonElement.createNull(name);
							p++;
							break;
						case T_S_AS: 
							element = new JsonElement(name,BaseType.ARRAY);
							Json ja = Json.createArray(json.isKeyCaseSensitive()); 
							p = decodeArray(tokens,ja,p); 
							element.setValue(ja);
							break;
						case T_S_OS:
							element = new JsonElement(name,BaseType.OBJECT);
							Json jo = Json.createObject(json.isKeyCaseSensitive());
							p = decodeObject(tokens,jo,p);
							element.setValue(jo); 
							break;
						default:ARECoreException.error(E_TOKEN_ERROR,"'",t.start);
					}
					json.putElement(element);
					name = null;
					kv = false;
					ee = false;
				}
			}else{ //new element
				if(t.type == T_S_OE){ //End with }
					p++;
					break;
				}else if(t.type == T_S_EE){ //Element separator, enable next element
					ee = true;
					p++;
					continue;
				}else{
					if(!ee){ //missing separator after last key value
						ARECoreException.error(E_BAD_NAME,"'",t.start);
					}
					if(t.type == T_V_DS || t.type == T_V_SS){ //key must use "" or ''
						// Keys use the raw slice, so escape sequences in them are kept as written,
						// unlike string values.
						name = t.getString();
					}else{
						ARECoreException.error(E_TOKEN_ERROR,"'",t.start);
					}
					p++;
					continue;
				}
			}
		}
		return p;
	}

	/**
	 * Follows the same separator rules as decodeObject but without keys, and returns the index
	 * after the closing bracket.
	 */
	private static int decodeArray(List<Token> tokens,Json json,int start)throws ARECoreException{
		int p = start + 1;// skip [
		boolean ee	= true; //Enable element
		Token t;
		while(p < tokens.size()){
			t = tokens.get(p);
			if(t.type == T_S_AE){ //End with ] char
				p++;
				break;
			}else if(t.type == T_S_EE){ //Enable element
				ee = true;
				p++;
				continue;
			}else{
				if(!ee){ //missing separator after last value
					ARECoreException.error(E_BAD_NAME,"'",t.start);
				}
				JsonElement element = null;
				switch(t.type){
					case T_V_DS: 
					case T_V_SS: 
						element = new JsonElement(BaseType.STRING);
						element.setValue(t.getValue());
						p++;
						break;
					case T_V_NU: 
						// The element type comes from the simple class name of the narrowed
						// number: 100 gives Byte and 1.5 gives Double.
						element = new JsonElement(BaseType.typeOf(StringX.lastPart(t.getValue().getClass().getName(), '.')));
						element.setValue(t.getValue());
						p++;
						break;	
					case T_V_BO: 
						element = new JsonElement(BaseType.BOOLEAN);
						element.setValue(t.getValue());
						p++;
						break;
					case T_V_NL: 
						element = JsonElement.createNull();
						p++;
						break;
					case T_S_AS: 
						element = new JsonElement(BaseType.ARRAY);
						Json ja = Json.createArray(json.isKeyCaseSensitive()); 
						p = decodeArray(tokens,ja,p); 
						element.setValue(ja);
						break;
					case T_S_OS:
						element = new JsonElement(BaseType.OBJECT);
						Json jo = Json.createObject(json.isKeyCaseSensitive());
						p = decodeObject(tokens,jo,p);
						element.setValue(jo); 
						break;
					default:ARECoreException.error(E_BAD_NAME,"'",t.start);
				}
				json.putElement(element);
				ee = false;
			}
		}
		return p;
	}
	
	/**
	 * Decodes backslash escapes in the slice [startIndex, endIndex). A slice under two characters
	 * cannot hold an escape, so a lone backslash is rejected and anything else is returned as is.
	 */
	private static String escape(CharSequence seq,int startIndex,int endIndex)throws ARECoreException{ 
		int offset = endIndex - startIndex;
		if(offset < 2){
			if(seq.charAt(startIndex) == '\\'){
				throw new ARECoreException("Invalid escape sequnce @ "+startIndex);
			}else{
				return seq.subSequence(startIndex, endIndex).toString();
			}
		}
		int p = startIndex;
		StringBuffer sb = new StringBuffer(offset);
		// Stops one before the end so that charAt(p+1) stays inside the slice, and a leftover last
		// character is appended after the loop. Example: the three characters a, backslash, n
		// append a, then a newline with p becoming 3, leaving nothing to append.
		while(p < endIndex - 1){
			if(seq.charAt(p) != '\\'){
				sb.append(seq.charAt(p++));
				continue;
			}else if(seq.charAt(p+1) == 'u'){
				// A backslash, u and four hex digits need six characters; 0041 parses base 16 to
				// 65 and appends A.
				if(endIndex - p < 6){
					throw new ARECoreException("Invalid escape sequnce @ "+p);
				}
				try {
					int code = Integer.parseInt(seq.subSequence(p + 2, p + 6).toString(),16);
					sb.append((char)code);
					p += 6;
				} catch (NumberFormatException nfe) {
					LoggerFactory.getLogger(JsonDecoder.class).debug("Number format error", nfe);
					throw new ARECoreException("Invalid escape sequnce @ "+p);
				}
			}else{
				switch(seq.charAt(p+1)){
					case 'b': sb.append("\b"); break;
					case 't': sb.append("\t"); break;
					case 'n': sb.append("\n"); break;
					case 'f': sb.append("\f"); break;
					case 'r': sb.append("\r"); break;
					case '"': sb.append("\""); break;
					case '\'': sb.append("'"); break;
					case '/': sb.append("/"); break;
					case '\\': sb.append("\\"); break;
					default: throw new ARECoreException("Invalid escape sequnce @ "+p);
				}
				p += 2;
			}
		}
		if(p < endIndex){
			sb.append(seq.charAt(p));
		}
		return sb.toString();
	}
	
	/**
	 * Error codes passed to ARECoreException together with a character position.
	 */
	private static final int E_TOKEN_ERROR	= 42;
	private static final int E_BAD_NUMBER	= 43;
	private static final int E_BAD_ENDCHAR	= 44;
	private static final int E_NO_ENDCHAR	= 46;
	private static final int E_BAD_NAME		= 47;

	/**
	 * Always throws, so decoding stops at the first fault.
	 */
	private static void exception(int errCode,int position)throws ARECoreException{
		throw new ARECoreException(errCode,position);
	}
}
