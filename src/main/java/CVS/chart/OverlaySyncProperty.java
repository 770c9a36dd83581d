/*
 * Synchronization modes whose toString() names are the stored values of the "synchronization"
 * property.
 */
package CVS.chart;

public enum OverlaySyncProperty {
   PROP_SYNCHRONIZE_TIMESTAMPS,
   PROP_OVERLAY_DATASOURCE_OFFSET,
   PROP_DATE_MATCH_BY_YEAR,
   PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK,
   PROP_DATE_MATCH_BY_YEAR_INTERPOLATED,
   PROP_DATE_MATCH_BY_WEEKS,
   PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED
}
