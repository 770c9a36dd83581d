package CVS.rfq2;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the one-line price rows of the RFQ popup. Each row carries an action string that it
 * passes to its selection listeners on a click, on a new value and on a user edit.
 */
abstract class RowPanel extends ComponentPanel {

	private final String action;
	private final CopyOnWriteArrayList<SelectionListener> listeners = new CopyOnWriteArrayList<SelectionListener>();
	private final MouseAdapter clickHandler = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			fireRowSelected();
		}
	};

	RowPanel(String action) {
		this.action = action;
		addMouseListener(this.clickHandler);
	}

	public String getAction() {
		return this.action;
	}

	public void addSelectionListener(SelectionListener listener) {
		this.listeners.addIfAbsent(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		this.listeners.remove(listener);
	}

	protected void fireRowSelected() {
		for (SelectionListener listener : this.listeners)
			listener.onRowSelected(this.action);
	}

	protected void fireValueChanged() {
		for (SelectionListener listener : this.listeners)
			listener.onValueChanged(this.action);
	}

	protected void fireValueEdited() {
		for (SelectionListener listener : this.listeners)
			listener.onValueEdited(this.action);
	}

	/**
	 * Runs the subclass's destroy, so rows disposed of by either name release their resources.
	 */
	@Override
	public void dispose() {
		destroy();
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		removeMouseListener(this.clickHandler);
		this.listeners.clear();
		super.dispose();
	}
}
