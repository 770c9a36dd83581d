/*
 * Three ways of labelling items, from icon only to detailed labels.
 */
package CVS.orderentry3;

public enum LabelStyle {
   ICON_ONLY,
   SHORT_LABELS,
   DETAILED_LABELS;

}
