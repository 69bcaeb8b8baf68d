/*
 * Parses an XML file or stream into a DOM tree with comment nodes dropped, and exposes the root
 * through the Element wrapper. Any failure while reading or parsing becomes an AREUtilsException
 * carrying the source and the cause's message.
 */
package com.velvora.are.util.xml;

import com.velvora.are.AREUtilsException;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML文档，基于JDK的DOM解析；读取或解析失败时抛出AREUtilsException(S0008)
 * */
public class Document {
	private final org.w3c.dom.Document document;
	private String documentName = null;

	/**
	 * 解析XML文件，文档名称为文件名
	 * */
	public Document(File file) {
		documentName = file.getName();
		try {
			document = builder().parse(file);
		} catch (Exception e) {
			// The file object goes into the error so the message can point at the file that
			// failed.
			throw new AREUtilsException(AREUtilsException.S0008_CFG_PARSE_ERROR, e, file, e.getMessage());
		}
	}

	/**
	 * 解析XML流，流由调用者关闭
	 * */
	public Document(InputStream in) {
		try {
			document = builder().parse(in);
		} catch (Exception e) {
			// A stream has no name, so the literal "stream" stands in as the source in the error.
			throw new AREUtilsException(AREUtilsException.S0008_CFG_PARSE_ERROR, e, "stream", e.getMessage());
		}
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		// A new factory and builder are made for each parse, so no parser state is shared between
		// documents.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(true);
		return dbf.newDocumentBuilder();
	}

	public Element getRootElement() {
		return new Element(document.getDocumentElement());
	}

	/**
	 * 文档名称：从文件读取时为文件名，从流读取时为null
	 * */
	public String getDocumentName() {
		return documentName;
	}
}
