package CVS.ladder.view2;

import CVS.ComponentsV2.SizeMarker;
import CVS.ladder.view.LadderStyle;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Styles cells through a LadderCellStyler. When a cell's style is dirty, it draws a size marker on the
 * side opposite the text.
 */
class BorderedCellRenderer extends PipTableCellRenderer {
	
	private LadderCellStyler source;
	private boolean markLeft;
	private boolean markRight;
	private SizeMarker marker;
	
	public BorderedCellRenderer(LadderCellStyler source,CellGrid cellGrid) {
		super(cellGrid);
		this.source = source;
		this.marker = new SizeMarker();
	}
	
	/** Clears the source for safe release */
	public void clearSource() {
		this.source = null;
	}
	
	@Override
	public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Toggle the appropriate colors
		DefaultTableCellRenderer comp = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		
		// Grab the source & check for null...
		LadderCellStyler current = this.source;
		// After clearSource, cells keep only the base renderer's styling.
		if (current == null)
			return comp;
		
		// Decorate the component
		LadderStyle cellStyle = current.styleFor(row, column);
		comp.setFont(cellStyle.getFont());
		comp.setBackground(cellStyle.getBackground());
		comp.setForeground(cellStyle.getForeground());
		int alignment = cellStyle.getLineWidth(); 
		comp.setHorizontalAlignment(alignment);
		
		// One renderer instance paints every cell, so the marker flags are reset for each cell.
		this.markRight = false;
		this.markLeft = false;
		
		if(cellStyle.isDirty()){
			// Marker goes on the side opposite to the text
			if(alignment == SwingConstants.LEFT)
				this.markRight = true;
			else
				this.markLeft = true;
		}
		return comp;
	}
	
	/**
	 * Override paint component method
	 *
	 * @param g The graphics
	 */
	@Override
	public void paintComponent(Graphics g) {
		// Perform base component rendering
		super.paintComponent(g);		
		// Check if size marker is visible
		if (this.markLeft) {
			int x = 2;
			// Centered vertically: a 20 px cell with a 6 px marker gives y = 7. The marker is
			// inset 2 px from the edge.
			int y = (getHeight() - this.marker.getMarkerHeight()) / 2;
			this.marker.paintMarker(g, x, y);
		} else if (this.markRight) {
			int x = getWidth() - this.marker.getMarkerWidth() - 2;
			int y = (getHeight() - this.marker.getMarkerHeight()) / 2;
			this.marker.paintMarker(g, x, y);
		}
	}
}
