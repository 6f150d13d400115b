/*
 * Converts between epoch milliseconds and timestamp strings in UTC. The default pattern has whole
 * seconds and a literal trailing Z; any other pattern, such as TIME_FORMAT_MS, can be passed in.
 */
package com.zalneno.smw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ServerDateFormat {
	private static final String TAG = "ServerDateFormat";
	private SimpleDateFormat mServerDateFormat;
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String TIME_FORMAT_MS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	public ServerDateFormat() {
		mServerDateFormat = new SimpleDateFormat(SERVER_TIME_FORMAT);
		mServerDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public ServerDateFormat(String timeFormat) {
		mServerDateFormat = new SimpleDateFormat(timeFormat);
		mServerDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Throws ParseException if the text does not match the pattern. For example,
	 * "1970-01-01T00:00:01Z" gives 1000.
	 */
	public long getUTCDateMillis(String dateString) throws ParseException {
		Date date = mServerDateFormat.parse(dateString);
		return date.getTime();
	}
	
	public String getUTCDateString(long millis) {
		Date localDate = new Date(millis);
		return mServerDateFormat.format(localDate);
	}
}
