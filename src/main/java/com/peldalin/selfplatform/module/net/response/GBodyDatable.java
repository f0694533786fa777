/*
 * Base class that sorts queue records by queue time. compareTo parses both times through queueDate
 * on every call. Records whose time is null or cannot be parsed sort after all timed ones.
 */
package com.peldalin.selfplatform.module.net.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 排队记录 (检查排队 G1216, 取药排队 G1613), 按排队时间先后排序, 没有时间的排在最后
 */
public abstract class GBodyDatable implements Comparable<GBodyDatable> {

	private String QueueTime;	//排队时间(yyyy-MM-dd HH:mm:ss)
	private String QueueNo;	//排队号
	private String CurrentNo;	//当前号
	private String WaitCount;	//等候人数

	public String getQueueTime() {
		return QueueTime;
	}

	public String getQueueNo() {
		return QueueNo;
	}

	public String getCurrentNo() {
		return CurrentNo;
	}

	public String getWaitCount() {
		return WaitCount;
	}

	/** 排队时间; 为空或格式不对时返回 null */
	private Date queueDate() {
		if (QueueTime == null) {
			return null;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe. A
			// ParseException means the time is malformed, and it is treated the same as a missing
			// time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(QueueTime);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public int compareTo(GBodyDatable another) {
		Date mine = queueDate();
		Date other = another.queueDate();
		if (mine == null) {
			// When both times are missing the result is 0. When only this one is missing it
			// returns 1, so this record sorts after the other.
			return other == null ? 0 : 1;
		}
		if (other == null) {
			// Only the other time is missing, so -1 puts this timed record first.
			return -1;
		}
		return mine.compareTo(other);
	}
}
