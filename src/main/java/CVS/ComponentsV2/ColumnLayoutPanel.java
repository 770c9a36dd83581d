/*
 * Lays out ToolsBar columns side by side in a top strip, with a thin bevel-bordered strip below,
 * all over a gradient background. Adding or removing a column, a width change and any action from
 * a column all call requestLayout. That method schedules a RelayoutTask2, which rebuilds the whole
 * panel in relayout and then calls every registered UpdateListener. The "Main" action's large-icon
 * setting, looked up through config, sets the column label mode and the strip height (40 or 20).
 * After dispose has cleared config, relayout only empties the panel.
 */
package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.actions.ActionLookup;
import CVS.ComponentsV2.actions.ActionSource;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

public class ColumnLayoutPanel extends ComponentPanel {
	/**
	 * Guards dispose so the lists are released only once.
	 */
	private boolean disposed3 = false;
	private ObjectList columns;
	private ActionLookup config;
	private ObjectList listeners = new ObjectList();
	/**
	 * One shared listener is registered on every column, so any column action triggers a relayout.
	 */
	private RelayoutListener columnListener;
	private GradientBackground backgroundPainter;

	/**
	 * @param config ActionLookup, used to check whether the "Main" action is set to display large icons
	 */
	public ColumnLayoutPanel(ActionLookup config) {
		this.config = config;
		columns = new ObjectList(1);
		this.columnListener = new RelayoutListener(this);
		this.backgroundPainter = new GradientBackground(this);
		// The first layout runs synchronously here, while the panel still has width 0 and no
		// columns.
		relayout();
	}

	@Override
	public void dispose() {
		if (disposed3) {
			return;
		}
		disposed3 = true;

		listeners.release();
		columns.release();
		config = null;
	}

	public void addColumn(ToolsBar column) {
		if(column == null) return;
		columns.add(column);
		column.addActionListener(columnListener);
		requestLayout();
	}
	
	public void removeColumn(ToolsBar column) {
		if(column == null) return;
		columns.removeIdentity(column);
		column.removeActionListener(columnListener);
		requestLayout();
	}

	/**
	 * Goes through RelayoutTask2, so every relayout is followed by notifying listeners.
	 */
	public void requestLayout() {
		SwingUtils.invokeNowOrLater(new RelayoutTask2(this));
	}
	
	/**
	 * Rebuilds the child hierarchy from scratch each time rather than updating the existing
	 * children.
	 */
	final void relayout() {
		this.removeAll();
		this.setLayout(new BorderLayout());
		
		// Column Layout
		int fullWidth = 0;
		for (int i = 0; i < columns.size(); i++) {
			ToolsBar column = (ToolsBar) columns.get(i);
			if (column != null) {
				fullWidth += column.getPreferredWidth();
			}

		}
		// fullWidth is never less than the panel width, so the per-column ratios below add up to
		// at most 1.
		fullWidth = Math.max(this.getWidth(), fullWidth);

		ComponentPanel positionPanel = new ComponentPanel();
		positionPanel.setOpaque(false); //no background painting
		positionPanel.setLayout(new BoxLayout(positionPanel, BoxLayout.X_AXIS));

		// Once dispose has set config to null, the panel stays empty because no children are added
		// back.
		if (config == null) {
			return;
		}
		boolean mainLargeIcons = isMainExpanded();
		int lastX = 0;
		for (int i = 0; i < columns.size(); i++) {
			ToolsBar column = (ToolsBar) columns.get(i);
			if (column != null) {
				// Example: panel width 500 with preferred widths 100 and 150 gives fullWidth 500;
				// the first column gets anchor 500*0.2 + indent, kept between 20 and 480; the last
				// gets min(150, 500 - lastX).
				if (i == columns.size() - 1) {
					// limit the last column to the remaining space.
					int anchorXPos = column.getPreferredWidth();
					int available = this.getWidth() - lastX;
					if (anchorXPos > available) {
						anchorXPos = available;
					}
					column.setAnchorX(anchorXPos);
				} else {
					int percentage = column.getPreferredWidth();
					float xRatio = (float) percentage / fullWidth;
					// When the panel is narrower than 40, the upper bound wins and the anchor
					// becomes width-20.
					column.setAnchorX(Math.min(Math.max((int) (this.getWidth() * xRatio) + column.getIndent(), 20), this.getWidth() - 20));
					lastX += column.getMinimumWidth();
				}
				column.wideLabels = mainLargeIcons;
				column.rebuild();
				positionPanel.add(column);
			}
		}
		
		// Button Layout
		if (mainLargeIcons) {
			positionPanel.setHeight2(40);
		}
		else {
			positionPanel.setHeight2(20);
		}
		
		ComponentPanel buttonsPanel = new ComponentPanel();
		ComponentBevelBorder buttonsPanelBorder = new ComponentBevelBorder();
		buttonsPanelBorder.setColors(buttonsPanel.getBackground().darker(), buttonsPanel.getBackground().brighter());
		buttonsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0), buttonsPanelBorder));
		Insets buttonPanelInsets = buttonsPanel.getBorder().getBorderInsets(buttonsPanel);
		int panelInsetsHeight = buttonPanelInsets.top + buttonPanelInsets.bottom;
		// The bottom strip is only as tall as its borders' insets, the empty bottom pixel plus the
		// bevel.
		buttonsPanel.setHeight2(panelInsetsHeight);

		this.add(positionPanel, BorderLayout.NORTH);
		this.add(buttonsPanel, BorderLayout.SOUTH);

		// The total height is the column strip plus the bottom strip, plus one extra pixel.
		this.setHeight2(positionPanel.getPreferredSize().height + buttonsPanel.getPreferredSize().height + 1);

		this.invalidate();
		// The parent is validated so that the height change set above takes effect in the
		// surrounding layout.
		if (this.getParent() != null) {
			this.getParent().validate();
		}
		this.repaint();
	}

	/**
	 * Returns false when config has no "Main" action.
	 */
	protected boolean isMainExpanded() { 
		ActionSource calloperations = this.config.findAction("Main");
		if (calloperations != null) {
			return calloperations.isLargeIcons();
		}
		else return false;
	}

	@Override
	public void setBounds(int x, int y,
			int w, int h) {
		// Only a change of width requests a relayout; height-only changes do not.
		boolean resized = (w != this.getWidth());
		super.setBounds(x, y, w, h);
		if (resized) {
			requestLayout();
		}
	}

	public void paintComponent(Graphics gr) {
		super.paintComponent(gr);
		// The gradient is painted after super, so it covers whatever the superclass painted.
		backgroundPainter.paintBackground(gr);
	}

	public ObjectListView getColumnList() {
		return this.columns.getView();
	}

	public void addListener(UpdateListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(UpdateListener listener) {
		this.listeners.removeIdentity(listener);
	}
	
	final void notifyListeners() {
		for (int i=0; i<listeners.size(); i++) {
			UpdateListener listener = (UpdateListener) this.listeners.get(i);
			listener.onUpdate();
		}
	}
}
