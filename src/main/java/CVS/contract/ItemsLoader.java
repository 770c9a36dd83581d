package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Hands the items found off the event thread to the popup on the event thread. After stop,
 * nothing more reaches the popup.
 */
class ItemsLoader {
	final ItemsPopup popup;
	private volatile boolean stopped;

	ItemsLoader(ItemsPopup popup) {
		this.popup = Objects.requireNonNull(popup);
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Shows the items found for text. The items are copied, so the caller may release its list.
	 */
	public void apply(final String text, ObjectList items) {
		if (stopped)
			return;
		final ObjectList copy = new ObjectList(items.size());
		copy.addAll(items.getView());
		SwingUtils.invokeLater(() -> {
			try {
				if (!stopped)
					popup.showItems(text, copy.getView());
			} finally {
				copy.release();
			}
		});
	}

	/**
	 * Looks the items up again for the text last typed and shows them.
	 */
	public void reload() {
		if (stopped)
			return;
		String text = popup.getCurrentText();
		ObjectList items = popup.findItems(text);
		apply(text, items);
		items.release();
	}

	/**
	 * Lays the popup out again with the items it holds.
	 */
	public void refresh() {
		if (stopped)
			return;
		SwingUtils.invokeLater(() -> {
			if (!stopped)
				popup.layoutPopup();
		});
	}
}
