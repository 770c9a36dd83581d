/*
 * Two states a chart alarm switches between: triggered, or idle.
 */
package CVS.chart.alarm;

public enum AlarmState{
	TRIGGERED,
	IDLE
}
