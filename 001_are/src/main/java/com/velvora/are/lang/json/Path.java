/*
 * Parses a path string into an ordered list of keys and uses it to walk nested Json values. The
 * constructor compiles the text once: compilePath splits it into dotted names and bracketed keys,
 * and addPart stores each one. parts and indexFlag stay aligned by position. extactElement
 * descends one key per step, and toString rebuilds a text form from both lists.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARE;
import com.velvora.are.AREException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Path {
	private static final char DOT = '.';
	public static final char ESC = '$';

	private static final char LBK = '[';
	private static final char RBK = ']';

	private static byte P_DOT = 0;
	private static byte P_ARRAY = 1;

	/**
	 * path key list
	 */
	private List<String> parts = new ArrayList<String>();
	/**
	 * Bit i is set when parts[i] came from brackets; such a part is either a non-negative integer
	 * or a name starting with ESC.
	 */
	private BitSet indexFlag  = new BitSet();
	
	public Path(CharSequence chars) {
		if(chars==null || chars.length()==0) return ;
		
		try {
			compilePath(chars);
		}
		catch (AREException e) {
			ARE.getLog(getClass()).debug(e);
			throw new RuntimeException(e);
		}
	}
  
	public Path() {
	}
  
	/**
	 * return path node count
	 * @return path node count
	 */
	public int size() {
		return parts.size();
	}

	/**
	 * extact json element from path
	 * using getElement(String key) for name keys and escaped index keys
	 * using getElement(int idx) for numeric index keys
	 * stops at the first missing, null or non-container element
	 * 
	 * @param json
	 * @return the element found, or null
	 */
	public JsonElement extactElement(Json json) {
		if (json == null) return null;

		JsonElement e = null;
		Json pathObject = json;
		byte et = -1;
		
		for(int i=0;i<parts.size();i++){
			String name = parts.get(i);
			
			// Bracketed parts starting with ESC are looked up by name with the prefix removed,
			// other bracketed parts by integer index, and dotted parts by name.
			e = indexFlag.get(i) ? ( name.charAt(0)==ESC ? pathObject.getElement(name.substring(1)) : pathObject.getElement(Integer.parseInt(name)))
								 : pathObject.getElement(name);
			// A missing or null element, or one that cannot be descended into, stops the walk and
			// is returned only at the last step; for path a.b, if a is found but is not of type 4
			// or 5, the result is null.
			if(e==null || e.isNull()) return i==parts.size()-1 ? e : null;
			// only types 4 and 5 can be descended into
			if(!((et=e.getType())==4 || et==5)) return i==parts.size()-1 ? e : null;
			if((pathObject = e.getJson())==null) return i==parts.size()-1 ? e : null;
			
			pathObject = e.getJson();
		}

		return e;
	}

	/**
	 * return the string form of path
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<parts.size();i++){
			String e =  parts.get(i);
			
			if(indexFlag.get(i)){
				sb.append(LBK).append(e).append(RBK);
			}
			else{
				if (sb.length() > 0) {
					sb.append(DOT);
				}
				sb.append(e);
			}
		}
	    return sb.toString();
	}

	private void compilePath(CharSequence chars) throws AREException {
		char ch=' ';
		int l = chars.length();
		byte type = 0;
		StringBuffer token = null;
		
		// For a.b[2][x] the loop yields parts a, b, 2 and $x, with bits 2 and 3 of indexFlag set.
		for(int i=0; i<l; i++) {
			ch = chars.charAt(i);
			
			// Whitespace before a token is skipped; inside a token it is kept, and trailing
			// whitespace is cut in addPart.
			if(Character.isWhitespace(ch) && (token==null || token.length()==0)) continue;

			if(ch==DOT){
				if (token == null){
					token = new StringBuffer(); 
					type = P_DOT;
				}
				else {
					if (type == P_DOT) {
						addPart(token, type);
						token = new StringBuffer();
						type = P_DOT;
					}
					else {
						token.append(ch);
					}
				}
			}
			else if (ch==LBK){
				if (token == null){
					token = new StringBuffer(); 
					type = P_ARRAY;
				}
				else {
					if (type != P_DOT){
						AREException.error(48, String.valueOf(ch), i);
						break;
					}
					addPart(token, type);
					token = new StringBuffer();
					type = P_ARRAY;
				}
			}
			else if (ch==RBK){
				if (token == null){
					AREException.error(48, String.valueOf(ch), i);
					break;
				}
				else {
					if (type != P_ARRAY || token.length()==0){
						AREException.error(48, String.valueOf(ch), i);
						break;
					}
					addPart(token, type);
					// A null token lets the next character start a fresh part, so a[0].b and a[0]b
					// both give a, 0, b.
					token = null; // ']' ends
				}
			}
			else{
				if (token == null){
					token = new StringBuffer();
					type = P_DOT;
				}
				token.append(ch);
			}
		}

		if(token!=null) {
			if (type==P_ARRAY) AREException.error(49); // illegal path, '[' is not closed by ']'
			addPart(token, type);
		}
	}

	private void addPart(StringBuffer token, byte type) {
		int last=token.length();
		while(--last>=0) {
			if(!Character.isWhitespace(token.charAt(last)))
				break;
		}
		
		if (type==P_DOT) {
			parts.add(token.substring(0, last+1));
		}
		else {
			indexFlag.set(parts.size());
			
			if(token.charAt(0)==ESC) {
				parts.add(token.substring(0, last+1));
			}else {
				String name = token.substring(0, last+1);
				int idx=-1;
				try {
					idx = Integer.parseInt(name);
				}catch(Exception ex) {}
				
				// Text that does not parse as an integer, or parses to a negative one, is stored
				// with the ESC prefix, so x becomes $x and -1 becomes $-1.
				parts.add(idx<0 ? ESC+name : name);
			}
		}
	}
	
	public static Path compile(CharSequence chars) {
		return new Path(chars);
	}
}
