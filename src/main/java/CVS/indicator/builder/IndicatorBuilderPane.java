package CVS.indicator.builder;

import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.WorkspaceFrame;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Pane that hosts the indicator builder. Almost all content work is passed on to the content
 * panel, which is created in createContentPanel.
 */
public class IndicatorBuilderPane extends AbstractContentPane {

    private ChartView contentPanel;

    /**
     * Creates a new content pane.
     */
    public IndicatorBuilderPane(final ResourceDescriptor descriptor, final SettingsStore settings) {
        super(descriptor, settings);
        setTitle(Messages.getMessage("General", "Indicator Builder"));
    }

    /**
     * Applies the given font to the pane and its content.
     */
    @Override
    public void applyMenuFont(final int currentSize, final int maxSize, final Font f) {
        super.applyMenuFont(currentSize, maxSize, f);
        // Needs createContentPanel to have run first, because contentPanel is used without a null
        // check.
        contentPanel.onFontChanged(currentSize, maxSize, f);
    }

    /**
     * Releases pane components.
     */
    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false. When it returns true, neither the
        // content nor the base pane is released.
        if (canClose()) {
            return;
        }

        // A failure in content teardown is reported and swallowed so that super.destroy() still
        // runs.
        try {
            if (contentPanel != null) {
                contentPanel.destroy();
                // Cleared so that a repeated destroy skips the content teardown.
                contentPanel = null;
            }
        } catch (final Throwable t) {
            ErrorReporter.report(t, getClass());
        }

        super.destroy();
    }

    /**
     * Creates the content section of the pane.
     * @return The content component of the pane.
     */
    @Override
    protected JComponent createContentPanel() {

        // Create the main display panel
        contentPanel = new IndicatorBuilderPanel(this);

        return contentPanel.asComponent();
    }

    /**
     * Handles commands sent from the pane.
     * @param command Command identifier.
     */
    @Override
    protected void handleCommand(final String command) {
        // The content panel gets the first chance at every command. Only commands it does not
        // handle reach the base class.
        boolean result = contentPanel.handleAction(command);

        if (!result) {
            super.handleCommand(command);
        }
    }

    @Override
    protected void onInactiveEvent(final ModuleConfig event) {

    }

    @Override
    protected void onActiveEvent(final ModuleConfig event) {
    }

    /**
     * Sets up the content section of the pane.
     */
    @Override
    protected void setupContent() {
        // The null check lets setup run before the content panel exists.
        if (contentPanel != null) {
            contentPanel.applySettings();
        }
    }

    /**
     * Loads the default contents from storage.
     */
    @Override
    protected void loadContent() {
       final XmlNode doc = ServiceLocator.getInstance().getCachedResponse("IndicatorBuilder_default.xml");
       contentPanel.loadSettings(doc);
    }

    /**
     * Loads contents from the pane's settings file.
     */
    @Override
    protected void saveContent() {
        String fileName = getSettings().getFileName();
        // Reads the pane's own settings file, not the defaults file that loadContent uses.
        XmlNode doc = ServiceLocator.getInstance().getCachedResponse(fileName);
        contentPanel.loadSettings(doc);
    }

    /**
     * Stores the pane contents in the pane's settings file.
     */
    @Override
    protected void updateContent() {
        contentPanel.repaintEditors();
        String fileName = getSettings().getFileName();
        // Written under the same file name that saveContent reads back.
        ServiceLocator.getInstance().sendCachedRequest(fileName, contentPanel.toXmlSettings());
    }

    @Override
    protected void refreshContent() {
    }

    /**
     * Sets the frame hosting the pane.
     * @param frame WorkspaceFrame Reference frame.
     */
    @Override
    public void setFrame(final WorkspaceFrame frame) {
        super.setFrame(frame);
        // The base class records the frame before the content resizes to it.
        contentPanel.onResize(frame);
    }

    /**
     * Returns the listener for handling button actions.
     * @return PopupButtonListener callback.
     */
    @Override
    public StringActionListener getButtonListener() {
        return super.getButtonListener();
    }

    @Override
    public XmlNode createPublishData() {
        return null;
    }

    @Override
    public void onActiveEvent(final XmlNode node) {

    }

    /**
     * The key of this pane's frame, as its title and toolbar use it.
     */
    public String getFrameKey() {
        return frameKey;
    }

    /**
     * Loads the indicator described by the given XML node.
     * @param node The indicator to load.
     */
    public void loadIndicator(final XmlNode node) {
        contentPanel.loadIndicatorFromXml(node);
    }

    /**
     * Rewrites the stored defaults with the font size moved by amount and kept within 9..36. Open
     * panes are not touched.
     */
    @Override
    public void initSize(int amount) {
        try {
            EditorColorSettings settings = new EditorColorSettings();

            XmlNode model = ServiceLocator.getInstance().getCachedResponse("IndicatorBuilder_default.xml");
            // Without stored defaults there is nothing to adjust, so the method returns quietly.
            if (model == null) {
                return;
            }

            // Extract the settings node
            XmlNode doc = model.getChild("Properties");
            // A missing Properties or container node fails here and is reported by the catch
            // below.
            doc = doc.getChild("container");

            // Set the container's data from the response
            final PropertyContainer container = settings.getSettings();
            container.setPropertyKind(doc);

            // Change the font size within the allowed range
            final Property f = container.getProperty("font size");
            // The stored value must be an Integer for this cast to succeed.
            int newValue = (int) f.getValue();
            newValue += amount;
            // For example, 34 + 4 = 38 is clamped to 36, and 10 - 3 = 7 is raised to 9.
            newValue = Math.max(Math.min(newValue, 36), 9);
            f.setValue(newValue);
            container.setProperty("font size", f);

            // Formulate the request
            XmlNode properties = new XmlNode("Properties");
            properties.addChild(container.getPropertyKind());
            XmlNode request = new XmlNode("settings");
            request.addChild(properties);

            // Submit the message
            ServiceLocator.getInstance().sendCachedRequest("IndicatorBuilder_default.xml", request);

        } catch (Throwable t) {
            // On any failure the stored default font size stays as it was.
            ErrorReporter.report(t, getClass(), "Indicator Builder content pane - save new default font size");
        }
    }
}
