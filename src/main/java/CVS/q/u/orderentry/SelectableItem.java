/*
 * Pairs a SymbolItem with the check-box state that LegsList draws and toggles; selected is
 * package-visible so CellClickHandler can set it directly.
 */
package CVS.q.u.orderentry;

class SelectableItem {

	private SymbolItem item;
	boolean selected;

	public SelectableItem(SymbolItem item, boolean state) {
		this.item = item;
		this.selected = state;
	}

	public SymbolItem getItem() {
		return item;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Inverts the selected flag.
	 */
	public void toggle() {
		this.selected =  (selected) ? false : true;
	}
}
