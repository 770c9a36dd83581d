/*
 * Shows a delayed hover tooltip for registered sources. Each mouse move hides any pending or shown
 * tip, then schedules a TooltipTask for the first source hit, set to fire after 500 ms. When it
 * fires, showTooltip moves to the event thread, takes the source's text and stores it with a point
 * 12 pixels down and right. It then asks the listener to refresh, so paint draws the tip. A press
 * or exit only hides.
 */
package CVS.q.c.d.c.tooltip;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ThreadSupport;
import CVS.util.TimerRegistry;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.TextPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.HashSet;
import java.util.Iterator;

public class TooltipController extends LifecycleObject
{
	private TooltipTask task;
	private Point point;
	private String str;
	private ChartHost listener;
	/**
	 * Hash order is unspecified, so when sources overlap, which one findSourceAt picks is not
	 * fixed.
	 */
	private HashSet sources = new HashSet();

	public void setListener(ChartHost c)
	{
		listener= c;
	}
	@Override
	public void release() 
	{
		if (isReleased2()) return;
		super.release();
		hideTooltip();
		listener= null;
		sources.clear();
		sources= null;
	}
	public void addSource(TooltipSource source)
	{
		sources.add(source);
	}
	public void removeSource(TooltipSource source)
	{
		sources.remove(source);
	}
	public void paint(Graphics a_graphics)
	{
		if (point== null) return;
		String a_str= str;
		Point a_point= point;
		Graphics2D g= (Graphics2D)a_graphics;
		Color old= g.getColor();
		Font fnt= FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		g.setFont(fnt);
		Dimension size= RenderingHintsCache.getInstance().getStringSize(g, fnt, a_str);
		int w= size.width;
		int h= size.height;
		// Example: text 50x12 gives boxH 20; the outline spans x-4 to x+54 from y down, and the
		// white fill starts one pixel inside it.
		int boxH= h+ 8;
		int y= a_point.y+ 7;
		RenderingHints restore= g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(a_point.x- 4, y, w+ 8, boxH);
		g.setColor(Color.WHITE);
		g.fillRect(a_point.x- 3, a_point.y+ 8, w+ 7, h+ 7);
		g.setRenderingHints(restore);
		g.setColor(old);
		// Here + binds before >>, so with boxH 20 and h 12 the baseline sits at y + 16.
		TextPainter.drawText(
				g, a_str, a_point.x, y+ (boxH+ h >> 1),
				Color.BLACK, Color.WHITE, fnt);
	}
	public void mouseMoved(int x, int y)
	{
		// Hiding first cancels any pending task, so each move restarts the delay.
		hideTooltip();
		scheduleTooltip(x, y);
	}
	public void mouseExited(int x, int y)
	{
		hideTooltip();
	}
	public void mousePressed(int x, int y)
	{
		hideTooltip();
	}
	private void scheduleTooltip(int x, int y)
	{
		if (task != null) return;
		TooltipSource source= findSourceAt(x, y);
		if (source != null) 
		{
			task= new TooltipTask(this, source, x, y);
			TimerRegistry.getInstance().getGroup(
					"Charts-Toolbar-Tooltip")
					.attachOnce(task, 500L);
		}
	}
	private void hideTooltip()
	{
		if (task != null)
		{
			task.cancelSafely();
			task= null;
			// Text and point are cleared only when a task exists; a shown tip keeps its task until
			// the next hide.
			str= null;
			point= null;
		}
	}
	private TooltipSource findSourceAt(
			int x, int y)
	{
		TooltipSource src= null;
		Iterator i= sources.iterator();
		while (i.hasNext())
		{
			TooltipSource test= (TooltipSource)i.next();
			if (test.hitTest(x, y))
			{
				src= test;
				break;
			}
		}
		return src;
	}
	final void showTooltip(
			final TooltipSource source, final int x, final int y)
	{
		if (!ThreadSupport.isOnEventThread())
		{
			final TooltipTask current= task;
			ThreadSupport.invokeLater(
					new Runnable()
					{
						@Override
						public void run() 
						{
							// Shows the tip only if no hide or new schedule replaced the task in
							// the meantime.
							if (current != null && task == current)
								showTooltip(source, x, y);
						}
					});
			return;
		}
		str= source.textAt(x, y);
		// Null text leaves point null, so nothing is painted.
		if (str != null)
		{
			point= new Point(x+ 12, y+ 12);
			notifyListener();
		}
	}
	private void notifyListener()
	{
		if (listener != null)
			listener.refresh();
	}

	
	
}
