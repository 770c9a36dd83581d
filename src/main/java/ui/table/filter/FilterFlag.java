package ui.table.filter;

 /**
  * FilterFlag.
  *
  */
class FilterFlag {

	/** filtered flag. */
	boolean filtered;

	/**
	 * Create a new FilterFlag object.
	 */
	public FilterFlag() {
	}

	/**
	 * setFiltered.
	 *
	 * @param aFiltered boolean
	 */
	public void setFiltered(boolean aFiltered) {
		// FilterStateStore reads the field directly; it starts false.
		filtered = aFiltered;
	}
}
