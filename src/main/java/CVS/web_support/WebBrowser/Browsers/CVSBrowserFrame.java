package CVS.web_support.WebBrowser.Browsers;

import CVS.util.ErrorReporter;
import CVS.web_support.CVSApplication;
import CVS.web_support.CVSCustomRelease;
import CVS.web_support.CVSResources;
import CVS.web_support.NewComponents.ICVSWindowContentListener;
import CVS.web_support.Tools.CVSUtilities;
import CVS.web_support.WebBrowser.CVSHTTPParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A window of its own around an embedded browser, owned by the terminal's active window: the page,
 * and above it the navigation buttons and the address bar when they are wanted. Closing the window
 * releases the browser; the frame cannot be shown again afterwards.
 */
public class CVSBrowserFrame implements ICVSBrowserImplListener {

    private final IBrowserImpl browser;
    private final JDialog window;
    private final JTextField addressField;
    private final JButton backButton;
    private final JButton forthButton;
    private final CopyOnWriteArrayList<ICVSWindowContentListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    /**
     * @param browserControls whether the back, forth, reload and home buttons show
     */
    public CVSBrowserFrame(IBrowserImpl browser, boolean browserControls) {
        this(browser, browserControls, false);
    }

    /**
     * @param browserControls whether the back, forth, reload and home buttons show
     * @param addressBar whether the address of the page shows, where the user may type another
     */
    public CVSBrowserFrame(IBrowserImpl browser, boolean browserControls, boolean addressBar) {
        this.browser = browser;
        Component active = CVSApplication.getActiveWindow();
        Window owner = active == null ? null
                : active instanceof Window ? (Window) active : SwingUtilities.getWindowAncestor(active);
        window = new JDialog(owner);
        window.setModalityType(JDialog.ModalityType.MODELESS);
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        String title = CVSCustomRelease.getInstance().getTitle();
        if (title != null) window.setTitle(title);

        JPanel content = new JPanel(new BorderLayout());
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        backButton = button("<<", "Back", bar, browserControls);
        backButton.addActionListener(e -> browser.goBack());
        forthButton = button(">>", "Forward", bar, browserControls);
        forthButton.addActionListener(e -> browser.goForth());
        button("Reload", "Reload", bar, browserControls).addActionListener(e -> browser.reload());
        button("Home", "Home", bar, browserControls).addActionListener(e -> browser.goHome());
        addressField = new JTextField();
        addressField.addActionListener(e -> goToTypedAddress());
        if (addressBar) bar.add(addressField);
        if (browserControls || addressBar) content.add(bar, BorderLayout.NORTH);
        content.add(browser.getContentPane(), BorderLayout.CENTER);
        window.setContentPane(content);
        window.setSize(800, 600);
        updateControls();

        browser.addBrowserListener(this);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                for (ICVSWindowContentListener l : listeners) l.windowOpened();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                release();
            }
        });
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                for (ICVSWindowContentListener l : listeners) l.windowResized(window.getWidth(), window.getHeight());
            }
        });
    }

    private static JButton button(String icon, String text, JToolBar bar, boolean shown) {
        Icon image = CVSResources.getImage(icon);
        JButton button = image == null ? new JButton(text) : new JButton(image);
        button.setToolTipText(text);
        if (shown) bar.add(button);
        return button;
    }

    private void goToTypedAddress() {
        String text = addressField.getText().trim();
        if (text.isEmpty()) return;
        if (!text.contains("://")) text = "http://" + text;
        try {
            browser.setURL(new URL(text));
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Browser frame - address: " + text);
        }
    }

    private void updateControls() {
        CVSUtilities.invokeNowOrLater(() -> {
            backButton.setEnabled(browser.canGoBack());
            forthButton.setEnabled(browser.canGoForth());
            URL url = browser.getURL();
            addressField.setText(url == null ? "" : url.toString());
        });
    }

    public IBrowserImpl getBrowser() {
        return browser;
    }

    public void setTitle(String title) {
        window.setTitle(title);
    }

    /** Sets the size of the window. */
    public void setComponentSize(int width, int height) {
        window.setSize(new Dimension(width, height));
    }

    /** Whether the user may change the size of the window. */
    public void setResizable(boolean resizable) {
        window.setResizable(resizable);
    }

    /** With true, show() returns only once the window is closed. */
    public void setModal(boolean modal) {
        window.setModalityType(modal ? JDialog.ModalityType.APPLICATION_MODAL : JDialog.ModalityType.MODELESS);
    }

    public void setURL(URL url) {
        browser.setURL(url);
        updateControls();
    }

    public URL getURL() {
        return browser.getURL();
    }

    public void setContent(String html) {
        browser.setContent(html);
    }

    public String getContent() {
        return browser.getContent();
    }

    public CVSHTTPParameters getQueryParameters() {
        return browser.getQueryParameters();
    }

    public CVSHTTPParameters getPostParameters() {
        return browser.getPostParameters();
    }

    public void addListener(ICVSWindowContentListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ICVSWindowContentListener listener) {
        listeners.remove(listener);
    }

    /** Shows the window over its owner; a released frame stays hidden. */
    public void show() {
        if (released) return;
        window.setLocationRelativeTo(window.getOwner());
        window.setVisible(true);
    }

    public void toFront() {
        if (released) return;
        window.toFront();
        window.requestFocus();
    }

    /** Closes the window; its listeners hear windowClosed once the browser is released. */
    public void close() {
        window.dispose();
        release();
    }

    public boolean hasBeenReleased() {
        return released;
    }

    private void release() {
        synchronized (this) {
            if (released) return;
            released = true;
        }
        try {
            browser.removeBrowserListener(this);
            browser.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Browser frame - release");
        }
        for (ICVSWindowContentListener l : listeners) l.windowClosed();
        listeners.clear();
    }

    @Override
    public void pageLoading() {
        updateControls();
    }

    @Override
    public void pageLoaded() {
        updateControls();
    }

    /** The page closed its window. */
    @Override
    public void exitWindow() {
        CVSUtilities.invokeNowOrLater(this::close);
    }
}
