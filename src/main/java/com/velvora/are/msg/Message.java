/*
 * Holds a message's level, subject and content, fixed at construction, together with a recipient
 * list that starts empty and is filled through getRecipients.
 */
package com.velvora.are.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 由Dispatcher分发的消息<br>
 * 级别低于3的消息由JmsDispatcher持久化投递；分发时消息按其属性编码为JSON文本
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息级别 */
	private int level;
	/** 主题 */
	private String subject = null;
	/** 内容 */
	private String content = null;
	/** 接收者 */
	private List<Recipient> recipients = new ArrayList<Recipient>();

	public Message(int level, String subject, String content) {
		this.level = level;
		this.subject = subject;
		this.content = content;
	}

	public int getLevel() {
		return level;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the live list rather than a copy, so callers add recipients to the message directly.
	 */
	public List<Recipient> getRecipients() {
		return recipients;
	}
}
