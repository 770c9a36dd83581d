/*
 * Hosts the trading summary in a workspace window and ties it to the window's life cycle,
 * persistence, linking, colors and undo. beforeLayout creates the settings object and the
 * TradingSummaryPanel before createContentPanel hands the panel out, and most other methods use
 * both fields without null checks. Settings travel as XML through the ServiceLocator's cached
 * requests, keyed by the window's settings file name, and setupContent re-applies them to the
 * panel. Font commands change the panel font and store the new size in the look settings. Link
 * events feed accounts and foreground or background state into the panel.
 */
package CVS.trading.summary;

import CVS.M.undo.StringKeyUndoAction;
import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;
import CVS.themes.ModuleConfig;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.Descriptor;
import trading.summary.settings.LookSettings;
import trading.summary.settings.SettingsPanel;
import trading.summary.settings.TradingSummarySettings;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class TradingSummaryContentPane extends AbstractContentPane
        implements ComponentRegistrar {

    /**
     * Created in beforeLayout, not in the constructor, so this is null until then.
     */
    private TradingSummaryPanel panel;
    private TradingSummarySettings state;

    public TradingSummaryContentPane(ResourceDescriptor descriptor,
            SettingsStore settings) {
        super(descriptor, settings);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        panel.destroy();
        state.release();
        super.destroy();
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        this.state = new TradingSummarySettings();
        this.panel = new TradingSummaryPanel(state, this);
    }

    /**
     * ---------- actions ----------
     */
    @Override
    protected JComponent createContentPanel() {
        return panel;
    }

    @Override
    protected void handleCommand(String cmd) {
        switch (cmd) {
            case "Increase Font":
                // Increase Font: onPrepare grows the font by one point, to at most 36. Visibility
                // tasks made before and after the change are registered as one undoable pair.
                FrameVisibilityTask u1 = new FrameVisibilityTask(this.getFrameName(), false);
                this.onPrepare();
                FrameVisibilityTask u2 = new FrameVisibilityTask(this.getFrameName(), true);
                UndoManager.ensureInstance().addUndoable(u1, u2);
                break;
            case "Decrease Font":
                // Decrease Font: onUpdate shrinks the font by one point, to at least 9, and is
                // recorded the same way.
                FrameVisibilityTask u3 = new FrameVisibilityTask(this.getFrameName(), true);
                this.onUpdate();
                FrameVisibilityTask u4 = new FrameVisibilityTask(this.getFrameName(), false);
                UndoManager.ensureInstance().addUndoable(u3, u4);
                break;
            case "Preferences":
                showPreferences();
                break;
            default:
                super.handleCommand(cmd);
                break;
        }
    }

    private void showPreferences() {
        // The current column layout is copied into the settings first, so the dialog starts from
        // what the panes show.
        this.updateColumnsFromPanel();
        SettingsPanel settingView = new SettingsPanel(state);
        HashMap values = new HashMap<>(1);
        values.put("frame", getFrameReference().getTitle());

        settingView.setTitle(Messages.getMessage("Properties", "id_frame_properties", values));
        settingView.showDialog(this, true);
        // Settings change only when the dialog was applied. The two undo actions bracket the
        // update and the re-apply.
        if (settingView.isApplied()) {
            StringKeyUndoAction u1 = new StringKeyUndoAction(this.getFrameName());
            TradingSummarySettings settings = settingView.getSettings();
            state.update(settings);
            setupContent();
            StringKeyUndoAction u2 = new StringKeyUndoAction(this.getFrameName());
            UndoManager.ensureInstance().addUndoable(u1, u2);
        }
        // The dialog is destroyed whether or not it was applied.
        settingView.destroy();
    }
    
    private void updateColumnsFromPanel() {
        state.updateColumns(panel.getPositionMonitorModel());
    }

    /**
     * ---------- persistence ----------
     */
    @Override
    protected void loadContent() {
        state.loadDefault();
    }

    @Override
    protected void saveContent() {
        String fileName = getSettings().getFileName();
        XmlNode node = ServiceLocator.getInstance().getCachedResponse(fileName);
        // Reads the cached XML for this window's settings file into the settings object.
        state.loadFromXML(node);
    }

    @Override
    protected void updateContent() {
        // Columns are captured from the panel before serializing; refreshContent sends the
        // settings as they stand.
        this.updateColumnsFromPanel();
        String fileName = getSettings().getFileName(); // file name
        XmlNode data = state.toXml();               // xml
        ServiceLocator.getInstance()
                .sendCachedRequest(fileName, data);
    }

    @Override
    protected void refreshContent() {
        XmlNode data = state.toXml();
        String fileName = getSettings().getFileName();
        ServiceLocator.getInstance()
                .sendCachedRequest(fileName, data);
    }

    @Override
    protected XmlNode createPublishData() {
        return state.toXml();
    }

    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }

    /**
     * ---------- state ----------
     */
    @Override
    protected void onActiveEvent(XmlNode node) {
        // Only loads the settings; the panel is not refreshed here.
        state.loadFromXML(node);
    }

    @Override
    protected void onInactiveEvent(XmlNode node) {
        // Loads the same way as onActiveEvent, then refreshes the panel from the new settings.
        onActiveEvent(node);
        setupContent();
    }

    /**
     * ---------- colors ----------
     */
    @Override
    protected ModuleConfig createContentFor(String linkId) {
        // The color config is seeded from the panel's current look settings.
        return panel.createColorSettings(linkId);
    }

    @Override
    protected void onActiveEvent(ModuleConfig colors) {
        panel.applyColors((TradingSummaryColors) colors);
    }

    @Override
    protected void onInactiveEvent(ModuleConfig colors) {
        panel.applyColors((TradingSummaryColors) colors);
    }

    public void setState(TradingSummarySettings newState) {
        // Copies the values into the existing settings object, which the panel holds by reference,
        // then re-applies them.
        this.state.update(newState);
        panel.refresh();
    }

    /**
     * ---------- shared ----------
     */
    @Override
    protected void setupContent() {
        this.panel.refresh();
    }

    @Override
    protected void initSize(int shift) {
        try {
            // Works on the shared default file, not this window's file. A missing default means
            // there is nothing to change.
            XmlNode node = ServiceLocator.getInstance().getCachedResponse("Trading_Summary_default.xml");
            if (node == null) return;
            TradingSummarySettings settings2 = new TradingSummarySettings();
            settings2.loadFromXML(node);
            LookSettings look = settings2.getLookSettings();
            int newScale = look.getFontSize() + shift;
            // The size is clamped to 9..36. For example, size 12 with shift 30 gives 42, stored as
            // 36, and size 10 with shift -3 gives 7, stored as 9.
            look.setFontSize(Math.max(Math.min(newScale, 36), 9));
            settings2.setLookSettings(look);
            settings2.saveDefault();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSTradingSummaryContentPane - saveNewDefaultFontSize() - ");
        }
    }

    @Override
    public void applyMenuFont(int i1, int i2, Font f) {
        super.applyMenuFont(i1, i2, f);
        Font original = panel.getFont();
        // Nothing changes when the two step values match and the font family is the same.
        if ((i1 == i2) && FontFactory.isSameFamily(original, f)) {
            return;
        }
        LookSettings look = state.getLookSettings();
        // The size moves by the difference of the steps. For example, stored size 12 with i1 = 1
        // and i2 = 3 asks for 14, which then passes through clampFontSize.
        int newSize = FontFactory.clampFontSize(look.getFontSize() + (i2 - i1));
        Font newFont = FontFactory.deriveFontBySizeAndStyle(f, newSize, FontStyle.STYLE_PLAIN);
        look.setFontSize(newSize);
        panel.setFont(newFont);
    }

    @Override
    protected void onPrepare() {
        Font original = panel.getFont();
        // The new size is stored in the look settings as well, so it is written out with them.
        Font newFont = FontFactory.deriveFontBySize(original, Math.min(36, original.getSize() + 1));
        this.state.getLookSettings().setFontSize(newFont.getSize());
        panel.setFont(newFont);
    }

    @Override
    protected void onUpdate() {
        Font original = panel.getFont();
        Font newFont = FontFactory.deriveFontBySize(original, Math.max(9, original.getSize() - 1));
        this.state.getLookSettings().setFontSize(newFont.getSize());
        panel.setFont(newFont);
    }

    @Override
    public LinkRole getStatus() {
        return LinkRole.SLAVE;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Null when shown before beforeLayout has built the panel.
        if (panel != null) {
            panel.refreshView();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (panel != null) {
            panel.refreshLayout();
        }
    }

    @Override
    protected void onAddAction(Descriptor descriptor) {
        this.register(descriptor);
    }

    @Override
    public void register(Descriptor descriptor) {
        // Null descriptors are ignored. Only account-load descriptors act, and they select that
        // account in the panel.
        if (descriptor == null || canClose()) {
            return;
        }
        if (descriptor instanceof AccountLoadDescriptor) {
            AccountLoadDescriptor d2 = (AccountLoadDescriptor) descriptor;
            panel.setPosition(d2.getAccount());
        }
    }

    @Override
    public void setGround(ColorRole stattus) {
        // The glass pane covers the window while the focus changes and is hidden again only if the
        // window is interactive.
        if (!isGlassActive()) {
            showGlassPane();
        }
        super.setGround(stattus);
        // BACK pauses live monitoring; any other role counts as foreground.
        FocusState focus
                = stattus == ColorRole.BACK
                ? FocusState.BACK
                : FocusState.FORE;
        this.panel.setFocus(focus);
        if (isInteractive()) {
            hideGlassPane();
        }        
    }
}
