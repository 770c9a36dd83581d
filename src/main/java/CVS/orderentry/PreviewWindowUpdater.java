/*
 * Moves the order preview window within the usable screen area of the owner panel's graphics
 * configuration, to the corner or center named by the "order preview - location on screen"
 * setting. The window keeps its current width and height; only its position changes. Any failure,
 * such as a missing setting making spot null, is reported through ErrorReporter rather than
 * thrown.
 */
package CVS.orderentry;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.window.WindowContent;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.Rectangle;

class PreviewWindowUpdater extends RunnableTask
{
		final WindowContent window;
		final OrderPreviewPanel owner;
		PreviewWindowUpdater (OrderPreviewPanel owner, final WindowContent window)
				{ this.window = window; if (owner == null) throw new NullPointerException(); this.owner = owner; }

		@Override
		public void execute ()
				{
				try
					{
					final Rectangle usable = ScreenHelper.getInstance().getUsableBounds(owner.getGraphicsConfiguration());
					
					final Rectangle actual = window.getBounds();
										
					// calculate the position on the screen
					final String spot = (String)(OrderEntrySettings.getInstance().getValue("order preview - location on screen"));
		
					final int x, y;
					// Any value other than the four corner names centers the window; for example,
					// usable width 1000 and window width 400 give x = usable.x + 300.
					if (spot.equals("Upper-Left"))
						{ x = usable.x; y = usable.y; }
					else if (spot.equals("Upper-Right"))
						{ x = usable.x + (usable.width - actual.width); y = usable.y; }
					else if (spot.equals("Bottom-Left"))
						{ x = usable.x; y = usable.y + (usable.height - actual.height); }
					else if (spot.equals("Bottom-Right"))
						{ x = usable.x + (usable.width - actual.width); y = usable.y + (usable.height - actual.height); }
					else // default to center
						{ x = usable.x + ((usable.width - actual.width) >> 1); y = usable.y + ((usable.height - actual.height) >> 1); }
					
					// place the window on the screen
					final int width = actual.width, height = actual.height;
					window.setBounds(x, y, width, height);
					}
				catch (Throwable e)
					{ ErrorReporter.report(e, getClass(), "OP - update the preview window"); }
				}
}
