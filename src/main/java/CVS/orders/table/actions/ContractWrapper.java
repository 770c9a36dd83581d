package CVS.orders.table.actions;

import CVS.ComponentsV2.ComponentPanel;
import CVS.strategy.ui.StrategyDelegate;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;

/**
 * Toolbar at the left of the strategies header: its button asks the StrategyDelegate for a new
 * strategy (StrategyDelegate.flush).
 */
class ContractWrapper extends ComponentPanel {

	private StrategyDelegate delegate;
	private final ActionButton addButton;
	private final MouseAdapter mouseHandler;

	public ContractWrapper(StrategyDelegate delegate) {

		this.delegate = delegate;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		addButton = new ActionButton(Color.WHITE, new Color(0x2E7D32), "+");
		mouseHandler = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				StrategyDelegate listener = ContractWrapper.this.delegate;
				// Left button only; after release the delegate is null and clicks do nothing.
				if (listener != null && e.getButton() == MouseEvent.BUTTON1) {
					listener.flush();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				addButton.setHighlighted(true);
				addButton.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				addButton.setHighlighted(false);
				addButton.repaint();
			}
		};
		addButton.addMouseListener(mouseHandler);
		add(addButton);
	}

	/** Takes the header font, and the header height as the toolbar height. */
	public void applyFont(Font font, int height) {
		try {
			addButton.setFont(font);
			setHeight2(height);
			revalidate();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - strategies toolbar - apply font");
		}
	}

	public void releaseResources() {
		if (canClose()) {
			return;
		}
		addButton.removeMouseListener(mouseHandler);
		delegate = null;
		dispose();
	}

}
