/*
 * Turns JSON text into a JSONObject tree in two passes. parseToken scans the characters once into
 * a flat Token list of punctuation, quoted strings and bare words, and classifies each bare word
 * as null, boolean or number. decode then checks that the first and last tokens form a matching
 * brace or bracket pair and hands the list to decodeObject or decodeArray. These two recurse into
 * each other; each takes the index of its opening token and returns the index just past its
 * closing one. Token values are built by getValue, which uses escape for quoted text, and every
 * syntax error goes through exception with a character offset.
 */
package com.velvora.are.util.json;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.List;

/**
 * Json字符串解码器
 *
 */
public class JSONDecoder {
	//特殊字符定义
	private static final char OS = '{';
	private static final char OE = '}';
	private static final char AS = '[';
	private static final char AE = ']';
	private static final char EE = ',';
	private static final char KV = ':';
	private static final char DS = '\"';
	private static final char SS = '\'';

	//Token起始字符到Type映射
	private static final byte T_S = 0x0f;
	/**
	 * Symbol types use only the low four bits, so isSymbolToken can test for them with a 0xf mask.
	 */
	private static final byte T_S_OS = 0x01;
	private static final byte T_S_OE = 0x02;
	private static final byte T_S_AS = 0x03;
	private static final byte T_S_AE = 0x04;
	private static final byte T_S_EE = 0x05;
	private static final byte T_S_KV = 0x06;

	//16为JSON值类型，参见Element
	private static final byte T_V = 0x70;
	/**
	 * Value types have a zero low nibble; T_V_NS marks a bare word only while it is being scanned
	 * and is replaced with null, boolean or number before the token is stored.
	 */
	private static final byte T_V_DS = 0x10;
	private static final byte T_V_SS = 0x20;
	private static final byte T_V_NU = 0x30;
	private static final byte T_V_BO = 0x00;
	private static final byte T_V_NL = 0x50;
	private static final byte T_V_NS = 0x60;

	/**
	 * 判断一个字符是否为JSON保留字符
	 * 
	 * @param ch - 待判断字符
	 * 
	 * @return boolean - 是返回true，否则返回false
	 */
	private static boolean isKeyWord(char ch){
		// Any of these characters, like whitespace, ends a bare word during scanning.
		return 
				ch==OS || ch==OE || ch==AS || ch==AE ||
				ch==EE ||
				ch==KV ||
				ch==DS || ch==SS;
	}

	/**
	 * Token 是一个通过String解析出来的json符号
	 * 例如：左括号、右括号、true、false、string 等
	 *
	 */
	private static class Token {
		//Token指向的字符串引用
		private CharSequence seq = null;
		//Token的类型，取值
		byte type;
		/**
		 * start and end form a half-open range into seq; for quoted text the range excludes both
		 * quotes.
		 */
		int start;
		int end;

		Token(CharSequence seq, byte type, int start, int end){
			this.seq = seq;
			this.type = type;
			this.start = start;
			this.end = end;
		}

		public boolean isSymbolToken(){
			return (type & 0xf) > 0;
		}

		public boolean isValueToken(){
			return (type & 0x70) > 0;
		}

		/**
		 * 获取Token的字符串形式
		 * @return
		 */
		public String getString(){
			return seq.subSequence(start, end).toString();
		}

		/**
		 * 获取Token的值形式
		 * 例如：
		 * Boolean
		 * Long/Double
		 * String
		 * 
		 * @return
		 * @throws JSONException
		 */
		public Object getValue() throws JSONException{
			// Punctuation yields its own text; quoted strings fall through to escape, which
			// decodes backslash sequences.
			if(isSymbolToken())
				return getString();
			else if(type==T_V_BO) //Boolean
				return StringX.parseBoolean(getString());
			else if(type==T_V_NL) //Null
				return null;
			else if(type==T_V_NU){ //Number
				String exp = getString();
				Number e = null;
				try{
					// Text with a '.' or an exponent becomes a Double, otherwise a Long;
					// e.g. "2.5" gives 2.5 and "42" gives 42L.
					if(exp.indexOf('.')>=0 || exp.indexOf('e')>=0 || exp.indexOf('E')>=0) e = Double.parseDouble(exp);
					else e = Long.parseLong(exp);
				}catch(Exception ex){
					// A number that fails to parse is reported at the token's start offset.
					exception("Parse number error",start);
				}
				return e;
			}
			else return escape(seq,start,end);
		}
	}

	/**
	 * 
	 * 目前Json对象有二种，一种以左大括号开始，右大括号结束，另一种以左中括号开始，右中括号结束
	 * 
	 * @param charArray - 待解码字符数组
	 * 
	 * @return JSONObject - 解码成功的JSON对象，解码失败抛出异常
	 * 
	 * @throws JSONException
	 */
	public static JSONObject decode(char[] charArray) throws JSONException{
		// Input shorter than two characters cannot hold a brace or bracket pair, so it yields null
		// rather than an error.
		if(charArray==null || charArray.length<2) 
			return null;
		else return decode(StringX.toSequence(charArray));
	}

	/**
	 * 
	 * 目前Json对象有二种，一种以左大括号开始，右大括号结束，另一种以左中括号开始，右中括号结束
	 * 
	 * @param json - 待解码字符串
	 * 
	 * @return JSONObject - 解码成功的JSON对象，解码失败抛出异常
	 * 
	 * @throws JSONException
	 */
	public static JSONObject decode(String json) throws JSONException{
		// Same length guard as the char[] overload, then delegates to the CharSequence version.
		if(json==null || json.length()<2) 
			return null;
		else return decode((CharSequence)json);
	}

	/**
	 * 
	 * 目前Json对象有二种，一种以左大括号开始，右大括号结束，另一种以左中括号开始，右中括号结束
	 * 
	 * @param chars - 待解码带序列
	 * 
	 * @return JSONObject - 解码成功的JSON对象，解码失败抛出异常
	 * 
	 * @throws JSONException
	 */
	public static JSONObject decode(CharSequence chars) throws JSONException{
		if(chars==null || chars.length()<2){
			return null;
		}

		//Json对象，根在解码完成后被填充
		JSONObject o = null;

		//定义当前解码位置
		int p = -1;

		List<Token> tokens = parseToken(chars);
		// Whitespace-only input produces no tokens and therefore null.
		if(tokens.isEmpty()){
			return null;
		}

		//首先判断JSON根节点开始符号是否符合规则
		if(tokens.get(0).type==JSONDecoder.T_S_OS){
			//判断结束符号是否能匹配
			if(tokens.get(tokens.size()-1).type==JSONDecoder.T_S_OE){
				// Only the outermost pair is checked here; nesting inside is verified by the
				// recursive decoders.
				o = JSONObject.createObject();
				//开始解码
				p = decodeObject(tokens,o,0);
			}
			else exception("Unclosed object",tokens.get(tokens.size()-1).end);
		}
		else if(tokens.get(0).type==JSONDecoder.T_S_AS){
			if(tokens.get(tokens.size()-1).type==JSONDecoder.T_S_AE){
				o = JSONObject.createArray();
				p = decodeArray(tokens,o,0);
			}
			else exception("Unclosed array",tokens.get(tokens.size()-1).end);
		}
		else exception("Invalid char",tokens.get(0).start);

		// The recursive decode returns the index after the root's closing token, so anything left
		// is trailing content; "{}{}" returns 2 with four tokens, and token 2 is reported.
		if(p<tokens.size()){
			exception("Invalid char ", tokens.get(p).start);
		}

		return o;
	}

	/**
	 * 将待解码字符序列整理为Token列表
	 * 
	 * @param seq - 待近码字符序列
	 * 
	 * @return List<Token> - 返回的Token列表
	 * 
	 * @throws JSONException
	 */
	private static List<Token> parseToken(CharSequence seq) throws JSONException{
		List<Token> tokens = new ArrayList<Token>();
		Token ct = null;
		int p = 0;

		// ct holds the token being built; while it is null the scanner is between tokens,
		// otherwise each character extends the pending quoted string or bare word.
		while(p<seq.length()){
			char c = seq.charAt(p);

			//原来没有待解析的token
			if(ct==null){
				//跳过空格
				if(Character.isWhitespace(c)){
					p++;
					continue;
				}

				switch(c){
				case OS: 
					// Single-character punctuation gets the range [p, p+1) and is stored at once
					// below.
					ct = new Token(seq,T_S_OS,p++,p);
					break;

				case OE: 
					ct = new Token(seq,T_S_OE,p++,p); 
					break;

				case AS: 
					ct = new Token(seq,T_S_AS,p++,p); 
					break;

				case AE: 
					ct = new Token(seq,T_S_AE,p++,p); 
					break;

				case EE: 
					ct = new Token(seq,T_S_EE,p++,p); 
					break;
					
				case KV: 
					ct = new Token(seq,T_S_KV,p++,p); 
					break;
					
				case DS: 
					// The pre-increment starts the text after the opening quote; its end is set
					// when the closing quote is found.
					ct = new Token(seq,T_V_DS,++p,p); 
					break;
					
				case SS: 
					ct = new Token(seq,T_V_SS,++p,p); 
					break;

				default: 
					// A bare word starts at the current character, which is then consumed; its end
					// is fixed at the first delimiter.
					ct = new Token(seq,T_V_NS,p,p++); 
					break;
				}

				//如果是逻辑保留字，加入到Token列表,并将正在处理的对象清空
				//否则继续循环，处理下一字符
				if(ct.isSymbolToken()){
					tokens.add(ct);
					ct = null;
				}
			}
			//有字符串文本的token
			else if(ct.type==T_V_DS){
				//判断是否字符转移
				if(c==DS){
					int e = 0;

					// Counts the backslashes just before the quote, each flipping e between 0 and
					// -1. With one backslash the quote is escaped; with two the backslashes escape
					// each other and the string closes. The opening quote stops the backward walk.
					for(int i=p -1;seq.charAt(i)=='\\';i--){
						e = ~ e;
					}

					if(e==0){
						// end excludes the closing quote; the p++ below then steps past it.
						ct.end = p;
						tokens.add(ct);
						ct = null;
					}
				}
				
				p++;
			}
			//有字符串文本的token
			else if(ct.type==T_V_SS){
				//判断是否字符转移
				if(c==SS){
					int e = 0;

					// Same escaped-quote test as for double-quoted strings.
					for(int i=p -1;seq.charAt(i)=='\\';i--){
						e = ~ e;
					}

					if(e==0){
						ct.end = p;
						tokens.add(ct);
						ct = null;
					}
				}
				
				p++;
			}
			//其它内容token
			else if(ct.type == T_V_NS){
				//判断是否关键字
				if(isKeyWord(c) || Character.isWhitespace(c)){
					// p is not advanced here, so the delimiter is read again on the next pass and
					// starts a new token.
					ct.end = p;
					String s = ct.getString();
					
					if(s.equalsIgnoreCase("null")){
						ct.type = T_V_NL;
					}
					else if(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")){
						ct.type = T_V_BO;
					}
					else {
						// Anything else must parse as a double to count as a number; otherwise ct
						// becomes null and an "Invalid character" error is raised at the
						// delimiter.
						try{
							Double.parseDouble(s);
							ct.type = T_V_NU;
						}
						catch(Exception ex){
							ARE.getLog(JSONDecoder.class).error(ex);
							ct = null;
						}
					}
					
					if(ct==null){
						exception("Invalid character",p);
					}

					tokens.add(ct);
					ct = null;
				}
				else {
					p++;
				}
			}
		}

		// Input ending inside a quoted string or bare word, such as an unterminated quote, leaves
		// ct pending.
		if(ct!=null){
			exception("Un closed token ", p);
		}

		return tokens;
	}

	/**
	 * JSON对象的解码方法
	 * 
	 * @param tokens - Token列表引用
	 * @param o - 调用本方法时JSON对象的输出参数
	 * @param start - 当前处理token的下标
	 * 
	 * @return int - 返回当前处理完成后的下标
	 * 
	 * @throws JSONException
	 */
	private static int decodeObject(List<Token> tokens, JSONObject o, int start) throws JSONException{
		// >0：返回下一token地址
		int p = start +1;

		//元素名称
		String name = null;
		//是否分隔符号
		boolean kv = false;
		//是否元素结束符号
		boolean ee = true;

		// Works as a small state machine. With no name pending it expects '}', ',' or a quoted
		// key; after a key it expects ':'; after the colon it expects a value. ee records whether
		// the opening '{' or a ',' precedes the next key, so two members without a comma fail.
		while(p < tokens.size()){
			Token t = tokens.get(p);

			//如果当前处理元素
			if(name!=null){
				if(!kv){
					if(t.type==T_S_KV){
						kv = true;
					}else exception("After element name must ':' ",t.start);
					p++;
				}
				//元素已经加载过名字
				else{
					JSONElement e = null;
					
					//根据不同类型进行处理
					switch(t.type){
					//直接新建Value类型元素
					case T_V_DS:
					case T_V_SS: 
						// The byte code follows the token type: 0 for quoted text, 1 number, 2
						// boolean, 3 null, 4 object, 5 array.
						e = new JSONElement(name,(byte)0);  
						e.setValue(t.getValue()); 
						p++; 
						break;
						
					case T_V_NU: 
						e = new JSONElement(name,(byte)1);  
						e.setValue(t.getValue()); 
						p++; 
						break;
						
					case T_V_BO: 
						e = new JSONElement(name,(byte)2); 
						e.setValue(t.getValue()); 
						p++; 
						break;
						
					case T_V_NL: 
						// Null members get no value set.
						e = new JSONElement(name,(byte)3);  
						p++; 
						break;
						
					//直接调用对象解释方法，处理新对象
					case T_S_OS: 
						e = new JSONElement(name,(byte)4);
						JSONObject jo = JSONObject.createObject();
						//要求以左大括号开始，以右大括号结束
						p = decodeObject(tokens,jo,p); 
						e.setValue(jo);
						break; 
						
					//直接调用数组解释方法，处理新数组
					case T_S_AS: 
						e = new JSONElement(name,(byte)5);
						JSONObject ja = JSONObject.createArray();
						p = decodeArray(tokens,ja,p); 
						e.setValue(ja); 
						break; 
						
					default:
						exception("Invalid char expected element value",t.start);
					}
					
					o.appendElement(e);
					// Clearing name and kv returns to the key-expecting state; ee=false requires a
					// ',' before another key.
					name = null; kv = false; ee = false;
				}
			}
			//如果未处理元素
			else {
				//如果处理结束标志，结束处理，返回当前地址
				if(t.type==T_S_OE){
					// Returns the index past '}' so the caller continues after this object.
					p++;
					return p;
				}
				
				//如果遇到分隔符号，表明当前元素处理完成，切换元素处理状态
				if(t.type == T_S_EE){
					ee = true;
					p++;
					continue;
				}
				
				//如果已经处理过元素，遇到新元素的名称时，本身必须是元素结尾
				if(!ee){
					exception("Invalid char after element, expected ',' ",t.start);
				}
				
				if(t.type == T_V_DS || t.type == T_V_SS){
					// Keys are the text between the quotes, with escape sequences decoded like values.
					name = (String)t.getValue();
				}
				else {
					exception("Missing element name",t.start);
				}
				
				p++;
			}
		}

		// Reaching here means the list ran out before '}'.
		exception("Unclosed object",tokens.get(tokens.size()-1).end);
		return p;
	}

	/**
	 * JSON数组的解码方法
	 * 
	 * @param tokens - Token列表引用
	 * @param a - 调用本方法时JSON对象的输出参数
	 * @param start - 当前处理token的下标
	 * 
	 * @return int - 返回当前处理完成后的下标
	 * 
	 * @throws JSONException
	 */
	private static int decodeArray(List<Token> tokens, JSONObject a, int start) throws JSONException{
		 // >0：返回下一token地址
		int p = start +1;
		
		//是否可以定义一个元素
		boolean ee = true;

		// Follows decodeObject's scheme without keys: ee starts true for the first element and is
		// set again by each ',', and elements are appended unnamed in order.
		while(p < tokens.size()){
			Token t = tokens.get(p);
			//处理结束标记 
			if(t.type==T_S_AE){
				p++;
				return p;
			}
			
			//元素分隔符
			if(t.type == T_S_EE){
				ee = true;
				p++;
				continue;
			}
			
			if(!ee){
				exception("Invalid char after element, expected ',' ",t.start);
			}
			
			JSONElement e = null;
			
			//根据不同类型进行处理
			switch(t.type){
			//直接新建Value类型元素
			case T_V_DS:
			case T_V_SS: 
				e = new JSONElement((byte)0);  
				e.setValue(t.getValue()); 
				p++; 
				break;
				
			case T_V_NU: 
				e = new JSONElement((byte)1);  
				e.setValue(t.getValue()); 
				p++; 
				break;
				
			case T_V_BO: 
				e = new JSONElement((byte)2); 
				e.setValue(t.getValue()); 
				p++; 
				break;
				
			case T_V_NL: 
				e = new JSONElement((byte)3);  
				p++; 
				break;
				
			//直接调用对象解释方法，处理新对象
			case T_S_OS: 
				e = new JSONElement((byte)4);
				JSONObject jo = JSONObject.createObject();
				//要求以左大括号开始，以右大括号结束
				p = decodeObject(tokens,jo,p); 
				e.setValue(jo);
				break; 
				
			//直接调用数组解释方法，处理新数组
			case T_S_AS: 
				e = new JSONElement((byte)5);
				JSONObject ja = JSONObject.createArray();
				// A nested array recurses with p at its '[' and returns the index after the
				// matching ']'.
				p = decodeArray(tokens,ja,p); 
				e.setValue(ja); 
				break; 
				
			default:
				exception("Invalid char expected element value",t.start);
			}
			
			a.appendElement(e);
			ee = false;
		}

		// Reached only when the tokens run out before ']'; the error points at the end of the last
		// token.
		exception("Unclosed array",tokens.get(tokens.size()-1).end);
		return p;
	}

	/**
	 * 对json中的反斜杠（\）字符做还原处理
	 * 
	 * @param seq
	 * @param startIndex
	 * @param endIndex
	 * 
	 * @return
	 */
	private static String escape(CharSequence seq, int startIndex, int endIndex) throws JSONException{
		int p = startIndex;
		int offset = endIndex - startIndex;

		// Text of zero or one character has no room for an escape pair; a lone backslash is
		// rejected and anything else is returned as is.
		if(offset < 2){
			if(seq.charAt(startIndex)=='\\')
				throw new JSONException("Invalid escape sequnce @ " + startIndex);
			else return seq.subSequence(startIndex, endIndex).toString();
		}

		StringBuffer sb = new StringBuffer(offset);

		// Stops one short of the end so charAt(p+1) stays in range; a last character not consumed
		// by an escape is appended after the loop. For a, \, n, b with end 4, the escape moves p
		// to 3 and 'b' is appended there.
		while(p < endIndex -1){
			//不是转移符号则忽略
			if(seq.charAt(p)!= '\\'){
				sb.append(seq.charAt(p));
				p++;
			}
			//处理unicode符号
			else if(seq.charAt(p+1)== 'u'){
				if(endIndex - p < 6)
					throw new JSONException("Invalid escape sequnce @ " + p);
				
				try{
					//取得unicode编码
					int c = Integer.parseInt(seq.subSequence(p+2, p+6).toString(),16);
					//从字符编码获取unicode字符
					sb.append((char)c);
					p+=6;
				}
				catch(NumberFormatException e){
					ARE.getLog(JSONDecoder.class).debug("Number format error", e);
					throw new JSONException("Invalid escape sequnce @ " + p);
				}
			}
			else{
				switch(seq.charAt(p+1)){
				case 't': sb.append("\t"); break;
				case 'b': sb.append("\b"); break;
				case 'n': sb.append("\n"); break;
				case 'r': sb.append("\r"); break;
				case 'f': sb.append("\f"); break;
				case '\"':sb.append("\""); break;
				case SS: sb.append("\'");break;
				case '/': sb.append("/");break;
				case '\\':sb.append("\\"); break;
				default:
					throw new JSONException("Invalid escape sequnce @ " + p);
				}
				// Each simple escape consumes the backslash and the character after it.
				p+=2;
			}
		}

		if(p<endIndex) sb.append(seq.charAt(p));

		return sb.toString();
	}

	/**
	 * 异常抛出方法
	 * 
	 * @param info - 异常信息
	 * @param position - 异常位置
	 * @throws JSONException 
	 */
	private static void exception(String info, int position) throws JSONException{
		// An empty message is replaced with a generic one, so the thrown text always names a cause
		// before its offset.
		if(StringX.isEmpty(info))
			info = "Syntax error";
		
		throw new JSONException(info +" @ " + position);
	}
}
