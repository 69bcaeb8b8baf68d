/*
 * Represents a plain form field whose value is sent as its string form in UTF-8 bytes. The static
 * createFields helpers turn element arrays, element lists or maps into one part per entry, in the
 * order each source yields them.
 */
package com.velvora.are.io.http;

import com.velvora.are.lang.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class FormFieldPart implements HttpPart {
	private String name = null;
	private Object value = null;

	public FormFieldPart(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getContentStream()
	 */
	public InputStream getContentStream() throws IOException {
		// String.valueOf turns a null value into the text "null", not into an empty body.
		return new ByteArrayInputStream(
				String.valueOf(value).getBytes("utf-8"));
	}

	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getContentType()
	 */
	public String getContentType() {
		// Returns null instead of the interface default, so a plain field carries no content type.
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static FormFieldPart[] createFields(Element[] elements) {
		FormFieldPart flds[] = new FormFieldPart[elements.length];

		for (int i = 0; i < elements.length; i++)
			flds[i] = new FormFieldPart(elements[i].getName(),
					elements[i].getValue());

		return flds;
	}

	public static FormFieldPart[] createFields(List<Element> elements) {
		FormFieldPart flds[] = new FormFieldPart[elements.size()];

		for (int i = 0; i < elements.size(); i++) {
			Element e = elements.get(i);
			flds[i] = new FormFieldPart(e.getName(), e.getValue());
		}

		return flds;
	}

	public static FormFieldPart[] createFields(Map<String, ?> elements) {
		FormFieldPart flds[] = new FormFieldPart[elements.size()];

		// The index moves forward once per entry, filling the array in the map's iteration order.
		int i = 0;
		for (Map.Entry<String, ?> e : elements.entrySet()) {
			flds[i++] = new FormFieldPart(e.getKey(), e.getValue());
		}
		return flds;
	}
}
