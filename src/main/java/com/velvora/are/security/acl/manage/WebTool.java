/*
 * Helpers that turn a servlet request into values the management services use: a combined servlet
 * path, the client address taken from proxy headers or the socket, and the request parameters or
 * body as a Json object. getRequestAsServiceMessage decodes that Json into a typed ServiceMessage.
 * endpoint builds a service address from a properties file that is read once, on the first call,
 * and then cached in SERVICE_PORT for every later call.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.bm.ServiceMessageTools;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.util.conf.ConfigurationSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class WebTool {

	/**
	 * Joins the servlet path and path info, treating null as empty. With ignoreExtension,
	 * everything from the last dot onward is cut, so "/acl" + "/role.json" gives "/acl/role". The
	 * last dot may also lie in an earlier segment, so "/v1.2/role" gives "/v1".
	 */
	public static String getFullServletPath(HttpServletRequest req,boolean ignoreExtension){
		String res =null;
		String sp = req.getServletPath();
		String pi = req.getPathInfo();
		res = (sp == null ?"":sp)+(pi==null?"":pi);
		if(ignoreExtension){
			int index = res.lastIndexOf('.');
			if(index >= 0){
				res = res.substring(0,index);
			}
		}
		return res;
	}
	
	public static String getFullServletPath(HttpServletRequest req){
		return getFullServletPath(req, false);
	}
	
	public static ServiceMessage<Json> getRequestAsServiceMessage(HttpServletRequest req) throws Exception{
		return getRequestAsServiceMessage(req, Json.class);
	}
	
	public static <T> ServiceMessage<T> getRequestAsServiceMessage(HttpServletRequest req, Type t) throws Exception{
		Json json = getRequestAsJson(req);
		// Dates inside the message are parsed with the pattern yyyy/MM/dd.
		ServiceMessage<T> ret = ServiceMessageTools.decodeJson(json, t, "yyyy/MM/dd");
		return ret;
	}
	
	
	/**
	 * Prefers the X-Real-IP header, then X-Forward-For, then the socket address. A header value is
	 * returned as sent, without splitting or parsing.
	 */
	public static String getRealAddress(HttpServletRequest req){
		String realIp = req.getHeader("X-Real-IP");
		if(realIp == null){
			realIp = req.getHeader("X-Forward-For");
		}
		if(realIp == null){
			realIp = req.getRemoteAddr();
		}
		return realIp;
	}

	/**
	 * Returns {socket address, header address}. Slot 1 falls back to the socket address when
	 * neither header is set.
	 */
	public static String[] getRequestAddress(HttpServletRequest req){
		String[] ip = new String[2];
		String realIp = req.getHeader("X-Real-IP");
		if(realIp == null){
			realIp = req.getHeader("X-Forward-For");
		}
		ip[0] = req.getRemoteAddr();
		ip[1] = realIp == null ? ip[0]:realIp;
		return ip;
	}

	/**
	 * For GET, DELETE and HEAD only query parameters count, and the first value of each name is
	 * kept. Other methods are read by content type. A body decode failure is not thrown but
	 * returned as a Json object carrying errorcode 400 and an errormessage, so callers must look
	 * for that key.
	 */
	public static Json getRequestAsJson(HttpServletRequest req){
		Json ret = null;
		if(req.getMethod().equalsIgnoreCase("GET") || req.getMethod().equalsIgnoreCase("DELETE") || req.getMethod().equalsIgnoreCase("HEAD")){
			//遵循 RESTful 的风格， GET 和 DELETE 类型的请求， URL中的参数才是有效的。
			ret = Json.createObject();
			for(Map.Entry<String, String[]> e : req.getParameterMap().entrySet()){
				String[] v = e.getValue();
				if(v != null && v.length>0){
					ret.putElement(e.getKey(), v[0]);
				}
			}
		}else{
			// Any content type other than form encoding, including a missing header, is read as a
			// JSON body. The charset defaults to utf-8 unless the header names one.
			String encoding = "utf-8";
			String contentType = "application/json";
			
			String ctHeader = req.getContentType();
			if(ctHeader != null){
				// The header is lowercased and split on semicolons with any surrounding spaces,
				// e.g. "Application/JSON; charset=GBK" gives "application/json" and "charset=gbk".
				String[] headers = ctHeader.toLowerCase().split("\\s*;\\s*",0);
				for(String part:headers){
					if(part.startsWith("charset")){
						String charset = part.substring(part.indexOf('=')+1,part.length());
						// When the part has no '=', indexOf gives -1 and charset is the whole
						// part, so this length test skips it.
						if(charset.length() < part.length()){
							encoding = StringX.trimAll(charset);
						}
					}else if(part.equals("application/x-www-form-urlencoded")){
						contentType = part;
					}
				}
			}
	
			if(contentType.equals("application/x-www-form-urlencoded")){
				ret = Json.createObject();
				for(Map.Entry<String, String[]> e : req.getParameterMap().entrySet()){
					String[] v = e.getValue();
					if(v != null && v.length>0){
						// A name sent once is stored as a string; a repeated name is stored as a
						// Json array of all its values.
						ret.putElement(e.getKey(), v.length == 1?(Object)v[0]:(Object)JsonConverter.convertToJson(v));
					}
				}
			}else if(contentType.equals("application/json")){
				try{
					Reader reader = new InputStreamReader(req.getInputStream(), encoding);
					char[] buffer = new char[1024];
					StringBuffer buff = new StringBuffer();
			        int count = -1; 
			        // Reads the body in 1024-character chunks until end of stream. An empty body
			        // yields an empty object rather than a decode error.
			        while((count=reader.read(buffer))>=0){
			        	buff.append(buffer, 0, count);
			        }
			        if(buff.length() > 0 ){
			        	ret = JsonDecoder.decode(buff);
			        }else{
			        	ret = Json.createObject();
			        }
				}catch(Exception e){
					ARE.getLog(WebTool.class).debug("Decode request stream error",e);
					ret = Json.createObject()
							.putElement("errorcode", 400)
							.putElement("errormessage", "Decode request data error");
				}
			}else{
				ARE.getLog(WebTool.class).debug("Request contentType ["+contentType+"] not support!");
				ret = Json.createObject()
						.putElement("errorcode", 415)
						.putElement("errormessage", "Request contentType ["+contentType+"] not support!");
			}
		}
		return ret;
	}
	
	/**
	 * Loaded lazily with double-checked locking; volatile lets other threads see the fully loaded
	 * Properties. A missing file or an IOException still caches an empty or partly loaded set, so
	 * the file is not read again.
	 */
	private static volatile Properties SERVICE_PORT = null;
	
	public static String endpoint(String service){
		if(StringX.isEmpty(service)) return "";
		if(SERVICE_PORT == null){
			synchronized(WebTool.class){
				if(SERVICE_PORT == null){
					Properties props = new Properties();
					ConfigurationSource source = ConfigurationSource.findConfigurationSource("${CONFDIR}/service-endpoint.properties");
					if(source != null){
						try(Reader reader = new InputStreamReader(source.getInputStream(),"utf-8")){
							props.load(reader);
						}catch(IOException ex){
							ARE.getLog(WebTool.class).debug(ex);
						}
					}
					SERVICE_PORT = props;
				}
			}
		}
		String value = SERVICE_PORT.getProperty(service);
		if(StringX.isEmpty(value)){
			value = SERVICE_PORT.getProperty("DEFAULT","https://services.example");
		}
		if(value.endsWith("//")){
			value = value.substring(0,value.length() - 1);
		}else if(value.endsWith("/")){
			value = value + service;
		}else{
			value = value + "/" + service;
		}
		return value;
	}
}
