package CVS;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.settings.LoginFrameSettings;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import CVS.web_support.WebBrowser.Browsers.JXBrowserImpl;

import com.teamdev.jxbrowser.engine.RenderingMode;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.JWindow;

/**
 * The startup splash screen of the application: displays an image while the application
 * is starting up.
 */
public class SplashScreen
{
    /** The only instance of the class. */
    private static volatile SplashScreen instance = null;

    /**
     * Obtains the only instance of the class.
     *
     * @return  the instance of the class
     */
    public static SplashScreen getInstance()
    {
        if (instance == null)
        {
            synchronized (SplashScreen.class)
            {
                if (instance == null) instance = new SplashScreen();
            }
        }
        return instance;
    }

    /** The screen contents wrapped in a window. */
    private JWindow splashWindow;

    /**
     * Creates a new instance of the <b>SplashScreen</b>.
     */
    private SplashScreen()
    {
        super();
    }

    /**
     * Queues the window display, then creates and immediately releases a JXBrowser instance on the
     * calling thread so the browser engine is initialized during startup. A failure there is
     * reported, and startup continues.
     */
    public void start()
    {
        SwingUtils.invokeLater(new ShowSplashTask(this));

        try
        {
            // Initialize JXBrowser
            new JXBrowserImpl(false, RenderingMode.HARDWARE_ACCELERATED).release();
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "start initializer");
        }
    }

    /**
     * Hiding is queued through the same SwingUtils.invokeLater as showing.
     */
    public void stop()
    {
        SwingUtils.invokeLater(new HideSplashTask(this));
    }

    /**
     * Shows the splash window.
     */
    final void showWindow()
    {
        // Opens on the same graphics configuration as the login frame.
        GraphicsConfiguration config = LoginFrameSettings.getInstance().getGraphicsConfiguration();
        this.splashWindow = new JWindow(config);

        // Fixed window size
        int width = 500;
        int height = 300;

        this.splashWindow.setSize(width, height);

        // Place the screen on the current screen
        Rectangle usableBounds = ScreenHelper.getInstance().getUsableBounds(config);
        // Centers within the usable bounds, e.g. width 1920 at x 0 gives 0 + (1920 - 500) / 2 =
        // 710.
        int xPos = usableBounds.x + (usableBounds.width - width) / 2;
        int yPos = usableBounds.y + (usableBounds.height - height) / 2;

        this.splashWindow.setLocation(xPos, yPos);

        // Build the content pane and display the screen
        SplashPanel contentPane = new SplashPanel(this);
        this.splashWindow.getRootPane().setContentPane(contentPane);
        // Fully transparent, so only what the panel paints is visible.
        this.splashWindow.setBackground(new Color(0, 0, 0, 0));

        this.splashWindow.setVisible(true);
    }

    /**
     * Hides the splash window.
     */
    final void hideWindow()
    {
        // Does nothing when called again or before showWindow.
        if (this.splashWindow != null)
        {
            this.splashWindow.dispose();
            this.splashWindow = null;
        }
    }
}
