/*
 * Draws a translucent, centered watermark text on one workspace frame's glass layer. The
 * constructor attaches the painter to the frame's glass component when that component is a
 * FrameResizer or a GlassOverlayPanel. setArea records the area it is given, and paintOverlay
 * draws into that area. release detaches the painter again using the same type checks.
 */
package CVS.orderentry.watermark;

import CVS.LifecycleObject;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ErrorReporter;
import CVS.workspace.WorkspaceFrame;
import CVS.M.frames.FrameResizer;
import CVS.M.frames.GlassOverlayPanel;
import CVS.M.b.mouse.GlassOverlay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Objects;

/**
 * A small single-frame painter for What-If watermark text.
 */
class WatermarkPainter extends LifecycleObject implements GlassOverlay
{
	private WorkspaceFrame frame;

	/**
	 * Area last passed to setArea. paintOverlay centers the text within its width and height.
	 */
	private Rectangle bounds;

	public WatermarkPainter(WatermarkLayer p_layer, WorkspaceFrame p_frame)
	{
		super();
		Objects.requireNonNull(p_layer);
		frame = p_frame;
		bounds = new Rectangle();
		if (p_frame != null) install(p_frame);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		if (frame != null)
		{
			// A painter made with a null frame never installed, so it has nothing to detach.
			uninstall(frame);
			frame = null;
		}
		super.release();
	}

	@Override
	public void setArea(int p_x, int p_y, int p_width, int p_height)
	{
		bounds.setBounds(p_x, p_y, p_width, p_height);
	}

	@Override
	public void paintOverlay(Graphics p_context)
	{
		try
		{
			Graphics2D g = (Graphics2D)p_context;

			// The composite and rendering hints are saved here and restored at the end, so later
			// painting on the same Graphics is not left at 10 percent opacity or with desktop
			// hints.
			Composite savedc = g.getComposite();
			g.setComposite(WatermarkLayer.watermarkComposite);

			Color clr1 = Color.WHITE;
			Color clr2 = Color.WHITE;
			GradientPaint paint = new GradientPaint(0, 15, clr1, 0, bounds.height - 15, clr2, false);

			g.setFont(WatermarkLayer.watermarkFont);
			g.setPaint(paint);

			RenderingHintsCache cache = RenderingHintsCache.getInstance();
			Map hints = cache.getHints(g);
			cache.setHints(g, cache.getDesktopHints());

			String text = WatermarkLayer.watermarkText;
			FontMetrics metrics = g.getFontMetrics();

			// Halving by shift: a width of 800 with text 300 wide gives x 250. A height of 400
			// with ascent 36 gives a baseline y of 218, half an ascent below the middle.
			int x = (bounds.width - metrics.stringWidth(text)) >> 1;
			int y = (bounds.height + metrics.getAscent()) >> 1;

			// A shadow copy is drawn one pixel down and to the right in a fixed color first, then
			// the gradient copy is drawn on top.
			g.setPaint(new Color(10, 36, 106));
			g.drawString(text, x + 1, y + 1);

			g.setPaint(paint);
			g.drawString(text, x, y);

			cache.setHints(g, hints);
			g.setComposite(savedc);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - paint watermark");
		}
	}

	@Override
	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public void handleMouse(MouseEvent p_event)
	{
	}

	/** Installs the watermark painter on the given frame. */
	private void install(WorkspaceFrame p_frame)
	{
		try
		{
			Component content = p_frame.getGlassComponent();
			// A frame with no glass component, or with one of another type, gets nothing attached.
			// uninstall applies the same checks, so it detaches from the same host.
			if (content == null) return;

			if (content instanceof FrameResizer)
			{
				FrameResizer resizer = (FrameResizer)content;
				resizer.attachGlass(this);
			}
			else if (content instanceof GlassOverlayPanel)
			{
				GlassOverlayPanel panel = (GlassOverlayPanel)content;
				panel.attachGlass(this);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - install watermark");
		}
	}

	/** Uninstalls the watermark painter from the given frame. */
	private void uninstall(WorkspaceFrame p_frame)
	{
		try
		{
			Component content = p_frame.getGlassComponent();
			if (content == null) return;

			if (content instanceof FrameResizer)
			{
				FrameResizer resizer = (FrameResizer)content;
				resizer.detachGlass(this);
			}
			else if (content instanceof GlassOverlayPanel)
			{
				GlassOverlayPanel panel = (GlassOverlayPanel)content;
				panel.detachGlass(this);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - uninstall watermark");
		}
	}
}
