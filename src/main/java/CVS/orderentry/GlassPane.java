/*
 * A transparent panel that sits on the layer above the order preview and paints each overlay from
 * the window's glass-pane model. Before painting, each overlay is given this panel's bounds. The
 * model's backing list is locked while it is iterated. A paint failure is reported and swallowed,
 * so painting never throws.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class GlassPane extends ComponentPanel
{
	final PreviewWindow previewWindow;

	GlassPane(final PreviewWindow previewwindow)
	{
		super();
		previewWindow = Objects.requireNonNull(previewwindow);
	}

	@Override
	public void paintComponent(final Graphics graphics)
	{
		try
		{
			// paint the overlays
			final ObjectListView overlays = previewWindow.getGlassPaneModel();
			// Holding the list's lock keeps size() and get() consistent while other threads change
			// the overlays.
			synchronized(overlays.getList())
			{
				for(int index = 0; index < overlays.size(); ++index)
				{
					final Overlay overlay = (Overlay)overlays.get(index);
					final Rectangle bounds = getBounds();
					overlay.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
					overlay.paint(graphics);
				}
			}
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OP - paint the glass pane");
		}
	}
}
