/*
 * Checked exception for record set processing. Besides the usual message and cause forms, it can
 * carry a map from each failed record of a batch to its exception.
 */
package com.velvora.are.dpx.recordset;

import java.util.Map;

/**
 * 记录集处理异常
 */
public class RecordSetException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 批量处理时各条出错记录及其异常
	 */
	private Map<Record, Exception> batchExceptions = null;

	public RecordSetException(String message) {
		super(message);
	}

	public RecordSetException(String message, Throwable cause) {
		super(message, cause);
	}

	public RecordSetException(Throwable cause) {
		super(cause);
	}

	public RecordSetException(String message, Map<Record, Exception> batchExceptions) {
		super(message);
		// The map is kept by reference, not copied.
		this.batchExceptions = batchExceptions;
	}

	/**
	 * @return 批量处理时各条出错记录及其异常，不是批量处理时为 null
	 */
	public Map<Record, Exception> getBatchExceptions() {
		return batchExceptions;
	}
}
