/*
 * Renders the expand/collapse marker cell of the orders table. For each cell it looks up the order
 * at that row through the model. When that order is a spread, it sets the collapse icon if the
 * model reports the spread as expanded, and the expand icon otherwise. The base renderer then
 * finishes the component.
 */
package CVS.enlt;

import CVS.IconLoader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * This Class is the Expand Icon Renderer
 */

class ExpandIconRenderer extends OrderTableRenderer {
	
    private OrdersTableModel	 model;
    /**
     * Last order fetched for a cell; it is overwritten on every render call, so it only reflects
     * the most recent row.
     */
    private EnltOrder		 currentRow;
    private OrdersTableSettings settings;
    
    // ------------------------------------------------------------------------

    /**
     * Constructor for ExpandIconRenderer.
     */
    public ExpandIconRenderer(OrdersTableModel model,OrdersTableSettings settings) {
    	super(settings);
    	this.model= model;
    	this.settings= settings;
    }

    // ------------------------------------------------------------------------

    private static Icon treeExpandIcon() {
    	// Loads the icon by name on every call; no instance is cached here.
    	return IconLoader.loadIcon("Tree expand");
    }

    // ------------------------------------------------------------------------

    private static Icon treeCollapseIcon() {
    	return IconLoader.loadIcon("Tree collapse");
    }

    // ------------------------------------------------------------------------

    @Override
    public Component getTableCellRendererComponent(
    	JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
    	currentRow= model.getOrder(row); 	
	    // Only spread orders get an icon set here; for other rows setIcon is not called.
	    if ((null != currentRow)&& (currentRow instanceof SpreadOrder)) {
	      	SpreadOrder spread= (SpreadOrder)currentRow;
	       	setIcon(model.isExpanded(spread) ? treeCollapseIcon() : treeExpandIcon());
		}
	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    // ------------------------------------------------------------------------

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }
    
    // ------------------------------------------------------------------------
}
