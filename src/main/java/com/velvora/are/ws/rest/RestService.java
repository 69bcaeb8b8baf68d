package com.velvora.are.ws.rest;

import com.velvora.are.ARE;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.manage.WebQuery;
import com.velvora.are.security.acl.manage.WebQueryElement;

/**
 * Base for REST resources; subclasses override only the verbs they support, and the rest answer
 * 405.
 */
public class RestService {
	
	/**
	 * One transaction per request thread, shared by every tx() call until RestServlet ends the
	 * request with finishTx.
	 */
	private static ThreadLocal<JBOTransaction> transactions = new ThreadLocal<JBOTransaction>();
	/**
	 * Commits when ex is null, otherwise rolls back; does nothing if the thread never called tx().
	 */
	static void finishTx(Exception ex){
		JBOTransaction tx = transactions.get();
		if(tx != null){
			try {
				if(ex == null){
					tx.commit();
				}else{
					tx.rollback();
					ARE.getLog(RestService.class).debug("service error!", ex);
				}
			} catch (JBOException e) {
				ARE.getLog(RestService.class).debug("do transaction error!", e);
				if(ex == null){
					transactions.remove();
					throw new RuntimeException("do transaction error!", e);
				}
			}
			// Cleared even when commit or rollback fails, so a pooled thread never carries this
			// transaction into the next request.
			transactions.remove();
		}
	}
	/**
	 * Creates the transaction lazily, so requests that never touch JBO never open one.
	 */
	protected JBOTransaction tx()throws JBOException{
		JBOTransaction tx = transactions.get();
		if(tx == null){
			tx = JBOFactory.createJBOTransaction();
			transactions.set(tx);
		}
		return tx;
	}
	/**
	 * 对应verb GET
	 * @param id 请求对象id
	 * @return HttpResponse<Object>，默认返回405 Method Not Allowed
	 */
	public HttpResponse<Object> get(String id)throws Exception{
		HttpResponse<Object> r = new HttpResponse<Object>();
		r.setResponseCode(405);//Method Not Allowed
		return r;
	}
	/**
	 * 对应verb GET
	 * @param reqParam 请求参数
	 * @return HttpResponse<Object>，默认返回405 Method Not Allowed
	 */
	public HttpResponse<Object> list(WebQuery reqParam)throws Exception{
		HttpResponse<Object> r = new HttpResponse<Object>();
		r.setResponseCode(405);//Method Not Allowed
		return r;
	}
	/**
	 * 对应verb POST
	 * @param reqParam 被创建对象参数
	 * @return HttpResponse<Object>，默认返回405 Method Not Allowed
	 */
	public HttpResponse<Object> post(Json reqParam)throws Exception{
		HttpResponse<Object> r = new HttpResponse<Object>();
		r.setResponseCode(405);//Method Not Allowed
		return r;
	}
	
	/**
	 * 对应verb PUT
	 * @param id　要更改的对象记录标识
	 * @param reqParam 被修改的对象参数
	 * @return HttpResponse<Object>，默认返回405 Method Not Allowed
	 */
	public HttpResponse<Object> put(String id,Json reqParam)throws Exception{
		HttpResponse<Object> r = new HttpResponse<Object>();
		r.setResponseCode(405);//Method Not Allowed
		return r;
	}
	
	/**
	 * 对应verb DELETE
	 * @param id　要删除的对象记录标识
	 * @return HttpResponse<Object>，默认返回405 Method Not Allowed
	 */	
	public HttpResponse<Object> delete(String id)throws Exception{
		HttpResponse<Object> r = new HttpResponse<Object>();
		r.setResponseCode(405);//Method Not Allowed
		return r;
	}
	/**
	 * 参数验证，若返回的 HttpResponse<Object>的ResponseCode为400，则说明传入的参数不合法
	 * @param reqParam 被验证的对象
	 * @param notEmptyArgs　该对象中不能为空的字段
	 * @return HttpResponse<Object>,参数缺失时返回码为400
	 */
	protected HttpResponse<Object> validateParam(Json reqParam,String... notEmptyArgs){
		// If notEmptyArgs is null, the response is returned without setting a code or message.
		HttpResponse<Object> ret = new HttpResponse<Object>();
		if(notEmptyArgs != null){
			StringBuffer sb = new StringBuffer();
			for(String arg : notEmptyArgs){
				JsonElement e = reqParam.getElement(arg);
				// 类型0为字符串，空字符串视为缺失
				if(e == null || e.isNull() || (e.getType() == JsonElement.STRING && StringX.isEmpty(e.getString()))){
					if(sb.length() > 0){
						sb.append(",");
					}
					sb.append(arg);
				}
			}
			if(sb.length() > 0){
				// Every missing name is reported at once, e.g. "One or more arguments
				// missing,[name,age]".
				sb.insert(0, "One or more arguments missing,[").append("]");
				ret.setResponseCode(400);
				ret.setResponseMessage(sb.toString());
			}
		}
		return ret;
	}
    /**
     * 参数验证，若返回的 HttpResponse<Object>的ResponseCode为400，则说明传入的参数不合法
     * @param reqParam 被验证的对象
     * @param notEmptyArgs　该对象中不能为空的字段
     * @return HttpResponse<Object>,参数缺失时返回码为400
     */
    protected HttpResponse<Object> validateParam(WebQuery reqParam,String... notEmptyArgs){
        HttpResponse<Object> ret = new HttpResponse<Object>();
        if(notEmptyArgs != null){
            StringBuffer sb = new StringBuffer();
            for(String arg : notEmptyArgs){
                WebQueryElement e = reqParam.getElement(arg);
                // Unlike the Json version, an empty string value is not treated as missing here.
                if(e == null || e.isNull()){
                    if(sb.length() > 0){
                        sb.append(",");
                    }
                    sb.append(arg);
                }
            }
            if(sb.length() > 0){
                sb.insert(0, "One or more arguments missing,[").append("]");
                ret.setResponseCode(400);
                ret.setResponseMessage(sb.toString());
            }
        }
        return ret;
    }
	/**
	 * 便捷报错
	 * @param responseCode　http状态码
	 * @param responseMessage　错误消息
	 * @param body 消息内容
	 * @return HttpResponse<Object> 
	 */
	protected HttpResponse<Object> error(int responseCode,String responseMessage,Object body){
		HttpResponse<Object> ret = new HttpResponse<Object>();
		ret.setResponseCode(responseCode);
		ret.setResponseMessage(responseMessage);
		// Without a body, RestServlet sends responseMessage as {"errormessage": ...} for any
		// status other than 200.
		if(body != null){
			ret.setContent(body);
		}
		return ret;
	}
	/**
	 * 便捷报错
	 * @param responseCode　http状态码
	 * @param responseMessage　错误消息
	 * @return HttpResponse<Object> 
	 */
	protected HttpResponse<Object> error(int responseCode,String responseMessage){
		return error(responseCode,responseMessage,null);
	}
	
	/**
	 * 便捷成功
	 * @param responseCode　http状态码
	 * @param body response内容
	 * @return HttpResponse<Object> 
	 */
	protected HttpResponse<Object> ok(int responseCode,Object body){
		HttpResponse<Object> ret = new HttpResponse<Object>();
		ret.setResponseCode(responseCode);
		if(body != null){
			ret.setContent(body);
		}
		return ret;
	}
	/**
	 * 便捷成功,状态码200(body不为空)或204(body为空)
	 * @param body response内容
	 * @return HttpResponse<Object> 
	 */
	protected HttpResponse<Object> ok(Object body){
		// ok(null) gives 204, ok(x) gives 200.
		return ok((body == null)?204:200, body);
	}
	/**
	 * 便捷成功,默认状态码为204
	 * @return HttpResponse<Object>
	 */
	protected HttpResponse<Object> ok(){
		HttpResponse<Object> ret = new HttpResponse<Object>();
		ret.setResponseCode(204);
		return ret;
	}
}
