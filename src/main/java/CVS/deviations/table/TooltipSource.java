/*
 * Source of tooltip text; implementations may return null.
 */
package CVS.deviations.table;

interface TooltipSource {
  String getText();
}
