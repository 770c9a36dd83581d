/*
 * Ten data kinds, ranging from numeric and date-time values to charts and indicators.
 */
package CVS.K.algo;

public enum DataType
{
	INT,
	DOUBLE,
	NUMERIC,
	DATE_TIME,
	ENUM,
	CONTRACT,
	QUOTE,
	PRICE,
	CHART,
	INDICATOR
}
