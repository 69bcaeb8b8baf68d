/*
 * Reads a configuration file from disk and picks a parser by the file extension, ignoring case.
 * XML files, and files with any unrecognised extension, are parsed into a Document and handed to
 * an XmlSource, which builds the Configuration. JSON and YAML files yield no configuration, so
 * load returns null for them.
 */
package com.velvora.are.util.conf.source;

import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Resource from file
 *
 */
public class FileSource implements ConfigurationSource{
	private File file = null;
	
	public FileSource(String filename){
		file = new File(filename);
	}
	public FileSource(File file){
		this.file = file;
	}

	public Configuration load() throws AREException{
		if(file==null) return null;
		String fn = file.getName();
		ConfigurationSource cs=null;
		// The stream is closed when this block ends, so the Document is built inside it, and
		// cs.load() afterwards works only on that Document.
		try (InputStream   is = new FileInputStream(file) ){			
			
			// This is a suffix test that ignores case: "App.XML" matches, but "app.xml.bak" does
			// not.
			if( fn.matches("(?i).*\\.xml$")) {
				Document doc = null;
				doc = new Document(is);
				cs = new XmlSource(this,doc);				
			}else if( fn.matches("(?i).*\\.properties$")) {
				Properties prop = new Properties();
				prop.load(is);
			}else if( fn.matches("(?i).*\\.json$") || fn.matches("(?i).*\\.yml$")) {
				// JSON and YAML files are not loaded
			}else{
				// Any other extension, such as "app.conf", or a name with no extension at all, is
				// still parsed as XML.
				Document doc = null;
				doc = new Document(is);
				cs = new XmlSource(this,doc);					
			}
		} catch(Exception ex) {
			AREUtilsException.error(AREUtilsException.S0007_CFG_LOAD_ERROR,ex, new Object[] { cs, ex.getMessage() });
		}
		return cs==null ? null : cs.load();
	}
	public File getFile() {
		return file;
	}
	public InputStream getInputStream() throws FileNotFoundException{
		return new FileInputStream(getFile());
	}
	@Override
	public String getType() {
		return "FILE";
	}
	@Override
	public String toString(){
		return getSourceUrl();
	}
	@Override
	public String getSourceUrl() {
		// A relative name such as "conf/app.xml" is resolved against the working directory before
		// "file:" is prefixed.
		return "file:"+(file==null ? "." : file.getAbsolutePath());
	}
	public String getSource() {
		return getSourceUrl();
	}
}
