/*
 * Sends HTTP requests through HttpURLConnection in several forms: form-encoded text calls,
 * multipart uploads, JSON REST calls, raw stream calls, and service-message calls that wrap a
 * request in a SysHead-plus-body envelope. Every request resolves its address with getServiceUrl,
 * which joins a relative path onto the normalized serviceBase. It then opens the connection with
 * getConnection, which applies the instance-wide connectionProperties and requestProperties. The
 * text, multipart and REST paths read the whole reply and then disconnect, while rawCall leaves a
 * successful connection open for the caller to drain. The service-message methods build on
 * restCall and restMultipart and turn transport errors and non-success codes into a ServiceMessage
 * instead of throwing.
 */
package com.velvora.are.io.http;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.bm.ServiceMessageTools;
import com.velvora.are.bm.SysHead;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.element.ListDataElementSet;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.log.TraceRecord;
import com.velvora.are.util.ParamBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 通用HTTP调用基类，可支持普通的Restful服务调用。
 *
 */
public class HttpClient{
	/**
	 * 调用报文标识头。
	 */
	public static final String SERVICE_MESSAGE_SYS_HEAD_NAME = "ServiceMessageSysHead";
	/**
	 * Trace records keep only the first 50 characters of request and response bodies. The size
	 * entries still report the full length.
	 */
	private static final int TRACE_CONTENT_SIZE = 50;
	/**
	 * The dash prefix and CRLF separator used to frame multipart bodies.
	 */
	private static final String BOUNDARY_FLAG = "--";
	private static final String LINE_SEPERATOR = "\r\n";
	/**
	 * Is either null or a string ending in '/', because every constructor and setter routes
	 * through formatServiceBase. getServiceUrl relies on that trailing slash when it appends a
	 * relative path.
	 */
	private String serviceBase = null;
	/**
	 * Read only by getConnection, and only for https URLs.
	 */
	private boolean ignoreCACheck = false;
	private boolean followRedirects = true;
	/**
	 * When true, both serviceCall overloads store the Base64 of the SysHead JSON in
	 * requestProperties before sending.
	 */
	private boolean setServiceMessageSysHead = false;
	/**
	 * Makes call, postMultipart and restCall read the body for non-2xx codes too. For those,
	 * contentStream reads the error stream when the status is 400 or above.
	 */
	private boolean alwaysGetContent = false;
	/**
	 * Added as headers to every connection this client opens, so entries persist across calls.
	 * restCall and rawCall set their default Content-Type only when none is present yet, so a
	 * Content-Type placed here wins there. call does not follow this rule: it replaces the header
	 * for POST and PUT.
	 */
	private Map<String,String> requestProperties = new HashMap<String,String>();
	/**
	 * Applied to each new connection through ObjectX.setProperties before the request headers are
	 * added.
	 */
	private DataElementSet connectionProperties = new ListDataElementSet();
	/**
	 * Passed to ServiceMessageTools.decodeJson when service replies are decoded into
	 * ServiceMessage objects.
	 */
	private String dateFormat = "yyyy/MM/dd";
	
	/**
	 * 默认不会忽略https的证书检查。
	 * <p>1、如果<code>serviceUrl</code>是全路径，则用此Url；2、如果是部分路径，则依托base的域名，
	 * 如：<code>serviceUrl=users/query?act=1&id=2</code>，<code>base=http://host/c/</code>，
	 * 则调用地址为：<code>http://host/c/users/query?act=1&id=2</code>。
	 */
	public HttpClient(){		
	}
	
	/**
	 * @param ignoreCACheck 是否忽略https的证书检查
	 */
	public HttpClient(boolean ignoreCACheck){
		this.ignoreCACheck = ignoreCACheck;
	}
	
	/**
	 * @param serviceBase 默认的调用基地址
	 */
	public HttpClient(String serviceBase){
		this.serviceBase = formatServiceBase(serviceBase);		
	}
	
	/**
	 * 参见{@linkplain HttpClient#HttpClient()}
	 * 
	 * @param serviceBase 默认的调用基地址
	 * @param ignoreCACheck 是否忽略https的证书检查
	 */
	public HttpClient(String serviceBase,boolean ignoreCACheck){
		this.ignoreCACheck = ignoreCACheck;
		this.serviceBase = formatServiceBase(serviceBase);
	}

	public boolean isIgnoreCACheck() {
		return ignoreCACheck;
	}

	public void setIgnoreCACheck(boolean ignoreCACheck) {
		this.ignoreCACheck = ignoreCACheck;
	}

	/**
	 * 具体请求属性，{@linkplain HttpURLConnection#addRequestProperty(String, String)}
	 * @return 操作请求属性映射表
	 */
	public Map<String, String> getRequestProperties() {
		// Returns the live map rather than a copy, so changes made through it affect every later
		// request from this client.
		return requestProperties;
	}

	/**
	 * 连接属性，{@linkplain ObjectX#setProperties(Object, java.util.List)}
	 * <p>确切讲，是{@linkplain HttpURLConnection}实例属性设置
	 * @return 连接属性
	 */
	public DataElementSet getConnectionProperties() {
		return connectionProperties;
	}

	/**
	 * @return 是否自动跳转
	 */
	public boolean isFollowRedirects() {
		return followRedirects;
	}

	/**
	 * @param followRedirects 是否自动跳转
	 */
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	/**
	 * 调用基地址
	 * <p>参见{@linkplain HttpClient#HttpClient()}
	 * @return 调用基地址
	 * @see HttpClient#HttpClient()
	 */
	public String getServiceBase() {
		return serviceBase;
	}

	/**
	 * 调用基地址
	 * <p>参见{@linkplain HttpClient#HttpClient()}
	 * @param serviceBase 现在的基调用地址
	 * @see HttpClient#HttpClient()
	 */
	public void setServiceBase(String serviceBase) {
		this.serviceBase = formatServiceBase(serviceBase);
	}
	
	/**
	 * 服务总线调用时，是否在请求属性中设置{@linkplain SysHead}，详见{@linkplain HttpClient#serviceCall(String, ServiceMessage)}
	 * <p>默认：否
	 * @return 是否设置
	 */
	public boolean isSetServiceMessageSysHead() {
		return setServiceMessageSysHead;
	}

	/**
	 * 服务总线调用时，是否在请求属性中设置{@linkplain SysHead}，详见{@linkplain HttpClient#serviceCall(String, ServiceMessage)}
	 * <p>默认：否
	 * @param setServiceMessageSysHead 是否设置
	 */
	public void setSetServiceMessageSysHead(boolean setServiceMessageSysHead) {
		this.setServiceMessageSysHead = setServiceMessageSysHead;
	}

	/**
	 * 无论请求状态码，均现获取内容返回。
	 * <p>默认：否
	 * @return 是否全部获取
	 */
	public final boolean isAlwaysGetContent() {
		return alwaysGetContent;
	}

	/**
	 * 无论请求状态码，均现获取内容返回。
	 * <p>默认：否
	 * @param alwaysGetContent 是否全部获取
	 */
	public final void setAlwaysGetContent(boolean alwaysGetContent) {
		this.alwaysGetContent = alwaysGetContent;
	}

	/**
	 * 以文本方式发出请求。
	 * <p>如果调用成功，返回内容将被记录在{@linkplain HttpResponse#getContent()}中
	 * @param serviceUrl 调用地址。1、如果是全路径，则用此Url；2、如果是部分路径，则依托base的域名，
	 * 如：<code>serviceUrl=users/query?act=1&id=2</code>，<code>base=http://host/c/</code>，
	 * 则调用地址为：<code>http://host/c/users/query?act=1&id=2</code>。
	 * @param method 请求方法
	 * @param params 请求参数
	 * @return 获取到的结果，内容为{@linkplain String}格式
	 * @throws IOException 连接失败
	 */
	public HttpResponse<String> call(
			String serviceUrl,
			HttpMethod method,
			Element...params) throws IOException {
		HttpURLConnection conn = null;
		HttpResponse<String> rs = new HttpResponse<>();
		TraceRecord tr = null;
		// Tracing is decided once per call, and tr exists only when it is enabled. Every later use
		// of tr is therefore guarded by the same flag.
		boolean trace = ARE.getLog(getClass()).isTraceEnabled();
		if(trace) {
			tr = new TraceRecord("HTTP");
		}
		try{
			// Builds name=value pairs joined by '&', skipping null elements. For example, q="a b"
			// and n=1 give "q=a+b&n=1".
			StringBuilder parm = new StringBuilder();
			if(!ObjectX.empty(params)) {
				for(Element de:params) {
					if(de.isNull()) {
						continue;
					}
					parm.append(parm.length()==0?"":"&").append(URLEncoder.encode(de.getName(), "utf-8")).append("=").append(URLEncoder.encode(de.getValue()+"", "utf-8"));
				}
			}
			
			// For GET the parameters go into the query string. "users?act=1" becomes
			// "users?act=1&q=a+b" and "users" becomes "users?q=a+b". A URL that already ends in
			// '?' or '&' gets no extra separator. With no parameters, the added separator is left
			// dangling at the end.
			if(method==HttpMethod.GET) {
				if(serviceUrl.indexOf("?")>=0) {
					char ch = (serviceUrl.charAt(serviceUrl.length()-1));
					if(ch!='?'&&ch!='&') {
						serviceUrl +='&';
					}
				}else {
					serviceUrl +='?';
				}
				
				serviceUrl +=parm.toString();
			}
			
			// A relative path is resolved against serviceBase.
			URL ssoUrl = getServiceUrl(serviceUrl);
			conn = getConnection(ssoUrl);
			conn.setRequestMethod(method.name());
			if(trace) {
				tr.add("url", ssoUrl.toString()).add("METHOD", method.name());
			}
			// POST and PUT send the same encoded string as the body. setRequestProperty here
			// replaces any Content-Type that came from requestProperties.
			if(method==HttpMethod.POST||method==HttpMethod.PUT) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				if(trace) {
					tr.add("Content-Type",conn.getRequestProperty("Content-Type"));
				}
				conn.setDoOutput(true);
				// getOutputStream is valid only after setDoOutput(true). The stream is closed
				// before getResponseCode so that the request body is complete.
				OutputStream os = conn.getOutputStream();
				String p = parm.toString();
				if(trace) {
					tr.add("request-size", p.length()).add("request-content",p.length()>TRACE_CONTENT_SIZE?p.substring(0,TRACE_CONTENT_SIZE):p);
				}
				os.write(p.getBytes("utf-8"));
				os.flush();
				os.close();
			}							
			
			// Status, message and headers are recorded for every status code, not only for
			// success.
			int rcode = conn.getResponseCode();
			rs.setResponseCode(rcode);
			rs.setResponseMessage(conn.getResponseMessage());
			rs.setHeaders(conn.getHeaderFields());
			if(trace) {
				tr.add("responseCode",rcode).add("responseMessage", rs.getResponseMessage());
			}
			// The body is read only for 2xx responses unless alwaysGetContent is set; otherwise no
			// content is stored.
			if((rcode >= 200 && rcode < 300) || this.alwaysGetContent){
				InputStream in = contentStream(conn, rcode);
				InputStreamReader ir = new InputStreamReader(in, "utf-8");
				StringBuilder sb = new StringBuilder();
				int c = -1;
				// The reply is decoded as UTF-8 one char at a time, so response-size counts chars,
				// not bytes.
				while((c = ir.read())>=0){
					sb.append((char)c);
				}
				ir.close();
				in.close();
				if (trace) {
					tr.add("response-size",sb.length()).add("response-content",sb.length()>TRACE_CONTENT_SIZE?sb.substring(0, TRACE_CONTENT_SIZE):sb);
				}
				rs.setContent(sb.toString());
			}						
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
			if(trace) {
				ARE.getLog(getClass()).trace(tr.getEndText());;
			}
		}
		return rs;
	}
	
	/**
	 * 发出请求操作，实际{@code HTTP Method=GET}
	 * <p>方法等同于{@linkplain #call(String, HttpMethod, Element...)}
	 * @param serviceUrl 调用地址
	 * @param params 参数列表
	 * @return 响应的内容
	 * @throws IOException 请求失败
	 * @see #call(String, HttpMethod, Element...)
	 */
	public HttpResponse<String> get(String serviceUrl,Element...params) throws IOException {
		return call(serviceUrl,HttpMethod.GET,params);
	}
	
	/**
	 * 发出请求操作，实际{@code HTTP Method=POST}。
	 * <p>方法等同于{@linkplain #call(String, HttpMethod, Element...)}
	 * @param serviceUrl 服务地址
	 * @param params 附加的请求参数
	 * @return 响应的内容。
	 * @throws IOException 请求失败
	 * @see #call(String, HttpMethod, Element...)
	 */
	public HttpResponse<String> post(String serviceUrl,Element...params) throws IOException {
		return call(serviceUrl,HttpMethod.POST,params);
	}
	
	/**
	 * 以<code>multipart/form-data</code>方式提交内容
	 * @param serviceUrl 服务地址
	 * @param parts 传输内容
	 * @return 调用返回结果
	 * @throws IOException 获取失败
	 */
	public HttpResponse<String> postMultipart(String serviceUrl,HttpPart...parts) throws IOException{
		HttpURLConnection conn = null;
		HttpResponse<String> rs = new HttpResponse<>();
		// A fresh random boundary is generated for each request, so it will not collide with
		// earlier requests.
		String boundary = UUID.randomUUID().toString();
		// With no parts, no connection is opened. A local 505 status with the message "No part" is
		// returned instead.
		if(ObjectX.empty(parts)) {
			rs.setResponseCode(505);
			rs.setResponseMessage("No part");
			return rs;
		}
		TraceRecord tr = null;
		boolean trace = ARE.getLog(getClass()).isTraceEnabled();
		if(trace) {
			tr = new TraceRecord("HTTP");
		}
		// Resolved outside the try block, so a malformed address surfaces as MalformedURLException
		// and is not wrapped in "Call service error".
		URL servUrl = getServiceUrl(serviceUrl);
		try{		
			conn = getConnection(servUrl);
			conn.setRequestMethod(HttpMethod.POST.name());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
			conn.setDoOutput(true);		
			if(trace) {
				tr.add("url", servUrl.toString()).add("Content-Type",conn.getRequestProperty("Content-Type")).add("METHOD", HttpMethod.POST.name());
			}
			// Counts the bytes actually written, including framing, for the request-size trace
			// entry.
			long size = 0;
			OutputStream os = conn.getOutputStream();
			for(HttpPart p:parts) {
				StringBuilder sb = new StringBuilder();
				// Each part begins, for example, as "--<boundary>\r\nContent-Disposition:
				// form-data;name=\"file\"".
				sb.append(BOUNDARY_FLAG).append(boundary).append(LINE_SEPERATOR);
				sb.append("Content-Disposition: form-data;").append("name=\"").append(p.getName()).append("\"");
				// Extra disposition entries are appended as ;key="value", for example
				// ;filename="a.txt".
				Map<String,String> ed = p.getExtendDisposition();
				if(ed!=null) {
					for(Map.Entry<String,String> e:ed.entrySet()) {
						sb.append(";").append(e.getKey()).append("=\"").append(e.getValue()).append("\"");
					}
				}
				sb.append(LINE_SEPERATOR);
				// A Content-Type line is written only when the part declares one.
				if(!StringX.isEmpty(p.getContentType())) {
					sb.append("Content-Type: ").append(p.getContentType());
					sb.append(LINE_SEPERATOR);
				}
				// The blank line separates the part headers from the part content.
				sb.append(LINE_SEPERATOR);
				byte[] b = sb.toString().getBytes("utf-8");
				os.write(b);
				size +=b.length;
				byte[] buff = new byte[1024];
				// Copies the part stream in 1 KB chunks. The stream is closed even if the copy
				// fails.
				InputStream ci = p.getContentStream();
				try {
					int l = 0;
					while((l = ci.read(buff))!=-1) {
						os.write(buff,0,l);
						size += l;
					}
				} finally {
					ci.close();
				}
				// A CRLF ends each part's content before the next boundary.
				os.write(LINE_SEPERATOR.getBytes("utf-8"));
				size+=LINE_SEPERATOR.getBytes("utf-8").length;
			}		

			// The closing delimiter has the form "--<boundary>--\r\n".
			byte[] el = new StringBuilder().append(BOUNDARY_FLAG).append(boundary).append(BOUNDARY_FLAG).append(LINE_SEPERATOR).toString().getBytes("utf-8");
			os.write(el);
			size+=el.length;
			os.flush();			
			os.close();
			if(trace) {
				tr.add("request-size",size);
			}
			int rcode = conn.getResponseCode();
			rs.setResponseCode(rcode);
			rs.setResponseMessage(conn.getResponseMessage());
			rs.setHeaders(conn.getHeaderFields());
			if(trace) {
				tr.add("responseCode",rcode).add("responseMessage", rs.getResponseMessage());
			}
			if((rcode >= 200 && rcode < 300) || this.alwaysGetContent){
				InputStream in = contentStream(conn, rcode);
				InputStreamReader ir = new InputStreamReader(in, "utf-8");
				StringBuilder sb = new StringBuilder();
				int c = -1;
				while((c = ir.read())>=0){
					sb.append((char)c);
				}
				in.close();
				if (trace) {
					tr.add("response-size",sb.length()).add("response-content",sb.length()>TRACE_CONTENT_SIZE?sb.substring(0, TRACE_CONTENT_SIZE):sb);
				}
				rs.setContent(sb.toString());
			}				
		}catch (IOException ex) {
			ARE.getLog(getClass()).debug("Call service error: "+servUrl, ex);
			throw new IOException("Call service error: "+servUrl,ex);
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
			if(trace) {
				ARE.getLog(getClass()).trace(tr.getEndText());;
			}
		}
		return rs;
	}
	
	/**
	 * Rest风格的服务调用，提交的内容将被解析成JSON格式。
	 * <p>不管请求数据<code>data</code>的格式如何，将被转化成JSON文本进行提交。
	 * @param resourceUri 资源地址
	 * @param method 请求方法
	 * @param data 请求数据
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 * @see HttpMethod
	 * @see HttpClient#restGet(String, Element...)
	 * @see HttpClient#restPost(String, Object)
	 * @see HttpClient#restPut(String, Object)
	 * @see HttpClient#restDelete(String, Element...)
	 */
	public HttpResponse<Json> restCall(String resourceUri,HttpMethod method, Object data) throws IOException {
		HttpURLConnection conn = null;
		HttpResponse<Json> rs = new HttpResponse<>();
		TraceRecord tr = null;
		boolean trace = ARE.getLog(getClass()).isTraceEnabled();
		if(trace) {
			tr = new TraceRecord("HTTP");			
		}
		// Resolved outside the try block, so a malformed URI is thrown unwrapped.
		URL servUrl = getServiceUrl(resourceUri);
		try{						
			conn = getConnection(servUrl);
			conn.setRequestMethod(method.name());
			// getConnection has already added requestProperties, so JSON becomes the default only
			// when no caller-supplied Content-Type exists.
			if(conn.getRequestProperty("Content-Type")==null) {
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			}			
			if(trace) {
				tr.add("url", servUrl.toString()).add("Content-Type",conn.getRequestProperty("Content-Type")).add("METHOD", method.name());;
			}
			// Only POST and PUT carry a body. This is why restGet and restDelete move their
			// parameters into the URI instead.
			if(method==HttpMethod.POST||method==HttpMethod.PUT) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				OutputStreamWriter cw = new OutputStreamWriter(os, "utf-8");
				// With tracing on, the JSON is first built as a String so it can be measured and
				// excerpted. Without tracing it is streamed straight into the writer. Both paths
				// send the same text, and null data sends an empty body.
				if(trace) {
					String ds = data==null?"":JsonEncoder.encode(data);
					tr.add("request-size",ds.length());
					tr.add("request-content",ds.length()>TRACE_CONTENT_SIZE?ds.substring(0, TRACE_CONTENT_SIZE):ds);
					cw.write(ds);
				}else {
					if(data==null) {
						cw.write("");
					}else {
						JsonEncoder.encode(data,cw);
					}
				}
				// The writer is flushed before the byte stream so that its buffered chars are
				// encoded and pushed through.
				cw.flush();		
				os.flush();
				cw.close();
				os.close();				
			}
			int rcode = conn.getResponseCode();
			rs.setResponseCode(rcode);
			rs.setResponseMessage(conn.getResponseMessage());
			rs.setHeaders(conn.getHeaderFields());
			if(trace) {
				tr.add("responseCode",rcode).add("responseMessage", rs.getResponseMessage());
			}
			if((rcode >= 200 && rcode < 300) || this.alwaysGetContent){
				InputStream in = contentStream(conn, rcode);				
				InputStreamReader ir = new InputStreamReader(in, "utf-8");
				StringBuilder sb = new StringBuilder();
				int c = -1;				
				while((c = ir.read())>=0){
					sb.append((char)c);
				}				
				in.close();	
				if (trace) {
					tr.add("response-size",sb.length()).add("response-content",sb.length()>TRACE_CONTENT_SIZE?sb.substring(0, TRACE_CONTENT_SIZE):sb);
				}
				// A reply that is not JSON does not fail the call. It is wrapped as an object
				// holding the raw text, so a body of "OK" becomes {"content":"OK"}.
				Json jo = null;
				try {
					jo = JsonDecoder.decode(sb);
				} catch (AREException e1) {
					ARE.getLog(getClass()).warn("parse json error",e1);
					jo = Json.createObject();
					jo.putElement("content", sb.toString());					
				}
				rs.setContent(jo);
			}				
		}catch (IOException ex) {
			ARE.getLog(getClass()).debug("Call service error: "+servUrl, ex);
			throw new IOException("Call service error: "+servUrl,ex);
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
			if(trace) {
				ARE.getLog(getClass()).trace(tr.getEndText());;
			}
		}		
		return rs;
	}

	/**
	 * Rest风格的服务调用，返回的内容将被解析成JSON格式。
	 * <p><code>method</code>限定为GET
	 * @param resourceUri 资源地址
	 * @param parameter 参数列表
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 * @see HttpMethod
	 * @see HttpClient#restPost(String, Object)
	 * @see HttpClient#restPut(String, Object)
	 * @see HttpClient#restDelete(String, Element...)
	 */
	public HttpResponse<Json> restGet(String resourceUri,Element...parameter) throws IOException {		
		return restCall(mergeUri(resourceUri,parameter),HttpMethod.GET,null);
	}
	
	/**
	 * Rest风格的服务调用，提交的内容将被解析成JSON格式。
	 * <p><code>method</code>限定为POST
	 * @param resourceUri 资源地址
	 * @param data 请求数据
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 * @see HttpMethod
	 * @see HttpClient#restGet(String, Element...)
	 * @see HttpClient#restPut(String, Object)
	 * @see HttpClient#restDelete(String, Element...)
	 */
	public HttpResponse<Json> restPost(String resourceUri, Object data) throws IOException {		
		return restCall(resourceUri,HttpMethod.POST,data);
	}
	
	/**
	 * Rest风格的服务调用，提交的内容将被解析成JSON格式。
	 * <p><code>method</code>限定为PUT
	 * @param resourceUri 资源地址
	 * @param data 请求数据
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 * @see HttpMethod
	 * @see HttpClient#restGet(String, Element...)
	 * @see HttpClient#restPost(String, Object)
	 * @see HttpClient#restDelete(String, Element...)
	 */
	public HttpResponse<Json> restPut(String resourceUri, Object data) throws IOException {		
		return restCall(resourceUri,HttpMethod.PUT,data);
	}
	
	/**
	 * Rest风格的服务调用，返回的内容将被解析成JSON格式。
	 * <p><code>method</code>限定为DELETE
	 * @param resourceUri 资源地址
	 * @param parameter 参数列表
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 * @see HttpMethod
	 * @see HttpClient#restPost(String, Object)
	 * @see HttpClient#restPut(String, Object)
	 * @see HttpClient#restGet(String, Element...)
	 */
	public HttpResponse<Json> restDelete(String resourceUri,Element...parameter) throws IOException {		
		return restCall(mergeUri(resourceUri,parameter),HttpMethod.DELETE,null);
	}
	
	/**
	 * Multipart请求返回获取的内容格式为JSON
	 * @param resourceUri 资源地址
	 * @param parts 传输内容
	 * @return 返回结果，<code>Json</code>
	 * @throws IOException 调用失败
	 */
	public HttpResponse<Json> restMultipart(String resourceUri,HttpPart... parts) throws IOException{
		HttpResponse<String> rep = postMultipart(resourceUri,parts);
		HttpResponse<Json> rs = new HttpResponse<>();
		rs.setResponseCode(rep.getResponseCode());
		rs.setResponseMessage(rep.getResponseMessage());
		rs.setHeaders(rep.getHeaders());
		rs.setCookies(rep.getCookies());
		// Json.decode returns an Optional, so an undecodable body leaves the content null while
		// status, headers and cookies are still copied.
		rs.setContent(Json.decode(rep.getContent()).orElse(null));
		return rs;
	}
	
	/**
	 * Rest风格的服务总线调用。<br>
	 * 与Rest的风格区别在于：将请求数据转化成<code>sysHead+body</code>，发出请求再解析成<code>ServiceMessage</code>返回。
	 * <p>限制为：
	 * <li><code>method=POST</code></li>
	 * <li>返回对象为：<code>ServiceMessage</code>对象</li>
	 * @param serviceUrl 调用地址
	 * @param requestMessage 请求对象
	 * @return 服务返回的实例对象
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 */
	public ServiceMessage serviceCall(String serviceUrl,ServiceMessage requestMessage) {		
		ServiceMessage response = null;
		// A null request is replaced by an OK message, so a SysHead always exists for the steps
		// below.
		if(requestMessage == null) {
			requestMessage = ServiceMessage.getOKMessage("Create By System");
		}
		//依据本地环境设置请求消息头
		if(OperationContext.getContext().isPresent()) {
			try{
				OperationContext ctx = OperationContext.currentContext();
				SysHead h = requestMessage.getSysHead();
				if(StringX.isEmpty(h.getUserId())) {
					h.setUserId(ctx.getUserId());
				}
				if(StringX.isEmpty(h.getOrgId())) {
					h.setOrgId(ctx.getOrgId());
				}
				h.setClientLocale(ctx.getUserLocale());
				h.setClientSystemId(ctx.getClientAddress());
			}catch (AREException e) {
				ARE.getLog(getClass()).debug(e);
			}						
		}
		// The header value is the Base64 of the SysHead JSON, encoded as UTF-8 with a fallback to
		// the platform charset. It is stored in the shared requestProperties, so it is also sent
		// on every later request from this client until replaced.
		if(setServiceMessageSysHead) {
			String sh = JsonEncoder.encode(requestMessage.getSysHead());
			String h64 = null;
			try {
				h64 = Base64.getEncoder().encodeToString(sh.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				h64 = Base64.getEncoder().encodeToString(sh.getBytes());
			}
			requestProperties.put(SERVICE_MESSAGE_SYS_HEAD_NAME, h64);
		}
		try {
			// The whole ServiceMessage is sent as the JSON body of a POST.
			HttpResponse<Json> resp = restCall(serviceUrl,HttpMethod.POST,requestMessage);
			int rcode = resp.getResponseCode();
			// The body is decoded for 2xx replies, or for any reply when alwaysGetContent is set.
			// Otherwise an empty message is returned with the HTTP status code and message in its
			// SysHead.
			if((rcode >= 200 && rcode < 300) || this.alwaysGetContent){
				Json mess = resp.getContent();
				response = ServiceMessageTools.decodeJson(mess,this.dateFormat);
			}else {
				response = new ServiceMessage();
				response.getSysHead().setResponseCode(String.valueOf(resp.getResponseCode()));
				response.getSysHead().setResponseMessage(resp.getResponseMessage());
			}			
		} catch (IOException|AREException e) {
			ARE.getLog(getClass()).error(serviceUrl, e);
			response = new ServiceMessage();
			response.getSysHead().setResponseCode("9999");
			response.getSysHead().setResponseMessage(e.getMessage());			
		}		
		return response;
	}
	
	/**
	 * 通过Multipart的方式提交服务请求调用
	 * <p>参见{@linkplain #serviceCall(String, ServiceMessage)}
	 * @param serviceUrl 服务地址
	 * @param parts 请求的内容
	 * @return 返回的内容
	 * @throws IOException 请求失败
	 */
	public ServiceMessage serviceMultipart(String serviceUrl,HttpPart...parts) throws IOException {		
		ServiceMessage response = null;
		try {
			HttpResponse<Json> resp = restMultipart(serviceUrl,parts);
			// Only exactly 200 is decoded, so a 201 comes back as an empty message with code
			// "201". The declared IOException is caught inside and never thrown.
			if(resp.getResponseCode()==200){
				Json mess = resp.getContent();
				response = ServiceMessageTools.decodeJson(mess,this.dateFormat);
			}else {
				response = new ServiceMessage();
				response.getSysHead().setResponseCode(String.valueOf(resp.getResponseCode()));
				response.getSysHead().setResponseMessage(resp.getResponseMessage());
			}			
		} catch (IOException|AREException e) {
			ARE.getLog(getClass()).error(serviceUrl, e);			
			response = new ServiceMessage();
			response.getSysHead().setResponseCode("9999");
			response.getSysHead().setResponseMessage(e.getMessage());
		}		
		return response;		
	}	
	
	/**
	 * Rest风格的服务总线调用。<br>
	 * 与Rest的风格区别在于：将请求数据转化成<code>sysHead+body</code>，发出请求再解析成<code>ServiceMessage</code>返回。
	 * <p>限制为：
	 * <li><code>method=POST</code></li>
	 * <li>返回对象为：<code>ServiceMessage</code>对象</li>
	 * @see HttpClient#restCall(String, HttpMethod, Object)
	 * @param <Q> 请求内容对象类型
	 * @param <S> 服务返回的内容类型
	 * @param serviceUrl 调用地址
	 * @param requestMessage 请求对象
	 * @param responseBodyType 返回的<code>ServiceMessage.Body</code>值类型
	 * @return 服务返回的实例对象
	 */
	public <Q,S> ServiceMessage<S> serviceCall(
			String serviceUrl,
			ServiceMessage<Q> requestMessage,
			Type responseBodyType) {		
		ServiceMessage<S> response = null;
		if(requestMessage == null) {
			requestMessage = ServiceMessage.getOKMessage("Create By System");
		}
		//依据本地环境设置请求消息头
		if(OperationContext.getContext().isPresent()) {
			try{
				OperationContext ctx = OperationContext.currentContext();
				SysHead h = requestMessage.getSysHead();
				if(StringX.isEmpty(h.getUserId())) {
					h.setUserId(ctx.getUserId());
				}
				if(StringX.isEmpty(h.getOrgId())) {
					h.setOrgId(ctx.getOrgId());
				}
				h.setClientLocale(ctx.getUserLocale());
				h.setClientSystemId(ctx.getClientAddress());
			}catch (AREException e) {
				ARE.getLog(getClass()).debug(e);
			}						
		}
		if(setServiceMessageSysHead) {
			String sh = JsonEncoder.encode(requestMessage.getSysHead());
			String h64 = null;
			try {
				h64 = Base64.getEncoder().encodeToString(sh.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				h64 = Base64.getEncoder().encodeToString(sh.getBytes());
			}
			requestProperties.put(SERVICE_MESSAGE_SYS_HEAD_NAME, h64);
		}
		try {
			HttpResponse<Json> resp = restCall(serviceUrl,HttpMethod.POST,requestMessage);
			// Only exactly 200 is decoded here; alwaysGetContent is not consulted by this
			// overload.
			if(resp.getResponseCode()==200){
				Json mess = resp.getContent();
				// The body is decoded into responseBodyType using dateFormat.
				response = ServiceMessageTools.decodeJson(mess, responseBodyType,this.dateFormat);
			}else {
				// Even the empty error reply carries responseBodyType, so callers get a
				// consistently typed message.
				response = new ServiceMessage<S>(responseBodyType);
				response.getSysHead().setResponseCode(String.valueOf(resp.getResponseCode()));
				response.getSysHead().setResponseMessage(resp.getResponseMessage());
			}			
		} catch (IOException|AREException e) {
			ARE.getLog(getClass()).error(serviceUrl, e);			
			response = new ServiceMessage<S>(responseBodyType);
			response.getSysHead().setResponseCode("9999");
			response.getSysHead().setResponseMessage(e.getMessage());
		}		
		return response;
	}
	
	/**
	 * Appends encoded parameters to a URI for the methods that send no body. For example,
	 * "orders?id=1" with status=open gives "orders?id=1&status=open". When there are no
	 * parameters, the URI is returned as given, without StringX.trimAll.
	 */
	private String mergeUri(String uri,Element...parameter) throws UnsupportedEncodingException {
		if(ObjectX.empty(parameter)) {
			return uri;
		}
		StringBuilder sb = new StringBuilder(StringX.trimAll(uri));
		if(sb.indexOf("?")>=0) {
			char ch = (sb.charAt(sb.length()-1));
			if(ch!='?'&&ch!='&') {
				sb.append('&');
			}
		}else {
			sb.append('?');
		}
		for(int i=0;i<parameter.length;i++) {
			if(parameter[i].isNull()) {
				continue;
			}
			// The separator is checked before each pair, so skipped null elements never leave
			// "&&". If every element is null, the result ends in '?' or '&'.
			if(sb.charAt(sb.length()-1)!='?'&&sb.charAt(sb.length()-1)!='&') {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(parameter[i].getName(), "utf-8")).append("=").append(URLEncoder.encode(parameter[i].getValue()+"", "utf-8"));
		}
		return sb.toString();
	}
	
	/**
	 * 以<code>RAW</code>方式发出请求操作，不对结果解析，结果的内容以{@linkplain InputStream}返回。
	 * <p>以<code>InputStream</code>方式返回调用结果，将把当前调用的Connection暂时不能释放，必须通过{@linkplain InputStream}流结束连接释放。
	 * <p>参见方法：{@linkplain #call(String, HttpMethod, Element...)}
	 * @param serviceUrl 请求地址
	 * @param method 调用方法，参见{@linkplain HttpMethod}
	 * @param params 附加的请求参数
	 * @return 响应的内容。
	 * @throws IOException 请求失败
	 * @see #rawGet(String, Element...)
	 * @see #rawPost(String, Element...)
	 * @see #call(String, HttpMethod, Element...)
	 */
	public HttpResponse<InputStream> rawCall(
			String serviceUrl,
			HttpMethod method,
			Element...params) throws IOException{
		
		HttpURLConnection conn = null;
		HttpResponse<InputStream> rs = new HttpResponse<>();		
		TraceRecord tr = null;
		boolean trace = ARE.getLog(getClass()).isTraceEnabled();
		if(trace) {
			tr = new TraceRecord("HTTP");
		}
		// Parameters are encoded before the try block, so an encoding failure propagates
		// unwrapped.
		StringBuilder parm = new StringBuilder();
		if(!ObjectX.empty(params)) {
			for(Element de:params) {
				if(de.isNull()) {
					continue;
				}
				parm.append(parm.length()==0?"":"&").append(URLEncoder.encode(de.getName(), "utf-8")).append("=").append(URLEncoder.encode(de.getValue()+"", "utf-8"));
			}
		}
		try{			
			if(method==HttpMethod.GET) {
				if(serviceUrl.indexOf("?")>=0) {
					char ch = (serviceUrl.charAt(serviceUrl.length()-1));
					if(ch!='?'&&ch!='&') {
						serviceUrl +='&';
					}
				}else {
					serviceUrl +='?';
				}
				serviceUrl +=parm.toString();
			}					
			URL servUrl = getServiceUrl(serviceUrl);
			conn = getConnection(servUrl);
			conn.setRequestMethod(method.name());
			// The form type is the default only when requestProperties has not supplied a
			// Content-Type.
			if(conn.getRequestProperty("Content-Type")==null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			}
			if(trace) {
				tr.add("url", servUrl.toString()).add("Content-Type",conn.getRequestProperty("Content-Type")).add("METHOD", method.name());
			}
			conn.setDoInput(true);
			if(method==HttpMethod.POST||method==HttpMethod.PUT) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				String p = null;
				// The body format follows the effective Content-Type. When it contains
				// application/json, the parameters become one JSON object built by ParamBuilder;
				// otherwise the form string is sent.
				if(conn.getRequestProperty("Content-Type").indexOf("application/json")>=0) {
					//json请求
					ParamBuilder pb = new ParamBuilder().add(params);
					p = JsonEncoder.encode(pb.asJsonObject());					
				}else {
					p = parm.toString();
				}
				if(trace) {
					tr.add("request-size", p.length()).add("request-content",p.length()>TRACE_CONTENT_SIZE?p.substring(0,TRACE_CONTENT_SIZE):p);
				}
				os.write(p.getBytes("utf-8"));
				os.flush();
				os.close();
			}							
			
			int rcode = conn.getResponseCode();
			rs.setResponseCode(rcode);
			rs.setResponseMessage(conn.getResponseMessage());
			rs.setHeaders(conn.getHeaderFields());
			
			if(trace) {
				tr.add("responseCode",rcode).add("responseMessage", rs.getResponseMessage());
			}
			// On 2xx the live input stream is returned and the connection stays open until the
			// caller closes the stream. With alwaysGetContent the error stream is returned, and it
			// can be null. In every other case the connection is dropped and no content is set.
			if(rcode >= 200 && rcode < 300) {
				rs.setContent(conn.getInputStream());
			}else if(alwaysGetContent){
				rs.setContent(conn.getErrorStream());
			}else {
				conn.disconnect();
			}				
		}catch (IOException ex) {
			ARE.getLog(getClass()).debug("Call service error: "+getServiceUrl(serviceUrl), ex);
			if(conn!=null) {
				conn.disconnect();
			}
			throw new IOException("Call service error: "+getServiceUrl(serviceUrl),ex);
		}
		// The trace is written only on the success path.
		if(trace) {
			ARE.getLog(getClass()).trace(tr.getEndText());;
		}
		return rs;
	}

	/**
	 * 发出请求操作，实际{@code HTTP Method=GET}，返回字节流，调用者必须关闭字节流方式的连接
	 * <p>方法等同于{@linkplain #rawCall(String, HttpMethod, Element...)}
	 * @param serviceUrl 调用地址
	 * @param params 参数列表
	 * @return 响应的内容
	 * @throws IOException 请求失败
	 */
	public HttpResponse<InputStream> rawGet(String serviceUrl,Element...params) throws IOException {
		return rawCall(serviceUrl,HttpMethod.GET,params);
	}
	
	/**
	 * 发出请求操作，实际{@code HTTP Method=POST}，返回字节流，调用者必须关闭字节流方式的连接。
	 * <p>方法等同于{@linkplain #rawCall(String, HttpMethod, Element...)}
	 * @param serviceUrl 服务地址
	 * @param params 附加的请求参数
	 * @return 响应的内容。
	 * @throws IOException 请求失败
	 * @see #rawCall(String, HttpMethod, Element...)
	 */
	public HttpResponse<InputStream> rawPost(String serviceUrl,Element...params) throws IOException {
		return rawCall(serviceUrl,HttpMethod.POST,params);
	}
	
	/**
	 * Opens the connection, then applies connectionProperties and then requestProperties.
	 * addRequestProperty appends rather than replaces, so the callers' later setRequestProperty
	 * calls decide the final Content-Type.
	 */
	private HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn = null;
		// For https with ignoreCACheck set, this builds an "SSL" context from the SunJSSE
		// provider. Its trust managers come from a factory initialized with a null KeyStore, which
		// uses the platform default trust store. The context's socket factory is then installed on
		// the connection, and any failure while building the context is rethrown as an
		// IOException.
		if(ignoreCACheck && url.getProtocol().equalsIgnoreCase("https")) {
            SSLContext context = null;
			try {
				context = SSLContext.getInstance("SSL", "SunJSSE");
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				context.init(null, tmf.getTrustManagers(), new SecureRandom());	            
            } catch (Exception e) {
                throw new IOException("Create ssl context error!",e);
            }			
            SSLSocketFactory sf = context.getSocketFactory();
            HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();
            sslConn.setSSLSocketFactory(sf);
            conn =  sslConn;
		}else {
			conn = (HttpURLConnection)url.openConnection();
		}
		
		ObjectX.setProperties(conn, this.connectionProperties.elementList());
		for(Map.Entry<String,String> e:this.requestProperties.entrySet()) {
			conn.addRequestProperty(e.getKey(), e.getValue());
		}
		return conn;
	}
	
	/**
	 * Codes below 400 read the normal stream, which includes 3xx replies when alwaysGetContent is
	 * set. For 404, the error stream is used, or an empty stream when the server sent none, so the
	 * readers return an empty string instead of failing on null.
	 */
	private static InputStream contentStream(HttpURLConnection conn, int rcode) throws IOException {
		if(rcode < 400) {
			return conn.getInputStream();
		}
		InputStream es = conn.getErrorStream();
		return es != null ? es : new ByteArrayInputStream(new byte[0]);
	}
	
	private URL getServiceUrl(String url) throws MalformedURLException {
		URL u = null;
		if(StringX.isEmpty(serviceBase)||url.startsWith("http://")||url.startsWith("https://")) {
			u = new URL(url);
		}else {
			u = new URL(serviceBase+(url.charAt(0)=='/'?url.substring(1):url));
		}
		return u;
	}
	
	private String formatServiceBase(String serviceBase) {
		if(StringX.isSpace(serviceBase)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if(!serviceBase.startsWith("http:")&&!serviceBase.startsWith("https:")) {
			sb.append("http:/");
			if(!serviceBase.startsWith("/")) {
				sb.append('/');
			}			
		}
		sb.append(serviceBase);
		if(serviceBase.charAt(serviceBase.length()-1)!='/') {
			sb.append('/');
		}
		return sb.toString();
	}
}
