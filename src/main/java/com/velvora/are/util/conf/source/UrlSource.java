/*
 * Loads a configuration from a URL, choosing the parser from the connection's content type or from
 * the URL path. XML and unrecognised resources become a Document wrapped in an XmlSource, which
 * builds the Configuration, while JSON and YAML resources give null. The label passed to the
 * constructor is what getSource reports, and getSourceUrl gives the URL itself.
 */
package com.velvora.are.util.conf.source;

import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.xml.Document;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class UrlSource implements ConfigurationSource{
	private URL url = null;
	/**
	 * Both constructors overwrite this label with the caller's value.
	 */
	private String source = "classpath";
	public UrlSource(String source,String urlstring) throws MalformedURLException{
		this.url = new URL(urlstring);
		this.source = source;
	}
	public UrlSource(String source,URL url){
		this.url = url;
		this.source = source;
	}
	public Configuration load() throws AREException{
		if(url==null) return null;
		ConfigurationSource cs=null;
		URLConnection conn = null;
		try {
			conn = url.openConnection();			
		} catch (IOException e1) {
			AREUtilsException.error(AREUtilsException.S0007_CFG_LOAD_ERROR);
		}
		// conn is null here only if openConnection threw.
		if(conn == null){
			return null;
		}
		String fn = url.getPath();
		String ct = conn.getContentType() ; 
		try(  InputStream is = conn.getInputStream(); ) {
			
			// Because && binds tighter than ||, each pair is a null-guarded test, and the path is
			// still checked when a content type exists but does not match.
			if( ct!=null && ct.matches("(?i).*\\.xml$") || fn!=null && fn.matches("(?i).*\\.xml$")) {
				Document doc = null;
				doc = new Document(is);
				cs = new XmlSource(this,doc);
			}else if( ct!=null && ct.matches("(?i).*[./+-]properties(\\s*;.*)?$") || fn!=null && fn.matches("(?i).*\\.properties$")) {
				Properties prop = new Properties();
				prop.load(is);
			}else if(ct!=null && ct.matches("(?i).*[./+-]json(\\s*;.*)?$") || fn!=null && fn.matches("(?i).*\\.json$") 
					|| ct!=null && ct.matches("(?i).*[./+-]ya?ml(\\s*;.*)?$") || fn!=null && fn.matches("(?i).*\\.yml$")) {
				// JSON and YAML resources are not loaded
			}else{
				Document doc = null;
				doc = new Document(is);
				cs = new XmlSource(this,doc);					
			}
		} catch(Exception ex) {
			AREUtilsException.error(AREUtilsException.S0007_CFG_LOAD_ERROR,ex);
		}
		return cs==null ? null : cs.load();
	}
	public URL getUrl() {
		return url;
	}
	public InputStream getInputStream() throws IOException {
		URL u = getUrl();
		if(u==null) throw new FileNotFoundException("URL is null.");
		return u.openStream();
	}
	@Override
	public String getType() {
		return "URL";
	}
	@Override
	public String getSourceUrl() {
		return url.toString();
	}
	@Override
	public String toString(){
		return getSourceUrl();
	}
	@Override
	public String getSource() {
		return source;
	}
}
