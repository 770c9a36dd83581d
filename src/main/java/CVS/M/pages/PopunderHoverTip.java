/*
 * Shows and hides one lazily created CheckFillWindow just right of a screen point, with show and
 * hide serialized on a private lock. The window is built on the first show and reused after that.
 * lastPoint suppresses repeated shows at the same point until a hide clears it. Any failure while
 * showing is reported and becomes a hide.
 */
package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Point;
import java.awt.Rectangle;

public class PopunderHoverTip extends LifecycleObject
	{
	private CheckFillWindow window;
	private boolean hidden = true;
	private final Object lock=new Object();
	
	public PopunderHoverTip()
		{
		}
	
	@Override
	public void release()
		{
		if (isReleased2()) return;
		// The window is hidden before its reference is dropped; otherwise it would stay on screen
		// with nothing left to hide it.
		hide();
		if (window!=null)
			{
			window.dismiss();
			// Once cleared, a later show builds a fresh window through ensureWindow.
			window=null;
			}
		super.release();
		}
		
	private Point lastPoint=null;
	
	public void show(final Point pointAt)
		{
		synchronized (lock)
			{
			hidden = false;
			// lastPoint keeps the last point shown since the last hide. Only a repeat of exactly that
			// point is skipped; other points redisplay and replace it.
			if (lastPoint!=null && lastPoint.equals(pointAt))
				{
				// NOOP if we are hovering over the same location again
				return;
				}			
			lastPoint = pointAt;
			try
				{
				if (window!=null)
					{
					display(pointAt);
					}
				else
					{
					ensureWindow();
					display(pointAt);
					}
				}
			catch (final Throwable t)
				{
				ErrorReporter.report(t,getClass(),"Exception showing tooltip for the popunder dialog");
				hide();
				}
			}
		}
	
	public void hide()
		{
		synchronized (lock)
			{
			hidden=true;
			if (window!=null)				
				{
				window.setVisible(false);
				lastPoint=null;
				}			
			}
		}
	
	private void ensureWindow()
		{
		if (window!=null) return;
		window=new CheckFillWindow(this);
		}

	
	private void display(final Point pointAt)
		{
		try
			{					
			if (hidden) return;			
			if (window!=null)
				{
				// The window's top-left goes to the top-right corner of a 20-by-20 box at the
				// point, so point (100,50) places it at (120,50).
				Rectangle r=new Rectangle(pointAt.x,pointAt.y,20,20);
				Point topRight=new Point(r.x + r.width,r.y);
				// CheckFillWindow.setFont re-measures the text, so the bold font also resizes the
				// window.
				window.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
				window.setLocation(topRight);
				window.validate();
				window.setVisible(true);
				}
			}
		catch (final Throwable t)
			{
			ErrorReporter.report(t,getClass(),"Exception while displaying tooltip for the popunder dialog");
			hide();
			}		
		}
	}
