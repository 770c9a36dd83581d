/*
 * Truncates a millisecond time to midnight of its day by clearing the hour, minute, second and
 * millisecond fields on the server calendar.
 */
package CVS.whatif;

import CVS.util.CalendarClock;

/**
 * 日期工具箱
 * 
 */
class DateUtil2 {
	/**
	 * 将给定时间截断到当天零点
	 * 
	 * @param timeInMillis
	 *            以毫秒计算的时间
	 * @return 当天零点的毫秒值
	 */
	public static long truncateToDay(long timeInMillis) {
		CalendarClock s = CalendarClock.getServerCalendar();
		s.setTimeInMillis(timeInMillis);
		s.setField(java.util.Calendar.MILLISECOND, 0);
		s.setField(java.util.Calendar.SECOND, 0);
		s.setField(java.util.Calendar.MINUTE, 0);
		s.setField(java.util.Calendar.HOUR_OF_DAY, 0);
		long time = s.getTimeInMillis();
		// The calendar is passed back to CalendarClock only after the result has been read from
		// it.
		CalendarClock.setServerCalendar(s);
		return time;
	}
}
