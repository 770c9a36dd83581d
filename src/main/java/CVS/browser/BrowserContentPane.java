/*
 * Workspace pane hosting an embedded browser that is created and released on the "JX" context, not
 * on the calling thread. The constructor queues CreateBrowserTask, and waitForInit polls until
 * createBrowser sets ready or initFailed. BrowserSettings, made in beforeLayout, carry the reload
 * interval and the browser XML between the browser and the workspace store, and setupContent
 * queues onRefresh2 to apply them. A repeating PdfReloadTask held in pdfTimer either reloads the
 * page or sets reloadPending, which setGround acts on once the pane is in front. The Back and
 * Forth tools follow the browser history through updateNavigation.
 */
package CVS.browser;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBar;
import CVS.i18n.Messages;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.TimerRegistry;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.TriggeringManager;
import CVS.workspace.WorkspaceFrame;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserBecameResponsive;
import com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.XML.CVSXMLNode;
import CVS.web_support.XML.CVSXMLParser;

public class BrowserContentPane extends AbstractContentPane {

    /**
     * Set by createBrowser on the JX context and read by waitForInit; atomics make those writes
     * visible across threads.
     */
    private AtomicBoolean ready;
    private final AtomicBoolean initFailed = new AtomicBoolean();
    IBrowserImpl browser;
    private BrowserSettings settings2;
    JPanel contentPanel;
    /**
     * Set by PdfReloadTask while the pane is in the background and cleared by reloadIfPending
     * after it reloads.
     */
    boolean reloadPending = false;
    private PdfReloadTask pdfTimer;
    private BrowserStateListener browserListener;
    private MoveRepaintListener moveListener;
    private CacheClearListener cacheListener;
    private String initialUrl;
    /**
     * True when the constructor got a null url; initialUrl is then empty and onHide2 shows the
     * placeholder instead of the browser.
     */
    private boolean noUrl;
    /**
     * Last value passed to setGround; PdfReloadTask reads it to decide between reloading now and
     * deferring.
     */
    ColorRole focusState = ColorRole.FORE;

    public BrowserContentPane(ResourceDescriptor descriptor, SettingsStore settingsManager, FlaggedBrowserDescriptor descr, String url) {
        super(descriptor, settingsManager);
        this.noUrl = url == null;
        this.initialUrl = noUrl ? "" : url;
        this.ready = new AtomicBoolean();
        // Creation is only queued here, so browser stays null until the task runs; code that uses
        // it must check for null or wait through waitForInit.
        initAsync(descr);
        applyMenuSize(descriptor);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
        try {
            // The reload timer is cancelled and the settings released before the browser release
            // is queued on the same JX context that created the browser.
            if (this.pdfTimer != null) {
                this.pdfTimer.cancelSafely();
            }
            if (this.settings2 != null) {
                this.settings2.release();
                this.settings2 = null;
            }
            this.contentPanel = null;
            ContextRegistry.getOrCreateInstance().getContext("JX").execute(new ReleaseBrowserTask(this));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    private void initAsync(FlaggedBrowserDescriptor descr) {
        ContextRegistry.getOrCreateInstance().getContext("JX").execute(new CreateBrowserTask(this, descr));
    }

    /**
     * Listeners are attached before ready is set, so waitForInit only returns with a fully wired
     * browser; any exception sets initFailed instead, which also ends that wait.
     */
    void createBrowser(FlaggedBrowserDescriptor descr) {
        try {
            this.browserListener = new BrowserStateListener(this);
            this.browser = BrowserHelper.createBrowser(descr);
            if (descr.isAddressBarEnabled()) this.browser.showAddressBar();
            this.browser.addBrowserListener(this.browserListener);
            this.browser.addMouseListener(this.getMouseListener());
            initBrowser();
            this.cacheListener = new CacheClearListener(this);
            refreshNavigation();
            this.ready.set(true);
        } catch (Exception ex) {
            this.initFailed.set(true);
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Detaches each listener this pane added, removes the move listener from the pane and releases
     * the browser, leaving browser null; failures are reported, not thrown.
     */
    void refresh() {
        try {
            if (browser != null) {
                if (this.browserListener != null) {
                    this.browser.removeBrowserListener(this.browserListener);
                }
                if (this.getMouseListener() != null) {
                    this.browser.removeMouseListener(this.getMouseListener());
                }
                if (this.moveListener != null) {
                    super.removeComponentListener(this.moveListener);
                    this.moveListener = null;
                }
                this.browser.release();
                this.browser = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Browser frame - release");
        }
    }

    /**
     * Only logs responsiveness changes with the frame title, frame id and current URL.
     */
    protected void initBrowser() {
        Browser browser = this.browser.getInternalBrowser();
        browser.on(BrowserBecameUnresponsive.class, (event) -> {
            String url = event.browser().url();
            EventReporter.report("Frame Title:" + getTitle2() + " Frame Id:" + getFrameName() + " URL: " + url + " BrowserBecameUnresponsive " + event, getClass());
        });
        browser.on(BrowserBecameResponsive.class, (event) -> {
            String url = event.browser().url();
            EventReporter.report("Frame Title:" + getTitle2() + " Frame Id:" + getFrameName() + " URL: " + url + " BrowserBecameResponsive " + event, getClass());
        });
    }

    protected void refreshNavigation() {
        this.updateNavigation();
    }

    public void waitForInit() {
        try {
            // Sleeps in 1 ms steps until creation succeeds or fails; an interrupt ends the wait
            // and is reported.
            while (!ready.get() && !initFailed.get()) {
                Thread.sleep(1);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSBrowserContentPane - wait to init");
        }
    }

    protected IBrowserImpl getBrowser() {
        return browser;
    }

    /**
     * Puts the placeholder or the browser's own component into contentPanel; when a url was given,
     * the browser must exist by then.
     */
    final void onHide2() {
        if (this.noUrl) {
            this.contentPanel.add(this.createPlaceholder());
        } else {
            this.contentPanel.add(this.browser.getContentPane());
        }
    }

    private void applyMenuSize(ResourceDescriptor s) {
        TriggeringManager manager = TriggeringManager.getInstance();
        // The descriptor's directory is looked up in the MenuItems messages, and the result is the
        // key for the default pane size.
        String siz = Messages.getMessage("MenuItems", s.getDirectory());
        Dimension defaultSize = manager.getDefaultSize(siz);
        setDefaultSize(defaultSize.width, defaultSize.height);
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // settings2 is only created here, so every method that uses it relies on beforeLayout
        // having run first.
        this.settings2 = new BrowserSettings(this);
    }

    @Override
    public void setFrame(WorkspaceFrame frame) {
        super.setFrame(frame);
        // A new listener is made on each call; for external frames it is removed rather than
        // added, so only non-external frames repaint on move.
        this.moveListener = new MoveRepaintListener(this);
        if (frame.getFrameType() == "external") {
            super.removeComponentListener(this.moveListener);
        } else {
            super.addComponentListener(this.moveListener);
        }
    }

    private ComponentPanel createPlaceholder() {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout());
        Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 13.0F);
        JLabel label = new JLabel("The browser is not available", JLabel.CENTER);
        label.setVerticalAlignment(JLabel.CENTER);
        label.setFont(font);
        // The text label is added only when none of the three browser kinds is supported;
        // otherwise the returned panel is empty.
        if (!BrowserHelper.isJdicSupported() && !BrowserHelper.isJfxSupported() && !BrowserHelper.isJxSupported()) {
            panel.add(label);
        }
        return panel;
    }

    @Override
    public void populateToolBar(ToolsBar toolsBar) {
        super.populateToolBar(toolsBar);
        if (getToolBarModel() != null) {
            this.updateNavigation();
        }
    }

    protected void updateNavigation() {
        ToolsBar toolsBar = this.getToolBarModel();
        // Nothing changes until both a toolbar and a browser exist; after that each tool is added
        // or removed by whether the history allows that step, and its enabled state is set to
        // match.
        if (null == toolsBar || null == browser) {
            return;
        }
        if (browser.canGoBack()) {
            toolsBar.addGroupTool("default", "Go Back");
        } else {
            toolsBar.removeGroupTool("default", "Go Back");
        }
        if (browser.canGoForth()) {
            toolsBar.addGroupTool("default", "Go Forth");
        } else {
            toolsBar.removeGroupTool("default", "Go Forth");
        }
        this.updateActionEnabled("Go Back", this.browser.canGoBack());
        this.updateActionEnabled("Go Forth", this.browser.canGoForth());
    }

    public void goBack() {
        if (browser.canGoBack()) {
            browser.goBack();
        }
    }

    public void goForward() {
        if (browser.canGoForth()) {
            browser.goForth();
        }
    }

    public void goHome() {
        browser.goHome();
    }

    @Override
    protected JComponent createContentPanel() {
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        return contentPanel;
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(100, 100);
    }

    @Override
    public byte getTraversalMode() {
        return 0;
    }

    protected boolean canEditSettings() {
        return true;
    }

    @Override
    protected void performAction(String actionName) {
        if (actionName.equals("Preferences")) {
            boolean canEdit = this.canEditSettings();
            // When settings cannot be edited, periodic reload is switched off before the dialog
            // opens.
            if (!canEdit) {
                settings2.setReloadTime(0);
                settings2.setReloadEnabled(false);
            }
            BrowserPreferencesPanel pane = new BrowserPreferencesPanel(settings2, canEdit);
            HashMap map = new HashMap(1);
            map.put("frame", this.getFrameReference().getTitle());
            pane.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
            pane.attachPopup(this.cacheListener);
            pane.showAtComponent(this, true);
            if (pane.isAccepted()) {
                // On accept the old timer is always cancelled, and a new one is attached only if
                // reloading is enabled.
                if (this.pdfTimer != null) {
                    this.pdfTimer.cancelSafely();
                    this.pdfTimer = null;
                }
                if (this.settings2.isReloadEnabled()) {
                    // Reload time is given in minutes
                    this.pdfTimer = new PdfReloadTask(this);
                    // Example: a reload time of 5 gives a first delay and a period of 300000 ms
                    // each.
                    TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.pdfTimer,
                            this.settings2.getReloadTime() * 60000, this.settings2.getReloadTime() * 60000);
                }
            }
            // The dialog is disposed whether it was accepted or not.
            pane.dispose();
        } else if (actionName.equals("Go Back")) {
            this.goBack();
        } else if (actionName.equals("Go Forth")) {
            this.goForward();
        } else if (actionName.equals("Reload")) {
            this.browser.reload();
        } else if (actionName.equals("Home")) {
            this.goHome();
        } else {
            super.performAction(actionName);
        }
    }

    @Override
    protected void refreshContent() {
        this.settings2.saveDefaultFile();
    }

    @Override
    public void updateContent() {
        try {
            // Copies the browser's current settings node into settings2 by turning it into text
            // and parsing it as an XmlNode, then stores the result as defaults.
            if (null != this.browser) {
                CVSXMLNode node = this.browser.getSettingsNode("settings_browser");
                XmlNode n2 = new XmlParser2().parse(node.toString());
                this.settings2.setBrowserXml(n2);
                this.settings2.saveDefaults();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSBrowserContentPane - Save settings");
        }
    }

    @Override
    public void saveContent() {
        this.settings2.loadDefaults();
    }

    @Override
    public void loadContent() {
        this.settings2.loadDefaultFile();
    }

    @Override
    protected void setupContent() {
        // Settings are applied on the JX context, the same one that creates and releases the
        // browser.
        ContextRegistry.getOrCreateInstance().getContext("JX").execute(new ApplySettingsTask(this));
    }

    /**
     * The reload timer is restarted before the null-browser check, so it runs even when no browser
     * exists yet. With a browser, initialUrl is sent with its query parameters, and saved settings
     * that hold a url_current value are passed back to the browser.
     */
    final void onRefresh2() {
        try {
            settings2.applySettings();
            if (this.pdfTimer != null) {
                this.pdfTimer.cancelSafely();
                this.pdfTimer = null;
            }
            if (this.settings2.isReloadEnabled()) {
                pdfTimer = new PdfReloadTask(this);
                TimerRegistry.getInstance().getDefaultGroup().attachRepeating(pdfTimer,
                        this.settings2.getReloadTime() * 60000, this.settings2.getReloadTime() * 60000);
            }
            if (browser == null) {
                return;
            }
            if (this.initialUrl.length() > 0) {
                this.updateActionIcon(initialUrl);
            }
            XmlNode settings = this.settings2.getBrowserXml();
            if (settings != null && settings.getChild("url_current") != null
                    && settings.getChild("url_current").getValue() != null) {
                CVSXMLNode node = new CVSXMLParser().parseNode(settings.toString());
                browser.setSettingsNode(node);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Apply Settings");
        }
    }

    /**
     * Copies each query parameter of url into the browser's parameter set, then navigates to the
     * URL rebuilt from the query; the query is released even when navigation fails.
     */
    protected void updateActionIcon(String url) {
        UrlQuery query = new UrlQuery(url);
        try {
            Iterator<QueryParam> params = ((Iterable<QueryParam>) query.getParameters()).iterator();
            while (params.hasNext()) {
                QueryParam p = params.next();
                browser.getQueryParameters().setParameter(p.getName(), p.getValue());
            }
            URL newUrl = query.toUrl();
            this.browser.setURL(newUrl);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Browser - set URL and params");
        }
        query.release();
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
    }

    @Override
    protected void onInactiveEvent(ModuleConfig config) {
    }

    @Override
    public void setGround(ColorRole context) {
        // The glass pane covers the browser while the focus state changes and any pending reload
        // runs, and is removed only if the pane is interactive.
        if (!this.isGlassActive()) {
            this.showGlassPane();
        }
        this.focusState = context;
        this.reloadIfPending(context);
        if (this.isInteractive()) {
            this.hideGlassPane();
        }
    }

    @Override
    public XmlNode createPublishData() {
        // Returns null until the browser exists; otherwise settings2 is refreshed from the live
        // browser first, so publishing also updates the stored browser XML.
        if (this.browser == null) {
            return null;
        }
        CVSXMLNode settingsNode = this.browser.getSettingsNode("settings_browser");
        XmlNode browserXml = new XmlParser2().parse(settingsNode.toString());
        this.settings2.setBrowserXml(browserXml);
        XmlNode node = this.settings2.buildSettingsXml();
        return node;
    }

    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }

    @Override
    public void onActiveEvent(XmlNode xml) {
        this.settings2.setLoadedSettings(xml);
    }

    @Override
    protected void onInactiveEvent(XmlNode xml) {
        // Stores the XML the same way as onActiveEvent, then queues onRefresh2 to apply it.
        this.onActiveEvent(xml);
        this.setupContent();
    }

    // A reload requested while in the background is done once the frame is in front
    private void reloadIfPending(ColorRole context) {
        if (context == ColorRole.FORE) {
            if (reloadPending) {
                browser.reload();
                // Cleared after the reload, so any number of deferred timer runs results in one
                // reload.
                reloadPending = false;
            }
        }
    }

    @Override
    public byte getFocusMode() {
        return 1;
    }

    @Override
    protected void initSize(int sizing) {
    }

    public void reload() {
        this.browser.reload();
    }
}
