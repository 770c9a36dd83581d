/*
 * Tracks a crosshair inside a rectangular area. The horizontal line follows the pointer's y,
 * clamped into the area, and the vertical line snaps to the centre of the cell under the pointer's
 * x, with cells laid out every cellSize + cellGap pixels from the area's left edge. The hover and
 * press methods set the inside and armed flags before recomputing the selection. Changes to the
 * bounds or cell metrics snap an existing selection again. paint draws lines lineWidth pixels
 * thick only when the grid is armed, enabled and has a selection.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollGrid extends LifecycleObject {
	
	private Rectangle area = new Rectangle();
	
	/**
	 * Tells whether the last hover or press point fell in the area; updateSelection clears the
	 * selection when it is false.
	 */
	private boolean inside = false;
	
	/**
	 * paint draws nothing until this is set.
	 */
	private boolean armed;
	
	private int cellSize = 1;
	
	private int cellGap = 0;
	
	private AbstractChart model = null;
	
	/**
	 * A value of -1 in this and the next two fields means no selection on that axis.
	 */
	private int selectedIndex = -1;
	
	private int selectedX = -1;
	
	private int selectedY = -1;
	
	private Color highlightColor = Color.YELLOW;
	
	private int lineWidth = 1;
	
	private boolean showHorizontal = true;
	
	private boolean showVertical = true;
	
	private boolean enabled = true;
	
	/**
	 * Empty constructor.
	 */
	public ScrollGrid() {
		super();
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		
		model = null;
		
		super.release();
	}
	
	public void updateBounds(int x, int y, int width, int height) {
		// The old bounds must be compared before setBounds overwrites them, or changes would never
		// be detected.
		boolean updateX = area.x != x || area.width != width;
		boolean updateY = area.y != y || area.height != height;
		area.setBounds(x, y, width, height);
		
		if (updateX)
			clampSelectionX();
		if (updateY)
			clampSelectionY();
	}

	
	public boolean isShowVertical() {
		return showVertical;
	}
	
	public boolean isShowHorizontal() {
		return showHorizontal;
	}
	
	/**
	 * Assign another model backing this grid
	 * 
	 * @param model
	 */
	public void setModel(AbstractChart model) {
		this.model = model;
	}
	
	public void setCellMetrics(int cellW, int cellG) {
		// Metrics are stored even while disabled; only the snapping step is skipped.
		boolean relayout = cellSize != cellW || cellGap != cellG;
		cellSize = cellW;
		cellGap = cellG;
		if (!enabled)
			return;

		if (relayout)
			relayoutSelection();
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getSelectedY() {
		return selectedY;
	}
	
	
	public void paint(Graphics g2d, InteractionMode mode) {
		if (armed == false)
			return;
		
		if (selectedX < 0 && selectedY < 0)
			return;
		
		if (!enabled)
			return;
		
		if (mode == InteractionMode.SELECTION)
			g2d.setColor(ChartColors.FOREGROUND);
		else
			g2d.setColor(highlightColor);

		// Draw vertical line
		if (showVertical) {
			// Centres the line on the selection: lineWidth 3 draws columns x-1, x and x+1, and
			// lineWidth 4 draws x-2 through x+1.
			int start = selectedX - (lineWidth >> 1);
			int end = selectedX + lineWidth - (lineWidth >> 1);
			for (int i = start; i < end; i++)
				g2d.drawLine(i, area.y, i, area.y + area.height);
		}
		
		// Draw horizontal line
		if (showHorizontal) {
			int start = selectedY - (lineWidth >> 1);
			int end = selectedY + lineWidth - (lineWidth >> 1);
			for (int i = start; i < end; i++)
				g2d.drawLine(area.x, i, area.x + area.width, i);
		}
	}

	public boolean updateHover(int x, int y) {
		// The inside flag is not recomputed here, so the selection uses the last known state, and
		// the caller gets the value it had before this update.
		boolean insideBeforeUpdate = inside;
		updateSelection(x, y);
		return insideBeforeUpdate;
	}
	
	public boolean press(int x, int y) {
		// Clearing inside makes updateSelection drop both lines while the grid stays armed; the
		// previous armed state is returned.
		inside = false;
		final boolean before = armed;
		armed = true;
		updateSelection(x, y);
		return before;
		
	}
	
	public boolean hover(int x, int y) {
		// A hover outside the area also disarms the grid and clears the selection.
		inside = area.contains(x, y);
		armed = inside;
		updateSelection(x, y);
		return inside;
	}
	
	public boolean pressAt(int x, int y) {
		// A press outside the area leaves armed and the current selection unchanged.
		inside = area.contains(x, y);
		if (inside) {
			armed = true;
			updateSelection(x, y);
		}
		return inside;
	}
	
	public boolean isArmed() {
		return armed;
	}
	
	private void updateSelection(int x, int y) {
		boolean inside = this.inside;
		
		if (inside && showHorizontal) {
			// For example, with area.y 10 and height 100, a y of 150 becomes 110 and a y of 5
			// becomes 10.
			selectedY = Math.min(y, area.y + area.height);
			selectedY = Math.max(selectedY, area.y);
		} else {
			selectedY = -1;
		}
		
		if (inside && showVertical) {
			selectedIndex = cellIndexAt(x - area.x, area.width);
			// With cellSize 8 and cellGap 2, index 3 gives area.x + 30 + 4, which is the centre
			// pixel of the fourth cell.
			selectedX = area.x + (selectedIndex * (cellSize + cellGap)) + (cellSize >> 1);
		} else {
			selectedIndex = -1;
			selectedX = -1;
		}
	}
	
	/**
	 * @return index of the cell at the given offset, limited to the cells fitting into cutOffW
	 */
	private int cellIndexAt(int x, int cutOffW) {
		// Without a model there are no cells and the index is -1.
		if (model == null)
			return -1;
		
		int step = cellSize + cellGap;
		int index = -1;
		
		// With cellSize 8 and cellGap 2 (step 10): x 5 gives 0, and x 9 gives (9 + 1) / 10 = 1.
		// The result is capped at cutOffW / step, so a width of 95 allows at most index 9.
		if (x < cellSize + (cellGap >> 1)) {
			index = 0;
		} else {
			index = (x + (cellGap >> 1)) / step;
			int max = cutOffW / step;
			if (index > max)
				index = max;
		}
		return index;
	}
	
	
	private void relayoutSelection() {
		if (selectedX == -1 || selectedIndex == -1)
			return;

		if (showVertical) {
			// The old pixel position is mapped onto the new cell layout, so the line jumps to the
			// centre of the cell that now lies under it.
			selectedIndex = cellIndexAt(selectedX-area.x, area.width);
			selectedX = (area.x + (selectedIndex*(cellSize+cellGap)) + (cellSize>>1));
		} else {
			selectedIndex = -1;
			selectedX = -1;
		}
	}
	
	
	private void clampSelectionX() {
		if (!showVertical || !isEnabled())
			return;
		
		if (selectedX == -1 || selectedIndex == -1)
			return;
		
		// The point is first pulled one pixel inside the new area and then snapped to a cell
		// centre.
		if (selectedX < area.x)
			selectedX = area.x + 1;
		if (selectedX > area.x + area.width)
			selectedX = area.x + area.width - 1;
		
		selectedIndex = cellIndexAt(selectedX-area.x, area.width);
		selectedX = (area.x + (selectedIndex*(cellSize+cellGap)) + (cellSize>>1));
	}
	
	private void clampSelectionY() {
		if (!showHorizontal || !isEnabled())
			return;
		
		if (selectedY == -1)
			return;
		
		selectedY = Math.min(selectedY, area.y + area.height);
		selectedY = Math.max(selectedY, area.y);
	}
	

	public void attach(ChartSettings2 chart) {
	}
	
	public void loadTheme(ChartSettings2 chart) {
		ChartSettings3 settings = chart.getDrawing();
		
		highlightColor = settings.getColor("Scroll");
		
		// A scroll color equal to the background is darkened so the crosshair stays visible.
		if (settings.getColor("Background").equals(highlightColor))
			highlightColor = ColorUtil.darker(highlightColor);
		
		lineWidth = settings.getInt("Scroll Width");
		
		showHorizontal = settings.getBoolean("Show Scroll H Axe");
		
		showVertical = settings.getBoolean("Show Scroll V Axe");
	}
	
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Only the selection is cleared; armed and inside are left as they are.
	 */
	void clearSelection() {
		selectedY = -1;
		selectedX = -1;
		selectedIndex = -1;
	}
	
}
