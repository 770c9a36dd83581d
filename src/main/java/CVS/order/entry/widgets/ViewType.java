/*
 * The two ways AccountPreviewPane presents accounts: combo box or list.
 */
package CVS.order.entry.widgets;

public enum ViewType {COMBO, LIST}
