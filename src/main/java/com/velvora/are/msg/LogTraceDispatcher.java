/*
 * Writes every message to the trace log, encoded as JSON and prefixed with "ARE MESSAGE: ". It
 * needs no setup, so init and close do nothing and isInitOk is always true.
 */
package com.velvora.are.msg;

import com.velvora.are.ARE;
import com.velvora.are.lang.json.JsonEncoder;

import java.util.Properties;

public class LogTraceDispatcher implements Dispatcher {

	@Override
	public void dispatchMessage(Message message) {
		if (isInitOk()) {
			logMessage(message);
		}
	}
	
	private void logMessage(Message mess){
		StringBuffer sb = new StringBuffer("ARE MESSAGE: ");
		sb.append(JsonEncoder.encode(mess));
		ARE.getLog(this.getClass()).trace(sb);
	}
	
	@Override
	public void init(Properties prop) {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isInitOk() {
		return true;
	}

	@Override
	public boolean accept(Message message) {
		return true;
	}
}
