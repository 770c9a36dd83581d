/*
 * Workspace frame that hosts EquityDerivativesPanel and persists its EquityDerivativesSettings as
 * XML. The XML goes through ServerAPI cached settings keyed by the frame's settings file name.
 * Linked ContractLoadDescriptor events set the underlying contract. Toolbar commands open the
 * preferences dialog, change the font size or show contract details. Theme configs are exchanged
 * as ThemeModule objects built and read by the panel.
 */
package CVS.equity.derivatives;

import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.equity.derivatives.settings.LookSettings;
import CVS.equity.derivatives.settings.PreferencesPanel;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class EquityDerivativesView extends AbstractContentPane implements ComponentRegistrar {

    private EquityDerivativesSettings model;

    private EquityDerivativesPanel panel;

    public EquityDerivativesView(ResourceDescriptor settings, SettingsStore properties) {
        super(settings, properties);
        this.setDefaultSize(800, 500);

        // This needs panel to exist already, which beforeLayout ensures.
        panel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public void destroy() {
        if(canClose()) {
            return;
        }

        super.destroy();
        try {
            if(panel != null) {
                panel.dispose();
                panel = null;
            }
            if(model != null) {
                model.release();
                model = null;
            }

        } catch(Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // The model and panel are built here, before createContentPanel hands the panel to the
        // frame.
        model = new EquityDerivativesSettings();
        panel = new EquityDerivativesPanel(this, model);

        panel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    protected JComponent createContentPanel() {
        return panel;
    }

    public EquityDerivativesPanel getPanel() {
        return panel;
    }

    @Override
    public LinkRole getStatus() {
        return LinkRole.SLAVE;
    }

    @Override
    public void setGround(ColorRole colorRole) {
        super.setGround(colorRole);

        if(panel == null || this.canClose()) {
            return;
        }
        panel.setLayoutInfo(colorRole);

    }


    @Override
    protected void onAddAction(Descriptor dsc) {
        this.register(dsc);
    }

    /**
     * Only ContractLoadDescriptor events change the view; other descriptors are ignored. Failures
     * are reported rather than thrown.
     */
    @Override
    public void register(Descriptor settings) {
        if(settings == null || this.canClose()) {
            return;
        }
        try {
            if(settings instanceof ContractLoadDescriptor) {
                ContractLoadDescriptor linkDsc = (ContractLoadDescriptor)settings;
                Contract contract = linkDsc.getContract();
                panel.setUnderlying(contract);
            }

        } catch(Exception ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    @Override
    protected void saveContent() {

        // Loads the model from the cached XML stored under the settings file name.
        String linker = this.getSettings().getFileName();
        XmlNode props = ServerAPI.getInstance().getCachedSetting(linker);
        model.loadFromXml(props);
    }

    @Override
    protected void setupContent() {
        panel.reload();
    }

    @Override
    protected void initSize(int sizeId) {

    }

    public void setProperties(LookSettings properties) {
        panel.setProperties(properties);
    }

    @Override
    protected void updateContent() {
        // Serialises the model and stores it under the settings file name; refreshContent does the
        // same.
        String linker =  this.getSettings().getFileName();
        XmlNode props = model.toXml();
        ServerAPI.getInstance().sendCachedRequest(linker, props);
    }

    @Override
    protected void loadContent() {
        model.loadDefaults();
    }

    @Override
    protected void refreshContent() {
        XmlNode properties = model.toXml();
        String linker =  this.getSettings().getFileName();
        ServerAPI.getInstance().sendCachedRequest(linker, properties);
    }


    @Override
    protected XmlNode createPublishData() {
        return model.toXml();
    }

    @Override
    protected XmlNode createSubject() {
        return this.createPublishData();
    }

    /**
     * Only reloads the model; unlike the XmlNode onInactiveEvent, it does not refresh the panel.
     */
    @Override
    protected void onActiveEvent(XmlNode eventData) {
        model.loadFromXml(eventData);
    }

    @Override
    protected void onInactiveEvent(XmlNode eventData) {
        this.onActiveEvent(eventData);
        this.setupContent();
    }

    /**
     * The cast expects a ThemeModule, as built by createContentFor.
     */
    @Override
    protected void onInactiveEvent(ModuleConfig config) {
        panel.applyColors((ThemeModule)config);
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
        panel.applyColors((ThemeModule)config);
    }

    @Override
    protected ModuleConfig createContentFor(String moduleName) {
        return panel.createPropertyHolder(moduleName);
    }

    /**
     * Maps toolbar command strings from EquityDerivativesActions to handlers. The superclass is
     * always called afterwards, including for commands handled here and for "Help".
     */
    @Override
    protected void handleCommand(String command) {
        if("Preferences".equals(command)) {
            refresh();

        }
        else if("Increase font size".equals(command)) {
            onPrepare();

        }
        else if("Decrease font size".equals(command)) {
            onUpdate();

        }
        else if("Contract Details".equals(command)) {
            showContractDetails();

        }
        super.handleCommand(command);
    }

    /**
     * Opens the modal preferences dialog on a copy of the model. Only when the user applies it
     * does the view copy the new settings in and reload. An undo step is then recorded from
     * snapshots taken before and after the change. The dialog is disposed whether or not it was
     * applied.
     */
    private void refresh() {
        try {
            PreferencesPanel preferencesPanel = new PreferencesPanel(model);
            HashMap<String, String> replacements = new HashMap<String, String>(1);
            replacements.put("frame", this.getFrameReference().getTitle());
            preferencesPanel.setTitle(Messages.getMessage("Properties", "id_frame_properties", replacements));
            preferencesPanel.showRelativeTo(this, true);

            if(preferencesPanel.isApplied()) {
                StringKeyUndoAction before = new StringKeyUndoAction(this.getFrameName());
                EquityDerivativesSettings props = preferencesPanel.getSettings();
                model.copyFrom(props);
                panel.reload();
                StringKeyUndoAction after = new StringKeyUndoAction(this.getFrameName());
                UndoManager.ensureInstance().addUndoable(before, after);
            }

            preferencesPanel.dispose();

        } catch(Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Equity Derivatives - Preferences dialog");
        }
    }


    @Override
    protected void onPrepare() {
        panel.resetFont();
    }

    @Override
    protected void onUpdate() {
        panel.applyFontIfSet();
    }

    private void showContractDetails() {
        panel.openContractDialog();
    }


    /**
     * The frame applies the menu font first, then the panel rescales its own font by the same
     * change. Errors from the panel are reported, not thrown.
     */
    @Override
    public void applyMenuFont(int oldFontSize, int newFontSize, Font menuFont) {
        super.applyMenuFont(oldFontSize, newFontSize, menuFont);
        try {
            panel.updateFontSize(oldFontSize, newFontSize, menuFont);
        } catch(Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Equity Derivatives - Update font size");
        }
    }

}
