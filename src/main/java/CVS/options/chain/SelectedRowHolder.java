/*
 * Holds one row index, -1 at the start; the table argument is only null-checked.
 */
package CVS.options.chain;

import java.util.Objects;

class SelectedRowHolder {

	private int index;

	SelectedRowHolder(final OptionChainTable optionChainTable) {
		Objects.requireNonNull(optionChainTable);
		index = -1;
	}

	public void setIndex(int index) {
        this.index = index;
    }

	public int getIndex() {
    	return index;
    }
}
