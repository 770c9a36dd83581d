/*
 * Where AccountPreviewPane places its label relative to the account field.
 */
package CVS.order.entry.widgets;

public enum LabelPosition {TOP, LEFT}
