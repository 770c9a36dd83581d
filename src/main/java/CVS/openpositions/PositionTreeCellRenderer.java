/*
 * Paints the tree column of the positions table: it colors each cell by row kind like the plain
 * cell renderer, then shows depth with a left border of 5, 25 or 50 pixels for net position, open
 * order and other rows. It also puts an expand or collapse icon on PositionNode rows from the
 * model's expansion state. hitsExpandIcon repeats the same indent choice to decide whether a click
 * lands on that icon, so the borders used here and there must stay in step.
 */
package CVS.openpositions;

import CVS.IconLoader;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/** 
 * Renders cell background and foreground colors.
 */
public class PositionTreeCellRenderer extends DefaultTableCellRenderer {
  private PositionsTableModel model;
  private OpenPositionsStyle styles;
  private Icon expandIcon;
  private Icon collapseIcon;
  private EmptyBorder level1Border; // Net Position node
  private EmptyBorder level2Border; // Open Orders node
  private EmptyBorder level3Border; // Open Position / Filled Order Row

	PositionTreeCellRenderer(PositionsTableModel model, OpenPositionsStyle styles) {
		this.model = model;
		this.styles = styles;
		this.expandIcon = IconLoader.loadIcon("Tree expand");
		this.collapseIcon = IconLoader.loadIcon("Tree collapse");
		this.level1Border = new EmptyBorder(0,5,0,0);
		this.level2Border = new EmptyBorder(0,25,0,0);
		this.level3Border = new EmptyBorder(0,50,0,0);
	}

  public void clear() {
      model = null;
      styles = null;
  }

	/** 
	 * Delegate to the default renderer, then set colors,
	 * font, indentation and icon according to row type.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
		DefaultTableCellRenderer renderer = this;
		try {
			renderer = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			PositionRow rd = this.model.rowAt(row);
			if (isSelected) {
        renderer.setBackground(ColorUtil.selectedBackground);
        renderer.setForeground(ColorUtil.selectedForeground);
     	} else if(this.styles != null) {
				if(rd instanceof NetPositionNode) {
					renderer.setBackground(this.styles.getColor("npbg"));
					renderer.setForeground(this.styles.getColor("npfg"));
				} else if(rd instanceof OpenOrderNode) {
					renderer.setBackground(this.styles.getColor("opbg"));
					renderer.setForeground(this.styles.getColor("npfg"));
				} else if(rd instanceof OpenPositionRow) {
					renderer.setBackground(this.styles.getColor("dfbg"));
					renderer.setForeground(this.styles.getColor("dffg"));
				}
			}
			// Always left-aligned, unlike the other columns.
			renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
			String colId = this.model.columnIdAt(column);
			if(colId != null && rd != null) {
				if(rd instanceof NetPositionNode) {
					renderer.setFont(this.styles.getFont("boldfnt"));
					renderer.setBorder(this.level1Border);
				} else if(rd instanceof OpenOrderNode) {
					renderer.setFont(this.styles.getFont("boldfnt"));
					renderer.setBorder(this.level2Border);
				} else {
          renderer.setFont(this.styles.getFont("plainfnt"));
					renderer.setBorder(this.level3Border);
				}
				// The icon follows the model: an expanded node shows the collapse icon, a
				// collapsed one the expand icon, and leaf rows get none.
				if(rd instanceof PositionNode) {
					PositionNode node = (PositionNode)rd;
					setIcon(this.model.isExpanded(node) ? this.collapseIcon : this.expandIcon);
				} else {
					setIcon(null);
				}
			}
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OpenPositionsDialog - table tree cell renderer");
		}
		return(renderer);
	}

	/**
	 * Return true if the x,y location is on the expand icon.
	 */
	public boolean hitsExpandIcon(PositionNode node,Rectangle bounds,int x,int y) {
		// Nodes that are neither NetPositionNode nor OpenOrderNode use the deepest indent,
		// matching the renderer's fallback.
		EmptyBorder selectedBorder = this.level3Border;
		if(node instanceof NetPositionNode) {
			selectedBorder = this.level1Border;
		} else if(node instanceof OpenOrderNode) {
			selectedBorder = this.level2Border;
		}
		int iconWidth = this.expandIcon.getIconWidth();
		int iconHeight = this.collapseIcon.getIconHeight();
		// Width comes from the expand icon and height from the collapse icon. Example: an
		// OpenOrderNode row with bounds x 0, y 20, height 18 and a 12 by 12 icon places the icon
		// at x 25 to 36 and y 23 to 34, with the right and bottom edges exclusive.
		int iconX = bounds.x+selectedBorder.getBorderInsets().left;
		int iconY = bounds.y+((bounds.height-iconHeight)/2);
         return (x >= iconX && x < iconX+iconWidth && y >= iconY && y < (iconY+iconHeight));
	}
}
