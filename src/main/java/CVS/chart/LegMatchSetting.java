/*
 * Holds the chosen LegMatchType for one bar-period keyword and stores it in the attribute
 * "matchLegsBy". The allowed choices are the types whose keywords contain the key, and setMatchBy
 * keeps the value inside that set. Load, clone and copyWithKey all pass through setMatchBy, so the
 * check is always applied.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

class LegMatchSetting extends LifecycleObject {
	private LegMatchType matchBy;
	private String key;

	public LegMatchSetting(String key) {
		this.key = key;
		// Defaults to the first allowed type. For example, key "day" matches DATE and DAY_IN_YEAR
		// in declaration order, so the default is DATE.
		setMatchBy((LegMatchType)LegMatchType.findMatching(key).first());		
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}
	
	public void setMatchBy(LegMatchType matchBy) {
		// A null value, or a type not allowed for the key, is replaced by the first allowed type.
		// For example, TIME under key "day" becomes DATE.
		if (matchBy == null ||
				LegMatchType.findMatching(key).indexOf(matchBy) < 0) {
			matchBy = (LegMatchType)LegMatchType.findMatching(key).first();
		}
		this.matchBy = matchBy;
	}
	
	public LegMatchType getMatchBy() {
		return matchBy;
	}
	
	public ObjectListView getOptions() {
		return LegMatchType.findMatching(key);	
	}
	
	@Override
	public Object clone() {
		LegMatchSetting clone = new LegMatchSetting(this.key);
		clone.setMatchBy(matchBy);
		return clone;
	} 
	
	/**
	 * Carries the current type over to a new key; if the new key does not allow it, setMatchBy
	 * falls back to that key's first type.
	 */
	public LegMatchSetting copyWithKey(String key) {
		LegMatchSetting newSetting = new LegMatchSetting(key);
		newSetting.setMatchBy(matchBy);
		return newSetting;
	}
	
	public void load(XmlNode config) {
		// A missing or unknown attribute parses to null, which setMatchBy turns into the default
		// type.
		setMatchBy(parseMatchBy(config.getAttribute("matchLegsBy")));
	}
	
	public void save(XmlNode config) {
		String value = formatMatchBy(matchBy); 
		// The attribute is left untouched when there is no type to write.
		if (value != null)
			config.setAttribute("matchLegsBy", value);
	}
	
	/**
	 * Inverse of formatMatchBy; any other string gives null.
	 */
	private LegMatchType parseMatchBy(String matchBy) {
		if (matchBy == null)
			return null;
		
		if (matchBy.equals("date"))
			return LegMatchType.DATE;
		if (matchBy.equals("time"))
			return LegMatchType.TIME;

		if (matchBy.equals("day_in_year"))
			return LegMatchType.DAY_IN_YEAR;
		if (matchBy.equals("week_in_year"))
			return LegMatchType.WEEK_IN_YEAR;
		if (matchBy.equals("month_in_year"))
			return LegMatchType.MONTH_IN_YEAR;
		if (matchBy.equals("quarter_in_year"))
			return LegMatchType.QUARTER_IN_YEAR;
		if (matchBy.equals("minute_in_day"))
			return LegMatchType.MINUTE_IN_DAY;

		return null;
	}
	
	private String formatMatchBy(LegMatchType matchBy) {
		if (matchBy == null)
			return null;
		
		if (matchBy == LegMatchType.DATE)
			return "date";
		if (matchBy == LegMatchType.TIME)
			return "time";

		if (matchBy == LegMatchType.DAY_IN_YEAR)
			return "day_in_year";
		if (matchBy == LegMatchType.WEEK_IN_YEAR)
			return "week_in_year";
		if (matchBy == LegMatchType.MONTH_IN_YEAR)
			return "month_in_year";
		if (matchBy == LegMatchType.QUARTER_IN_YEAR)
			return "quarter_in_year";
		if (matchBy == LegMatchType.MINUTE_IN_DAY)
			return "minute_in_day";
				
		return null;		
	}
}
