/*
 * Parses an XML file, given as a path string or File, into a Configuration whose root Node is
 * built from the document's root element. The absolute path of the file last attempted is kept for
 * getFileName, even when parsing then fails.
 */
package com.velvora.are.util.conf;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.util.xml.Document;
import com.velvora.are.util.xml.Element;

import java.io.File;

/**
 *定义功能：解析XML文件为配置
 *
 */
public class XMLFileLoader {
	private String fileName = null;

	public XMLFileLoader() {
	}

	public String getFileName() {
		return fileName;
	}

	public Configuration loadConfiguration(Object source) throws AREException {

		try {
			File f = null;

			// A null source throws on toString; that exception is caught below and rethrown like
			// any other failure.
			if (source instanceof String)
				f = new File((String) source);
			else if (source instanceof File)
				f = (File) source;
			else
				throw new AREUtilsException(AREUtilsException.S0008_CFG_PARSE_ERROR,
						"ERROR LOAD SOURCE", source.toString());

			fileName = f.getAbsolutePath();

			Document doc = new Document(f);

			Element rootElement = doc.getRootElement();

			Configuration conf = new Configuration(null);
			Node rootNode = new Node();
			rootNode.parseXMLNode(rootElement);
			conf.setRootNode(rootNode);

			return conf;
		} catch (Exception e) {
			ARE.getLog(this.getClass()).debug(e);
			throw new AREUtilsException(
					8,
					"ERROR LOAD CONFIGURATION", e.getMessage());
		}
	}
}
