/*
 * Builds and places a popup next to an anchor component, listing recent fills. setFills stores the
 * list and marks the content stale. show creates the TooltipWindow on first use, or updates its
 * anchor coordinates, and rebuilds the labels only when they are stale. It then positions the
 * popup inside the anchor's top-level window. needsUpdate is cleared only after a successful
 * showAtXY, so content built while hidden or unplaced is rebuilt next time. detach drops the
 * window and the fills so the next show starts fresh.
 */
package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PopunderTooltip
	{
	private TooltipWindow popup;
	private JComponent anchor;
	private JPanel contentPanel;
	private OrderList fills;
	private volatile boolean needsUpdate=false;
	private boolean hidden=true;
	/**
	 * Holds the last label created by buildContent; updateFont refreshes its font along with the
	 * panel's children.
	 */
	private JLabel lastShown;	
	
	public PopunderTooltip(final JComponent anchor)
		{
		this.anchor=anchor;
		}
	
	public synchronized void setFills(final OrderList fills)
		{
		this.fills=fills;
		this.needsUpdate=true;
		}
	
	public synchronized void show(final int anchorX, final int anchorY)
		{		
		hidden=false;
		buildContent(anchorX,anchorY);					
		positionPopup(anchorX,anchorY);
		}		
	
	public synchronized void hide()
		{		
		hidden=true;
		if (popup!=null) popup.hide();
		}
	
	/** Hides the popup and lets go of its window and fills; a later show builds it again. */
	public synchronized void detach()
		{
		hide();
		popup=null;
		fills=null;
		needsUpdate=true;
		}
	
	private void buildContent(final int anchorX, final int anchorY)
		{
		if (popup==null)
			{
			popup=new TooltipWindow(this,anchorX,anchorY);
			popup.setBackground(Color.ORANGE);
			popup.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.BLACK),
					BorderFactory.createEmptyBorder(5,5,5,5)));			
			Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			popup.setFont(font);
			this.contentPanel=new JPanel();
			contentPanel.setOpaque(false);
			contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));
			popup.setLayout(new BorderLayout());
			popup.add(contentPanel,BorderLayout.CENTER);
			}
		else
			{
			// A reused popup keeps its content and only takes the new anchor coordinates.
			popup.anchorX=anchorX;
			popup.anchorY=anchorY;
			}			
		if (needsUpdate)
			{
			contentPanel.removeAll();
			// newest fills first, at most 7 lines; the last one summarizes the rest
			int idx=fills.size()-1;
			int count=0;
			for (;idx>=0 && count<7;--idx)
				{
				PositionWrapper pw=fills.get(idx);
				if (pw==null) continue;
				String text=PopunderTooltipText.tooltipText(pw);
				if (text==null || text.length()==0) continue;
				lastShown=new JLabel(text);
				lastShown.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				// With 7 fills all seven appear as text. With 10 fills, indices 9 to 4 fill six
				// lines, and index 3 becomes "... (4)", where the count is the number of positions
				// left, including itself. Null or empty entries are skipped without using a line.
				if (count<6 || (count==6 && fills.size()==7))
					{
					contentPanel.add(lastShown);
					++count;
					}
				else
					{
					lastShown.setText("... ("+(idx+1)+")");				
					contentPanel.add(lastShown);
					++count;
					}
				}
			popup.validate();
			popup.repaint();
			}
		}
	
	private void positionPopup(int anchorX, int anchorY)
		{
		try
			{			
			// A hide that happens between building and placing leaves needsUpdate set, so the
			// content is rebuilt on the next show.
			if (this.hidden) return;
			if (popup==null) return;
			Rectangle r=CVS.ComponentsV2.display.ScreenLocator.getInstance().getScreenBounds(anchor);
			final Rectangle mainWindow=anchor.getTopLevelAncestor().getBounds();
			Dimension popupSize=popup.getSize();
			Point topRight=new Point(r.x + r.width,r.y);
			final int popupWidth=(int)popupSize.getWidth();
			// If the popup would cross the main window's right edge, it flips to the anchor's
			// left. For an anchor at x=900, width 100, a window spanning 0 to 1000 and a popup 150
			// wide, it lands at 750. If it fits on neither side, it is hidden.
			if (topRight.x + popupWidth>mainWindow.x + mainWindow.width)
				{
				if (r.x-popupWidth<mainWindow.x)
					{
					hide();
					return;
					}
				topRight.x=r.x-popupWidth;
				}
			if (topRight.y+popupSize.height>mainWindow.y + mainWindow.height)
				{
				// Shifts the popup up so its bottom lines up with the main window's bottom.
				topRight.y=mainWindow.y + mainWindow.height-popupSize.height;
				}
			popup.showAtXY(anchor,topRight.x,topRight.y);
			this.needsUpdate=false;
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,getClass(),"Exception while displaying tooltip");			
			hide();
			}		
		}

	/**
	 * Affects only labels that already exist; labels built later by buildContent still get the
	 * default plain font.
	 */
	public void updateFont(final Font font)
		{
		try
			{
			if (lastShown!=null) lastShown.setFont(font);			
			if (contentPanel!=null)
				{
				Component[] children=contentPanel.getComponents();
				for (Component child:children)
					{
					if (child!=null) child.setFont(font);
					}				
				}
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,getClass(),"PopunderTooltip - updateFont");
			}
		}

	}
