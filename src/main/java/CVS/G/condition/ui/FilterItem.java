/*
 * Mutable entry in a filter value list: the text shown and its check state.
 */
package CVS.G.condition.ui;

/**
 * @noinspection ALL
 */
class FilterItem {
	boolean selected;
	String label;

	FilterItem(String label, boolean selected) {
		this.label = label;
		this.selected = selected;
	}
}
