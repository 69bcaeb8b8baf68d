package com.velvora.are.bm;

import com.velvora.are.AREException;
import com.velvora.are.lang.json.Encoder;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.lang.json.JsonDecoder;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * 服务或命令的消息体基类
 *
 * 
 */
public class ServiceMessage<T> implements Encoder, Cloneable,Serializable{
    private static final long serialVersionUID = -1243406778416150483L;
	private SysHead sysHead = null;						//请求应答消息头
	private AppHead appHead = null;						//应用级请求应答消息头
	private Json body= null;							//请求应答消息体
	private T bodyObject = null;						//请求应答消息体，配合bodyObjectType用于为实现请求应答消息体定义
	private Type bodyObjectType = null;
	
	/**
	 * 创建请求应答消息行为
	 */
	public ServiceMessage(){
		sysHead = new SysHead();
		appHead = new AppHead();
	}
	/**
	 * 根据 JSON 构造请求应答消息体,服务消息体从Json构造
	 * @param body json对象
	 */
	public ServiceMessage(Json body) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.body = body;
	}
	/**
	 * 构造请求应答消息体,指定类型可以转化从 JSON 为指定对象
	 * @param bodyObjectType 对象类型
	 */
	public ServiceMessage(Type bodyObjectType) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.bodyObjectType = bodyObjectType;
	}
	/**
	 * 构造请求应答消息体,bodyObjectType指定类型可以转化从 JSON 为指定对象
	 * @param body 消息体
	 * @param bodyObjectType 对象类型
	 */
	public ServiceMessage(Json body, Type bodyObjectType) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.body = body;
		this.bodyObjectType = bodyObjectType;
	}
	/**
	 * 构造请求应答消息体,构造消息后，getBody返回对象，是请求应答消息体
	 * bodyObject 消息体对象，可通过 getBodyObject 获得
	 * @param bodyObject 消息体对象
	 */
	public ServiceMessage(T bodyObject) {
		sysHead = new SysHead();
		appHead = new AppHead();
		this.bodyObject = bodyObject;
		if(bodyObject != null) this.bodyObjectType = bodyObject.getClass();
	}
	/**
	 * 获取请求应答消息头
	 * @return 返回sysHead对象值
	 */
	public SysHead getSysHead() {
		return sysHead;
	}
	/**
	 * 获取应用请求应答消息头
	 * @return 返回appHead对象值
	 */
	public AppHead getAppHead() {
		return appHead;
	}
	//构造消息后,获取的消息体内容
	/**
	 * 构造消息后,获取的消息体内容
	 * @return 返回消息体Json对象
	 */
	public Json getBody() {
		// Converted lazily and cached. After the first call, later changes inside bodyObject are
		// not reflected until setBodyObject resets body.
		if(body ==null){
			if(bodyObject != null){
				if(bodyObject instanceof CharSequence){//CharSequence对象
					try{
						body = JsonDecoder.decode((CharSequence)bodyObject);//Json对象体
					}catch(AREException e){
						// Text that is not valid JSON is kept as a one-element array, so "abc"
						// becomes ["abc"].
						body = Json.createArray();//创建数组对象
						body.putElement(((CharSequence)bodyObject).toString());
					}
				}else{
					try{
						// If conversion throws, body stays null and the error is thrown, so the
						// next call tries again.
						body = Json.createObject(bodyObject);//创建对象
					}catch(Exception e){
						throw new IllegalStateException("Cannot convert body object to JSON", e);
					}
				}
			}else{
				// With neither body nor bodyObject, a new object is created and cached.
				body = Json.createObject(false);//创建对象，当数据为空时
			}
		}
		return body;
	}
	/**
	 * 构造消息后,设置消息体内容
	 * @param body 消息体
	 */
	public void setBody(Json body) {
		this.body = body;
		// bodyObjectType is kept, so getBodyObject can convert the new Json to the same type.
		bodyObject = null;
	}
	/**
	 * 构造消息后,设置消息体内容
	 * @param bodyObject 消息对象
	 */
	public void setBody(T bodyObject){
		setBodyObject(bodyObject);
	}
	/**
	 * 构造消息后,设置消息体内容
	 * @param bodyObject 消息对象
	 */
	public void setBodyObject(T bodyObject) {
		this.bodyObject = bodyObject;
		if(bodyObject != null){
			// The runtime class replaces any Type given earlier, so generic parameters of that
			// Type are lost.
			bodyObjectType = bodyObject.getClass();
		}else{
			bodyObjectType = null;
		}
		body = null;
	}
	/**
	 * 获取消息体
	 * @return 消息体对象
	 * @throws AREException 异常
	 */
	@SuppressWarnings("unchecked")
	public T getBodyObject() throws AREException{
		// Converts only once, and only when a type is known. A message built without a type
		// returns null here even if body is set.
		if(bodyObject==null&&body!=null&&bodyObjectType!=null){
			bodyObject=(T)new JsonConverter().toObject(bodyObjectType, body);
		}
		return bodyObject;
	}
	
	public static <T> ServiceMessage<T> getOKMessage(String messge, T bodyObject) {
		ServiceMessage<T> result = new ServiceMessage<T>();
		// Response code "0" marks success in these factories and "99" marks failure.
		result.getSysHead().setResponseCode("0");
		result.getSysHead().setResponseMessage(messge);
		result.setBodyObject(bodyObject);
		return result;
	}

	public static <T> ServiceMessage<T> getOKMessage(String messge) {
		ServiceMessage<T> result = new ServiceMessage<T>();
		result.getSysHead().setResponseCode("0");
		result.getSysHead().setResponseMessage(messge);
		return result;
	}

	public static <T> ServiceMessage<T> getOKMessage() {
		return getOKMessage("OK");
	}

	public static <T> ServiceMessage<T> getFailedMessage(String messge) {
		ServiceMessage<T> result = new ServiceMessage<T>();
		result.getSysHead().setResponseCode("99");
		result.getSysHead().setResponseMessage(messge);
		return result;
	}

	public static <T> ServiceMessage<T> getFailedMessage() {
		return getFailedMessage("FAILED");
	}

	/**
	 * 创建指定类型的响应消息，对指定类型的响应提供了简化调用。
	 * @param bodyObjectType 对象类型
	 * @param <T> 实际类型
	 * @return sysHead.setResponseCode("0") 
	 */
	public static <T> ServiceMessage<T> createMessage(Type bodyObjectType){
		ServiceMessage<T> result = new ServiceMessage<T>(bodyObjectType);
		result.getSysHead().setResponseCode("0");
		return result;
	}

	/**
	 * 创建有指定类型的响应消息，对指定类型的响应提供了简化调用。
	 * @param message 消息内容
	 * @param bodyObjectType 对象类型
	 * @param <T> 实际类型
	 * @return sysHead.setResponseCode("0") 
	 */
	public static <T> ServiceMessage<T> createOkMessage(String message, Type bodyObjectType){
		ServiceMessage<T> result = new ServiceMessage<T>(bodyObjectType);
		result.getSysHead().setResponseCode("0");
		result.getSysHead().setResponseMessage(message);
		return result;
	}

	//编码成json返回
	public String toJson(){
		return ServiceMessageTools.encodeJson(this);
	}
	//写入消息返回json
	public void toJson(Writer charStream) throws IOException {
		// The whole message is encoded before writing; the writer is not flushed or closed.
		charStream.write(ServiceMessageTools.encodeJson(this));
	}
}
