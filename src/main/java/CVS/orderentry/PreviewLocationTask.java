package CVS.orderentry;

import CVS.ComponentsV2.window.WindowContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.Rectangle;
import java.util.Objects;

/**
 * Positions the attached window inside the usable screen area, according to the "order preview -
 * location on screen" setting.
 */
class PreviewLocationTask extends RunnableTask
{
	final WindowContent window;
	final PreviewWindow previewWindow;

	PreviewLocationTask(final PreviewWindow previewwindow, final WindowContent content)
	{
		super();
		window = content;
		previewWindow = Objects.requireNonNull(previewwindow);
	}

	@Override
	public void execute()
	{
		try
		{
			// get the useable screen area
			final Rectangle usable = ScreenHelper.getInstance().getUsableBounds(previewWindow.getGraphicsConfiguration());

			// get the window bounds
			final Rectangle bounds = window.getBounds();
			// Any value other than the four corner names falls through to centring.
			int x = 0;
			int y = 0;

			// calculate the location
			final String location = (String)OrderEntrySettings.getInstance().getValue("order preview - location on screen");
			if(location.equals("Upper-Left"))
			{
				// align to the upper-left corner of the usable area
				x = usable.x;
				y = usable.y;
			}
			else if(location.equals("Upper-Right"))
			{
				// align to the upper-right corner of the usable area
				x = usable.x + (usable.width - bounds.width);
				y = usable.y;
			}
			else if(location.equals("Bottom-Left"))
			{
				// align to the bottom-left corner of the usable area
				x = usable.x;
				y = usable.y + (usable.height - bounds.height);
			}
			else if(location.equals("Bottom-Right"))
			{
				// align to the bottom-right corner of the usable area
				x = usable.x + (usable.width - bounds.width);
				y = usable.y + (usable.height - bounds.height);
			}
			else
			{
				// >> binds more loosely than -, so this is (usable.width - bounds.width) / 2. For
				// example, a 1920-wide area and a 600-wide window give x = usable.x + 660.
				x = usable.x + (usable.width - bounds.width >> 1);
				y = usable.y + (usable.height - bounds.height >> 1);
			}
			// always offset by one
			y -= 1;

			// position the window
			window.setBounds(x, y, bounds.width, bounds.height);
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OP - update the preview window");
		}
	}
}
