package CVS.G.condition.ui;

import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.util.ErrorReporter;
import CVS.G.filter.manager.FilterException;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Shared by the bar for focus, key and ancestor events. Only Enter in the field and focus on a
 * ToggleButton do anything.
 */
class FilterBarListener implements FocusListener, KeyListener, AncestorListener {
	final FilterBar owner;

	/**
	 * Creates a listener for the given filter bar.
	 *
	 * @param o the filter bar
	 */
	public FilterBarListener(FilterBar o) {
		Objects.requireNonNull(o);
		owner = o;
	}

	/**
	 * Ignored
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Applies the text of the filter field as the filter expression when Enter is pressed.
	 */
	public void keyPressed(KeyEvent e) {
		// Enter applies the field text, and an invalid expression shows a dialog over the bar. The
		// event is consumed either way.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			String expression = owner.filterField.getText();
			try {
				owner.filterOwner.applyExpression(expression);
			} catch (FilterException exp) {
				exp.showInvalidDialog(owner);
			}
			e.consume();
		}
	}

	/**
	 * Ignored
	 */
	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
		try {
			// Focus that lands on a ToggleButton is passed back to the filter field. Errors are
			// reported, not thrown.
			if (e.getComponent() instanceof ToggleButton) owner.filterField.requestFocusInWindow();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	public void ancestorAdded(AncestorEvent ancestorEvent) {
	}

	public void focusLost(FocusEvent focusEvent) {
	}

	public void ancestorRemoved(AncestorEvent ancestorEvent) {
	}

	public void ancestorMoved(AncestorEvent ancestorEvent) {
	}
}
