package CVS.chainpanel.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Model for items, which shows a list of visible items.
 */
class PagedModel extends LifecycleObject {
	
	/**
	 * Items of the model.
	 */
	private ObjectList items;
	
	/**
	 * Current page offset. The offset is the index of the first, shown item.
	 */
	private int offset;
	
	/**
	 * Number of entries per page.
	 */
	private int pageSize;
	
	/**
	 * Constructor.
	 */
	public PagedModel() {
		items = new ObjectList();
	}
	
	/**
	 * Release the receiver.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		items.release();
		super.release();
	}
	
	/**
	 * Set the items for the model.
	 * @param items ObjectListView the list of items.
	 */
	public void setItems(ObjectListView items) {
		synchronized (this.items) {
			this.items.clear();
			this.items.addAll(items);
			offset = 0;
			// Offset restarts at 0; the page holds at most 10 items: 4 items give 4, 25 give 10.
			pageSize = Math.min(this.items.size(), 10);
		}
	}
	
	/**
	 * Get the items which are currently visible.
	 * @return ObjectListView the visible items.
	 */
	public ObjectListView getPage() {
		// The page covers indices offset up to offset + pageSize, excluding the end.
		return items.slice(offset, offset + pageSize);
	}

	/**
	 * Scroll by a given amount of items.
	 * @param amount int the number of items to scroll.
	 */
	public void scrollBy(int amount) {
		int minOffset = 0;
		// With 25 items and a page of 10, maxOffset is 15; scrolling by 3 from 14 stops at 15.
		int maxOffset = items.size() - pageSize;
		int newOffset = offset + amount;
		if (newOffset > maxOffset) {
			newOffset = maxOffset;
		}
		// Checked after the upper clamp, so the offset never ends below 0.
		if (newOffset < minOffset) {
			newOffset = minOffset;
		}
		offset = newOffset;
	}
	
	/**
	 * Returns true, if the offset is at the beginning of the items.
	 * @return boolean the state.
	 */
	public boolean isAtStart() {
		return (offset == 0);
	}
	
	/**
	 * Returns true, if the current page reaches the end of the items.
	 * @return boolean the state.
	 */
	public boolean isAtEnd() {
		// Also true for an empty list, since 0 + 0 equals 0.
		return (offset + pageSize == items.size());
	}

}
