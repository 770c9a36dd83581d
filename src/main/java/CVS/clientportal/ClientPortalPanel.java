/*
 * Hosts the client portal browser as a content pane. beforeLayout builds the ClientPortalBrowser,
 * createContentPanel hands it out as the content component, setupContent posts its creation to the
 * JX context, and destroy releases it. The Reload action and ground changes are forwarded to the
 * browser. The load, save, update and event hooks do nothing, and both the publish data and the
 * subject are an empty settings node.
 */
package CVS.clientportal;

import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.xml.XmlNode;

import javax.swing.JComponent;

/**
 * The client portal display is a browser panel.
 */
public class ClientPortalPanel extends AbstractContentPane {

    private ClientPortalBrowser browser;
 
    public ClientPortalPanel(ResourceDescriptor descriptor, SettingsStore settings) {
        super(descriptor, settings);
    }

    @Override
    protected void beforeLayout() {
        try {
            super.beforeLayout();
            ColorRole ground = getGround();
            // If this throws, browser stays null, and later calls such as setupContent or
            // setGround then throw; their own catch blocks report it.
            browser = new ClientPortalBrowser(ground);
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CP - create");
        }
    }

    @Override
    public void destroy() {
        // When canClose returns true, destroy ends here without releasing the browser or calling
        // super.destroy.
        if (canClose()) return;
        try {
            if (browser != null) {
                browser.destroy();
                // Cleared so that a second destroy skips the release.
                browser = null;
            }
        }
        catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CP - release");
        }
        super.destroy();
    }

    @Override
    protected void setupContent() {
        try {
            browser.initialize();
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CP - init");
        }
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void saveContent() {
    }

    @Override
    protected void updateContent() {
    }

    @Override
    protected void refreshContent() {
    }

    @Override
    protected XmlNode createPublishData() {
        return new XmlNode("settings");
    }

    @Override
    protected void onActiveEvent(XmlNode data) {
        if (data == null) return;
    }

    @Override
    protected void onInactiveEvent(XmlNode data) {
        onActiveEvent(data);
    }

    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
        if (config == null) return;
    }

    @Override
    protected void onInactiveEvent(ModuleConfig config) {
        if (config == null) return;
    }

    @Override
    protected JComponent createContentPanel() {
        // Returns the panel built in beforeLayout, or null if its creation threw.
        return browser;
    }

    @Override
    protected void initSize(int origin) {
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void performAction(String action) {
        try {
            // A null action throws here, and the catch below reports it.
            if (action.equals ("Reload")) {
                browser.reload();
            }
            else
                super.performAction(action);
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CP - action: " + action);
        }
    }

    @Override
    public void setGround(ColorRole gnd) {
        // The superclass ground is set first, so it holds even if forwarding it to the browser
        // fails.
        super.setGround(gnd);
        try {
            browser.setPlacement(gnd);
        }
        catch (Throwable t) {
            ErrorReporter.report (t, getClass(), "CP - ground: " + gnd);
        }
    }
}
