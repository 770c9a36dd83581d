/*
 * Menu target that carries the options column a context-menu request came from; the owner is only
 * checked for null and is not kept.
 */
package CVS.ui.options;

import CVS.contextmenu.MenuTarget;

import java.util.Objects;

class ColumnRequest implements MenuTarget {
	private OptionColumn column;
	
	public ColumnRequest(TableQuoteSubscriber owner, OptionColumn column) {
		Objects.requireNonNull(owner);
		this.column = column;
	}
	
	public OptionColumn getColumn() {
		return column;
	}
}
