package CVS.ComponentsV2;

import java.awt.Color;

import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Viewport holding the scrollable tab area.
 */
class TabScrollViewport extends JViewport implements UIResource 
{
	final PageTabUI owner;
	
	/**
	 * Public constructor which initializes viewport with the specified UI
	 * @param owner the UI which owns this viewport.
	 */
	public TabScrollViewport(PageTabUI owner) 
	{
		super();
		
		this.owner = owner;
		
		setName("CVSTabbedPane.scrollableViewport");
		// SIMPLE_SCROLL_MODE repaints the whole view on each scroll instead of copying pixels.
		setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		setOpaque(owner.pane.isOpaque());
		
		// Same fallback as TabAreaPanel, so the viewport and the tab row share one background.
		Color bg = UIManager.getColor("TabbedPane.tabAreaBackground");
		
		if (bg == null)
		    bg = owner.pane.getBackground();
		
		setBackground(bg);
	}
}
