/*
 * Holds one service message as a system head, an application head and a body. The body is kept as
 * a Json tree, as a Java object, or both, and each form is derived lazily from the other. getBody
 * turns the object into Json when no Json is set, and getBodyObject maps the Json into
 * bodyObjectType when no object is set; each result is cached in its field. The setters keep only
 * one side current by clearing the other, so the next read rebuilds it. The static factories stamp
 * response code "0" for success or "99" for failure, and serialization is handed to
 * ServiceMessageTools.
 */
package com.velvora.are.bm;

import com.velvora.are.AREException;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.json.Encoder;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.util.json.JSONEncoder;
import com.velvora.are.util.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * <p/>
 * ServiceMessage是一个服务的发送报文，包括请求报文和响应报文。
 * <p>
 * 每个服务消息发送报文主要包括以下元素：
 * <br/>系统头,占位符，ServiceMessage消息中有对应的属性名字是sysHead;
 * <br/>应用头,占位符，ServiceMessage消息中有对应的属性名字是appHead;
 * <br/>消息体,占位符，ServiceMessage消息中有对应的属性名字是body;
 * 
 * 在提供服务的过程中，根据交易类型和处理过程的结果，需要填充系统头、应用头、消息体。消息体既可以设置为Json对象，也可以设置为Java对象，
 * 两者之间按需互相转换；而在通过Json和Java对象互相映射的过程中，字段值类型赋值可能会存在类型不一致等问题。
 * </p>
 * <br/>
 * 
 * @param <T>  报文消息体的对象类型。
 * @see  com.velvora.are.bm.SysHead
 * @see  com.velvora.are.bm.AppHead
 * @see  com.velvora.are.bm.ServiceMessageTools#encodeJson(ServiceMessage)
 * @see  com.velvora.are.bm.ServiceMessageTools#decodeJson(Json, Type, String)
 * @see  com.velvora.are.bm.ServiceMessageTools#decodeJson(Json, String)
 */
public class ServiceMessage<T> implements Encoder,Cloneable,Serializable{

	private static final long serialVersionUID = -1243406778416150483L;
	private SysHead sysHead = null;
	private AppHead appHead = null;
	/**
	 * Json form of the body; null means it has not been set or derived yet, and getBody fills it
	 * on demand.
	 */
	private Json body = null;
	/**
	 * Java form of the body; while it is null, getBodyObject maps it from body using
	 * bodyObjectType.
	 */
	private T bodyObject = null;
    /**
     * Target type for mapping body to an object; setBody(Json) keeps it, so a message decoded with
     * a known type can still produce its object.
     */
    private Type bodyObjectType =null;
    
    /**
     * 创建一个Json的报文对象，请注意Json并不是Java的核心类，请依赖are-lang框架。
     * 
     */
	public ServiceMessage() {
		// Both heads are created in every constructor, so getSysHead and getAppHead do not return
		// null on a new message.
		sysHead = new SysHead();
		appHead = new AppHead();
	}
	
	/**
	 * 创建一个Json的报文对象，请注意Json并不是Java的核心类，请依赖are-lang框架。
	 * 
	 * @param body 报文消息体
	 */
	public ServiceMessage(Json body) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.body = body;
	}
	
	/**
	 * 创建一个ServiceMessage的报文对象。
	 * 
	 * @param bodyObjectType 消息体的类型
	 */
	public ServiceMessage(Type bodyObjectType) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.bodyObjectType = bodyObjectType;
	}
	
	/**
	 * 创建一个ServiceMessage的报文对象。
	 * 
	 * @param body 报文消息体
	 * @param bodyObjectType 消息体的类型
	 */
	public ServiceMessage(Json body,Type bodyObjectType) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.body = body;
		this.bodyObjectType = bodyObjectType;
	}

	/**
     * 创建一个ServiceMessage的报文对象。
     * 
     * @param bodyObject 报文消息体
     */
    public ServiceMessage(T bodyObject) {
        sysHead = new SysHead();
        appHead = new AppHead();
        this.bodyObject = bodyObject;
        // A null object leaves bodyObjectType null, so a body later set as Json is not mapped back
        // by getBodyObject.
        if(bodyObject!=null) {
        	this.bodyObjectType = bodyObject.getClass();
        }
    }
    
    /**
     * 返回系统头对象。
     * @return  SysHead 对象
     */
	public SysHead getSysHead() {
		return sysHead;
	}

	/**
     * 返回应用头对象。
     * @return  AppHead 对象
     */
	public AppHead getAppHead() {
		return appHead;
	}

	/**
	 * 返回Json格式的消息体对象.
	 * 
	 * @return Json 对象
	 */
	public Json getBody() {
	    // The Json body is built once from bodyObject and cached; it stays until setBodyObject
	    // clears it.
	    if (body == null) {
            if (bodyObject != null) {
                if (bodyObject instanceof BizObject) {
                    body = Json.createObject((BizObject) bodyObject);
                }
                else if (bodyObject instanceof CharSequence) {
                    try {
                        body = JsonDecoder.decode((CharSequence) bodyObject);
                    } catch (AREException e) {
                        //自动包装一个Json数组放置到消息体中
                        body = Json.createArray();
                        body.putElement(((CharSequence) bodyObject).toString());
                    }
                }
                else if (bodyObject instanceof JSONObject) {
                    // A JSONObject from the util.json library is carried over by encoding it to
                    // text and decoding that text into a Json.
                    try {
                        body = JsonDecoder.decode(JSONEncoder.encode(bodyObject));
                    } catch (AREException e) {
                        e.printStackTrace();
                    }
                }
                else {
                	// Any other object goes through the reflective mapping in Json.createObject.
                	try {
                        body = Json.createObject(bodyObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
            	// With neither form set, an empty Json object is created and kept, so later calls
            	// return the same instance, which callers may fill.
            	body = Json.createObject();
            }
        }

        return body;
	}
	
	/**
	 * 设置Json类型的消息体，并清除已设置的消息体对象。
     * @param body the body to set
     */
	public void setBody(Json body) {
		this.body = body;
		// Clears the object form so getBodyObject remaps it from the new Json; bodyObjectType is
		// kept for that mapping.
		this.bodyObject = null;
	}
	
    /**
     * 设置消息体的对象，设置ServiceMessage的实体返回类型。
     * 
     * @param bodyObject 消息体的对象
     */
    public void setBody(T bodyObject) {
        this.setBodyObject(bodyObject);
    }
    
	/**
	 * 设置消息体的对象，设置ServiceMessage的实体返回类型。
	 * 
	 * @param bodyObject 消息体的对象
	 */
	public void setBodyObject(T bodyObject) {
	    this.bodyObject = bodyObject;
	    if(bodyObject!=null) {
	    	// The runtime class becomes the mapping type, so a subclass instance records the
	    	// subclass rather than T.
	    	this.bodyObjectType = bodyObject.getClass();
	    }else{
	    	this.bodyObjectType = null;
	    }
		// Drops the cached Json so getBody rebuilds it from the new object.
		this.body = null;
	}
	
    /**
     * 获得报文消息体对象，若消息体对象为Json并可以映射成BodyType类型，则自动转化为实体对象。
     * 
     * @return 报文消息体对象
	 * @throws AREException 
     */
    @SuppressWarnings("unchecked")
    public T getBodyObject() throws AREException{
        // Mapping runs only when no object is set, Json is present and the type is known;
        // otherwise the stored object, possibly null, is returned. The mapped result is cached, so
        // editing the Json tree in place afterwards is not reflected until setBody(Json) resets
        // it.
        if (null == bodyObject && null != body && null != bodyObjectType) {
        	bodyObject = (T) new JsonConverter().toObject(bodyObjectType, body);
        }
        return bodyObject;
    }
	
	/**
	 * 创建一个成功返回消息。
	 * -  @param messge 返回消息的内容
	 * -  @param bodyObject 设置方法参数对象，ServiceMessage的实体返回类型。
	 * 
	 * @return 一个消息对象新的实例。
	 */
	public static <T> ServiceMessage<T> getOKMessage(String messge,T bodyObject) {
		ServiceMessage<T> result = new ServiceMessage<T>();
		// Response code "0" marks success here and in the other success factories; the failure
		// factories use "99".
		result.getSysHead().setResponseCode("0");
		result.getSysHead().setResponseMessage(messge);
		// Also records the object's class as the body type, or null when bodyObject is null.
		result.setBodyObject(bodyObject);
		return result;
	}
	
    /**
     * 创建一个成功返回消息。
     * -  @param messge 返回消息的内容
     * 
     * @return 一个消息对象新的实例。
     */
    public static <T> ServiceMessage<T> getOKMessage(String messge) {
        ServiceMessage<T> result = new ServiceMessage<T>();
        result.getSysHead().setResponseCode("0");
        result.getSysHead().setResponseMessage(messge);
        return result;
    }
    
    /**
     * 创建一个成功返回消息。
     *  
     * @return 一个消息对象新的实例。
     */
    public static <T> ServiceMessage<T> getOKMessage() {
        return getOKMessage("OK");
    }

	/**
	 * 创建一个失败的消息。
	 * 
	 * @param messge 返回消息的内容
	 * @return 一个消息对象新的实例。
	 */
	public static <T> ServiceMessage<T> getFailedMessage(String messge) {
		ServiceMessage<T> result = new ServiceMessage<T>();
		result.getSysHead().setResponseCode("99");
		result.getSysHead().setResponseMessage(messge);
		return result;
	}
	
    /**
     * 创建一个失败的消息。
     *  
     * @return 一个消息对象新的实例。
     */
    public static <T> ServiceMessage<T> getFailedMessage() {
        return getFailedMessage("FAILED");
    }
    
    /**
     * 创建一个消息，消息返回类型为消息体BodyObjectType指定的类型,若BodyObjectType为null，也允许创建。
     * 
     * @param bodyObjectType 消息体的类型
     * @return 一个消息对象新的实例。
     */
    public static <T>ServiceMessage<T> createMessage(Type bodyObjectType) {
        // Only the response code is set; the response message stays as the new SysHead has it.
        ServiceMessage<T> result = new ServiceMessage<T>(bodyObjectType);
        result.getSysHead().setResponseCode("0");
        return result;
    }
	
    /**
     * 创建一个成功返回的消息,消息返回类型为消息体BodyObjectType指定的类型,若BodyObjectType为null，也允许创建。
     * 
     * @param message 消息的内容
     * @param bodyObjectType 消息体的类型
     * @return 一个消息对象新的实例。
     */
	public static <T>ServiceMessage<T> createOkMessage(String message,Type bodyObjectType) {
        ServiceMessage<T> result = new ServiceMessage<T>(bodyObjectType);
        result.getSysHead().setResponseCode("0");
        result.getSysHead().setResponseMessage(message);
        return result;
	}

	@Override
	public String toJson() {
		return ServiceMessageTools.encodeJson(this);
	}

	@Override
	public void toJson(Writer charStream) throws IOException {
		// The whole encoded text is written in one call; the writer is neither flushed nor closed
		// here.
		charStream.write(ServiceMessageTools.encodeJson(this));
	}

}
