package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Panel which displays the tab row.
 */
class TabAreaPanel extends JPanel implements UIResource
{
	final PageTabUI owner;
	
	/**
	 * Public constructor which initializes panel with the specified UI.
	 * @param owner the UI which owns this panel.
	 */
	public TabAreaPanel(PageTabUI owner) 
	{
		// Null layout; doLayout() below positions the only child itself.
		super(null);
		
		this.owner = owner;
		setOpaque(owner.pane.isOpaque());
		
		// Falls back to the tabbed pane's background when the look and feel defines no tab-area
		// colour.
		Color bg = UIManager.getColor("TabbedPane.tabAreaBackground");
		
		if (bg == null)
		    bg = owner.pane.getBackground();
		
		setBackground(bg);
	}
	/**
	 * Paints the tab area and, unless a tab is being dragged,
	 * the active tab view on top of it.
	 * @param g <code>Graphics</code> used for drawing.
	 */
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		
		owner.paintTabArea(g, owner.pane.getTabPlacement(), owner.pane.getSelectedIndex());
		// The active tab is painted again after the row so it lies on top of its neighbours;
		// skipped while a tab is dragged.
		if (owner.activeView.view.isActive() && owner.draggedView == null) 
		{
			Rectangle selectedRect = owner.tabRects[owner.activeView.view.getIndex()];
	    	
	    	// The inverse translate must follow, or later painting on g would be offset.
	    	g.translate(selectedRect.x,selectedRect.y);
	    	owner.activeView.view.paintComponent(g);
	    	g.translate(-selectedRect.x,-selectedRect.y);
		}
	}
	/**
	 * Stretches the first child over the whole panel.
	 */
	public void doLayout()
	{
		if(getComponentCount() > 0)
		{
			getComponent(0).setBounds(0,0,getWidth(),getHeight());
		}
	}
}
