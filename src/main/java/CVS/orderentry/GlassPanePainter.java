/*
 * Paints the preview's overlays across this panel: each overlay in the editor's preview list is
 * sized to this panel's bounds and painted in list order, and any error is reported through
 * ErrorReporter rather than thrown.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Rectangle;

class GlassPanePainter extends ComponentPanel
{		
		final OrderPreviewPanel editor;
		GlassPanePainter (OrderPreviewPanel editor) { if (editor == null) throw new NullPointerException();

				this.editor = editor; }
						
		@Override
		public void paintComponent (Graphics g)
				{
				try {
				final ObjectListView <Overlay> list = editor.getPreviewImage();
				// Holding the lock on the backing list keeps writers that lock the same object out
				// during the loop.
				synchronized (list.getList())
					{
					for (int i = 0; i < list.size(); ++i)
						{
						final Overlay icon = list.get(i);
										
						final Rectangle bounds = getBounds();
						icon.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
						icon.paint(g);
						}
					}
				}
			catch (Throwable e) { ErrorReporter.report(e, getClass(), "OP - paint the glass pane"); }
			}
}
