package CVS.alarm;

import CVS.alarms.EmailNotification;
import CVS.alarms.PriceAlarm;
import CVS.alarms.TimeAlarm;
import CVS.alarms.TradeSizeAlarm;
import CVS.alarms.VolumeAlarm;
import CVS.chart.alarm.ChartAlarm;

/**
 * Alarm kinds. typeOf yields QUOTES_ALARM only through quotesTypeOf, and yields UNDEFINED for
 * unmatched alarms.
 */
public enum AlarmType {
	PRICE_ALARM,
	VOLUME_ALARM,
	TRADE_SIZE_ALARM,
	QUOTES_ALARM,
	TIME_ALARM,
	CHART_ALARM,
	UNDEFINED;
	
	
	/**
	 * @param alarm Alarm to identify type of
	 * @return Type of specified alarm
	 */
	public static AlarmType typeOf(EmailNotification alarm) {
		// Null or an unlisted class stays UNDEFINED. Checks run in order, so the first matching
		// instanceof wins.
		AlarmType type = UNDEFINED;
		if (alarm instanceof PriceAlarm) {
			type = PRICE_ALARM;
		} else if (alarm instanceof VolumeAlarm) {
			type = VOLUME_ALARM;
		} else if (alarm instanceof TradeSizeAlarm) {
			type = TRADE_SIZE_ALARM;
		} else if (alarm instanceof TimeAlarm) {
			type = TIME_ALARM;
		} else if (alarm instanceof ChartAlarm) {
			type = CHART_ALARM;
		}
		return type;
	}
	
	
	/**
	 * @param alarm Alarm to identify type of
	 * @return Type of specified alarm. Quote (price) - related alarms are set to QUOTES_ALARM type
	 */
	public static AlarmType quotesTypeOf(EmailNotification alarm) {
		AlarmType type = typeOf(alarm);
		// TIME_ALARM, CHART_ALARM and UNDEFINED pass through unchanged.
		if (type == PRICE_ALARM || type == TRADE_SIZE_ALARM || type == VOLUME_ALARM) {
			// set quote-related alarms to a single type
			type = QUOTES_ALARM;
		}
		return type;
	}
}
