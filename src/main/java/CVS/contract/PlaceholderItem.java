/*
 * Blank entry that can't be selected. All placeholders are equal and share one hash code, and
 * PopupCellRenderer draws them as the separator line.
 */
package CVS.contract;

public class PlaceholderItem implements PopupItem {
	public PlaceholderItem(ItemsPopup popup) {
		// The popup is only checked for null and is not stored.
		if (popup == null)
			throw new NullPointerException();
	}
	
	@Override
	public boolean equals(Object o) {
		try {
			if (o == null)
				return false;
			if (o == this)
				return true;
			return (o instanceof PlaceholderItem);
		}
		catch (Throwable th) {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return PlaceholderItem.class.hashCode();
	}
	
	@Override
	public String toString() {
		return "";
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public PopupItemStyle getStyle() {
		return null;
	}
}
