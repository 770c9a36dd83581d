package CVS.offsettest;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Color;

/**
 * The Class OperationPanel.
 */
abstract class OperationPanel extends ComponentPanel implements StringActionListener {

	/** The button icon. */
	private IconButton buttonIcon;

	/** The listeners. */
	private ObjectList listeners;

	/**
	 * Instantiates a new operation panel.
	 */
	public OperationPanel() {
		super();
		// The panel is the button's own fire listener, and clicks arrive in actionPerformed.
		buttonIcon = new IconButton("", IconLoader.loadIcon("> Large"));
		buttonIcon.addFireListener(this);

		// This runs before any subclass constructor body or field initializer, and before
		// styleContent.
		initControls();

		ComponentPanel contentPanel;

		contentPanel = new ComponentPanel();
		// Subclasses that override this without calling super do not get the orange background.
		styleContent(contentPanel);
		setLayout(new BorderLayout(5, 5));
		add(contentPanel, BorderLayout.CENTER);
		add(buttonIcon, BorderLayout.EAST);

		// This is created after the subclass hooks run, so initControls and styleContent must not
		// call addListener.
		listeners = new ObjectList(1);
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {

		if (canClose()) {
			return;
		}

		// Listeners are released before the controls, and the button is detached before it is
		// disposed.
		listeners.release();
		releaseControls();

		buttonIcon.removeFireListener(this);
		buttonIcon.dispose();
		super.destroy();
	}

	/**
	 * Inits the controls.
	 */
	protected abstract void initControls();

	/**
	 * Release controls.
	 */
	protected abstract void releaseControls();

	/**
	 * Style content.
	 *
	 * @param contentPanel
	 *            the content panel
	 */
	protected void styleContent(ComponentPanel contentPanel) {

		contentPanel.setBackground(Color.ORANGE);
	}

	/**
	 * Creates the operation.
	 *
	 * @return the operation
	 */
	protected abstract Operation createOperation();

	/**
	 * Release operation.
	 *
	 * @param operation
	 *            the operation
	 */
	protected abstract void releaseOperation(Operation operation);

	/**
	 * Adds the listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void addListener(OperationListener listener) {

		listeners.add(listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener
	 *            the listener
	 */
	public void removeListener(OperationListener listener) {

		listeners.removeIdentity(listener);
	}

	/**
	 * Action performed.
	 *
	 * @param command
	 *            the command
	 * @see CVS.ComponentsV2.listener.StringActionListener#actionPerformed(java.lang.String)
	 */
	@Override
	public void actionPerformed(String command) {

		Operation operation;

		if (command == buttonIcon.getCommand()) {
			// A new operation is made per click, run by each listener in registration order, then
			// released here. Listeners must not keep it.
			operation = createOperation();
			for (OperationListener listener : (Iterable<OperationListener>) listeners) {
				listener.perform(operation);
			}
			releaseOperation(operation);
		}
	}
}
