package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.tabs.TabLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Objects;

import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * Places the tab viewport and arrow buttons across the tab area, and every other child in the
 * content area below it.
 */
class ScrollTabLayout extends TabLayout {
	final TabbedPaneUI owner;

	ScrollTabLayout(TabbedPaneUI owner) {
		super(owner);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void layoutContainer(Container parent) {
		int tabPlacement = owner.pane.getTabPlacement();
		int tabCount = owner.pane.getTabCount();
		Insets insets = owner.pane.getInsets();
		int selectedIndex = owner.pane.getSelectedIndex();
		Component visibleComponent = owner.getFocusedComponent();
		boolean shouldChangeFocus = false;

		calculateLayoutInfo();

		// Without a selected tab nothing is laid out. A selected tab with a
		// null component keeps the current visible component.
		if (selectedIndex < 0) {
			if (visibleComponent != null) {
				owner.setFocusedComponent((Component) null);
			}
		} else {
			Component selectedComponent = owner.pane.getComponentAt(selectedIndex);

			shouldChangeFocus = false;
			if (selectedComponent != null) {
				if ((selectedComponent != visibleComponent)
						&& (visibleComponent != null)) {
					// Focus moves only if the outgoing component held it.
					if (TabbedPaneUI.findFocusOwnerWithin(visibleComponent) != null) {
						shouldChangeFocus = true;
					}
				}
				owner.setFocusedComponent(selectedComponent);
			}

			Insets contentInsets = owner.getContentInsets(tabPlacement);

			Rectangle bounds = owner.pane.getBounds();
			int numChildren = owner.pane.getComponentCount();

			if (numChildren > 0) {
				int x, y, w, h;
				int tx, ty, tw, th; // tab area bounds
				int cx, cy, cw, ch; // content area bounds

				// Calculate the bounds within which a component can be located.
				x = insets.left;
				y = insets.top;
				w = bounds.width - insets.left - insets.right;
				h = bounds.height - insets.top - insets.bottom;

				// Values for the tab area
				tx = x;
				ty = y;
				tw = w;
				// Used as the height of the tab area.
				th = owner.calculateRunAreaHeight(tabPlacement, owner.runCount, owner.maxTabHeight);

				// Calculate the content area
				cx = tx + contentInsets.left;
				cy = ty + th + contentInsets.top;
				cw = w - contentInsets.left - contentInsets.right;
				ch = h - th - contentInsets.top - contentInsets.bottom;

				int lastTabInRun;

				// Layout all components that are contained in this JTabbedPane
				for (int i = 0; i < numChildren; i++) {
					Component child = owner.pane.getComponent(i);

					if (child instanceof TabViewport) {
						JViewport vp = (JViewport) child;
						Rectangle viewRect = vp.getViewRect();
						int vw = tw;
						int vh = th;

						// Reads the rect of the last tab, so tabRects must cover every tab after
						// calculateLayoutInfo.
						lastTabInRun = tabCount - 1;

						// Leave room for the scroll buttons when the tabs overflow
						if ((owner.tabRects[lastTabInRun].x
								+ owner.tabRects[lastTabInRun].width) > w) {
							// Leaves 36 pixels for the buttons but never goes below 36: w=500
							// gives 464, w=50 gives 36.
							vw = Math.max(w - 36, 36);

							// Shrinks the view to the end of the last tab when the rest fits: last
							// tab ending at 600 with viewRect.x=200 gives 400, since 400 <= 464.
							if ((owner.tabRects[lastTabInRun].x
									+ owner.tabRects[lastTabInRun].width
									- viewRect.x) <= vw) {
								vw = owner.tabRects[lastTabInRun].x
										+ owner.tabRects[lastTabInRun].width
										- viewRect.x;
							}
						}

						child.setBounds(x, y, vw, vh);
					} else if (child instanceof ArrowButtonBase arrowButton) {
						Dimension size = arrowButton.getPreferredSize();
						int bx = 0;
						int by = 0;
						int bw = size.width;
						int bh = size.height;
						boolean visible = false;

						lastTabInRun = tabCount - 1;
						// Only the one-tab buttons are shown here; the first and last buttons (100,
						// 101) are placed by TabLayout alone.
						if (arrowButton.getDirection() < 100
								&& (owner.tabRects[lastTabInRun].x + owner.tabRects[lastTabInRun].width) > tw) {
							int direction = arrowButton.isLeftArrow()
									? SwingConstants.WEST
									: SwingConstants.EAST;
							arrowButton.setDirection(direction);
							visible = true;

							// East sits at the right edge and west one button width left of it:
							// width 500, left inset 0 and button 18 give 482 and 464.
							bx = (direction == SwingConstants.EAST)
									? (bounds.width - insets.left - size.width)
									: (bounds.width - insets.left - (2 * size.width));

							// With the tabs on top the buttons sit at the bottom of the tab area
							by = (tabPlacement == 1)
									? y + th - size.height
									: y;
						}
						arrowButton.setVisible(visible);

						if (visible)
							arrowButton.setBounds(bx, by, bw, bh);
					} else {
						child.setBounds(cx, cy, cw, ch);
					}
				}
				// If the tab cannot take focus, the pane takes it, but only inside the active
				// window.
				if (shouldChangeFocus) {
					if (!owner.requestTabFocus()) {
						Window window = ((Window) owner.pane.getTopLevelAncestor());
						if (window != null) {
							if (window.isActive()) {
								owner.pane.requestFocus();
							}
						}
					}
				}
			}
		}
	}
}
