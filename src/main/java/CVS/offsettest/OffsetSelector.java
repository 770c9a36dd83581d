package CVS.offsettest;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;

/**
 * The Class OffsetSelector.
 */
class OffsetSelector extends ComponentPanel {

	/** The title. */
	private String title;

	/** The listeners. */
	private ObjectList listeners;

	/** The combo. */
	private TextComboBox combo;

	/** The model. */
	SelectorModel model;

	/**
	 * Instantiates a new offset selector.
	 *
	 * @param title the title
	 */
	public OffsetSelector(String title) {
		super();

		this.title = title;

		// Listeners receive the combo title as their command.
		listeners = new ObjectList(1);

		model = new SelectorModel(this);

		// The title doubles as the combo name and as the command sent to the listeners, and
		// OffsetTestPanel matches it as "Selector".
		combo = new TextComboBox(title);
		combo.setModel(model);

		setLayout(new BorderLayout());
		add(combo, BorderLayout.CENTER);
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {

		if (canClose()) {
			return;
		}
		combo.dispose();
		model.release();
		listeners.release();
		super.destroy();
	}

	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	public void addListener(StringActionListener listener) {

		listeners.add(listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 */
	public void removeListener(StringActionListener listener) {

		listeners.removeIdentity(listener);
	}

	/**
	 * Fire action.
	 */
	private void fireAction() {

		// Each listener receives the title, not the selected item, and reads the selection itself
		// through getSelected.
		for (StringActionListener listener : (Iterable<StringActionListener>) listeners) {
			listener.actionPerformed(title);
		}
	}

	/**
	 * Refresh.
	 */
	final void refresh() {

		// refresh is also reached from the populate worker thread. Off the event thread it reposts
		// itself, so listeners always run on the event thread.
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(new SelectorRefreshTask(this));
			return;
		}
		fireAction();
	}

	/**
	 * Gets the selected.
	 *
	 * @return the selected
	 */
	public TestSession getSelected() {

		Object item;

		item = combo.getSelectedItem();
		// This returns null when nothing is selected or the item is not a TestSession, so callers
		// must handle null.
		if (item == null || !(item instanceof TestSession)) {
			return null;
		}
		return (TestSession) item;
	}

	/**
	 * Populate.
	 */
	public void populate() {

		(new PopulateThread(this, "Test - populate")).start();
	}
}
