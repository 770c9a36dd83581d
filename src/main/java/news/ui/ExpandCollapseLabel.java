/*
 * Centered text label that flips between an expanded and a collapsed state on each mouse press. It
 * shows a collapse icon while expanded and an expand icon while collapsed, and after each flip it
 * tells every registered ExpandCollapseListener the new state.
 */
package news.ui;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

final class ExpandCollapseLabel extends JLabel {

	private final ExpandCollapseMouseHandler mouseHandler;
	private final ObjectList listeners = new ObjectList();
	/**
	 * Starts true, so the first icon is the collapse one and the first press reports false.
	 */
	private boolean expanded = true;
	private boolean released;
	
	ExpandCollapseLabel(String expandCollapseText) {
		mouseHandler = new ExpandCollapseMouseHandler(this);
		addMouseListener(mouseHandler);
		setHorizontalAlignment(SwingConstants.CENTER);
		setText(expandCollapseText);
		updateIcon();
	}
	
	/**
	 * Repeated calls do nothing, because the released flag is set after the first one.
	 */
	void release() {
		if (released) {
			return;
		}
		mouseHandler.release();
		listeners.release();
		released = true;
	}
	
	/**
	 * Flips before notifying, so listeners receive the new state.
	 */
	final void handleMousePressed() {
		try {
			toggleExpanded();
			notifyListeners();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ExpandCollapseLabel.handleMousePressed() - ");
		}
	}
	
	private void toggleExpanded() {
		expanded = expanded ? false : true;
		updateIcon();
	}

	private void updateIcon() {
		try {
			Icon icon = expanded ? IconLoader.loadIcon("Tree collapse") : IconLoader.loadIcon("Tree expand");
			setIcon(icon);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ExpandCollapseLabel.updateIcon() - ");
		}
	}
	
	void addListener(ExpandCollapseListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * A listener that throws ends the loop, so the listeners after it are not told.
	 */
	private void notifyListeners() {
		try {
			for (ExpandCollapseListener listener : (Iterable<ExpandCollapseListener>)listeners) {
				listener.setExpanded(expanded);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ExpandCollapseLabel.notifyExpandCollapseListeners() - ");
		}
	}
	
}
