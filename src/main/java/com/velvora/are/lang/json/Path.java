/*
 * Compiles a path expression of dotted names and bracketed parts into an ordered list of parts,
 * plus a bit set that marks which parts came from brackets, and then walks a Json tree with it.
 * compilePath scans the characters once and gathers each token in a buffer until a dot, a bracket
 * or the end of input closes it; addPart then trims trailing whitespace and stores a bracketed
 * token either as a numeric index or as an ESC-prefixed key. extactElement replays the parts in
 * order, descending through objects and arrays, and toString rebuilds equivalent path text.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARECoreException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.slf4j.LoggerFactory;

public class Path{
	
	private static final char DOT = '.';
	public static final char ESC = '$';
	private static final char LBK = '[';
	private static final char RBK = ']';
	
	private static byte P_DOT = 0;
	private static byte P_ARRAY = 1;
	
	private List<String> parts = new ArrayList<String>();
	/**
	 * Bit i is set when parts[i] came from brackets; that part then holds either a decimal index
	 * or ESC followed by a key.
	 */
	private BitSet indexFlag = new BitSet();
	
	public Path( CharSequence chars ){
		// Null or empty input leaves zero parts, so extactElement returns null for any json.
		if( chars == null || chars.length() == 0) return ;
		
		try {
			compilePath(chars);
		} catch (ARECoreException e) {
			LoggerFactory.getLogger(getClass()).debug("compile path error!", e);
			throw new RuntimeException( e );
		}
	}
	
	public Path(){
	}
	
	public int size(){
		return parts.size();
	}
	
	public JsonElement extactElement( Json json ){
		if( json == null ){
			return null;
		}
		JsonElement e = null;
		Json pathObject = json;
		byte et = -1;
		for( int i = 0 ; i < parts.size() ; i ++ ){
			String name = parts.get(i);
			// For "a[2]" the parts are "a" and "2" with bit 1 set, giving getElement("a") and then
			// getElement(2); "[x]" is stored as "$x" and looked up as key "x".
			e = indexFlag.get(i) ? (name.charAt(0) == Path.ESC ? pathObject.getElement(name.substring(1)) : pathObject.getElement(Integer.parseInt(name))) : pathObject.getElement(name);
			// Walking stops at the first missing or null element, or one that is neither an object
			// nor an array. Only the last part's element is returned; stopping earlier gives null.
			if( e == null || e.isNull() || ((et=e.getType()) != JsonElement.OBJECT && et != JsonElement.ARRAY)  || (pathObject = e.getJson()) == null ){
				// A scalar reached by the last part is still returned, so "a.b" yields b even when
				// it is a number.
				if( i < parts.size() - 1 ){
					return null;
				}
				break;
			}
			pathObject = e.getJson();
		}
		return e;
	}

	@Override
	public String toString(){
		// Bracket parts print without a dot, so "a[2].b" round-trips, and ESC-prefixed keys print
		// as "[$x]", which recompiles to the same part.
		StringBuffer sb = new StringBuffer();
		for( int i = 0 ; i < parts.size() ; i ++ ){
			String e = parts.get(i);
			if( indexFlag.get(i) ){
				sb.append(LBK).append(e).append(RBK);
			}
			else{
				if( sb.length() > 0 ){
					sb.append(DOT);
				}
				sb.append(e);
			}
		}
		return sb.toString();
	}
	
	private void compilePath( CharSequence chars ) throws ARECoreException{
		char ch = ' ';
		
		int l = chars.length();
		byte type = 0;
		StringBuffer token = null;
		for( int i = 0 ; i < l ; i ++ ){
			ch = chars.charAt(i);
			// Whitespace is skipped only before a token starts; inside a token it is kept, and
			// addPart trims the trailing part.
			if( !Character.isWhitespace(ch) || ( token != null && token.length() != 0 ) ){
				if( ch == DOT ){
					if ( token == null ) {
						token = new StringBuffer();
						type = P_DOT;
					}
					else if( type == P_DOT ){
						addPart(token , type );
						token = new StringBuffer();
						type = P_DOT;
					}
					else{
						// A dot inside brackets is part of the key, so "[x.y]" gives the key
						// "x.y".
						token.append(ch);
					}
				}
				else if( ch == LBK ){
					if( token == null ){
						token = new StringBuffer();
						type = P_ARRAY;
					}
					else if( type == P_DOT ){
						addPart(token , type);
						token = new StringBuffer();
						type = P_ARRAY;
					}
					else{
						ARECoreException.error( ARECoreException.JSON_PATH_INVALID_CHAR , String.valueOf(ch) , i );
						break;
					}
				}
				else if( ch == RBK ) {
					if( token == null ){
						ARECoreException.error( ARECoreException.JSON_PATH_INVALID_CHAR , String.valueOf(ch) , i );
						break;
					}
					else if( type == P_ARRAY ){
						if( token.length() == 0 ){
							ARECoreException.error( ARECoreException.JSON_PATH_INVALID_CHAR , String.valueOf(ch) , i );
							break;
						}
						addPart(token , type );
						// Clearing the token lets the next dot start a new name without adding an
						// empty part, as in "a[0].b".
						token = null;
					}
					else{
						ARECoreException.error( ARECoreException.JSON_PATH_INVALID_CHAR , String.valueOf(ch) , i );
						break;
					}
				}
				else{
					if( token == null ){
						token = new StringBuffer();
						type = P_DOT;
					}
					token.append(ch);
				}
			}
		}
		// A pending dotted name is added at the end, and an unclosed bracket is reported as an
		// error.
		if( token != null ){
			if( type == P_ARRAY ){
				ARECoreException.error( ARECoreException.JSON_PATH_UNCLODED_PART );
			}
			addPart(token , type );
		}
	}
	
	private void addPart( StringBuffer token , byte type ){
		int last = token.length();
		while( --last >= 0 && Character.isWhitespace(token.charAt(last)) );
		if( type == P_DOT ){ 
			parts.add(token.substring(0,last+1));
		}
		else{
			indexFlag.set(parts.size());
			if( token.charAt(0) == ESC ){
				parts.add(token.substring(0,last+1));
			}
			else{
				String name = token.substring(0,last+1);
				// idx stays -1 when parsing fails, and negative numbers also fall below zero, so
				// "[-1]" is stored as the key "$-1".
				int idx = -1;
				try{
					idx = Integer.parseInt(name);
				}
				catch(Exception e){
				}
				// non-numeric index is stored as a key, marked with ESC
				parts.add( idx < 0 ? ESC+name : name );
			}
		}
	}
	
	/**
	 * Any ARECoreException raised while compiling reaches the caller wrapped in a
	 * RuntimeException.
	 */
	public static Path compile( CharSequence chars ){
		return new Path(chars);
	}
}
