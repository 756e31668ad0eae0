/*
 * Converts between epoch timestamps, formatted date strings and short Chinese "time ago" labels,
 * building a new SimpleDateFormat on each call. Most output uses the default time zone, while
 * daysBetween parses in UTC. The relative-time methods differ in input unit: getReviewTimeSuffix
 * and getdate take seconds as text, and getReviewTimeSuffix_long takes milliseconds.
 */
package com.zalnera.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	public static String getTime(long time) {
		return getTime(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * SimpleDateFormat is not thread-safe, so a format shared across threads needs outside
	 * synchronization.
	 */
	public static String getTime(long time, SimpleDateFormat format) {
		return format.format(new Date(time));
	}

	public static String getCurrentTimeInString() {
		return getTime(getCurrentTimeInLong());
	}

	public static String getCurrentTimeInString(SimpleDateFormat format) {
		return getTime(getCurrentTimeInLong(), format);
	}

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeInDate() {
		return getTime(getCurrentTimeInLong(), new SimpleDateFormat(
				"yyyy-MM-dd"));
	}

	/**
	 * Both inputs must match yyyy-MM-dd. Parsing at UTC midnight makes each day exactly 86,400,000
	 * ms, so inputs two days apart give 2, and a later smdate gives a negative count.
	 */
	public static int daysBetween(String smdate, String bdate)
			throws ParseException {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(bdate));
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Parses text shaped like Date.toString output, with English names and a zone abbreviation,
	 * into epoch milliseconds, or returns 0 if parsing fails.
	 */
	public static Long getGMTTOLong(String date) {
		DateFormat dd = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US); // 转换格式
		try {
			Date dd1 = dd.parse(date);
			SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f1.format(dd1);
			return dd1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	/**
	 * 根据给定时间点（距1970年的秒数）与当前时间之差，返回多久之前的描述；
	 * 超过30天时返回日期
	 */
	public static String getReviewTimeSuffix(String offtime, boolean isHas) {
		boolean timeOut = true;
		StringBuilder reviewTime = new StringBuilder();

		// 当前时间秒数
		double serverTime = (double) System.currentTimeMillis() / 1000;
		double off = Double.parseDouble(offtime);

		// 当前时间与给定时间点之差的秒数
		double diffSeconds = serverTime - off;

		// Anything under a minute, including a time in the future, reads as one minute.
		if (diffSeconds < 60) {
			reviewTime.append("1分钟");
		} else if (diffSeconds < 3600) {
			// %.0f rounds half up, so 90 seconds prints 2分钟.
			reviewTime.append(String.format(Locale.getDefault(), "%.0f分钟",
					diffSeconds / 60));
		} else if (diffSeconds < 24 * 3600) {
			reviewTime.append(String.format(Locale.getDefault(), "%.0f小时",
					diffSeconds / 3600));
		} else if (diffSeconds < 30 * 24 * 3600) {
			reviewTime.append(String.format(Locale.getDefault(), "%.0f天",
					diffSeconds / 24 / 3600));
		} else {
			// Past 30 days the absolute date is shown, and clearing timeOut keeps 前 off it.
			timeOut = false;
			reviewTime.append(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date((long) (off * 1000))));
		}

		if (isHas && timeOut) {
			reviewTime.append("前");
		}

		return reviewTime.toString();
	}

	/**
	 * Uses the same ladder with offtime in milliseconds, but a difference under 30 seconds gives
	 * 刚刚 without 前.
	 */
	public static String getReviewTimeSuffix_long(Long offtime, boolean isHas) {
		boolean timeOut = true;
		StringBuilder reviewTime = new StringBuilder();

		// 当前时间毫秒数
		long serverTime = System.currentTimeMillis();
		long diff = serverTime - offtime;

		if (diff < 1000 * 30) {
			timeOut = false;
			reviewTime.append("刚刚");
		} else if (diff >= 1000 * 30 && diff < 1000 * 60) {
			reviewTime.append("1分钟");
		} else if (diff < 3600 * 1000) {
			reviewTime.append(String.format(Locale.getDefault(), "%.0f分钟",
					(double) diff / 60 / 1000));
		} else if (diff < 24 * 3600 * 1000) {
			reviewTime.append(String.format(Locale.getDefault(), "%.0f小时",
					(double) diff / 3600 / 1000));
		} else if (diff < 30L * 24 * 3600 * 1000) {
			reviewTime.append(String.format(Locale.getDefault(), "%.0f天",
					(double) diff / 24 / 3600 / 1000));
		} else {
			timeOut = false;
			reviewTime.append(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date(offtime)));
		}

		if (isHas && timeOut) {
			reviewTime.append("前");
		}

		return reviewTime.toString();
	}

	/**
	 * Each unit count is rounded up and then reduced by one, giving the whole units elapsed. For
	 * example, 90,000 ms gives minute 2 and hour 1, so the result is 1分钟前.
	 */
	public static String getdate(String timestr) {

		StringBuffer date = new StringBuffer();

		long date_tmp = Long.parseLong(timestr) * 1000;

		long timeDiff = System.currentTimeMillis() - date_tmp;

		long second = (long) Math.ceil(timeDiff / 1000f);

		long minute = (long) Math.ceil(timeDiff / 60 / 1000f);

		long hour = (long) Math.ceil(timeDiff / 60 / 60 / 1000f);

		long day = (long) Math.ceil(timeDiff / 24 / 60 / 60 / 1000f);

		if (day - 1 > 0) {
			date.append((day - 1) + "天");
		}

		else if (hour - 1 > 0) {
			// More than 23 hours, up to 24 hours, shows 1天 instead of 23小时.
			if (hour >= 24) {
				date.append("1天");
			} else {
				date.append((hour - 1) + "小时");
			}
		} else if (minute - 1 > 0) {
			// More than 59 minutes, up to 60, such as exactly 3,600,000 ms, shows 1小时.
			if (minute == 60) {
				date.append("1小时");
			} else {
				date.append((minute - 1) + "分钟");
			}
		} else if (second - 1 > 0) {
			if (second == 60) {
				date.append("1分钟");
			} else {
				date.append((second - 1) + "秒");
			}
		} else {
			date.append("刚刚");
		}

		if (!date.toString().equals("刚刚")) {
			date.append("前");

		}
		return date.toString();

	}

	/**
	 * Any failure, such as non-numeric text, is printed and yields null.
	 */
	public static String getStrDate(String timestamp) {
		String strDate = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault());
			long val = Long.valueOf(timestamp).longValue();
			// format(Object) takes a Number as milliseconds, so the boxed product is formatted
			// directly.
			strDate = simpleDateFormat.format(val * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}

	/**
	 * Unlike getStrDate, non-numeric input throws NumberFormatException to the caller.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;

		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));

		return re_StrTime;

	}
}
