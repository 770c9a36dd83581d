package ui.table.filter;

import CVS.LifecycleObject;

import java.util.Hashtable;

 /**
  * FilterStateStore.
  *
  */
class FilterStateStore extends LifecycleObject {

	/**
	 * Maps column name to its FilterFlag; Hashtable rejects null keys, so a null column throws.
	 */
	private final Hashtable states;

	/**
	 * Construct a new FilterStateStore object.
	 */
	public FilterStateStore() {
		states = new Hashtable();
	}

	/**
	 * Clean up resources used by this <code>LifecycleObject</code> instance.
	 */
	@Override
	protected void release() {
		if (isReleased2()) {
			return;
		}

		states.clear();
		super.release();
	}

	/**
	 * setFiltered.
	 *
	 * @param attribute String
	 * @param filtered boolean
	 */
	public void setFiltered(final String attribute, final boolean filtered) {
		// Flags are created on first use and then updated in place.
		FilterFlag flag = (FilterFlag) states.get(attribute);
		if (flag == null) {
			flag = new FilterFlag();
			states.put(attribute, flag);
		}

		flag.setFiltered(filtered);
	}

	/**
	 * isFiltered.
	 *
	 * @param attribute String
	 * @return boolean
	 */
	public boolean isFiltered(final String attribute) {
		FilterFlag flag = (FilterFlag) states.get(attribute);
		// Unknown columns count as unfiltered.
		if (flag == null) {
			return false;
		}

		return flag.filtered;
	}
}
