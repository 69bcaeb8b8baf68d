/*
 * Converts ServiceMessage to and from Json text laid out as
 * {"sysHead":...,"appHead":...,"body":...}. Encoding reads every getter of each head through
 * reflection and flattens the results into a map, merging the extension fields into the same level
 * and turning summary fields into name/value objects. Decoding walks each head's Json members,
 * copies known keys into typed setters, gathers summaryFields into the AppHead list, and stores
 * any other key in the head's extension fields, so unknown keys come back out flat on the next
 * encode. The body is kept as Json and is only mapped to an object later by
 * ServiceMessage.getBodyObject, using the type given here.
 */
package com.velvora.are.bm;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.lang.json.JsonEncoder;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p/>该类为ServiceMessage的算子类，为Json编解码ServiceMessage对象提供相关运算方法。
 * <p>
 *  对于基于报文的服务，将客户端提交的ServiceMessage请求通过JsonDecoder 解码为Json对象，再将Json对象中的body对象按bodyObjectType映射为对应的Java对象.
 * 在服务器端将服务结果对象转换为Json对象的body对象，再转换为Json字符串发送给客户端。
 * 
 * 除消息体外的其他部分在服务器中主要进行读取和填写的操作，通常将其转换为Json对象。<br/>
 *  
 * 故在服务发布，在业务模块转换ServiceMessage到Json对象时，是将ServiceMessage其他各部分转为Json对象互相映射；而在与body的数据转换时仍是提
 * 供了bodyObjectType映射方法。
 *
 * </p>
 * 
 * @see  com.velvora.are.bm.ServiceMessage
 * @see  com.velvora.are.bm.SysHead
 * @see  com.velvora.are.bm.AppHead
 */
public class ServiceMessageTools {
	
	/**
	 * Date pattern used by the decodeJson overloads that take no format; the other overloads pass
	 * the caller's pattern, which may be null.
	 */
	private static String DEFAULT_DATEFORMAT ="yyyy/MM/dd";
	
    /**
     * Json解码为SysHead对象，未识别的字段放入SysHead的扩展字段。
     * 
     * @param sysHead SysHead对象
     * @param jsonHead Json系统头数据
     */
	private static void decodeSysHead(SysHead sysHead,Json jsonHead,String dateFormat) throws AREException{
	    
	    // The extension object is created on demand so that unrecognized keys always have
	    // somewhere to go.
	    Json e = sysHead.getExFields();
        if(e==null){
            e = Json.createObject();
            sysHead.setExFields(e);
        }
        
		// Key matching is exact and case-sensitive; a key with a different spelling or case falls
		// through to the extension fields.
		for(JsonElement f:jsonHead.elementList()){
            if("serviceCode".equals(f.getName())){
				sysHead.setServiceCode(f.getString());
			}else if("serviceName".equals(f.getName())){
				sysHead.setServiceName(f.getString());
			}else if("clientSystemId".equals(f.getName())){
				sysHead.setClientSystemId(f.getString());
			}else if("serverSystemId".equals(f.getName())){
				sysHead.setServerSystemId(f.getString());
			}else if("requestTime".equals(f.getName())){
				// Both time fields go through date, so the given pattern is tried before the
				// element's own conversion.
				sysHead.setRequestTime(date(f, dateFormat));
			}else if("responseTime".equals(f.getName())){
				sysHead.setResponseTime(date(f, dateFormat));
			}else if("terminalAddress".equals(f.getName())){
				sysHead.setTerminalAddress(f.getString());
			}else if("terminalType".equals(f.getName())){
				sysHead.setTerminalType(f.getString());
			}else if("clientLocale".equals(f.getName())){
				sysHead.setClientLocale(f.getString());
			}else if("orgId".equals(f.getName())){
				sysHead.setOrgId(f.getString());
			}else if("userId".equals(f.getName())){
				sysHead.setUserId(f.getString());
			}else if("operationId".equals(f.getName())){
				sysHead.setOperationId(f.getString());
			}else if("responseCode".equals(f.getName())){
				sysHead.setResponseCode(f.getString());
			}else if("responseMessage".equals(f.getName())){
				sysHead.setResponseMessage(f.getString());
			}else if("serviceMode".equals(f.getName())){
			    // serviceMode is read with getInt, unlike the other sysHead keys, which are read
			    // as strings.
			    sysHead.setServiceMode(f.getInt());
			}else if("serviceMethod".equals(f.getName())){
			    sysHead.setServiceMethod(f.getString());
			}else{
			    e.putElement(f);
			}
		}
	}

	/**
	 * Text wholly in the given date format is read with it; any other value is read as before.
	 */
	private static Date date(JsonElement f, String dateFormat) {
		// Parsing is tried only for string values when a pattern is given; numbers and other
		// values go straight to getDate.
		if (f.getValue() instanceof String && dateFormat != null) {
			ParsePosition pos = new ParsePosition(0);
			// ParsePosition lets the parser stop early without throwing, and its end index shows
			// how much text was consumed.
			Date d = new SimpleDateFormat(dateFormat).parse(f.getString(), pos);
			// The parse counts only when it used the whole string. With pattern yyyy/MM/dd, text
			// that has a time after the date leaves the index short of the length, so getDate
			// reads the value instead; a string that does not match makes parse return null and
			// also falls back.
			if (d != null && pos.getIndex() == f.getString().length())
				return d;
		}
		return f.getDate();
	}

	/**
     * Json解码为AppHead对象，summaryFields加入汇总字段，其余未识别的字段放入AppHead的扩展字段。
     * 
     * @param appHead AppHead对象
     * @param jsonHead Json对象数据
     */
	private static void decodeAppHead(AppHead appHead,Json jsonHead) throws AREException{
	    Json e = appHead.getExFields();
        if(e==null){
            e = Json.createObject();
            appHead.setExFields(e);
        }
        
        // Same scheme as decodeSysHead: known keys go to setters and the rest go to exFields.
        for(JsonElement f:jsonHead.elementList()){
            if("requestSerialNo".equals(f.getName())){
                appHead.setRequestSerialNo(f.getString());
            }else if("responseSerialno".equals(f.getName())){
                appHead.setResponseSerialno(f.getString());
            }else if("reversalSerialNo".equals(f.getName())){
                appHead.setReversalSerialNo(f.getString());
            }else if("serviceType".equals(f.getName())){
                appHead.setServiceType(f.getInt());
            }else if("detailLevel".equals(f.getName())){
                appHead.setDetailLevel(f.getInt());
            }else if("summaryFlag".equals(f.getName())){
                appHead.setSummaryFlag(f.getInt());
            }else if("firstRow".equals(f.getName())){
                appHead.setFirstRow(f.getInt());
            }else if("maxRows".equals(f.getName())){
                appHead.setMaxRows(f.getInt());
            }else if("totalRows".equals(f.getName())){
                appHead.setTotalRows(f.getInt());
            }else if("returnRows".equals(f.getName())){
                appHead.setReturnRows(f.getInt());
            }else {
				// getSummaryFields must return a list, because decoded entries are appended to it
				// rather than replacing it.
				List<DataElement> summaryFields = appHead.getSummaryFields();
				if ("summaryFields".equals(f.getName())) {
					Json fs = f.getJson();
					// Each element must be a Json object with name and value, or the cast fails.
					// Value is read as a double, so {"name":"amt","value":3} becomes a DataElement
					// amt holding 3.0.
					for (Object s : fs.values()) {
						String name = ((Json) s).getString("name");
						double value = ((Json) s).getDouble("value");
						DataElement de = DataElement.valueOf(name, value);
						summaryFields.add(de);
					}
				} else {
					e.putElement(f);
				}
			}
		}
	}
	
	/**
	 * 将SysHead/AppHead的各个getter属性转为Map字段，扩展字段的内容直接合并到Map中，
	 * 汇总字段转为name/value对象列表。
	 * 
	 * @param head 
	 */
	private static Map<String,Object> flatExField(Object head){
		// Every getter of the runtime class is read, so subclass properties are encoded too.
		Method[] getters = ObjectX.getGetters(head.getClass());
		Map<String,Object> m = new HashMap<String,Object>();
		for(Method g:getters){
			String name = g.getName();
			Object value = null;
			try {
				value = g.invoke(head);
			} catch (Exception e) {
				// A getter that throws is logged at debug level and left out of the output, so it
				// does not fail the encode.
				ARE.getLog(ServiceMessageTools.class).debug(e);
				continue;
			}
			if(name.equals("getExFields")){
				Json ex = (Json) value;
				// Extension fields are merged at the same level as the regular properties; a key
				// present in both ends up with whichever value is put last.
				if(!ObjectX.empty(ex)) m.putAll(ex);
			}else if(name.equals("getSummaryFields")){
				ArrayList<Json> el = new ArrayList<Json>();
				for(DataElement de:(List<DataElement>)value){
					el.add(Json.createObject().putElement(JsonElement.valueOf("name", de.getName()))
							.putElement(JsonElement.valueOf("value",de.getValue())));
				}
				m.put("summaryFields", el);
			}else{
				// Derives the property key from the getter name: isValid skips two letters and
				// gives valid, while getServiceCode skips three and gives serviceCode. Any name
				// starting with i is treated as an is-getter.
				int i = name.charAt(0)=='i'?2:3;
				String pn = Character.toLowerCase(name.charAt(i))+name.substring(i+1);
				m.put(pn, value);
			}
						
		}
		return m;
	}

	/**
     * 将ServiceMessage对象编码为Json字符串,读取ServiceMessage对象的body对象,转换为字符串Json。
     *
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     * 
     * @param message ServiceMessage对象
     * @return Json字符串
     */
	public static String encodeJson(ServiceMessage<?> message) {
		// Parts are written in the fixed order sysHead, appHead, body; each part is encoded
		// separately and joined into one object.
		StringBuffer sb = new StringBuffer();
		
		sb.append("{\"sysHead\":").append(JsonEncoder
				.encode(flatExField(message.getSysHead())));
		sb.append(",\"appHead\":").append(JsonEncoder
				.encode(flatExField(message.getAppHead())));
		// As a side effect of encoding, getBody may build and cache the Json form from the body
		// object, and it yields an empty object when neither form is set.
		sb.append(",\"body\":").append(JsonEncoder.encode(message.getBody()))
				.append("}");
		return sb.toString();

	}
	
    /**
     * 将Json字符串解码为ServiceMessage对象,读取jsonMessage的body对象,转换为Json对象映射进ServiceMessage对象。
     *
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     *
     * @param json Json字符串
     * @param dateFormat 日期转换的格式字符串；
     * @return ServiceMessage对象
     * @throws AREException 
     */
	public static  ServiceMessage decodeJson(String json,String dateFormat) throws AREException {
		Json jsonMessage = null;
		jsonMessage = JsonDecoder.decode(json);
		
		return decodeJson(jsonMessage, dateFormat);
	}
	
     /**
      * 将Json解码为ServiceMessage对象,读取jsonMessage的body对象,转换为Json对象映射进ServiceMessage对象。
      *
      * <p>
      * 序列化的ServiceMessage对象结构为： <br>
      * {sysHead:{...}, appHead:{...}, body:{...}}
      * </p>
      *
      * @param jsonMessage  Json
      * @param dateFormat  日期转换的格式字符串；
      * @return ServiceMessage对象
      */
	public static  ServiceMessage decodeJson(Json jsonMessage,String dateFormat) throws AREException {
		// Without a body type the result keeps the body only as Json, and getBodyObject then
		// returns null.
		ServiceMessage serviceMessage = new ServiceMessage<>();
		
		Json jsonSysHead = jsonMessage.getJson("sysHead");
		// A missing head leaves the default head created by the constructor.
		if(jsonSysHead!=null){
		    decodeSysHead(serviceMessage.getSysHead(),jsonSysHead,dateFormat);
		}
		Json jsonAppHead = jsonMessage.getJson("appHead");
		if(jsonAppHead!=null){
		    decodeAppHead(serviceMessage.getAppHead(),jsonAppHead);
		}
		
		// setBody(Json) clears any object form; a body value that is not a Json fails the cast.
		serviceMessage.setBody((Json)jsonMessage.getValue("body"));
		
		return serviceMessage;
	}
	
    /**
     * 将Json字符串解码为ServiceMessage对象,body保存为Json对象，并记录bodyType供获取消息体对象时映射。
     *
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     *
     * @param json 传入的Json字符串
     * @param bodyType 消息体对象的类型，为null时获取消息体对象不做映射。
     * @param dateFormat  日期转换的格式字符串；
     * @return ServiceMessage对象
     * @throws AREException 
     */
	public static <T> ServiceMessage<T> decodeJson(String json,Type bodyType,String dateFormat) throws AREException {
		Json jsonMessage = null;
		jsonMessage = JsonDecoder.decode(json);
		
		return decodeJson(jsonMessage,bodyType, dateFormat);
	}
	
    /**
     * 将Json解码为ServiceMessage对象,body保存为Json对象，并记录bodyType供获取消息体对象时映射。
     *
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     *
     * @param jsonMessage 传入的Json对象
     * @param bodyType 消息体对象的类型，为null时获取消息体对象不做映射。
     * @param dateFormat  日期转换的格式字符串；
     * @return ServiceMessage对象
     */
	public static <T> ServiceMessage<T> decodeJson(Json jsonMessage,Type bodyType,String dateFormat) throws AREException {
        // The type is recorded before the body is set, and setBody(Json) keeps it, so
        // getBodyObject can map the body later.
        ServiceMessage<T> serviceMessage = new ServiceMessage<T>(bodyType);
        Json jsonSysHead = jsonMessage.getJson("sysHead");
        if(jsonSysHead!=null){
            decodeSysHead(serviceMessage.getSysHead(),jsonSysHead,dateFormat);
        }
        Json jsonAppHead = jsonMessage.getJson("appHead");
        if(jsonAppHead!=null){
            decodeAppHead(serviceMessage.getAppHead(),jsonAppHead);
        }
        
        // A missing body leaves the Json form null, and getBody then returns a new empty object.
        serviceMessage.setBody(jsonMessage.getJson("body"));
        
        return serviceMessage;
	}

    /**
     * 将Json字符串解码为ServiceMessage对象,使用默认日期格式。
     * 
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     * 
     * @param json 传入的Json字符串
     * @param bodyType 消息体对象的类型，为null时获取消息体对象不做映射。
     * @return ServiceMessage对象
     * @throws AREException 
     */
    public static <T> ServiceMessage<T> decodeJson(String json,Type bodyType) throws AREException {
        Json jsonMessage = null;
        jsonMessage = JsonDecoder.decode(json);
        
        // Delegates with the default pattern, so time fields written in that pattern are parsed
        // before the element's own date conversion.
        return decodeJson(jsonMessage, bodyType,DEFAULT_DATEFORMAT);
    }
    
    /**
     * 将Json解码为ServiceMessage对象,使用默认日期格式。
     * 
     * <p>
     * 序列化的ServiceMessage对象结构为： <br>
     * {sysHead:{...}, appHead:{...}, body:{...}}
     * </p>
     * 
     * @param jsonMessage 传入的Json对象
     * @param bodyType 消息体对象的类型，为null时获取消息体对象不做映射。
     * @return ServiceMessage对象
     */
    public static <T> ServiceMessage<T> decodeJson(Json jsonMessage,Type bodyType) throws AREException {
        return decodeJson(jsonMessage, bodyType,DEFAULT_DATEFORMAT);
    }

}
