/*
 * Kinds of start date: today, a count of days back, a fixed date.
 */
package CVS.forwardcurve;

public enum StartDateType {

    TODAY, N_DAYS_AGO, DATE;
}
