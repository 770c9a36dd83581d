package CVS.web_support;

import CVS.util.ErrorReporter;
import CVS.web_support.WebBrowser.Browsers.BrowserDescriptor;
import CVS.web_support.WebBrowser.Browsers.BrowserImplFactory;
import CVS.web_support.WebBrowser.Browsers.CVSBrowserFrame;
import CVS.web_support.WebBrowser.Browsers.EBrowserImplType;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.CVSHTTPParameters;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Shows what a BrowserDescriptor describes: in an embedded browser made for the caller, in a
 * browser window of its own, or in the operating system's browser. Keeps the windows it opened
 * until they close or are cleaned up.
 */
public class CVSInternetTools {

    /** The version of the embedded browser engine: the name of its folder beside the terminal. */
    private static final String JX_VERSION = "7.0";

    private static final Map<BrowserDescriptor, CVSBrowserFrame> frames = new IdentityHashMap<>();
    private static final List<File> formFiles = new ArrayList<>();

    private CVSInternetTools() {
    }

    /**
     * An embedded browser of the descriptor's kind (or the first supported) with its query and
     * post parameters; it starts loading the descriptor's address when there is one.
     */
    public static IBrowserImpl create(BrowserDescriptor descriptor) {
        IBrowserImpl browser = BrowserImplFactory.createBrowserImpl(descriptor.getBrowserImplType(), false,
                CVSInternetTools.class.getSimpleName());
        copy(descriptor.getQueryParameters(), browser.getQueryParameters());
        copy(descriptor.getPostParameters(), browser.getPostParameters());
        String url = descriptor.getUrlString();
        if (url != null && !url.trim().isEmpty()) {
            try {
                browser.setURL(new URL(url.trim()));
            } catch (IOException e) {
                ErrorReporter.report(e, CVSInternetTools.class, "Browser - address: " + url);
            }
        }
        return browser;
    }

    private static void copy(CVSHTTPParameters from, CVSHTTPParameters to) {
        for (Object name : from.getNames()) {
            to.setParameter((String) name, from.getParameter((String) name));
        }
    }

    /** Opens the page in a browser window over the active window and returns at once. */
    public static void displayBrowser(BrowserDescriptor descriptor) {
        display(descriptor, false);
    }

    /** Opens the page in a browser window over the active window and returns once it is closed. */
    public static void displayBrowserAndWait(BrowserDescriptor descriptor) {
        display(descriptor, true);
    }

    /**
     * The operating system's browser shows the page when the descriptor asks for it, or when no
     * browser can be embedded.
     */
    private static void display(BrowserDescriptor descriptor, boolean wait) {
        if (descriptor.getBrowserImplType() == EBrowserImplType.JDIC || !isJX_supported()) {
            if (wait) openOSBrowserAndWait(descriptor);
            else openOSBrowser(descriptor);
            return;
        }
        Runnable show = () -> {
            CVSBrowserFrame frame = new CVSBrowserFrame(create(descriptor), descriptor.isBrowserControlsEnabled(),
                    descriptor.isAddressBarEnabled());
            if (descriptor.getTitle() != null) frame.setTitle(descriptor.getTitle());
            BrowserDescriptor.FrameConstrain size = descriptor.getFrameConstrain();
            if (size != null) {
                frame.setComponentSize(size.getWidth(), size.getHeight());
                frame.setResizable(!size.isLimit());
            }
            frame.setModal(wait);
            frame.addListener(new CVS.web_support.NewComponents.ICVSWindowContentListener() {
                public void windowResized(int width, int height) {
                }

                public void windowOpened() {
                }

                public void windowClosed() {
                    synchronized (frames) {
                        if (frames.get(descriptor) == frame) frames.remove(descriptor);
                    }
                }
            });
            CVSBrowserFrame old;
            synchronized (frames) {
                old = frames.put(descriptor, frame);
            }
            if (old != null) old.close();
            frame.show();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else if (wait) {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                ErrorReporter.report(e, CVSInternetTools.class, "Browser - display");
            }
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /** Opens the page in the operating system's browser from another thread. */
    public static void openOSBrowser(BrowserDescriptor descriptor) {
        Thread t = new Thread(() -> openOSBrowserAndWait(descriptor), "OS browser");
        t.setDaemon(true);
        t.start();
    }

    /** Opens the address in the operating system's browser from another thread. */
    public static void openOSBrowser(String address) {
        BrowserDescriptor descriptor = new BrowserDescriptor();
        descriptor.setUrlString(address);
        openOSBrowser(descriptor);
    }

    /**
     * Hands the page to the operating system's browser and returns once it has it. The query
     * parameters join the address; post parameters go through a page with a form that posts itself.
     */
    public static void openOSBrowserAndWait(BrowserDescriptor descriptor) {
        try {
            if (!isJDIC_supported()) throw new UnsupportedOperationException("No browser of the operating system can be opened here");
            String url = descriptor.getUrlString() == null ? "" : descriptor.getUrlString().trim();
            CVSHTTPParameters query = descriptor.getQueryParameters();
            if (!query.isEmpty()) url += (url.indexOf('?') < 0 ? "?" : "&") + query.toQuery();
            URI target = descriptor.getPostParameters().isEmpty() ? new URI(url) : postForm(url, descriptor);
            Desktop.getDesktop().browse(target);
        } catch (Throwable t) {
            ErrorReporter.report(t, CVSInternetTools.class, "Browser - open in the system browser: " + descriptor.getUrlString());
        }
    }

    private static URI postForm(String url, BrowserDescriptor descriptor) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>")
                .append(escape(descriptor.getTitle() == null ? "" : descriptor.getTitle()))
                .append("</title></head><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"")
                .append(escape(url)).append("\">");
        CVSHTTPParameters post = descriptor.getPostParameters();
        for (Object name : post.getNames()) {
            String value = post.getParameter((String) name);
            html.append("<input type=\"hidden\" name=\"").append(escape((String) name)).append("\" value=\"")
                    .append(escape(value == null ? "" : value)).append("\"/>");
        }
        html.append("</form></body></html>");
        File file = File.createTempFile("browser-post", ".html");
        file.deleteOnExit();
        Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
        synchronized (formFiles) {
            formFiles.add(file);
        }
        return file.toURI();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Closes the browser windows opened here and deletes the form pages made for the system browser. */
    public static void cleanUp() {
        List<CVSBrowserFrame> open;
        synchronized (frames) {
            open = new ArrayList<>(frames.values());
            frames.clear();
        }
        for (CVSBrowserFrame frame : open) closeLater(frame);
        synchronized (formFiles) {
            for (File file : formFiles) file.delete();
            formFiles.clear();
        }
    }

    /** Closes the browser window opened for that descriptor, if it is open. */
    public static void cleanUp(BrowserDescriptor descriptor) {
        CVSBrowserFrame frame;
        synchronized (frames) {
            frame = frames.remove(descriptor);
        }
        if (frame != null) closeLater(frame);
    }

    private static void closeLater(CVSBrowserFrame frame) {
        if (SwingUtilities.isEventDispatchThread()) frame.close();
        else SwingUtilities.invokeLater(frame::close);
    }

    public static boolean isJX_supported() {
        return BrowserImplFactory.isSupported(EBrowserImplType.JX);
    }

    public static boolean isJFX_supported() {
        return BrowserImplFactory.isSupported(EBrowserImplType.JFX);
    }

    /** Whether the operating system's browser can be opened. */
    public static boolean isJDIC_supported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
    }

    /** The version of the embedded browser engine; the same on every call. */
    public static String version() {
        return JX_VERSION;
    }
}
