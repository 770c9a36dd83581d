/*
 * Holds an intraday time range with a days type and builds its localized description once in the
 * constructor, which toString returns for display. The description fills the
 * "id_time_based_filter_pane_8" message with the from time, the to time and a days label.
 */
package CVS.chart;

import java.util.HashMap;
import java.util.Objects;

import CVS.i18n.Messages;

class TimeRange2{
    private int fromHour;
    private int fromMinute;
    private int toHour;
    private int toMinute;
    private String daysType;
    private String description;
    
    public TimeRange2(IntradayFilterPane outer,int fromHour, int fromMinute, int toHour, int toMinute,
			String daysType) {
        Objects.requireNonNull(outer);
		this.fromHour = fromHour;
		this.fromMinute = fromMinute;
		this.toHour = toHour;
		this.toMinute = toMinute;
		this.daysType = daysType;
		String strFrom = "";
		String strTo = "";
		// Uses a 12-hour form: 9:05 gives "9:05AM" and 13:30 gives "1:30PM". Hours 0 and 12 both
		// show as 12.
		strFrom += (fromHour%12==0? "12":(fromHour<12? String.valueOf(fromHour):String.valueOf(fromHour-12))) + ":";
		// Minutes below 10 get a leading zero, so minute 5 shows as "05".
		if(fromMinute<10)
			strFrom += "0";
		strFrom += String.valueOf(fromMinute);
		strFrom += (fromHour<12? "AM":"PM");
		strTo += (toHour%12==0? "12":(toHour<12? String.valueOf(toHour):String.valueOf(toHour-12))) + ":";
		if(toMinute<10)
			strTo += "0";
		strTo += String.valueOf(toMinute);
		strTo += (toHour<12? "AM":"PM");
		// The days type is tested against the literal "wrk days" with ==; a match selects message
		// _2 and anything else message _1.
		final String days = (daysType=="wrk days"? Messages.getMessage("Charts", "id_time_based_filter_pane_2") : Messages.getMessage("Charts", "id_time_based_filter_pane_1"));
		final HashMap fields = new HashMap(3);
		fields.put("from", strFrom);
		fields.put("to", strTo);
		fields.put("in", days);
		description = Messages.getMessage("Charts", "id_time_based_filter_pane_8" ,fields);
	}

	public int getFromHour() {
		return fromHour;
	}

	public int getFromMinute() {
		return fromMinute;
	}
	
	public int getToHour() {
		return toHour;
	}

	public int getToMinute() {
		return toMinute;
	}

	public String getDaysType() {
		return daysType;
	}
	
	@Override
	public String toString(){
		return this.description;		
	}
    
}
