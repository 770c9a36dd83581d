/*
 * Builds one synthetic screenshot per screen device by painting the given frames and their owned
 * windows onto a labelled gradient background, not by reading screen pixels. The painting runs on
 * the AWT event thread: when capture is called from another thread it blocks on a CaptureTask that
 * calls capture again there, and the images are then read with getScreenshots. Frames are painted
 * first and owned windows in a second pass, so dialogs end up on top. release drops the frame and
 * image references.
 */
package CVS.util;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.OperatingSystem;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

class ScreenshotCapture2 extends LifecycleObject
{
    private Frame[] frames;
    /**
     * One entry per screen device from the latest capture; null before any capture or when
     * capturing failed.
     */
    private BufferedImage[] screenshots;

    public ScreenshotCapture2(Frame[] frames)
    {
        super();
        this.frames = frames;
    }

    @Override
	public void release()
    {
        if (super.isReleased2())
        {
            return;
        }

        frames = null;
        screenshots = null;

        super.release();
    }

    public void capture()
    {
        // Painting happens only on the event thread; invokeAndWait makes a caller on another
        // thread wait until screenshots is set.
        if(ThreadSupport.isOnEventThread())
        {
            this.screenshots = captureImages(frames);
        }
        else
        {
            ThreadSupport.invokeAndWait(new CaptureTask(this));
        }
    }

    public BufferedImage[] getScreenshots()
    {
        return this.screenshots;
    }

	private BufferedImage[] captureImages(Frame[] frames)
    {
        BufferedImage[] result = null;
		try
        {
            GraphicsEnvironment ge =
                    GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            // Image index i matches screen device index i.
            result = new BufferedImage[gs.length];

            for (int i = 0; i < gs.length; i++)
            {
                DisplayMode dm = gs[i].getDisplayMode();
                // The first configuration's bounds give the monitor's position in the virtual
                // desktop; when they are missing, the display mode size at origin 0,0 is used.
                Rectangle bounds = ((gs[i].getConfigurations())[0]).getBounds();
                if (bounds == null)
                {
                    bounds = new Rectangle(0, 0, dm.getWidth(), dm.getHeight());
                }
                // Grab a screenshot
                BufferedImage image = new BufferedImage((int) bounds.getWidth(),
                        (int) bounds.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();

                /*
                 * draw the background
                 */
                g.setPaint(new GradientPaint(0, 0, Color.LIGHT_GRAY,
                        (int)bounds.getWidth(), (int)bounds.getHeight(), Color.WHITE));
                g.fill(new Rectangle(0,0,(int)bounds.getWidth(), (int)bounds.getHeight()));
                // The thin gradient border is drawn one pixel inside the edges so it stays within
                // the image.
                g.setPaint(new GradientPaint(0, 0, Color.WHITE,
                        (int)bounds.getWidth(), (int)bounds.getHeight(), Color.GRAY));
                g.draw(new Rectangle(0,0,(int)bounds.getWidth()-1, (int)bounds.getHeight()-1));
                g.setColor(Color.GRAY);

                /*
                 * draw the info text
                 */
                g.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_ITALIC), 25.0F));
                RenderingHintsCache renderingHints = RenderingHintsCache.getInstance();
                // The current hints are saved so they can be restored before the graphics is
                // disposed.
                Map hints = renderingHints.getHints(g);
                renderingHints.setHints(g, renderingHints.getDesktopHints());

                String dispMsg = "Tech-Support Screenshot / Monitor " + (i + 1);
                // The label ends 40 pixels from the right edge with its baseline 10 pixels above
                // the bottom; on a 1920-pixel-wide monitor with a 300-pixel label it starts at x =
                // 1580.
                int dispMsgOffset = g.getFontMetrics().stringWidth(dispMsg) + 40;
                g.drawString(dispMsg, (int) (bounds.getWidth() -
                        dispMsgOffset), (int)(bounds.getHeight()) - 10);

                g.setColor(Color.WHITE);
                // A second, white copy of the label sits near the top-left corner.
                g.drawString(dispMsg, 40, 30);

                // Each frame starts from this untranslated transform so earlier translations do
                // not accumulate.
                AffineTransform primaryTransform = g.getTransform();

                /*
                 * capture the frames
                 */
                for (int j = 0; j < frames.length; j++)
                {
                    Frame frame = frames[j];
                    if(frame != null)
					{
                        g.setTransform(primaryTransform);

                        Font portableDefaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                        FontMetrics metrics = g.getFontMetrics(portableDefaultFont);

                        Point point = frame.getLocation();
                        // Frame locations are in desktop coordinates, so subtracting the monitor
                        // origin places them on this image: a frame at x=2000 on a monitor
                        // starting at x=1920 is drawn at x=80, and frames on other monitors fall
                        // outside the image and are clipped.
                        g.translate(point.getX()-bounds.getX(), point.getY()-bounds.getY());

                        // An iconified frame is switched to NORMAL just for printAll and set back
                        // to ICONIFIED afterwards.
                        if(frame.getState() == Frame.ICONIFIED)
                        {
                            frame.setState(Frame.NORMAL);
                            frame.revalidate();
                            // Frames wider than the monitor are shrunk to 99.5% before printing.
                            if(frame.getWidth() > bounds.getWidth())
                            {
                                g.scale(0.995,0.995);
                            }
                            frame.printAll(g);
                            frame.setState(Frame.ICONIFIED);
                        }
                        else
                        {
                            frame.revalidate();
                            if(frame.getWidth() > bounds.getWidth())
                            {
                                g.scale(0.995,0.995);
                            }
                            frame.printAll(g);
                        }

                        /*
                         * MAC: add the title bar
                         */
                        if(OperatingSystem.detect() == OperatingSystem.MAC)
                        {
                            // On Mac a white 22-pixel strip with the frame title is painted over
                            // the top of the frame's image.
                            g.setColor(Color.WHITE);
                            g.fillRect(0, 0, frame.getWidth(), 22);
                            g.setColor(Color.BLACK);
                            g.setFont(portableDefaultFont);
                            g.drawString(frame.getTitle(), 10, metrics.getHeight());
                        }
                    }
                }

                // Second pass: the owned windows of every frame are painted after all frames, so
                // they overlay them.
                for (int j = 0; j < frames.length; j++)
                {
                    Frame frame = frames[j];

					// capture the dialogs
                    // owned windows are dialogs, wizards etc.
                    if(frame != null)
                    {
                        g.setTransform(primaryTransform);
                        Point point = frame.getLocation();
                        g.translate(point.getX()-bounds.getX(), point.getY()-bounds.getY());
                        printOwnedWindows(frame, g, primaryTransform, bounds);
                    }
                }

				// Hints are restored and the graphics disposed only after the image is stored; an
				// exception on any monitor discards the whole result and returns null.
				result[i] = image;
				renderingHints.setHints(g, hints);
				g.dispose();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "Screenshot - capture to images");
			return null;
		}

        return result;
	}

    private void printOwnedWindows(Window frame, Graphics2D g,
            AffineTransform primaryTransform, Rectangle bounds)
    {
        /*
         * Recurses down the trees of owned windows.
         */
        try
        {
             // The font and metrics are looked up once per recursion level and passed to
             // printWindow for the Mac title bar.
             Font portableDefaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics metrics = g.getFontMetrics(portableDefaultFont);

            Window[] dialogs = frame.getOwnedWindows();

            for(Window w : dialogs)
            {
                // The transform is reset for every window because printWindow translates by that
                // window's own location.
                g.setTransform(primaryTransform);

                // A window that is not displayable is skipped together with its owned windows.
                if(w.isDisplayable())
                {
                    try
                    {
                        // a window that fails to print must not stop the others
                        printWindow(g, primaryTransform, bounds, portableDefaultFont, metrics, w);
                    }
                    catch(Exception e)
                    {
                        ErrorReporter.report(e, this.getClass(), "Screenshot - print dialogs");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Screenshot - print dialogs");
        }
    }

    private void printWindow(Graphics2D g, AffineTransform primaryTransform,
            Rectangle bounds, Font portableDefaultFont, FontMetrics metrics,
            Window w)
    {
        Point d = w.getLocation();

        // Window locations are desktop coordinates too, so the same monitor-origin subtraction
        // applies.
        g.translate(d.getX()-bounds.getX(), d.getY()-bounds.getY());
        w.printAll(g);

        /*
         * MAC: add the title bar
         */
        if(OperatingSystem.detect() == OperatingSystem.MAC)
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w.getWidth(), 22);
            g.setColor(Color.BLACK);
            g.setFont(portableDefaultFont);
            g.drawString(getWindowTitle(w), 10, metrics.getHeight());
        }

        // Recurses into this window's own owned windows, such as a dialog opened from a dialog.
        if(w.getOwnedWindows().length > 0)
        {
            printOwnedWindows(w, g, primaryTransform, bounds);
        }
    }

    private String getWindowTitle(Window w)
    {
        // Dialogs show their title; other windows fall back to the component name.
        if(w instanceof Dialog)
        {
            return ((Dialog)w).getTitle();
        }
        else
        {
            return w.getName();
        }

    }
}
