/*
 * Attaches a WatermarkPainter to every workspace frame present at construction, and to each frame
 * the registry later reports as created. All painters share one translucent composite, one font
 * and one localized text. release unregisters from the registry, releases each painter so it
 * detaches from its frame, and then releases the list.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.FrameListener;
import CVS.workspace.FrameRegistry;
import CVS.workspace.WorkspaceFrame;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.util.Iterator;

/**
 * Holds the resources and controls the lifetime of the watermark text painters.
 */
class WatermarkLayer extends LifecycleObject implements FrameListener
{
	/** The composite used for painter. */
	static final AlphaComposite watermarkComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);

	/** Default font used for drawing the watermark text. */
	static final Font watermarkFont = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 36f, FontStyle.STYLE_BOLD);

	/** Localized watermark text. */
	static final String watermarkText = Messages.getMessage("General", "id_wi_watermark");

	/**
	 * Painters created for frames, all released together in release.
	 */
	private ObjectList watermarks;

	/** Creates the watermark painters for this layer. */
	public WatermarkLayer()
	{
		super();
		watermarks = new ObjectList();

		try
		{
			FrameRegistry registry = FrameRegistry.getInstance();

			// Existing frames are covered first and the listener is added afterwards. An exception
			// part way through keeps the painters made so far and skips the registration.
			for (Iterator i = registry.frameIterator(); i.hasNext();)
			{
				WorkspaceFrame frame = (WorkspaceFrame)i.next();
				WatermarkPainter painter = new WatermarkPainter(this, frame);
				watermarks.add(painter);
			}

			registry.addListener(this);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - show watermarks");
		}
	}

	/** Disposes this layer and its painters. */
	@Override
	public void release()
	{
		if (isReleased2()) return;

		try
		{
			FrameRegistry registry = FrameRegistry.getInstance();
			registry.removeListener(this);

			// Each painter detaches itself from its frame's glass host before the list is
			// released.
			for (WatermarkPainter painter : (Iterable<WatermarkPainter>)watermarks)
			{
				painter.release();
			}

			watermarks.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - hide watermarks");
		}

		super.release();
	}

	@Override
	public void onFrameCreated(WorkspaceFrame p_frame)
	{
		try
		{
			WatermarkPainter painter = new WatermarkPainter(this, p_frame);
			watermarks.add(painter);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - show watermark on new frame");
		}
	}

	@Override
	public void onFrameReleased(WorkspaceFrame p_frame)
	{
	}
}
