/*
 * Hosts the all-months options window in the workspace: it builds an AllMonthsPanel as its content
 * and forwards workspace events to that panel, such as menu commands, theme changes, font changes,
 * contract replacement and XML publish and load. Most settings changes end in applySettings, which
 * hands a property container to the panel's applyColorScheme. Font and preference changes are
 * wrapped in before and after snapshots, which are registered together with the shared
 * UndoManager. The view field is set only by createContentPanel and cleared by destroy, so most
 * methods assume the content panel already exists.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.font.FontUtils;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import load.descriptors.Descriptor;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JComponent;

public class AllMonthsContentPane extends AbstractContentPane implements ComponentRegistrar {

    /**
     * Panel built by createContentPanel. It is null before that call and after destroy, and most
     * methods dereference it without a check.
     */
    private AllMonthsPanel view;

    public AllMonthsContentPane(ResourceDescriptor descriptor, SettingsStore settingsStore) {
        super(descriptor, settingsStore);

        setDefaultSize(500, 300);
    }

    @Override
    public void destroy() {

        // When canClose() reports true the method returns at once, so neither the superclass
        // teardown nor the view disposal runs.
        if (canClose()) {
            return;
        }

        super.destroy();

        try {

            // The view is disposed only once because the field is cleared right after. Any failure
            // is reported rather than thrown.
            if (view != null) {
                view.dispose();
                view = null;
            }

        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }

    }

    @Override
    protected JComponent createContentPanel() {
        view = new AllMonthsPanel(this);
        return view;
    }

    public AllMonthsPanel getView() {
        return view;
    }

    @Override
    protected void beforeLayout() {
        // nothing to do
    }

    @Override
    public ObjectListView getDefaultSelection() {
        ObjectList components = new ObjectList(1);

        // Collects the focusable components inside the instrument table's view, then appends the
        // scroll pane itself, so the scroll pane comes last in the returned view.
        components.addAll(SwingUtils2.getFocusableComponents(view.getInstrumentTable().getView()));
        components.add(view.getScrollPane());

        return components.getView();
    }

    @Override
    protected void handleCommand(String actionCommand) {

        // Maps menu action commands to handlers. Each price display command stores a short price
        // id through updateActionIcon, and unknown commands fall through to the superclass.
        switch (actionCommand) {

            // Increase font size goes through refresh, which calls onPrepare between two undo
            // snapshots.
            case "Increase font size": {
                refresh();
            } break;

            // Decrease font size goes through onShow2, which calls onUpdate. Preferences opens the
            // properties dialog through onHide2.
            case "Decrease font size": {
                onShow2();
            } break;

            case "Preferences": {
                onHide2();
            } break;

            case "Show Last": {
                updateActionIcon("ls");
            } break;

            case "Show Last & NC": {
                updateActionIcon("nc");
            } break;

            case "Show Bid & Ask": {
                updateActionIcon("bd");
            } break;

            case "Show High & Low": {
                updateActionIcon("hg");
            } break;

            case "Show Impl Vol": {
                updateActionIcon("Volatility");
            } break;

            case "Show Delta": {
                updateActionIcon("DL");
            } break;

            case "Show Gamma": {
                updateActionIcon("GM");
            } break;

            case "Show Theta": {
                updateActionIcon("TH");
            } break;

            case "Show Vega": {
                updateActionIcon("VG");
            } break;

            case "Show Rho": {
                updateActionIcon("RH");
            } break;

            case "Copy to clipboard": {
                view.runSelectedAction();
            } break;

            case "Selection mode": {
                view.onSelectionChanged();
            } break;

            case "Publish": {
                dispatchFrameEvent();
            } break;

            default:
                super.handleCommand(actionCommand);

        }

    }

    /**
     * Records a FrameVisibilityTask built with false before onPrepare and one built with true
     * after it, as one undoable pair. The pair is added even when increaseFontSize returns false
     * and nothing is reapplied.
     */
    private void refresh() {

        FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), false);

        onPrepare();

        FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), true);

        UndoManager.ensureInstance().addUndoable(before, after);

    }

    /**
     * Same pattern as refresh, but around onUpdate and with the true and false arguments swapped.
     */
    private void onShow2() {

        FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(), true);

        onUpdate();

        FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(), false);

        UndoManager.ensureInstance().addUndoable(before, after);

    }

    private void onHide2() {

        // The dialog edits the view's settings holder, and its title is the localized properties
        // message with the frame title passed under the "frame" key.
        OptionsAllMonthsPanel propertiesPanel = new OptionsAllMonthsPanel(view.getSettingsHolder());

        final HashMap context = new HashMap(1);
        context.put("frame", getFrameReference().getTitle());

        propertiesPanel.setTitle(Messages.getMessage("Properties", "id_frame_properties", context));
        propertiesPanel.show(this, true);

        // isApplied is read right after show returns. Only an applied dialog has its settings
        // pushed through applySettings, bracketed by two StringKeyUndoAction snapshots keyed by
        // the frame name.
        if (propertiesPanel.isApplied()) {

            StringKeyUndoAction before = new StringKeyUndoAction(getFrameName());

            applySettings(propertiesPanel.getSettings());

            StringKeyUndoAction after = new StringKeyUndoAction(getFrameName());

            UndoManager.ensureInstance().addUndoable(before, after);

        }

        // The dialog is disposed on both paths, applied or not.
        propertiesPanel.dispose();

    }

    /**
     * Writes the id into the "Price Id" setting, then has the view update its price toggle. For
     * example, "Show Delta" stores "DL".
     */
    private void updateActionIcon(String priceId) {

        view.getSettingsHolder().setProperty("Price Id", priceId);

        view.selectPriceToggle();

    }

    @Override
    protected void refreshContent() {
        view.refreshTables();
    }

    @Override
    public void updateContent() {
        // Passes the current settings name to the view through saveSettingsName. saveContent below
        // uses setSettingsName instead.
        view.saveSettingsName(getSettings().getName());
    }

    @Override
    public void saveContent() {
        view.setSettingsName(getSettings().getName());
    }

    @Override
    public void loadContent() {
        // The view saves its settings first, and the resulting property container is then
        // reapplied.
        view.saveSettings();
        applySettings(view.getSettingsHolder().getProperties());

    }

    @Override
    protected void setupContent() {
        // Same sequence as loadContent, with reloadSettings in place of saveSettings.
        view.reloadSettings();
        applySettings(view.getSettingsHolder().getProperties());
    }

    @Override
    protected void onInactiveEvent(ModuleConfig moduleConfig) {

        // getView returns the same field, so this local refers to the pane's own panel.
        AllMonthsPanel view = getView();

        view.applyScheme(moduleConfig);

    }

    @Override
    public void onActiveEvent(ModuleConfig config) {

        AllMonthsPanel view = getView();
        // Colors are read from the config into the view first, and the stored properties are
        // reapplied after that.
        view.readColorsFrom(config);

        applySettings(view.getSettingsHolder().getProperties());
    }

    @Override
    public ModuleConfig createContentFor(String id) {
        return view.createColorScheme(id);
    }

    /**
     * Descriptors are ignored by this pane.
     */
    @Override
    public void register(Descriptor descriptor) {
    }

    private void applySettings(PropertyContainer propertyContainer) {
        view.applyColorScheme(propertyContainer);
    }

    @Override
    public void setGround(ColorRole role) {
        super.setGround(role);

        // Any role other than ColorRole.BACK maps to ColorRole2.FORE.
        ColorRole2 side = role == ColorRole.BACK ? ColorRole2.BACK : ColorRole2.FORE;
        view.setSideValue(side);
    }

    public void loadConfig(ChartSettings chartSettings) {
        view.applyColorScheme(chartSettings.getProperties());
    }

    @Override
    public void onContractEvent(TimeBasis timeBasis) {

        // A null view is skipped. Failures here are printed to standard error instead of going to
        // ErrorReporter as in the other handlers.
        try {

            if (view != null) {
                view.setPriceSetValue(timeBasis);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public XmlNode createPublishData() {
        return view.getSettings();
    }

    @Override
    public void onActiveEvent(XmlNode defaultSettings) {

        try {
            view.applySettings(defaultSettings);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Load settings from XML");
        }

    }

    @Override
    protected XmlNode createSubject() {
        // The subject is the container's current kind node, the same node that
        // onInactiveEvent(XmlNode) replaces.
        return view.getSettingsHolder().getProperties().getPropertyKind();
    }

    @Override
    protected void onInactiveEvent(XmlNode xmlNode) {
        // Replaces the container's kind with the given XML node, then reapplies that same
        // container.
        PropertyContainer properties = view.getSettingsHolder().getProperties();
        properties.setPropertyKind(xmlNode);
        applySettings(properties);
    }

    @Override
    protected void onPrepare() {

        // increaseFontSize reports whether it changed the font settings. When it returns false
        // nothing is reapplied.
        if (!FontUtils.increaseFontSize(view.getSettingsHolder().getFontSettings())) {
            return;
        }

        applySettings(view.getSettingsHolder().getProperties());

    }

    @Override
    protected void onUpdate() {

        // Same rule as onPrepare, using decreaseFontSize.
        if (!FontUtils.decreaseFontSize(view.getSettingsHolder().getFontSettings())) {
            return;
        }

        applySettings(view.getSettingsHolder().getProperties());

    }

    @Override
    public void applyMenuFont(int type, int size, Font font) {
        // The superclass handles the menu font first, then the view gets the same type, size and
        // font.
        super.applyMenuFont(type, size, font);
        view.updateFont(type, size, font);
    }

    @Override
    public void initSize(int delta) {

        try {

            ChartSettings chartSettings = new ChartSettings();

            // Defaults come from the cached "All_Month_Options.xml" response. When nothing is
            // cached the method returns without saving anything.
            XmlNode defaultSettings = ServiceLocator.getInstance().getCachedResponse("All_Month_Options.xml");

            if (defaultSettings == null) {
                return;
            }

            PropertyContainer properties = chartSettings.getProperties();
            properties.setPropertyKind(defaultSettings);

            Property fontProperty = properties.getProperty("Font Size");
            // The cast assumes "Font Size" holds an Integer. A missing property or another type
            // throws, and the catch below reports it.
            Integer value = (Integer) fontProperty.getValue();

            // Clamps the adjusted size to 9 through 36. Size 34 with delta 4 gives min(38, 36) =
            // 36, and size 10 with delta -3 gives max(7, 9) = 9.
            value = Math.max(Math.min(value + delta, 36), 9);
            fontProperty.setValue(value);

            properties.setProperty("Font Size", fontProperty);
            chartSettings.setProperties(properties);

            // Only the stored defaults are rewritten here; the open view's own font settings are
            // left unchanged.
            chartSettings.saveAllMonthsOptions();

        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "All month options content pane - save new default font size");
        }

    }

    @Override
    public void onContractReplaced(Contract context, Contract contract) {

        try {
            view.replaceInstrument(context, contract);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "All month options content pane - replace active contract");
        }

    }

    @Override
    public void replaceContracts(Hashtable table) {

        try {
            view.setInstruments(table);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "All month options content pane - replace active contracts");
        }

    }

    @Override
    public Contract getCurrentContract() {

        try {

            // Returns null unless hasSingleInstrument is true. Errors are reported and also yield
            // null.
            if (!view.hasSingleInstrument()) {
                return null;
            }

            return view.getSelectedInstrument();

        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "All month options content pane - get active contract");
            return null;
        }

    }

    @Override
    public ObjectListView getContractList() {

        try {
            return view.getCommonInstruments();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "All month options content pane - get active contracts");
        }

        // Reached only when getCommonInstruments threw, so callers must handle null.
        return null;

    }

}
