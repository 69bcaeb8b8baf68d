/*
 * Holds a start and end date and formats each as text with the date format defined in FormatType.
 */
package com.velvora.are.util;

import com.velvora.are.constant.FormatType;
import com.velvora.are.lang.DateX;

import java.io.Serializable;
import java.util.Date;

/**
 * 日期区间：起始日期与结束日期，文本形式为 yyyy/MM/dd
 */
public class DateRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date endDate;

	/**
	 * Neither argument is checked, so an end before the start, or a null, is stored as given.
	 */
	public DateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getStartDateString() {
		return DateX.format(startDate, FormatType.DateFormat.format);
	}

	public String getEndDateString() {
		return DateX.format(endDate, FormatType.DateFormat.format);
	}
}
