/*
 * Hosts the instrument view for one workspace frame and moves its settings between the view, an
 * InstrumentSettings model and cached XML files. Settings arrive as XML in pendingSettings, from
 * defaults or the cache. setupContent later loads them into the model and pushes them to the view.
 * When saving or publishing, queued XML is used if present; otherwise live state is captured from
 * the view into the model and serialized. Font commands change the view font within 9 to 36 points
 * and record undo steps. Theme and colour-mode events restyle the view.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.instrument.look.InstrumentSettings;
import CVS.instrument.look.LookSettings;
import CVS.instrument.look.SettingsPanel;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ObservableBase;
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

public class InstrumentContentPane extends ObservableBase
		implements ComponentRegistrar {
    /**
     * Serialized settings waiting to be applied or sent. It is filled by loadContent and
     * saveContent and is consumed and cleared by setupContent. While it is non-null,
     * updateContent, refreshContent and createPublishData use it in place of live settings.
     */
    private XmlNode pendingSettings;
    private ContractPane view;
    private InstrumentSettings settingsModel;

    public InstrumentContentPane(ResourceDescriptor descriptor, SettingsStore store) {
        super(descriptor, store);
        setDefaultSize(620, 600);
    }

    @Override
    public void release() {
        // Returns early, keeping view and model, when canClose() reports true.
        if (this.canClose()) {
            return;
        }

        try {
            // Each part is released and then nulled. An exception is reported and the base release
            // still runs.
            if (view != null) {
                view.release();
                view = null;
            }
            if (settingsModel != null) {
                settingsModel.release();
                settingsModel = null;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.release() - ");
        }
        super.release();
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();

        // The model and view are created here, so createContentPanel and every method that touches
        // view or settingsModel needs beforeLayout to have run first.
        settingsModel = new InstrumentSettings();
        view = new ContractPane(this, settingsModel);
    }

    @Override
    protected JComponent createContentPanel() {
        return view;
    }

    public ContractPane getView() {
        return view;
    }

    @Override
    protected void setupContent() {
        try {
            XmlNode currentSettings = pendingSettings;

            // Applies queued settings only once: loads them into the model, clears the queue, then
            // pushes them to the view.
            if (currentSettings != null) {
                settingsModel.loadFromXML(currentSettings);
                pendingSettings = null;
                view.applyDisplaySettings(settingsModel);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.applySettings() - ");
        }
    }

    public void applyTheme(LookSettings look) {
        view.applyTheme(look);
    }

    @Override
    protected void loadContent() {
        try {
            // A temporary settings object loads the stored defaults and is serialized into
            // pendingSettings, then released. setupContent applies that copy later.
            InstrumentSettings chosen = new InstrumentSettings();

            InstrumentSettings.loadDefault(chosen);
            pendingSettings = new XmlNode("settings");
            chosen.saveToXML(pendingSettings);
            chosen.release();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.loadDefaultSettings() - ");
        }
    }

    @Override
    protected void saveContent() {
        try {
            String fileName = getSettings().getFileName();

            // Replaces pendingSettings with the cached response for this pane's settings file,
            // which may be null.
            pendingSettings = ServiceLocator.getInstance().getCachedResponse(fileName);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.loadSettings() - ");
        }
    }

    @Override
    protected void updateContent() {
        try {
            XmlNode current = pendingSettings;

            // With nothing queued, live state is captured: the view's selector settings go into
            // the model, which is then serialized.
            if (current == null) {
                view.applySelectorSettings(settingsModel);
                current = new XmlNode("settings");
                settingsModel.saveToXML(current);
            }

            String fileName = getSettings().getFileName();

            // The chosen XML, queued or live, is sent under the settings file name.
            ServiceLocator.getInstance().sendCachedRequest(fileName, current);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.saveSettings() - ");
        }
    }

    @Override
    protected void refreshContent() {
        try {
            XmlNode current = pendingSettings;

            // Sends only queued settings. When nothing is pending, nothing is sent.
            if (current != null) {
                String fileName = getSettings().getFileName();

                ServiceLocator.getInstance().sendCachedRequest(fileName, current);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.saveUnappliedSettings() - ");
        }
    }

    @Override
    protected XmlNode createPublishData() {
        XmlNode current = pendingSettings;

        // Same capture as updateContent, but without sending. If the capture fails, the error is
        // reported and the result may be null or a partly filled node.
        if (current == null) {
            try {
                view.applySelectorSettings(settingsModel);
                current = new XmlNode("settings");
                settingsModel.saveToXML(current);
            } catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.saveSettingsToXML() - ");
            }
        }
        return current;
    }

    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }

    @Override
    protected void onActiveEvent(XmlNode node) {
        // A null node is ignored. Otherwise the node replaces the model's settings and the view is
        // redrawn from them.
        if (node == null) {
            return;
        }

        try {
            settingsModel.loadFromXML(node);
            view.applyDisplaySettings(settingsModel);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane.loadSettingsFromXML() - ");
        }
    }

    @Override
    protected void onInactiveEvent(XmlNode node) {
        // Inactive XML events are handled exactly like active ones.
        onActiveEvent(node);
    }

    @Override
    protected void onInactiveEvent(ModuleConfig config) {
        // Applies the theme config to the model together with the pending XML, without redrawing.
        // The active variant also saves and re-themes the view.
        settingsModel.applyTo(config, pendingSettings);
    }

    @Override
    protected void onActiveEvent(ModuleConfig config) {
        settingsModel.applyAndSave(config, pendingSettings);
        view.applyTheme(settingsModel.getLook());
    }

    @Override
    protected void handleCommand(String action) {
        // Increase Font runs onPrepare between a hidden-before and a shown-after frame task,
        // registered as one undoable step. Decrease Font runs onUpdate with the reverse pair.
        if (action.equals("Increase Font")) {
            FrameVisibilityTask before;
            FrameVisibilityTask after;

            before = new FrameVisibilityTask(this.getFrameName(), false);
            onPrepare();
            after = new FrameVisibilityTask(this.getFrameName(), true);
            UndoManager.ensureInstance().addUndoable(before, after);
        } else {
            if (action.equals("Decrease Font")) {
                FrameVisibilityTask before;
                FrameVisibilityTask after;

                before = new FrameVisibilityTask(this.getFrameName(), true);
                onUpdate();
                after = new FrameVisibilityTask(this.getFrameName(), false);
                UndoManager.ensureInstance().addUndoable(before, after);
            } else {
                if (action.equals("Preferences")) {
                    showPreferences();
                } else {
                    super.handleCommand(action);
                }
            }
        }
    }

    private void showPreferences() {
        SettingsPanel dialog = new SettingsPanel(settingsModel);

        {
            HashMap titleArgs = new HashMap(1);

            titleArgs.put("frame", getFrameReference().getTitle());
            dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", titleArgs));
        }
        // Apply is checked after the popup returns. Only then is the model overwritten and the
        // view re-themed, bracketed by undo snapshots keyed by frame name. The dialog is released
        // in either case.
        dialog.showPopupOnTop(this, true);
        if (dialog.isApplied()) {
            StringKeyUndoAction before;
            StringKeyUndoAction after;
            InstrumentSettings chosen;

            before = new StringKeyUndoAction(this.getFrameName());
            chosen = dialog.getSettings();
            settingsModel.copyFrom(chosen);
            view.applyTheme(chosen.getLook());
            after = new StringKeyUndoAction(this.getFrameName());
            UndoManager.ensureInstance().addUndoable(before, after);
        }
        dialog.release();
    }

    @Override
    protected void onPrepare() {
        Font font;
        Font newFont;

        font = view.getFont();
        // One point larger per call, capped at 36, so a 36-point font stays 36.
        newFont = FontFactory.deriveFontBySize(font, Math.min(36, font.getSize() + 1));
        view.setFont(newFont);
        settingsModel.getLook().setFontSize(newFont.getSize());
    }

    @Override
    protected void onUpdate() {
        Font font;
        Font newFont;

        font = view.getFont();
        // One point smaller per call, floored at 9, so a 9-point font stays 9.
        newFont = FontFactory.deriveFontBySize(font, Math.max(9, font.getSize() - 1));
        view.setFont(newFont);
        settingsModel.getLook().setFontSize(newFont.getSize());
    }

    @Override
    public void applyMenuFont(int prevMenuSize, int menuSize, Font menuFont) {
        Font contentFont;
        int contentSize;
        int nextSize;
        Font newFont;

        super.applyMenuFont(prevMenuSize, menuSize, menuFont);

        // Keep instrument content scaled relative to its current size.
        contentFont = view.getFont();
        // Nothing changes when both the menu size and the font family are unchanged. A family
        // change alone still rebuilds the font.
        if ((prevMenuSize == menuSize) &&
                (FontFactory.isSameFamily(contentFont, menuFont))) {
            return;
        }

        contentSize = contentFont.getSize();
        // The content font moves by the same step as the menu. For example, content 12 with the
        // menu going from 11 to 13 gives 14, which clampFontSize then bounds. The new font takes
        // the menu's family in plain style.
        nextSize = contentSize + (menuSize - prevMenuSize);
        contentSize = FontFactory.clampFontSize(nextSize);
        settingsModel.getLook().setFontSize(contentSize);

        newFont = FontFactory.deriveFontBySizeAndStyle(menuFont, contentSize, FontStyle.STYLE_PLAIN);
        view.setFont(newFont);
    }

    @Override
    public void register(Descriptor descriptor) {
        // Only contract load descriptors change the view's contract. Other descriptors are
        // ignored.
        if (descriptor instanceof ContractLoadDescriptor loadDescriptor) {
            Contract contract = loadDescriptor.getContract();

            view.setContract(contract);
        }
    }

    @Override
    public LinkRole getStatus() {
        return LinkRole.SLAVE;
    }

    @Override
    protected void initSize(int sizes) {
        try {
            XmlNode source;

            source = ServiceLocator.getInstance().getCachedResponse("Instrument_default.xml");
            // Without a cached default file, nothing is changed.
            if(source == null)
                return;

            InstrumentSettings settings = new InstrumentSettings();
            settings.loadFromXML(source);
            LookSettings look = settings.getLook();

            // Shifts the default size by sizes and keeps it within 9 to 36. For example, 34 plus 4
            // gives 38, stored as 36; 10 minus 3 gives 7, stored as 9.
            look.setFontSize(Math.max(Math.min(look.getFontSize() + sizes, 36), 9));
            InstrumentSettings.saveDefault(settings);
        }
	    catch(Throwable ex)
	        {
            ErrorReporter.report(ex, this.getClass(),
                                 "CVSInstrumentContentPane.saveNewDefaultFontSize() - ");
        }
    }

    @Override
    public byte getFocusMode() {
        return 1;
    }

    @Override
    public ObjectListView getDefaultSelection() {
        // Falls back to the base selection when the view does not exist, before beforeLayout or
        // after release.
        return view != null ? view.captureState() : super.getDefaultSelection();
    }

    @Override
    public void setGround(ColorRole mode) {

        // The glass pane covers the content while the colour mode changes. It is hidden again only
        // if the pane is interactive.
        if (!isGlassActive()) {
            showGlassPane();
        }

        super.setGround(mode);

        // Workspace BACK maps to the view's BACK, and every other role maps to FORE.
        CVS.instrument.view.ColorRole viewMode = (mode == ColorRole.BACK) ? CVS.instrument.view.ColorRole.BACK : CVS.instrument.view.ColorRole.FORE;

        view.applyColorMode(viewMode);

        if (this.isInteractive()) {
            hideGlassPane();
        }
    }

    @Override
    public Contract getCurrentContract() {
        return view.getCurrentContract();
    }

    @Override
    public void onContractReplaced(Contract old, Contract replacement) {
        try {
            // The view switches only if it is showing the replaced contract. Errors are reported,
            // not thrown.
            if (old.equals(view.getCurrentContract())) {
                view.setContract(replacement);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "CVSInstrumentContentPane - replace active contract");
        }
    }
}
