package CVS.indicator.formula;

/**
 * Units bars can be counted in; part of each PeriodKey.
 */
public enum BarBasis {
	TICK, // a tick
	VOLUME,
	PRICE_CHANGE,
	PRICE_RANGE,
	MINUTE, // a minute
	DAY, // a day
	WEEK, // a week
	MONTH, // a month
	QUARTER, // a quarter
	YEAR; // a year
}
