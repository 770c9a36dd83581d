/*
 * Popup that shows help for an operator button. showNear reads the button's topic file from the
 * help folder, and renderTex parses it into a dark-themed sheet and sizes the window to that
 * sheet. The window is then placed beside the button and shown. paint draws the sheet over a
 * filled background, and the desktop rendering hints apply only during that call.
 */
package CVS.autocomplete;

import CVS.AppContext;
import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.swing.JWindow;

class ContextHelpWindow extends JWindow
{
	/**
	 * Topic names are appended to this folder with a .tex suffix to locate each help file.
	 */
	private static final String helpDirectory =
	  CVSApplication.getWorkingFolder()+
	  "settings"+File.separator+
	  "indicator_builder"+File.separator+
	  "context_help"+File.separator;

	private MathSheet helpSheet = new MathSheet(
		null,new FontMetricsCache(this),null);

	public ContextHelpWindow(GraphicsConfiguration gc)
	{
		super(gc);

		helpSheet.setStyle(ColorScheme.darkTheme);
		helpSheet.setFont(FontFactory.getDefaultFontByStyle(
			FontStyle.STYLE_PLAIN));
	}

	private void renderTex(String text)
	{
		// Layout must come before setSize, because the window takes the sheet's measured size;
		// positioning follows once that size is known.
		helpSheet.setText(text);
		helpSheet.layout(getGraphics());

		setSize(helpSheet.getWidth(),helpSheet.getHeight());

		helpSheet.position(getGraphics());
		helpSheet.clearSelection();
	}

	private String readTexFile(String path)
	{
		try
		{
			FileInputStream in = new FileInputStream(path);
			DataInputStream data = new DataInputStream(in);
			BufferedReader reader = new BufferedReader(
				new InputStreamReader(data));

			StringBuffer buf = new StringBuffer();
			String line;
			// Lines are joined with newlines and no trailing one, so lines a and b give a\nb; any
			// failure is reported and yields an empty string.
			boolean first = true;
			while((line = reader.readLine()) != null)
			{
				if(first)
				{
					buf.append(line);
					first = false;
				}
				else
				{
					buf.append("\n");
					buf.append(line);
				}
			}
			String returnValue = buf.toString();

			data.close();

			return returnValue;
		}
		catch(Throwable t)
		{
			AppContext.ErrorReporter.report(t,getClass());
			return "";
		}
	}

	public void showNear(OperatorButton button)
	{
		String topic = button.getHelpTopic();

		String tex = readTexFile(helpDirectory + topic + ".tex");
		renderTex(tex);

		// put the help window just to the right
		// of the button, or to its left if it
		// would leave the screen
		int w1 = getWidth();
		int h = getHeight();

		int x = button.getLocationOnScreen().x + button.getWidth();
		int y = button.getLocationOnScreen().y + (button.getHeight() >> 1);

		Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(
			button.getGraphicsConfiguration());

		// If the window would pass the right edge of the usable bounds, it moves to the button's
		// left side; for example, bounds ending at 1920, a button ending at 1800 and a width of
		// 200 give 2000 > 1920.
		if(x + getWidth() > bounds.x + bounds.width)
		{
			x = button.getLocationOnScreen().x - getWidth();
		}

		// Only the bottom edge is clamped, by shifting the window up so it ends at the bounds.
		if(y + getHeight() > bounds.y + bounds.height)
		{
			y = bounds.y + bounds.height - getHeight();
		}

		setBounds(x,y,w1,h);

		setVisible(true);
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		// apply the desktop rendering hints
		Graphics2D g2 = (Graphics2D)g;
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		Map oldHints = hintsCache.getHints(g2);
		hintsCache.setHints(g2,hintsCache.getDesktopHints());

		g.setColor(helpSheet.getStyle().getForeground());

		g.fillRect(0,0,getWidth(),getHeight());

		// render the sheet
		helpSheet.paint(g);

		g.setColor(helpSheet.getStyle().getBackground());

		g.drawRect(0,0,getWidth() - 1,getHeight() - 1);

		// restore the graphics hints
		hintsCache.setHints(g2,oldHints);
	}

	/**
	 * Sets the font used by the internal help sheet.
	 */
	public void setHelpFont(Font font)
	{
		if(helpSheet != null)
		{
			helpSheet.setFont(font);
		}
	}
}
