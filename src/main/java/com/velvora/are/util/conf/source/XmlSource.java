/*
 * Turns an already parsed XML Document into a Configuration by converting its root element into a
 * Node tree. The Configuration is tied to the parent source, meaning the file or URL the document
 * came from, rather than to this wrapper.
 */
package com.velvora.are.util.conf.source;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.Node;
import com.velvora.are.util.xml.Document;
import com.velvora.are.util.xml.Element;

import java.io.IOException;
import java.io.InputStream;

/**
 * load from xml document
 *
 */
public class XmlSource implements ConfigurationSource {
	private ConfigurationSource parentSource = null;
	private Document document = null;
	
	public XmlSource(ConfigurationSource parentSource, Document doc) {
		this.parentSource = parentSource;
		this.document = doc;
	}
	public Configuration load() throws AREException {
		Configuration conf = null;
		try {
			Element rootElement = document.getRootElement();
			Node rootNode = new Node();
			rootNode.parseXMLNode(rootElement);
			
			conf = new Configuration(getParentSource());
			conf.setRootNode(rootNode);
			
		} catch (Exception e) {
			ARE.getLog(getClass()).debug(e);
			throw new AREUtilsException(AREUtilsException.S0008_CFG_PARSE_ERROR, "ERROR INPUT STREAM", e.getMessage());
		}
		return conf;
	}
	public ConfigurationSource getParentSource() {
		return parentSource;
	}
	public InputStream getInputStream() throws IOException {
		return null;
	}
	public String getSource() {
		// Joins the parent's label and the document name with a slash; for example, the label
		// "classpath" gives "classpath/" followed by that name.
		return parentSource.getSource() + "/" + document.getDocumentName();
	}
}
