/*
 * Two trigger modes, FROM_SETTINGS and INSIDE_TRIGGER, with no fields or behaviour.
 */
package CVS.chart;

enum TriggerMode {
    FROM_SETTINGS,
    INSIDE_TRIGGER
}
