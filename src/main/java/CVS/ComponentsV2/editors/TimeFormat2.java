/*
 * Time formats a TimeEditor offers; each maps to the matching TimeFormat for the field and the
 * picker.
 */
package CVS.ComponentsV2.editors;

public enum TimeFormat2 {
    TIME_HH_MM_SS, TIME_HH_MM
}
