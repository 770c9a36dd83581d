/*
 * Kinds of threshold comparison that a trade-size alarm is labelled and serialized with.
 */
package CVS.alarms;

public enum ComparisonType {
	BIGGER, BIGGER_EQUAL, EQUAL
}
