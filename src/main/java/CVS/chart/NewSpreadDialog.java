/*
 * Lets the user define a spread chart, either as up to three contract legs, each with a
 * multiplier, or as a free-text formula, and turns that input into a SpreadDescriptor. It also
 * sets the bar resolution, a lookback limit, a continuation option, an optional time filter and
 * session alignment, and keeps a reorderable list of saved templates. Every edited value lives in
 * one property container, paramSet, keyed by display strings; the setters, getters,
 * applyParamChange and buildSpread all read and write it through those keys. The constructor must
 * run in its order: create properties, lay out the widgets, restore the last accepted state from a
 * static snapshot, then load any given spread. Button commands arrive in onCommand, where
 * acceptance validates the input, records custom resolutions and stores the snapshot for the next
 * dialog.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.IconLoader;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.IntList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.G.expression.Expression2;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Popup dialog that edits one spread definition. The string keys used with paramSet must match the
 * names given in createParameters exactly, including "Limit to:" and "Limit Tange", because every
 * getter, setter and listener registration looks properties up by those strings.
 */
class NewSpreadDialog extends PopupContent implements SettingsSource
{
    /**
     * Ok/Reset/Cancel bar. Its events go to the dialog's action listener and reach onCommand, and
     * destroy detaches that listener again.
     */
    private ConfirmButtonPanel buttonBar;
    /**
     * Registered with the shared template store in the constructor and removed in destroy, so the
     * list can follow changes to the store while the dialog is open.
     */
    private TemplateListRefresher templateListener;
    /**
     * The four reorder buttons are built by createButton. Their texts ("db top", "top", "bottom",
     * "db bottom") are the command strings onCommand checks to move the selected template.
     */
    private BevelButton dbTopButton;
    private BevelButton topButton;
    private BevelButton dbBottomButton;
    private BevelButton bottomButton;
    /**
     * Becomes true only on the "Yes" command after validateSpread passes, and false on "Cancel".
     * Callers read it through isAccepted once the dialog has closed.
     */
    private boolean accepted;
    /**
     * Contract pickers for the three legs. Each one's enabled state follows its leg flag in leg
     * mode, and all three are disabled in formula mode.
     */
    ContractSelector leg1Field;
    private ContractSelector leg2Field;
    private ContractSelector leg3Field;
    /**
     * Holds either resUnitLabel or continuationCheckBox, never both. createLayoutPanel picks the
     * first occupant from lastResType, and onParamChanged swaps it when the resolution type moves
     * between bar-count types and calendar types.
     */
    private JPanel continuationPanel;
    private JLabel resUnitLabel;
    CVSCheckBox continuationCheckBox;
    /**
     * Editor component of the "Res Range" property. It is assigned in createLayoutPanel, so
     * updateLimitRange, which reads its value, can only work after the layout has been built.
     */
    private IntegerEditor resRangeField;
    /** Sends Enter in the resolution range field as the "Res Range" command. */
    private FieldCommandForwarder resRangeListener;
    /**
     * Shows the display form of the lookback limit type. getLimit turns this text back into a type
     * through limitToCode, so the label doubles as stored state.
     */
    private JLabel limitLabel;
    /**
     * Editor of the "Limit Tange" property. It is re-fetched on every updateLimitRange call, which
     * also sets its allowed range and enabled state.
     */
    private IntegerEditor limitRangeField;
    boolean initialized;
    /**
     * Created only when the "enableContinuation" setting is on. When it is null, buildSpread
     * passes a null intraday build to the descriptor.
     */
    private SessionAlignmentPanel continuationSettings;
    /**
     * Created only when "enableTimeBasedFilters" is set. Every use of it is guarded against null.
     */
    private TimeBasedFilterPane timeFilterPanel;
    private JPanel legsPanel;
    private JPanel contentPanel;
    JList templateList;
    private BevelButton saveButton;
    private BevelButton deleteButton;
    SpreadTemplates templateStore;
    /**
     * Holds the match-by choice. buildSpread copies it into the descriptor's extras, loadSpread
     * restores it, and applyParamChange gives it the current resolution code.
     */
    private MatchLegsByPanel previewPanel;
    PropertyContainer paramSet;
    /**
     * Read by getLastChangedResKey to find which resolution the continuation checks should use.
     * The constructor sets it to the first property in the model, which is "Leg 1".
     */
    Property lastChangedParam;
    /**
     * Resolution type before the latest change. It starts empty, so createLayoutPanel first shows
     * the continuation check box. onParamChanged compares it with the new type to decide whether
     * the continuation panel contents must be swapped.
     */
    private String lastResType = "";
    /**
     * Roll settings of the spread passed to the constructor, or null for a new chart.
     * createParameters reads it, so it must be set before createParameters runs.
     */
    private ContinuationSettings provisioning;
    Font font;
    FontMetrics fontMetrics;
    /**
     * Per-resolution continuation lookup. It may be null, in which case updateLimitRange and
     * updateContinuationState skip their lookups.
     */
    private ContinuationRegistry provisioner;
    /**
     * Preset ranges for each bar-count type. saveCustomResolution registers with ResolutionManager
     * only a range that is not in the matching list.
     */
    private IntList intradayResolutions;
    private IntList tickResolutions;
    private IntList volumeResolutions;
    private IntList priceChangeResolutions;
    private IntList priceRangeResolutions;
    private ParamChangeListener paramListener;
    /**
     * Snapshot of the last accepted legs, multipliers and formula. It is static, so it is shared
     * by every dialog instance and outlives this one. It stays null until a dialog is first
     * accepted, and loadParams and the "No" reset read it.
     */
    private static PanelStyles lastState = null;
    private TemplatesSelectionListener selectionListener;
    private ChartMouseHandler legsMouseListener;
    private ResolutionFocusCycler resolutionController;
    private DialogKeyHandler2 keyListener;
    private ContinuationToggleAction continuationListener;
    private PanelRefreshListener formulaListener;
    
    /**
     * spread may be null for a brand-new chart, and settings supplies the feature flags that
     * decide whether the continuation and time-filter panels exist. The constructor's steps depend
     * on one another, so reordering them can leave a field null when a later step needs it.
     */
    public NewSpreadDialog(final SpreadDescriptor spread, final ChartSettings2 settings, final ContinuationRegistry provisioner) {
        this.setTitle(Messages.getMessage("Charts", "new_spread_chart"));
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = FallbackFont.getMetrics(this.font);
        this.accepted = false;
        this.resolutionController = new ResolutionFocusCycler(this);
        this.provisioner = provisioner;
        (this.intradayResolutions = new IntList(5)).add(1);
        this.intradayResolutions.add(5);
        this.intradayResolutions.add(15);
        this.intradayResolutions.add(30);
        this.intradayResolutions.add(60);
        (this.tickResolutions = new IntList(5)).add(1);
        this.tickResolutions.add(5);
        this.tickResolutions.add(10);
        this.tickResolutions.add(25);
        this.tickResolutions.add(100);
        (this.volumeResolutions = new IntList(3)).add(1);
        this.volumeResolutions.add(10);
        this.volumeResolutions.add(100);
        (this.priceChangeResolutions = new IntList(3)).add(1);
        this.priceChangeResolutions.add(89);
        this.priceChangeResolutions.add(144);
        (this.priceRangeResolutions = new IntList(3)).add(1);
        this.priceRangeResolutions.add(5);
        this.priceRangeResolutions.add(10);
        // Whether studies are enabled is read once and passed to all three contract selectors, so
        // they agree on that option.
        final boolean b = ChartOptions.isStudyEnabled();
        this.leg1Field = new ContractSelector(false, b);
        this.leg2Field = new ContractSelector(false, b);
        this.leg3Field = new ContractSelector(false, b);
        (this.resUnitLabel = new JLabel()).setFont(this.font);
        (this.continuationPanel = new JPanel()).setLayout(new BorderLayout());
        this.continuationListener = new ContinuationToggleAction(this);
        this.formulaListener = new PanelRefreshListener(this);
        (this.continuationCheckBox = new CVSCheckBox("Continuation By Same Month", Messages.getMessage("Charts", "id_continuation_by_same_month"))).setFont(this.font);
        // The check box drives continuationListener. It starts enabled only when continuation is
        // turned on globally.
        this.continuationCheckBox.addActionListener(this.continuationListener);
        this.continuationCheckBox.setEnabled(ContinuationUtils.isContinuationEnabled());
        this.leg1Field.addActionListener(this.formulaListener);
        this.leg2Field.addActionListener(this.formulaListener);
        this.leg3Field.addActionListener(this.formulaListener);
        (this.limitLabel = new JLabel()).setFont(this.font);
        // Must come before createParameters, which turns "Limit to:" off when these roll settings
        // adjust by month.
        if (spread != null) {
            this.provisioning = spread.getRollSettings();
        }
        if (settings.getBooleanSetting("enableContinuation")) {
            ContinuationSettings2 continuationSettings2;
            if (null == spread) {
                continuationSettings2 = new ContinuationSettings2();
            }
            else {
                continuationSettings2 = ContinuationUtils.toProperties(spread.getRollSettings());
            }
            // The session alignment panel starts from the given spread's intraday build, or from a
            // fresh descriptor when no spread was passed.
            this.continuationSettings = new SessionAlignmentPanel((null == spread) ? new IntradayBuildDescriptor() : spread.getIntradayBuild());
        }
        if (settings.getBooleanSetting("enableTimeBasedFilters")) {
            this.timeFilterPanel = new TimeBasedFilterPane(this);
        }
        this.legsPanel = new JPanel();
        this.templateList = new JList();
        (this.templateStore = SpreadTemplates.getInstance()).startLoading();
        this.templateListener = new TemplateListRefresher(this);
        this.templateStore.addListener(this.templateListener);
        final BoldListCellRenderer2 boldListCellRenderer2 = new BoldListCellRenderer2(this);
        this.selectionListener = new TemplatesSelectionListener(this);
        this.templateList.setCellRenderer(boldListCellRenderer2);
        this.templateList.addListSelectionListener(this.selectionListener);
        this.templateList.setListData(this.loadTemplateNames());
        (this.saveButton = new BevelButton("Save Template")).setFont(this.font);
        this.saveButton.setToolTipText("Create a new template with the current values");
        (this.deleteButton = new BevelButton("Delete Template")).setFont(this.font);
        this.deleteButton.setToolTipText("Delete the selected template");
        this.dbTopButton = this.createButton("db top", IconLoader.loadIcon("m"));
        this.topButton = this.createButton("top", IconLoader.loadIcon("^"));
        this.bottomButton = this.createButton("bottom", IconLoader.loadIcon("v"));
        this.dbBottomButton = this.createButton("db bottom", IconLoader.loadIcon("w"));
        this.previewPanel = new MatchLegsByPanel();
        this.saveButton.addFireListener(this.getActionListener());
        this.deleteButton.addFireListener(this.getActionListener());
        // Properties must exist before the listener registrations and layout below, because both
        // look properties up by name.
        this.paramSet = this.createParameters();
        this.paramListener = new ParamChangeListener(this);
        // Thirteen properties share one change listener. destroy removes the same thirteen, so a
        // property added here needs a matching removal there.
        this.paramSet.getProperty("Leg 1").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 2").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 3").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 1 Mult").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 2 Mult").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 3 Mult").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Res Range").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Res Type").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Limit to:").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Limit Tange").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Advanced Formula").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Formula").addChangeListener(this.paramListener);
        this.paramSet.getProperty("Continuation By Same Month").addChangeListener(this.paramListener);
        (this.buttonBar = new ConfirmButtonPanel(this, "Ok", "Reset", "Cancel")).resizeButtons();
        this.buttonBar.addListener(this.getActionListener());
        (this.contentPanel = this.createLayoutPanel()).setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        this.setLayout(new BorderLayout());
        this.add(this.contentPanel, "Center");
        this.add(new LabeledControlPanel(this.buttonBar, "CVS.Modules.Charts.NewSpreadDialog"), "South");
        // Restores legs and formula from the static snapshot. With no snapshot, all three leg
        // flags are cleared instead.
        this.loadParams();
        this.legsMouseListener = new ChartMouseHandler(this);
        // Attached after layout so the recursive walk reaches every child already placed in
        // legsPanel.
        this.addMouseListeners(this.legsPanel, this.legsMouseListener);
        this.keyListener = new DialogKeyHandler2(this);
        this.addKeyListeners(this.contentPanel, this.keyListener);
        // Forces formula mode at open, whatever loadParams restored. Only a later loadSpread or a
        // user change switches back to leg mode.
        this.applyFormulaMode();
        // Runs the "Res Type" handling once for the default type. This sets the range editor's
        // state and step size, the limit range, the unit label, the match key and the continuation
        // check box.
        this.refreshParam("Res Type");
        this.lastResType = this.getResType();
        this.lastChangedParam = (Property)this.paramSet.getModel().first();
        // Loaded last so the spread's values overwrite the defaults and the restored snapshot.
        if (spread != null) {
            this.loadSpread(spread);
        }
        this.initialized = true;
    }
    
    /**
     * Queues ReadyRunnable for a later turn of the event thread when called on that thread. Called
     * from any other thread, it does nothing.
     */
    public void runWhenReady() {
        if (SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ReadyRunnable(this));
        }
    }
    
    /**
     * b tells whether formula mode is on. When continuation is disabled globally and the last
     * changed resolution is not a continuation period, the answer is false at once. Formula mode
     * checks every name the expression parses out: a formula with no names passes the loop and
     * yields true. Leg mode needs all three legs to pass. Any exception is reported and counts as
     * not allowed.
     */
    private boolean isContinuationAllowed(final boolean b) {
        try {
            if (!ContinuationUtils.isContinuationEnabled() && !ContinuationUtils.isContinuationPeriod(this.getLastChangedResKey())) {
                return false;
            }
            final ContractFactory instance = ContractFactory.getInstance();
            if (b) {
                // The formula is read from the editor component's live text rather than from the
                // property value, so text typed but not yet committed is checked too.
                final Enumeration<String> names = new Expression2(((EditorField)this.paramSet.getProperty("Advanced Formula").getOrCreateComponent()).getText()).getNames();
                while (names.hasMoreElements()) {
                    if (!ContinuationUtils.isContinuationAllowed(instance.findContract(names.nextElement()), this.getLastChangedResKey())) {
                        return false;
                    }
                }
                return true;
            }
            return this.isLegContinuationAllowed(this.leg1Field) && this.isLegContinuationAllowed(this.leg2Field) && this.isLegContinuationAllowed(this.leg3Field);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewSpreadDialog - isContinuationAllowed()");
            return false;
        }
    }
    
    /**
     * Follows a leg or formula change, as the overlay dialog's continuation panel follows its
     * contract: the continuation check box is enabled only while every contract allows it.
     */
    final void refreshContinuationAllowed() {
        this.continuationCheckBox.setEnabled(this.isContinuationAllowed(this.isFormula()));
    }
    
    /**
     * A null or disabled selector does not block continuation. Only enabled legs have their
     * contract checked against the last changed resolution.
     */
    private boolean isLegContinuationAllowed(final ContractSelector contractSelector) {
        if (contractSelector == null) {
            return true;
        }
        if (contractSelector.isEnabled()) {
            return ContinuationUtils.isContinuationAllowed(contractSelector.getContract(), this.getLastChangedResKey());
        }
        return true;
    }
    
    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        // Teardown mirrors the constructor's registrations. Mouse and key listeners are removed
        // over the same component trees they were added to.
        this.removeMouseListeners(this.legsPanel, this.legsMouseListener);
        this.legsMouseListener = null;
        this.removeKeyListeners(this.contentPanel, this.keyListener);
        this.keyListener = null;
        this.buttonBar.removeListener(this.getActionListener());
        this.paramSet.getProperty("Leg 1").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 2").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 3").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 1 Mult").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 2 Mult").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Leg 3 Mult").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Res Range").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Res Type").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Limit to:").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Limit Tange").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Advanced Formula").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Formula").removeChangeListener(this.paramListener);
        this.paramSet.getProperty("Continuation By Same Month").removeChangeListener(this.paramListener);
        this.continuationCheckBox.removeActionListener(this.continuationListener);
        this.paramListener = null;
        this.continuationListener = null;
        this.saveButton.removeFireListener(this.getActionListener());
        this.deleteButton.removeFireListener(this.getActionListener());
        this.templateStore.removeListener(this.templateListener);
        this.templateList.removeListSelectionListener(this.selectionListener);
        // resRangeField is set in createLayoutPanel, which the constructor always runs, so it is
        // present here.
        this.resRangeField.removeEnterEscapeListener(this.resRangeListener);
        this.resRangeField.destroy();
        this.limitRangeField.destroy();
        this.previewPanel.destroy();
        // Template additions, deletions and moves made in the dialog are written back to the store
        // at this point.
        this.templateStore.save();
        this.saveButton.dispose();
        this.deleteButton.dispose();
        this.resolutionController.release();
        this.resolutionController = null;
        // The preset resolution lists are closed here and not used afterwards.
        this.intradayResolutions.close();
        this.priceChangeResolutions.close();
        this.priceRangeResolutions.close();
        this.tickResolutions.close();
        this.volumeResolutions.close();
        super.destroy();
    }
    
    /**
     * The order of the visit calls fixes the order of properties in the model. The constructor
     * relies on this when it takes first() as "Leg 1". The defaults give leg 1 minus leg 2:
     * multipliers 1.0 and -1.0 with leg 3 off.
     */
    private PropertyContainer createParameters() {
        final PropertyGroup propertyGroup = new PropertyGroup();
        final PropertyFactory instance = PropertyFactory.getInstance();
        final PropertyVisitor changeListener = propertyGroup.getChangeListener();
        // paramSet is assigned here, before the caller stores the return value. The method returns
        // the same model, so both assignments agree.
        this.paramSet = propertyGroup.getModel();
        changeListener.visit(instance.boolProperty("Leg 1", true));
        changeListener.visit(instance.boolProperty("Leg 2", true));
        changeListener.visit(instance.boolProperty("Leg 3", false));
        changeListener.visit(instance.doubleProperty("Leg 1 Mult", 1.0));
        changeListener.visit(instance.doubleProperty("Leg 2 Mult", -1.0));
        changeListener.visit(instance.doubleProperty("Leg 3 Mult", -1.0));
        // Resolution range is an integer between 1 and 25000, starting at the configured intraday
        // step size.
        changeListener.visit(instance.intProperty("Res Range", ChartOptions.getStepSize("intraday"), 1, 25000));
        // Only resolution types that have data are offered, in the order shown. "Daily" is the
        // default value.
        final Vector<String> vector = new Vector<String>(5);
        if (ChartOptions.hasDataForInterval(resTypeToCode("Tick"))) {
            vector.addElement("Tick");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Volume"))) {
            vector.addElement("Volume");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Price Change"))) {
            vector.addElement("Price Change");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Price Range"))) {
            vector.addElement("Price Range");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Intraday"))) {
            vector.addElement("Intraday");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Daily"))) {
            vector.addElement("Daily");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Weekly"))) {
            vector.addElement("Weekly");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Monthly"))) {
            vector.addElement("Monthly");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Quarterly"))) {
            vector.addElement("Quarterly");
        }
        if (ChartOptions.hasDataForInterval(resTypeToCode("Yearly"))) {
            vector.addElement("Yearly");
        }
        changeListener.visit(instance.stringProperty("Res Type", "Daily", vector.elements()));
        int n = 1;
        boolean b = false;
        // The default limit is one period of daily bars. If buildPeriod returns null, "Limit to:"
        // stays off and the count stays 1.
        final LookbackLimit buildPeriod = ChartFactory.buildPeriod("day", n);
        if (buildPeriod != null) {
            n = buildPeriod.getCount();
            b = true;
        }
        // Roll settings that adjust by month override the default and switch the limit off.
        if (this.provisioning != null && this.provisioning.isAdjustByMonth()) {
            b = false;
        }
        changeListener.visit(instance.boolProperty("Limit to:", b));
        // The limit count starts between 1 and 100. updateLimitRange later widens the upper bound
        // to getMaxBars.
        changeListener.visit(instance.intProperty("Limit Tange", n, 1, 100));
        changeListener.visit(instance.boolProperty("Formula", false));
        changeListener.visit(instance.stringProperty("Advanced Formula", ""));
        changeListener.visit(instance.boolProperty("Continuation By Same Month", this.continuationCheckBox.isSelected()));
        return propertyGroup.getModel();
    }
    
    /**
     * Builds the left settings column: leg rows, formula row, resolution row, optional time
     * filter, limit row and match-by preview. The template list with its reorder and save/delete
     * buttons goes to the east only when ChartOptions.isShowGrid() holds.
     */
    private JPanel createLayoutPanel() {
        final JPanel panel = new JPanel();
        // Row height is the font height plus 6 pixels, so the rows scale with the chosen font.
        final int n = this.fontMetrics.getHeight() + 6;
        final JPanel panel2 = new JPanel();
        final CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Check boxes share one fixed width, the text width of the "Advanced Formula" name. Number
        // fields share another, the width of "Leg 1 Mult" plus 40. Fixed minimum, maximum and
        // preferred sizes keep BoxLayout from stretching them, so the columns line up across rows.
        final int stringWidth = this.fontMetrics.stringWidth(this.paramSet.getProperty("Advanced Formula").getName());
        final int n2 = this.fontMetrics.stringWidth(this.paramSet.getProperty("Leg 1 Mult").getName()) + 40;
        final Dimension dimension = new Dimension(stringWidth, n);
        final Dimension dimension2 = new Dimension(n2, n);
        final JPanel component = new JPanel();
        final JComponent orCreateComponent = this.paramSet.getProperty("Leg 1").getOrCreateComponent();
        orCreateComponent.setFont(this.font);
        orCreateComponent.setMinimumSize(dimension);
        orCreateComponent.setMaximumSize(dimension);
        orCreateComponent.setPreferredSize(dimension);
        final JComponent orCreateComponent2 = this.paramSet.getProperty("Leg 1 Mult").getOrCreateComponent();
        orCreateComponent2.setFont(this.font);
        orCreateComponent2.setMinimumSize(dimension2);
        orCreateComponent2.setMaximumSize(dimension2);
        orCreateComponent2.setPreferredSize(dimension2);
        component.setLayout(new BoxLayout(component, BoxLayout.X_AXIS));
        component.add(orCreateComponent);
        component.add(Box.createHorizontalStrut(5));
        component.add(orCreateComponent2);
        component.add(Box.createHorizontalStrut(5));
        component.add(this.leg1Field);
        component.add(Box.createHorizontalStrut(10));
        component.add(Box.createHorizontalGlue());
        final JPanel component2 = new JPanel();
        final JComponent orCreateComponent3 = this.paramSet.getProperty("Leg 2").getOrCreateComponent();
        orCreateComponent3.setFont(this.font);
        orCreateComponent3.setMinimumSize(dimension);
        orCreateComponent3.setMaximumSize(dimension);
        orCreateComponent3.setPreferredSize(dimension);
        final JComponent orCreateComponent4 = this.paramSet.getProperty("Leg 2 Mult").getOrCreateComponent();
        orCreateComponent4.setFont(this.font);
        orCreateComponent4.setMinimumSize(dimension2);
        orCreateComponent4.setMaximumSize(dimension2);
        orCreateComponent4.setPreferredSize(dimension2);
        component2.setLayout(new BoxLayout(component2, BoxLayout.X_AXIS));
        component2.add(orCreateComponent3);
        component2.add(Box.createHorizontalStrut(5));
        component2.add(orCreateComponent4);
        component2.add(Box.createHorizontalStrut(5));
        component2.add(this.leg2Field);
        component2.add(Box.createHorizontalStrut(10));
        component2.add(Box.createHorizontalGlue());
        final JPanel component3 = new JPanel();
        final JComponent orCreateComponent5 = this.paramSet.getProperty("Leg 3").getOrCreateComponent();
        orCreateComponent5.setFont(this.font);
        orCreateComponent5.setMinimumSize(dimension);
        orCreateComponent5.setMaximumSize(dimension);
        orCreateComponent5.setPreferredSize(dimension);
        final JComponent orCreateComponent6 = this.paramSet.getProperty("Leg 3 Mult").getOrCreateComponent();
        orCreateComponent6.setFont(this.font);
        orCreateComponent6.setMinimumSize(dimension2);
        orCreateComponent6.setMaximumSize(dimension2);
        orCreateComponent6.setPreferredSize(dimension2);
        component3.setLayout(new BoxLayout(component3, BoxLayout.X_AXIS));
        component3.add(orCreateComponent5);
        component3.add(Box.createHorizontalStrut(5));
        component3.add(orCreateComponent6);
        component3.add(Box.createHorizontalStrut(5));
        component3.add(this.leg3Field);
        component3.add(Box.createHorizontalStrut(10));
        component3.add(Box.createHorizontalGlue());
        final JPanel component4 = new JPanel();
        final JComponent orCreateComponent7 = this.paramSet.getProperty("Formula").getOrCreateComponent();
        orCreateComponent7.setFont(this.font);
        orCreateComponent7.setMinimumSize(dimension);
        orCreateComponent7.setMaximumSize(dimension);
        orCreateComponent7.setPreferredSize(dimension);
        final EditorField advancedFormulaEditor = (EditorField)this.paramSet.getProperty("Advanced Formula").getOrCreateComponent();
        // Typing in the formula editor notifies formulaListener, the same listener the leg
        // selectors use, so formula and leg edits are handled alike.
        advancedFormulaEditor.addChangeListener(this.formulaListener);
        advancedFormulaEditor.setFont(this.font);
        // The formula editor spans the multiplier column and the leg selector, minus 20. For
        // example, a label width of 90, a number width of 100 and a selector width of 150 give
        // 320.
        final int n3 = (int)(stringWidth + n2 + this.leg1Field.getPreferredSize().getWidth()) - 20;
        final Dimension dimension3 = new Dimension(n3, n);
        advancedFormulaEditor.setMinimumSize(dimension3);
        advancedFormulaEditor.setMaximumSize(dimension3);
        advancedFormulaEditor.setPreferredSize(dimension3);
        component4.setLayout(new BoxLayout(component4, BoxLayout.X_AXIS));
        component4.add(orCreateComponent7);
        component4.add(Box.createHorizontalStrut(5));
        component4.add(advancedFormulaEditor);
        component4.add(Box.createHorizontalGlue());
        this.legsPanel.setLayout(new BoxLayout(this.legsPanel, BoxLayout.Y_AXIS));
        this.legsPanel.add(Box.createVerticalStrut(2));
        this.legsPanel.add(component);
        this.legsPanel.add(Box.createVerticalStrut(2));
        this.legsPanel.add(component2);
        this.legsPanel.add(Box.createVerticalStrut(2));
        this.legsPanel.add(component3);
        this.legsPanel.add(Box.createVerticalStrut(10));
        this.legsPanel.add(Box.createVerticalGlue());
        this.legsPanel.add(component4);
        this.legsPanel.add(Box.createVerticalGlue());
        this.legsPanel.setBorder(compoundBorder);
        final JPanel component5 = new JPanel();
        (this.resRangeField = (IntegerEditor)this.paramSet.getProperty("Res Range").getOrCreateComponent()).addEnterEscapeListener(this.resRangeListener = new FieldCommandForwarder(this.getActionListener(), "Res Range"));
        this.resRangeField.setFont(this.font);
        this.resRangeField.setMinimumSize(dimension2);
        this.resRangeField.setMaximumSize(dimension2);
        this.resRangeField.setPreferredSize(dimension2);
        final JComponent orCreateComponent8 = this.paramSet.getProperty("Res Type").getOrCreateComponent();
        orCreateComponent8.setFont(this.font);
        orCreateComponent8.setMinimumSize(dimension);
        orCreateComponent8.setMaximumSize(dimension);
        orCreateComponent8.setPreferredSize(dimension);
        // The label and the check box take the same size, based on the check box text width plus
        // 40, so swapping them in continuationPanel does not change the row width.
        final int n4 = this.fontMetrics.stringWidth(this.continuationCheckBox.getText()) + 40;
        final Dimension dimension4 = new Dimension(n4, n);
        this.resUnitLabel.setMinimumSize(dimension4);
        this.resUnitLabel.setMaximumSize(dimension4);
        this.resUnitLabel.setPreferredSize(dimension4);
        this.continuationCheckBox.setMinimumSize(dimension4);
        this.continuationCheckBox.setMaximumSize(dimension4);
        this.continuationCheckBox.setPreferredSize(dimension4);
        // Bar-count types show the unit label and calendar types show the check box. During
        // construction lastResType is still empty, so the check box branch runs.
        if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
            this.continuationPanel.add(this.resUnitLabel, "Center");
        }
        else {
            this.continuationPanel.add(this.continuationCheckBox);
            this.updateContinuationState();
        }
        component5.setLayout(new BoxLayout(component5, BoxLayout.X_AXIS));
        component5.add(orCreateComponent8);
        component5.add(Box.createHorizontalStrut(5));
        component5.add(this.resRangeField);
        component5.add(Box.createHorizontalStrut(5));
        component5.add(this.continuationPanel);
        component5.add(Box.createHorizontalGlue());
        component5.setBorder(compoundBorder);
        final JPanel component6 = new JPanel();
        final JComponent orCreateComponent9 = this.paramSet.getProperty("Limit to:").getOrCreateComponent();
        orCreateComponent9.setFont(this.font);
        orCreateComponent9.setMinimumSize(dimension);
        orCreateComponent9.setMaximumSize(dimension);
        orCreateComponent9.setPreferredSize(dimension);
        final JComponent orCreateComponent10 = this.paramSet.getProperty("Limit Tange").getOrCreateComponent();
        orCreateComponent10.setFont(this.font);
        orCreateComponent10.setMinimumSize(dimension2);
        orCreateComponent10.setMaximumSize(dimension2);
        orCreateComponent10.setPreferredSize(dimension2);
        component6.setLayout(new BoxLayout(component6, BoxLayout.X_AXIS));
        component6.add(orCreateComponent9);
        component6.add(Box.createHorizontalStrut(5));
        component6.add(orCreateComponent10);
        component6.add(Box.createHorizontalStrut(5));
        component6.add(this.limitLabel);
        component6.add(Box.createHorizontalGlue());
        component6.setBorder(compoundBorder);
        // The preview panel sits in the center of its own bordered panel and can stretch with it.
        final ComponentPanel componentPanel = new ComponentPanel();
        componentPanel.setLayout(new BorderLayout());
        componentPanel.add(this.previewPanel, "Center");
        componentPanel.setBorder(compoundBorder);
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        panel2.add(this.legsPanel);
        panel2.add(Box.createVerticalStrut(10));
        panel2.add(component5);
        panel2.add(Box.createVerticalStrut(10));
        if (this.timeFilterPanel != null) {
            panel2.add(this.timeFilterPanel);
            panel2.add(Box.createVerticalStrut(10));
        }
        panel2.add(component6);
        panel2.add(Box.createVerticalStrut(10));
        panel2.add(componentPanel);
        final TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Spread Chart Settings"));
        titledBorder.setTitleFont(this.font);
        panel2.setBorder(titledBorder);
        final ComponentPanel componentPanel2 = new ComponentPanel();
        this.templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JScrollPane component7 = new JScrollPane(this.templateList);
        component7.setPreferredSize(new Dimension(200, 100));
        final JPanel component8 = new JPanel();
        // The save and delete buttons are 4 pixels taller than a form row.
        this.saveButton.setFixedHeight(n + 4);
        this.deleteButton.setFixedHeight(n + 4);
        this.saveButton.setText(Messages.getMessage("OrderEntry", "Save"));
        this.deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
        component8.setLayout(new GridLayout(1, 2));
        component8.add(this.saveButton);
        component8.add(this.deleteButton);
        final JPanel component9 = new JPanel();
        component9.setLayout(new BoxLayout(component9, BoxLayout.Y_AXIS));
        component9.add(Box.createVerticalGlue());
        component9.add(this.dbTopButton);
        component9.add(Box.createVerticalGlue());
        component9.add(this.topButton);
        component9.add(Box.createVerticalGlue());
        component9.add(this.bottomButton);
        component9.add(Box.createVerticalGlue());
        component9.add(this.dbBottomButton);
        component9.add(Box.createVerticalGlue());
        final JPanel component10 = new JPanel();
        component10.setLayout(new BoxLayout(component10, BoxLayout.X_AXIS));
        component10.add(component7);
        component10.add(Box.createHorizontalStrut(5));
        component10.add(component9);
        componentPanel2.setLayout(new BorderLayout());
        componentPanel2.add(component10, "Center");
        componentPanel2.add(component8, "South");
        final TitledBorder titledBorder2 = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Templates"));
        titledBorder2.setTitleFont(this.font);
        // The 10-pixel empty border on the left separates the templates panel from the settings
        // column.
        componentPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0), titledBorder2));
        panel.setLayout(new BorderLayout());
        panel.add(panel2, "Center");
        if (ChartOptions.isShowGrid()) {
            panel.add(componentPanel2, "East");
        }
        return panel;
    }
    
    /**
     * Each reorder button fires to the dialog's action listener and has a fixed 60 by 25 size, so
     * the vertical glue spreads the buttons evenly.
     */
    private BevelButton createButton(final String s, final ImageIcon icon) {
        final BevelButton bevelButton = new BevelButton(s);
        bevelButton.setIcon(icon);
        bevelButton.addFireListener(this.getActionListener());
        bevelButton.setFixedSize(60, 25);
        return bevelButton;
    }
    
    /**
     * Unlike legs 2 and 3, this returns leg 1's contract whether or not the Leg 1 flag is set.
     */
    public Contract getLeg1Contract() {
        return this.leg1Field.getContract();
    }
    
    /**
     * Returns null when leg 2 is switched off, so callers must null-check. onCommand and saveState
     * do.
     */
    public Contract getLeg2Contract() {
        if (this.isLeg2Enabled()) {
            return this.leg2Field.getContract();
        }
        return null;
    }
    
    public Contract getLeg3Contract() {
        if (this.isLeg3Enabled()) {
            return this.leg3Field.getContract();
        }
        return null;
    }
    
    /**
     * Each flag getter unboxes the stored Boolean. A missing value would throw when unboxed.
     */
    public boolean isLeg1Enabled() {
        return (boolean)this.paramSet.getProperty("Leg 1").getValue();
    }
    
    public boolean isLeg2Enabled() {
        return (boolean)this.paramSet.getProperty("Leg 2").getValue();
    }
    
    public boolean isLeg3Enabled() {
        return (boolean)this.paramSet.getProperty("Leg 3").getValue();
    }
    
    public boolean isFormula() {
        return (boolean)this.paramSet.getProperty("Formula").getValue();
    }
    
    public double getLeg1Mult() {
        return (double)this.paramSet.getProperty("Leg 1 Mult").getValue();
    }
    
    public double getLeg2Mult() {
        return (double)this.paramSet.getProperty("Leg 2 Mult").getValue();
    }
    
    public double getLeg3Mult() {
        return (double)this.paramSet.getProperty("Leg 3 Mult").getValue();
    }
    
    public String getResType() {
        return (String)this.paramSet.getProperty("Res Type").getValue();
    }
    
    public int getResRange() {
        return (int)this.paramSet.getProperty("Res Range").getValue();
    }
    
    /**
     * Returns null when the limit is off, or when the label text is not one that limitToCode
     * knows, in which case typeFromName gives 0.
     */
    public LookbackLimit getLimit() {
        if (this.isLimitEnabled()) {
            final byte typeFromName = LookbackLimit.typeFromName(limitToCode(this.limitLabel.getText()));
            if (typeFromName != 0) {
                return new LookbackLimit(typeFromName, (int)this.paramSet.getProperty("Limit Tange").getValue());
            }
        }
        return null;
    }
    
    public boolean isLimitEnabled() {
        return (boolean)this.paramSet.getProperty("Limit to:").getValue();
    }
    
    /**
     * A null contract only clears the Leg 1 flag and leaves the selector's text as it was. A
     * non-null one sets the flag and then the contract.
     */
    public void setLeg1Contract(final Contract contractName) {
        this.paramSet.getProperty("Leg 1").setValue(contractName != null);
        if (contractName != null) {
            this.leg1Field.setContract(contractName);
        }
    }
    
    public void setLeg2Contract(final Contract contractName) {
        this.paramSet.getProperty("Leg 2").setValue(contractName != null);
        if (contractName != null) {
            this.leg2Field.setContract(contractName);
        }
    }
    
    public void setLeg3Contract(final Contract contractName) {
        this.paramSet.getProperty("Leg 3").setValue(contractName != null);
        if (contractName != null) {
            this.leg3Field.setContract(contractName);
        }
    }
    
    public void setLeg1Mult(final double value) {
        this.paramSet.getProperty("Leg 1 Mult").setValue(value);
    }
    
    public void setLeg2Mult(final double value) {
        this.paramSet.getProperty("Leg 2 Mult").setValue(value);
    }
    
    public void setLeg3Mult(final double value) {
        this.paramSet.getProperty("Leg 3 Mult").setValue(value);
    }
    
    /**
     * Changing the type also recomputes the limit label and count for the new type.
     */
    public void setResType(final String value) {
        this.paramSet.getProperty("Res Type").setValue(value);
        this.updateLimitRange();
    }
    
    public void setResRange(final int value) {
        this.paramSet.getProperty("Res Range").setValue(value);
    }
    
    /**
     * A given limit sets the label, count and Limit to:. Without one, the limit comes from the
     * current type and range through updateLimitRange.
     */
    public void setLimit(final LookbackLimit lookbackLimit) {
        // The recompute must come first. When a limit is given, its type label and count then
        // overwrite what updateLimitRange set. Without one, the recomputed default stays.
        this.updateLimitRange();
        if (lookbackLimit != null) {
            this.limitLabel.setText(codeToLimit(LookbackLimit.typeName(lookbackLimit.getType())));
            this.paramSet.getProperty("Limit to:").setValue(true);
            this.paramSet.getProperty("Limit Tange").setValue(lookbackLimit.getCount());
        }
    }
    
    /**
     * Asks ChartFactory for the default lookback for the current type and range. With no result,
     * the label keeps its text and the count falls back to 1. The editor's upper bound becomes
     * getMaxBars for the type. A count of -1 disables the editor, and so do continuation settings
     * that adjust by month. Any failure while adjusting the editor is reported and skipped, but
     * the count is still written at the end.
     */
    private void updateLimitRange() {
        final LookbackLimit buildPeriod = ChartFactory.buildPeriod(resTypeToCode(this.paramSet.getProperty("Res Type").getValue().toString()), this.resRangeField.getValue());
        String label = "";
        int count = 1;
        if (buildPeriod != null) {
            label = codeToLimit(LookbackLimit.typeName(buildPeriod.getType()));
            count = buildPeriod.getCount();
            this.limitLabel.setText(label);
        }
        try {
            (this.limitRangeField = (IntegerEditor)this.paramSet.getProperty("Limit Tange").getOrCreateComponent()).setRange(1, this.getMaxBars((String)this.paramSet.getProperty("Res Type").getValue()));
            this.limitRangeField.setEnabled(count != -1L);
            if (this.provisioner != null) {
                final ContinuationSettings lookup = this.provisioner.lookup(resTypeToCode(this.getResType()));
                if (lookup != null && lookup.isAdjustByMonth()) {
                    this.limitRangeField.setEnabled(false);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "apply provisioning limits");
        }
        this.paramSet.getProperty("Limit Tange").setValue(count);
    }
    
    /**
     * Type, range and limit are set in that order, because setLimit depends on the type and range
     * already being in place.
     */
    public void loadSpread(final SpreadDescriptor spreadDescriptor) {
        this.setResType(codeToResType(spreadDescriptor.getResType()));
        this.setResRange(spreadDescriptor.getResRange());
        this.setLimit(spreadDescriptor.getLimit());
        if (spreadDescriptor.isLegBased()) {
            final ContractFactory instance = ContractFactory.getInstance();
            // Legs beyond the third are ignored: the loop breaks once the index passes 2. Each
            // leg's price becomes its multiplier.
            for (int i = 0; i < spreadDescriptor.getLegCount(); ++i) {
                final Leg leg = spreadDescriptor.getLeg(i);
                final Contract contract = instance.findContract(leg.getSymbolName());
                final double price = leg.getPrice();
                if (i == 0) {
                    this.setLeg1Contract(contract);
                    this.setLeg1Mult(price);
                }
                else if (i == 1) {
                    this.setLeg2Contract(contract);
                    this.setLeg2Mult(price);
                }
                else {
                    if (i != 2) {
                        break;
                    }
                    this.setLeg3Contract(contract);
                    this.setLeg3Mult(price);
                }
            }
        }
        else {
            String canonicalForm = null;
            // If the formula cannot give a canonical form, the error is swallowed and the previous
            // formula text stays.
            try {
                canonicalForm = spreadDescriptor.getFormula().getCanonicalForm();
            }
            catch (Throwable t) {}
            if (canonicalForm != null) {
                this.paramSet.getProperty("Advanced Formula").setValue(canonicalForm);
            }
        }
        // Formula mode follows the descriptor: leg-based spreads leave formula mode and formula
        // spreads enter it.
        this.paramSet.getProperty("Formula").setValue(!spreadDescriptor.isLegBased());
        this.previewPanel.setMatchBy(spreadDescriptor.getResExtras().getMatchBy());
        if (this.timeFilterPanel != null) {
            this.timeFilterPanel.applyDescriptor(spreadDescriptor.getTimeFilter());
        }
    }
    
    /**
     * Builds a descriptor from the current state, or returns null if anything throws. One example:
     * an enabled leg whose selector has no contract fails on toString. validateSpread is run first
     * on the "Yes" path.
     */
    public SpreadDescriptor buildSpread() {
        try {
            final boolean selected = this.continuationCheckBox.isSelected();
            final String chartKey = resTypeToCode(this.getResType());
            ContinuationSettings continuationSettings;
            // Continuation comes in three forms. A checked box gives one form. Without the check,
            // weekly, monthly and quarterly charts get a second form when every contract allows
            // continuation. Every other case gets the all-false form.
            if (selected) {
                continuationSettings = new ContinuationSettings(true, 0, true, false);
            }
            else if (this.isContinuationAllowed(this.isFormula()) && (chartKey.equals("week") || chartKey.equals("month") || chartKey.equals("quarterly"))) {
                continuationSettings = new ContinuationSettings(true, 0, false, false);
            }
            else {
                continuationSettings = new ContinuationSettings(false, 0, false, false);
            }
            final IntradayBuildDescriptor intradayBuild = (this.continuationSettings == null) ? null : this.continuationSettings.getDescriptor();
            final TimeBasedFilterDescriptor filterDescriptor = (this.timeFilterPanel == null) ? null : this.timeFilterPanel.getFilterDescriptor();
            if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
                final SpreadDescriptor spreadDescriptor = new SpreadDescriptor((String)this.paramSet.getProperty("Advanced Formula").getValue(), resTypeToCode(this.getResType()), this.getResRange(), this.getLimit(), continuationSettings, intradayBuild, filterDescriptor);
                spreadDescriptor.getResExtras().setMatchBy(this.previewPanel.getSelection().getMatchBy());
                // A weekly, monthly or quarterly spread without the check box, with more than one
                // leg and all legs on the same symbol, gets the all-false roll settings. The same
                // rule runs for leg-based spreads below.
                if ((chartKey.equals("week") || chartKey.equals("month") || chartKey.equals("quarterly")) && !selected && spreadDescriptor.getLegCount() > 1 && spreadDescriptor.isSameSymbolLegs()) {
                    spreadDescriptor.setRollSettings(new ContinuationSettings(false, 0, false, false));
                }
                return spreadDescriptor;
            }
            // Leg mode adds the enabled legs in order 1, 2, 3 as contract name and multiplier.
            final SpreadDescriptor spreadDescriptor2 = new SpreadDescriptor(resTypeToCode(this.getResType()), this.getResRange(), this.getLimit(), continuationSettings, intradayBuild, filterDescriptor);
            if (this.isLeg1Enabled()) {
                spreadDescriptor2.addLeg(this.getLeg1Contract().toString(), this.getLeg1Mult());
            }
            if (this.isLeg2Enabled()) {
                spreadDescriptor2.addLeg(this.getLeg2Contract().toString(), this.getLeg2Mult());
            }
            if (this.isLeg3Enabled()) {
                spreadDescriptor2.addLeg(this.getLeg3Contract().toString(), this.getLeg3Mult());
            }
            spreadDescriptor2.getResExtras().setMatchBy(this.previewPanel.getSelection().getMatchBy());
            if ((chartKey.equals("week") || chartKey.equals("month") || chartKey.equals("quarterly")) && !selected && spreadDescriptor2.getLegCount() > 1 && spreadDescriptor2.isSameSymbolLegs()) {
                spreadDescriptor2.setRollSettings(new ContinuationSettings(false, 0, false, false));
            }
            return spreadDescriptor2;
        }
        catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * Handles a new resolution type. It sets whether the range editor is enabled and its step
     * size, and the time-filter mode: intraday and daily have their own modes, and every other
     * type clears it. Then it recomputes the limit. Next it swaps the continuation panel when
     * moving between bar-count types and calendar types. Finally it records the type as
     * lastResType.
     */
    private void onParamChanged(final Property property) {
        if (property.getName().equals("Res Type")) {
            final String s = property.getValue().toString();
            if (s.equals("Intraday")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("intraday"));
                this.resRangeField.setValue(ChartOptions.getStepSize("intraday"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode(ChartInterval.INTRADAY);
                }
            }
            else if (s.equals("Tick")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("tick"));
                this.resRangeField.setValue(ChartOptions.getStepSize("tick"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Volume")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("volume"));
                this.resRangeField.setValue(ChartOptions.getStepSize("volume"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Price Change")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("pchange"));
                this.resRangeField.setValue(ChartOptions.getStepSize("pchange"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Price Range")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("prange"));
                this.resRangeField.setValue(ChartOptions.getStepSize("prange"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Daily")) {
                // Daily always has a fixed range of 1 and a disabled range editor, whatever the
                // options say.
                this.resRangeField.setEnabled(false);
                this.resRangeField.setValue(1);
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode(ChartInterval.DAILY);
                }
            }
            else if (s.equals("Weekly")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("week"));
                this.resRangeField.setValue(ChartOptions.getStepSize("week"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Monthly")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("month"));
                this.resRangeField.setValue(ChartOptions.getStepSize("month"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Quarterly")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("quarterly"));
                this.resRangeField.setValue(ChartOptions.getStepSize("quarterly"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else if (s.equals("Yearly")) {
                this.resRangeField.setEnabled(ChartOptions.isNonDailyType("yearly"));
                this.resRangeField.setValue(ChartOptions.getStepSize("yearly"));
                if (this.timeFilterPanel != null) {
                    this.timeFilterPanel.setMode((ChartInterval)null);
                }
            }
            else {
                this.resRangeField.setValue(1);
                this.resRangeField.setEnabled(false);
            }
            this.updateLimitRange();
            // Bar-count types always switch the limit on. The panel is rebuilt only when the
            // previous type was a calendar type, so moving between two bar-count types leaves it
            // alone.
            if (s.equals("Tick")) {
                this.resUnitLabel.setText(Messages.getMessage("Charts", "ticks"));
                this.paramSet.getProperty("Limit to:").setValue(true);
                if (this.lastResType.equals("Daily") || this.lastResType.equals("Weekly") || this.lastResType.equals("Monthly") || this.lastResType.equals("Quarterly") || this.lastResType.equals("Yearly")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.resUnitLabel, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
            }
            else if (s.equals("Volume")) {
                this.resUnitLabel.setText(Messages.getMessage("Charts", "volume"));
                this.paramSet.getProperty("Limit to:").setValue(true);
                if (this.lastResType.equals("Daily") || this.lastResType.equals("Weekly") || this.lastResType.equals("Monthly") || this.lastResType.equals("Quarterly") || this.lastResType.equals("Yearly")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.resUnitLabel, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
            }
            else if (s.equals("Price Change")) {
                this.resUnitLabel.setText(Messages.getMessage("Charts", "changes"));
                this.paramSet.getProperty("Limit to:").setValue(true);
                if (this.lastResType.equals("Daily") || this.lastResType.equals("Weekly") || this.lastResType.equals("Monthly") || this.lastResType.equals("Quarterly") || this.lastResType.equals("Yearly")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.resUnitLabel, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
            }
            else if (s.equals("Price Range")) {
                this.resUnitLabel.setText(Messages.getMessage("Charts", "ticks"));
                this.paramSet.getProperty("Limit to:").setValue(true);
                if (this.lastResType.equals("Daily") || this.lastResType.equals("Weekly") || this.lastResType.equals("Monthly") || this.lastResType.equals("Quarterly") || this.lastResType.equals("Yearly")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.resUnitLabel, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
            }
            else if (s.equals("Intraday")) {
                this.resUnitLabel.setText(Messages.getMessage("Charts", "minutes"));
                this.paramSet.getProperty("Limit to:").setValue(true);
                if (this.lastResType.equals("Daily") || this.lastResType.equals("Weekly") || this.lastResType.equals("Monthly") || this.lastResType.equals("Quarterly") || this.lastResType.equals("Yearly")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.resUnitLabel, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
            }
            else if (s.equals("Daily")) {
                this.resUnitLabel.setText("");
                if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.continuationCheckBox, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
                // Calendar types tie the limit to continuation: a checked continuation box turns
                // "Limit to:" off, an unchecked one turns it on.
                if (this.continuationCheckBox.isSelected()) {
                    this.paramSet.getProperty("Limit to:").setValue(false);
                }
                else {
                    this.paramSet.getProperty("Limit to:").setValue(true);
                }
            }
            else if (s.equals("Weekly")) {
                this.resUnitLabel.setText("");
                if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.continuationCheckBox, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
                if (this.continuationCheckBox.isSelected()) {
                    this.paramSet.getProperty("Limit to:").setValue(false);
                }
                else {
                    this.paramSet.getProperty("Limit to:").setValue(true);
                }
            }
            else if (s.equals("Monthly")) {
                this.resUnitLabel.setText("");
                if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.continuationCheckBox, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
                if (this.continuationCheckBox.isSelected()) {
                    this.paramSet.getProperty("Limit to:").setValue(false);
                }
                else {
                    this.paramSet.getProperty("Limit to:").setValue(true);
                }
            }
            else if (s.equals("Quarterly")) {
                this.resUnitLabel.setText("");
                if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.continuationCheckBox, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
                if (this.continuationCheckBox.isSelected()) {
                    this.paramSet.getProperty("Limit to:").setValue(false);
                }
                else {
                    this.paramSet.getProperty("Limit to:").setValue(true);
                }
            }
            else if (s.equals("Yearly")) {
                this.resUnitLabel.setText("");
                if (this.lastResType.equals("Tick") || this.lastResType.equals("Volume") || this.lastResType.equals("Price Change") || this.lastResType.equals("Price Range") || this.lastResType.equals("Intraday")) {
                    this.continuationPanel.removeAll();
                    this.continuationPanel.add(this.continuationCheckBox, "Center");
                    this.continuationPanel.revalidate();
                    this.continuationPanel.repaint();
                }
                if (this.continuationCheckBox.isSelected()) {
                    this.paramSet.getProperty("Limit to:").setValue(false);
                }
                else {
                    this.paramSet.getProperty("Limit to:").setValue(true);
                }
            }
            this.lastResType = this.getResType();
        }
    }
    
    /**
     * Returns the resolution code of lastChangedParam only when that property is "Res Type".
     * Otherwise the empty name falls through resTypeToCode to "day". Example: if the last change
     * was "Leg 2", the key is "day".
     */
    private String getLastChangedResKey() {
        String s = "";
        if (this.lastChangedParam != null) {
            s = this.lastChangedParam.getName();
        }
        String s2 = "";
        if (s.equals("Res Type")) {
            s2 = this.lastChangedParam.getValue().toString();
        }
        return resTypeToCode(s2);
    }
    
    /**
     * Unknown names are ignored rather than passed on with a null property.
     */
    private void refreshParam(final String paramName) {
        final Property property = this.paramSet.getProperty(paramName);
        if (property == null) {
            return;
        }
        this.applyParamChange(property);
    }
    
    /**
     * Reacts to one changed property by name and keeps dependent controls in step. Names it does
     * not know change nothing.
     */
    void applyParamChange(final Property property) {
        final String name = property.getName();
        // Only the five bar-count types can leave the range editable, and only when ChartOptions
        // marks them non-daily. Calendar types always lock it. In every case the range is then
        // reset to the type's configured step size.
        if (name.equals("Res Type")) {
            final String s = property.getValue().toString();
            final String chartKey = resTypeToCode(s);
            if (s.equals("Intraday")) {
                this.paramSet.getProperty("Res Range").setDisabled(!ChartOptions.isNonDailyType("intraday"));
            }
            else if (s.equals("Tick")) {
                this.paramSet.getProperty("Res Range").setDisabled(!ChartOptions.isNonDailyType("tick"));
            }
            else if (s.equals("Volume")) {
                this.paramSet.getProperty("Res Range").setDisabled(!ChartOptions.isNonDailyType("volume"));
            }
            else if (s.equals("Price Change")) {
                this.paramSet.getProperty("Res Range").setDisabled(!ChartOptions.isNonDailyType("pchange"));
            }
            else if (s.equals("Price Range")) {
                this.paramSet.getProperty("Res Range").setDisabled(!ChartOptions.isNonDailyType("prange"));
            }
            else {
                this.paramSet.getProperty("Res Range").setDisabled(true);
            }
            this.paramSet.getProperty("Res Range").setValue(ChartOptions.getStepSize(chartKey));
            this.updateLimitRange();
            if (s.equals("Intraday")) {
                this.resUnitLabel.setText(ResolutionType.MINUTES_RES.getLabel());
            }
            else if (s.equals("Tick")) {
                this.resUnitLabel.setText(ResolutionType.TICKS_RES.getLabel());
            }
            else if (s.equals("Volume")) {
                this.resUnitLabel.setText(ResolutionType.VOLUME_RES.getLabel());
            }
            else if (s.equals("Price Change")) {
                this.resUnitLabel.setText(ResolutionType.PRICE_CHANGE_RES.getLabel());
            }
            else if (s.equals("Price Range")) {
                this.resUnitLabel.setText(ResolutionType.PRICE_RANGE_RES.getLabel());
            }
            else if (s.equals("Daily")) {
                this.resUnitLabel.setText(ResolutionType.DAYS_RES.getLabel());
            }
            else if (s.equals("Weekly")) {
                this.resUnitLabel.setText(ResolutionType.WEEKS_RES.getLabel());
            }
            else if (s.equals("Monthly")) {
                this.resUnitLabel.setText(ResolutionType.MONTHS_RES.getLabel());
            }
            else if (s.equals("Quarterly")) {
                this.resUnitLabel.setText(ResolutionType.QUARTERLY_RES.getLabel());
            }
            else if (s.equals("Yearly")) {
                this.resUnitLabel.setText(ResolutionType.YEARLY_RES.getLabel());
            }
            this.previewPanel.setMatchKey(chartKey);
            // The check box follows the registry's setting for the new resolution when a
            // provisioner exists.
            this.updateContinuationState();
        }
        else if (name.equals("Limit to:")) {
            // The limit count can be edited only while "Limit to:" is checked.
            this.paramSet.getProperty("Limit Tange").setDisabled(!(boolean)property.getValue());
        }
        else if (name.equals("Leg 1")) {
            // Leg 1 cannot be switched off here: a false value is written back as true.
            if (!(boolean)property.getValue()) {
                property.setValue(Boolean.TRUE);
            }
        }
        else if (name.equals("Leg 2")) {
            // Leg 2's multiplier and contract picker follow its flag. Leg 3 works the same way
            // below.
            final boolean booleanValue = (boolean)property.getValue();
            this.paramSet.getProperty("Leg 2 Mult").setDisabled(!booleanValue);
            this.leg2Field.setEnabled(booleanValue);
        }
        else if (name.equals("Leg 3")) {
            final boolean booleanValue2 = (boolean)property.getValue();
            this.paramSet.getProperty("Leg 3 Mult").setDisabled(!booleanValue2);
            this.leg3Field.setEnabled(booleanValue2);
        }
        else if (name.equals("Formula")) {
            // Each mode helper writes "Formula" only when the value differs, so the one just set
            // is not written again.
            if ((boolean)property.getValue()) {
                this.applyFormulaMode();
            }
            else {
                this.applyLegMode();
            }
        }
        else if (name.equals("Continuation By Same Month")) {
            // Checking "Continuation By Same Month" turns the limit off, and unchecking it turns
            // the limit on.
            final boolean booleanValue3 = (boolean)property.getValue();
            this.paramSet.getProperty("Limit to:").setValue(Boolean.valueOf(!booleanValue3));
        }
    }
    
    /**
     * Upper bound for the limit count of a resolution type, from the exchange provisioning limits.
     * It stays Integer.MAX_VALUE unless the slot for that type holds a positive limit, so 0 and -1
     * both mean no bound. Daily, weekly and the longer calendar types turn the limit into a count
     * through getYearCount. Bar-count types use it directly.
     */
    private int getMaxBars(final String s) {
        final ProvisioningLimits limits = ExchangesData.getInstance().getLimits();
        int n = Integer.MAX_VALUE;
        if (s.equals("Daily")) {
            final long limit = limits.getLimit(0);
            if (limit != -1L && limit != 0L && limit > 0L) {
                n = (int)limits.getYearCount(limit);
            }
        }
        else if (s.equals("Intraday")) {
            final long limit2 = limits.getLimit(3);
            if (limit2 != -1L && limit2 != 0L && limit2 > 0L) {
                n = (int)limit2;
            }
        }
        else if (s.equals("Tick")) {
            final long limit3 = limits.getLimit(4);
            if (limit3 != -1L && limit3 != 0L && limit3 > 0L) {
                n = (int)limit3;
            }
        }
        else if (s.equals("Volume")) {
            final long limit4 = limits.getLimit(5);
            if (limit4 != -1L && limit4 != 0L && limit4 > 0L) {
                n = (int)limit4;
            }
        }
        else if (s.equals("Price Change")) {
            final long limit5 = limits.getLimit(6);
            if (limit5 != -1L && limit5 != 0L && limit5 > 0L) {
                n = (int)limit5;
            }
        }
        else if (s.equals("Price Range")) {
            final long limit6 = limits.getLimit(8);
            if (limit6 != -1L && limit6 != 0L && limit6 > 0L) {
                n = (int)limit6;
            }
        }
        else if (s.equals("Weekly")) {
            final long limit7 = limits.getLimit(1);
            if (limit7 != -1L && limit7 != 0L && limit7 > 0L) {
                n = (int)limits.getYearCount(limit7);
            }
        }
        else if (s.equals("Monthly") || s.equals("Quarterly") || s.equals("Yearly")) {
            final long limit8 = limits.getLimit(2);
            if (limit8 != -1L && limit8 != 0L && limit8 > 0L) {
                n = (int)limits.getYearCount(limit8);
            }
        }
        return n;
    }
    
    /**
     * Formula mode enables the formula editor and disables every leg check box, multiplier and
     * picker.
     */
    private void applyFormulaMode() {
        if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.FALSE)) {
            this.paramSet.getProperty("Formula").setValue(Boolean.TRUE);
        }
        this.paramSet.getProperty("Advanced Formula").setDisabled(false);
        this.disableLeg("Leg 1", "Leg 1 Mult", this.leg1Field);
        this.disableLeg("Leg 2", "Leg 2 Mult", this.leg2Field);
        this.disableLeg("Leg 3", "Leg 3 Mult", this.leg3Field);
    }
    
    /**
     * Leg mode disables the formula editor. Each leg check box is re-enabled, and its multiplier
     * and picker follow its own flag.
     */
    private void applyLegMode() {
        if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
            this.paramSet.getProperty("Formula").setValue(Boolean.FALSE);
        }
        this.paramSet.getProperty("Advanced Formula").setDisabled(true);
        this.setLegEnabled("Leg 1", "Leg 1 Mult", this.leg1Field);
        this.setLegEnabled("Leg 2", "Leg 2 Mult", this.leg2Field);
        this.setLegEnabled("Leg 3", "Leg 3 Mult", this.leg3Field);
    }
    
    /**
     * s names the leg flag property and s2 its multiplier. The picker and the multiplier are
     * enabled only while the flag is true.
     */
    private void setLegEnabled(final String s, final String s2, final ContractSelector contractSelector) {
        final Property property = this.paramSet.getProperty(s);
        property.setDisabled(false);
        if (property.getValue().equals(Boolean.TRUE)) {
            this.paramSet.getProperty(s2).setDisabled(false);
            contractSelector.setEnabled(true);
        }
        else {
            this.paramSet.getProperty(s2).setDisabled(true);
            contractSelector.setEnabled(false);
        }
    }
    
    private void disableLeg(final String s, final String s2, final ContractSelector contractSelector) {
        this.paramSet.getProperty(s).setDisabled(true);
        this.paramSet.getProperty(s2).setDisabled(true);
        contractSelector.setEnabled(false);
    }
    
    private void disableLegs() {
        this.disableLeg("Leg 1", "Leg 1 Mult", this.leg1Field);
        this.disableLeg("Leg 2", "Leg 2 Mult", this.leg2Field);
        this.disableLeg("Leg 3", "Leg 3 Mult", this.leg3Field);
    }
    
    /**
     * Dispatches the dialog's button and internal commands. Commands not handled here go to the
     * superclass.
     */
    @Override
    protected void onCommand(final String s) {
        // "No" resets to defaults: legs 1 and 2 on at 1.0 and -1.0, leg 3 off. Contract names come
        // back from the static snapshot when one exists, and any error during that restore is
        // ignored.
        if (s.equals("No")) {
            this.paramSet.getProperty("Leg 1").setValue(true);
            this.paramSet.getProperty("Leg 2").setValue(true);
            this.paramSet.getProperty("Leg 3").setValue(false);
            this.paramSet.getProperty("Leg 1 Mult").setValue(1.0);
            this.paramSet.getProperty("Leg 2 Mult").setValue(-1.0);
            this.paramSet.getProperty("Leg 3 Mult").setValue(-1.0);
            try {
                if (NewSpreadDialog.lastState != null) {
                    if (NewSpreadDialog.lastState.primary.text != null) {
                        this.leg1Field.setContractName(NewSpreadDialog.lastState.primary.text);
                    }
                    if (NewSpreadDialog.lastState.secondary.text != null) {
                        this.leg2Field.setContractName(NewSpreadDialog.lastState.secondary.text);
                    }
                    if (NewSpreadDialog.lastState.tertiary.text != null) {
                        this.leg3Field.setContractName(NewSpreadDialog.lastState.tertiary.text);
                    }
                }
            }
            catch (Throwable t) {}
            // The range is set from the step size of the type still shown, before the type itself
            // changes to Daily.
            this.paramSet.getProperty("Res Range").setValue(ChartOptions.getStepSize(resTypeToCode(this.getResType())));
            this.paramSet.getProperty("Res Type").setValue("Daily");
            // Limit and continuation are reset only when a default daily period exists. Otherwise
            // they keep their values.
            final LookbackLimit buildPeriod = ChartFactory.buildPeriod("day", 1);
            if (buildPeriod != null) {
                this.paramSet.getProperty("Limit to:").setValue(true);
                this.paramSet.getProperty("Limit Tange").setValue(buildPeriod.getCount());
                this.continuationCheckBox.setSelected(false);
                this.paramSet.getProperty("Continuation By Same Month").setValue(false);
            }
            this.paramSet.getProperty("Formula").setValue(false);
            this.paramSet.getProperty("Advanced Formula").setValue("");
        }
        else if (s.equals("Yes")) {
            // Acceptance order: validate, register a custom range, mark accepted, take the static
            // snapshot, then close. A failed validation leaves the dialog open with an error
            // shown.
            if (!this.validateSpread()) {
                return;
            }
            this.saveCustomResolution();
            this.accepted = true;
            this.saveState();
            this.requestClose();
        }
        else if (s.equals("Cancel")) {
            // Cancel is ignored while any leg picker has focus.
            if (this.leg1Field.hasFocus() || this.leg2Field.hasFocus() || this.leg3Field.hasFocus()) {
                return;
            }
            this.accepted = false;
            this.requestClose();
        }
        else if (s.equals("Save Template")) {
            // The prompt is prefilled with the selected template's name. A cancelled prompt or
            // empty text saves nothing.
            final InputWindow inputWindow = new InputWindow(Messages.getMessage("OrderEntry", "Save Template"), Messages.getMessage("OrderEntry", "Template Name"), (String)this.templateList.getSelectedValue());
            inputWindow.showPopupOnTop(this, true);
            if (!inputWindow.isConfirmed()) {
                return;
            }
            final String inputText = inputWindow.getInputText();
            if (inputText == null || inputText.length() == 0) {
                return;
            }
            LegValues legValues = null;
            // Formula mode saves the expression text. Leg mode saves the contract names of the
            // enabled legs, with null for the rest, and all three multipliers.
            if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
                legValues = this.templateStore.addExpressionTemplate((String)this.paramSet.getProperty("Advanced Formula").getValue());
            }
            else {
                String contractName = null;
                String contractName2 = null;
                String contractName3 = null;
                final Contract leg1Contract = this.getLeg1Contract();
                if (leg1Contract != null) {
                    contractName = leg1Contract.toString();
                }
                final Contract leg2Contract = this.getLeg2Contract();
                if (leg2Contract != null) {
                    contractName2 = leg2Contract.toString();
                }
                final Contract leg3Contract = this.getLeg3Contract();
                if (leg3Contract != null) {
                    contractName3 = leg3Contract.toString();
                }
                legValues = this.templateStore.addRegularTemplate(contractName, this.getLeg1Mult(), contractName2, this.getLeg2Mult(), contractName3, this.getLeg3Mult());
            }
            this.templateStore.putTemplate(inputText, legValues);
            // After saving, the list is rebuilt from the store and the new name selected.
            this.templateList.setListData(this.loadTemplateNames());
            this.templateList.setSelectedValue(inputText, true);
        }
        else if (s.equals("Delete Template")) {
            // Deletion needs a selected name and a confirmation. The message names the template
            // through the "template" parameter.
            final String s2 = (String)this.templateList.getSelectedValue();
            if (s2 != null) {
                final HashMap hashMap = new HashMap<String, String>(1);
                hashMap.put("template", s2);
                final String message = Messages.getMessage("General", "id_delete_spread_template", hashMap);
                final ConfirmationDialog confirmationDialog = new ConfirmationDialog(message);
                confirmationDialog.showPopupTitled(this, Messages.getMessage("OrderEntry", "Delete Template"), true);
                if (confirmationDialog.wasConfirmed()) {
                    this.templateStore.removeTemplate(s2);
                    this.templateList.setListData(this.loadTemplateNames());
                }
            }
        }
        else if (s == "bottom") {
            this.moveTemplateDown();
        }
        else if (s == "db bottom") {
            this.moveTemplateToBottom();
        }
        else if (s == "top") {
            this.moveTemplateUp();
        }
        else if (s == "db top") {
            this.moveTemplateToTop();
        }
        else if (s.equals("Templates List Selection")) {
            // Selecting a template sets the delete button's enabled state to the opposite of the
            // template's isEnabled. A valid template loads as legs, leaving formula mode, and a
            // null name clears that leg's flag. Any other template loads as formula text, entering
            // formula mode.
            final String s3 = (String)this.templateList.getSelectedValue();
            if (s3 != null) {
                final LegValues template = this.templateStore.getTemplate(s3);
                if (template != null) {
                    if (template.isEnabled()) {
                        this.deleteButton.setEnabled(false);
                    }
                    else {
                        this.deleteButton.setEnabled(true);
                    }
                    if (template.isValid()) {
                        if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
                            this.paramSet.getProperty("Formula").setValue(Boolean.FALSE);
                        }
                        final ContractFactory instance = ContractFactory.getInstance();
                        if (template.getName() == null) {
                            this.setLeg1Contract((Contract)null);
                        }
                        else {
                            this.setLeg1Contract(instance.findContract(template.getName()));
                            this.setLeg1Mult(template.getValue());
                        }
                        if (template.getLabel() == null) {
                            this.setLeg2Contract((Contract)null);
                        }
                        else {
                            this.setLeg2Contract(instance.findContract(template.getLabel()));
                            this.setLeg2Mult(template.getLimit());
                        }
                        if (template.getCode() == null) {
                            this.setLeg3Contract((Contract)null);
                        }
                        else {
                            this.setLeg3Contract(instance.findContract(template.getCode()));
                            this.setLeg3Mult(template.getAmount());
                        }
                    }
                    else {
                        if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.FALSE)) {
                            this.paramSet.getProperty("Formula").setValue(Boolean.TRUE);
                        }
                        this.paramSet.getProperty("Advanced Formula").setValue(template.getText());
                    }
                }
            }
        }
        else if (s.equals("Res Range")) {
            // Sent by Enter or Escape in the range editor, so the limit bounds follow a typed
            // range.
            this.updateLimitRange();
        }
        else {
            super.onCommand(s);
        }
    }
    
    /**
     * Checks the input before acceptance, shows the first problem found as an error popup, and
     * returns false. A formula must contain at least one name and every name must resolve to a
     * contract. Example: "X - Y" fails if Y is not found. In leg mode, each enabled leg's picker
     * must hold a contract. Any exception gives a generic invalid-spread message.
     */
    private boolean validateSpread() {
        try {
            if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
                final Expression2 expression2 = new Expression2((String)this.paramSet.getProperty("Advanced Formula").getValue());
                final ContractFactory instance = ContractFactory.getInstance();
                final Enumeration<String> names = expression2.getNames();
                if (!names.hasMoreElements()) {
                    this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("General", "Invalid spread description"));
                    return false;
                }
                while (names.hasMoreElements()) {
                    final String s = names.nextElement();
                    if (instance.findContract(s) == null) {
                        final HashMap hashMap = new HashMap<String, String>(1);
                        hashMap.put("contract", s);
                        this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("Charts", "invalid_contract", hashMap));
                        return false;
                    }
                }
            }
            else {
                if (this.isLeg1Enabled() && this.leg1Field.getContract() == null) {
                    final HashMap hashMap2 = new HashMap<String, String>(1);
                    hashMap2.put("contract", this.leg1Field.getContractName());
                    this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("Charts", "invalid_contract", hashMap2));
                    return false;
                }
                if (this.isLeg2Enabled() && this.leg2Field.getContract() == null) {
                    final HashMap hashMap3 = new HashMap<String, String>(1);
                    hashMap3.put("contract", this.leg2Field.getContractName());
                    this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("Charts", "invalid_contract", hashMap3));
                    return false;
                }
                if (this.isLeg3Enabled() && this.leg3Field.getContract() == null) {
                    final HashMap hashMap4 = new HashMap<String, String>(1);
                    hashMap4.put("contract", this.leg3Field.getContractName());
                    this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("Charts", "invalid_contract", hashMap4));
                    return false;
                }
            }
            return true;
        }
        catch (Throwable t) {
            this.showError(Messages.getMessage("OrderEntry", "Error"), Messages.getMessage("General", "Invalid spread description"));
            return false;
        }
    }
    
    private void showError(final String s, final String s2) {
        new MessageWindow(s2, MessageWindow.errorLevel).showPopupTitled(this, s, true);
    }
    
    /**
     * Copies the store's names into a Vector, the form JList.setListData takes, keeping the
     * store's order.
     */
    final Vector<String> loadTemplateNames() {
        final Vector<String> vector = new Vector<String>();
        final Enumeration<String> templateNames = this.templateStore.getTemplateNames();
        while (templateNames.hasMoreElements()) {
            vector.addElement(templateNames.nextElement());
        }
        return vector;
    }
    
    /**
     * Reloads the list only while a template is selected. With no selection the list is left as it
     * is.
     */
    final void refreshTemplates() {
        if (this.templateList.getSelectedValue() != null) {
            this.templateList.setListData(this.loadTemplateNames());
        }
    }
    
    @Override
    protected void onOpened() {
        // Advances the resolution focus helper before the superclass handles the open.
        this.resolutionController.advance();
        super.onOpened();
    }
    
    public boolean isAccepted() {
        return this.accepted;
    }
    
    /**
     * Restores legs and formula from the static snapshot. Its title field holds the formula text
     * and its visible flag holds formula mode, as saveState writes them. A null contract text
     * leaves that selector unchanged.
     */
    private void loadParams() {
        if (NewSpreadDialog.lastState == null) {
            this.paramSet.getProperty("Leg 1").setValue(false);
            this.paramSet.getProperty("Leg 2").setValue(false);
            this.paramSet.getProperty("Leg 3").setValue(false);
            return;
        }
        if (NewSpreadDialog.lastState.primary.text != null) {
            this.leg1Field.setContractName(NewSpreadDialog.lastState.primary.text);
        }
        this.paramSet.getProperty("Leg 1 Mult").setValue(NewSpreadDialog.lastState.primary.amount);
        this.paramSet.getProperty("Leg 1").setValue(NewSpreadDialog.lastState.primary.flag);
        if (NewSpreadDialog.lastState.secondary.text != null) {
            this.leg2Field.setContractName(NewSpreadDialog.lastState.secondary.text);
        }
        this.paramSet.getProperty("Leg 2 Mult").setValue(NewSpreadDialog.lastState.secondary.amount);
        this.paramSet.getProperty("Leg 2").setValue(NewSpreadDialog.lastState.secondary.flag);
        if (NewSpreadDialog.lastState.tertiary.text != null) {
            this.leg3Field.setContractName(NewSpreadDialog.lastState.tertiary.text);
        }
        this.paramSet.getProperty("Leg 3 Mult").setValue(NewSpreadDialog.lastState.tertiary.amount);
        this.paramSet.getProperty("Leg 3").setValue(NewSpreadDialog.lastState.tertiary.flag);
        this.paramSet.getProperty("Advanced Formula").setValue(NewSpreadDialog.lastState.title);
        if (NewSpreadDialog.lastState.visible) {
            this.paramSet.getProperty("Formula").setValue(Boolean.TRUE);
        }
        else {
            this.paramSet.getProperty("Formula").setValue(Boolean.FALSE);
        }
    }
    
    /**
     * Creates the shared snapshot on first acceptance, then copies the formula text and mode and
     * each leg's multiplier and flag. A leg without a contract keeps its earlier name in the
     * snapshot.
     */
    private void saveState() {
        if (NewSpreadDialog.lastState == null) {
            NewSpreadDialog.lastState = new PanelStyles(this);
        }
        if (this.paramSet.getProperty("Formula").getValue().equals(Boolean.TRUE)) {
            NewSpreadDialog.lastState.visible = true;
        }
        else {
            NewSpreadDialog.lastState.visible = false;
        }
        NewSpreadDialog.lastState.title = (String)this.paramSet.getProperty("Advanced Formula").getValue();
        final Contract leg1Contract = this.getLeg1Contract();
        if (leg1Contract != null) {
            NewSpreadDialog.lastState.primary.text = leg1Contract.toString();
        }
        NewSpreadDialog.lastState.primary.amount = this.getLeg1Mult();
        NewSpreadDialog.lastState.primary.flag = this.isLeg1Enabled();
        final Contract leg2Contract = this.getLeg2Contract();
        if (leg2Contract != null) {
            NewSpreadDialog.lastState.secondary.text = leg2Contract.toString();
        }
        NewSpreadDialog.lastState.secondary.amount = this.getLeg2Mult();
        NewSpreadDialog.lastState.secondary.flag = this.isLeg2Enabled();
        final Contract leg3Contract = this.getLeg3Contract();
        if (leg3Contract != null) {
            NewSpreadDialog.lastState.tertiary.text = leg3Contract.toString();
        }
        NewSpreadDialog.lastState.tertiary.amount = this.getLeg3Mult();
        NewSpreadDialog.lastState.tertiary.flag = this.isLeg3Enabled();
    }
    
    /**
     * Maps the limit label to its type name. Only the day and year labels are known, and any other
     * text, or null, gives null, which getLimit treats as no limit.
     */
    public static String limitToCode(final String s) {
        if (s != null) {
            if (s.equals(ResolutionType.DAYS_LIM.getLabel())) {
                return LookbackLimit.typeName((byte)1);
            }
            if (s.equals(ResolutionType.YEARS_LIM.getLabel())) {
                return LookbackLimit.typeName((byte)2);
            }
        }
        return null;
    }
    
    /**
     * Inverse of limitToCode: only the two type names map to labels, and anything else gives null.
     */
    public static String codeToLimit(final String s) {
        if (s != null) {
            if (s.equals(LookbackLimit.typeName((byte)1))) {
                return ResolutionType.DAYS_LIM.getLabel();
            }
            if (s.equals(LookbackLimit.typeName((byte)2))) {
                return ResolutionType.YEARS_LIM.getLabel();
            }
        }
        return null;
    }
    
    /**
     * Maps a display resolution name to its chart code. Example: "Weekly" gives "week". Unknown
     * names fall back to "day". A null argument throws, because equals is called on it.
     */
    public static String resTypeToCode(final String s) {
        if (s.equals("Tick")) {
            return "tick";
        }
        if (s.equals("Volume")) {
            return "volume";
        }
        if (s.equals("Price Change")) {
            return "pchange";
        }
        if (s.equals("Price Range")) {
            return "prange";
        }
        if (s.equals("Intraday")) {
            return "intraday";
        }
        if (s.equals("Daily")) {
            return "day";
        }
        if (s.equals("Weekly")) {
            return "week";
        }
        if (s.equals("Monthly")) {
            return "month";
        }
        if (s.equals("Quarterly")) {
            return "quarterly";
        }
        if (s.equals("Yearly")) {
            return "yearly";
        }
        return "day";
    }
    
    /**
     * Inverse of resTypeToCode. Unknown codes fall back to "Daily", so round-tripping an unknown
     * value ends at daily.
     */
    public static String codeToResType(final String value) {
        if (value.equals("tick")) {
            return "Tick";
        }
        if (value.equals("volume")) {
            return "Volume";
        }
        if (value.equals("pchange")) {
            return "Price Change";
        }
        if (value.equals("prange")) {
            return "Price Range";
        }
        if (value.equals("intraday")) {
            return "Intraday";
        }
        if (value.equals("day")) {
            return "Daily";
        }
        if (value.equals("week")) {
            return "Weekly";
        }
        if (value.equals("month")) {
            return "Monthly";
        }
        if (value.equals("quarterly")) {
            return "Quarterly";
        }
        if (value.equals("yearly")) {
            return "Yearly";
        }
        return "Daily";
    }
    
    /**
     * Adds the listener to the component and, recursively, to every descendant. A component that
     * is not a Container throws on the cast, and the exception ends the walk for that branch. The
     * three helpers below walk trees the same way.
     */
    private void addMouseListeners(final Component component, final MouseListener mouseListener) {
        component.addMouseListener(mouseListener);
        try {
            final Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; ++i) {
                this.addMouseListeners(components[i], mouseListener);
            }
        }
        catch (Throwable t) {}
    }
    
    private void removeMouseListeners(final Component component, final MouseListener mouseListener) {
        component.removeMouseListener(mouseListener);
        try {
            final Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; ++i) {
                this.removeMouseListeners(components[i], mouseListener);
            }
        }
        catch (Throwable t) {}
    }
    
    private void addKeyListeners(final Component component, final DialogKeyHandler2 dialogKeyHandler2) {
        component.addKeyListener(dialogKeyHandler2);
        try {
            final Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; ++i) {
                this.addKeyListeners(components[i], dialogKeyHandler2);
            }
        }
        catch (Throwable t) {}
    }
    
    private void removeKeyListeners(final Component component, final DialogKeyHandler2 dialogKeyHandler2) {
        component.removeKeyListener(dialogKeyHandler2);
        try {
            final Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; ++i) {
                this.removeKeyListeners(components[i], dialogKeyHandler2);
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Turns a short typed command into a setting. "," followed by a letter picks a resolution type
     * and moves focus. "," followed by a digit sets that range, switching to Intraday when the
     * current type is not non-daily. Example: ",5" gives range 5. Any other text becomes the
     * formula after its leading comma is stripped. Example: ",X+Y" gives "X+Y".
     */
    public void handleQuickCommand(String substring) {
        // A leading ',' followed by a letter or digit selects a resolution; anything else is taken as a formula
        if (substring != null && substring.length() > 1 && substring.charAt(0) == ',') {
            switch (substring.charAt(1)) {
                case 'R': {
                    // Price Range is chosen only when that data exists. Without it, the text after
                    // the comma is taken as a formula instead.
                    if (ChartOptions.hasDataForInterval("prange")) {
                        this.paramSet.getProperty("Res Type").setValue("Price Range");
                        this.updateLimitRange();
                        this.resolutionController.focusResRange(true);
                    }
                    else {
                        substring = substring.substring(1);
                        this.applyFormulaMode();
                        this.paramSet.getProperty("Advanced Formula").setValue(substring);
                        this.disableLegs();
                        this.resolutionController.focusAdvancedFormula();
                    }
                    return;
                }
                case 'C': {
                    this.paramSet.getProperty("Res Type").setValue("Price Change");
                    this.updateLimitRange();
                    this.resolutionController.focusResRange(true);
                    return;
                }
                case 'T': {
                    this.paramSet.getProperty("Res Type").setValue("Tick");
                    this.updateLimitRange();
                    // Focus goes to the range editor only when tick ranges can be edited.
                    // Otherwise it stays on the type.
                    if (ChartOptions.isNonDailyType("tick")) {
                        this.resolutionController.focusResRange(true);
                    }
                    else {
                        this.resolutionController.focusResType();
                    }
                    return;
                }
                case 'V': {
                    this.paramSet.getProperty("Res Type").setValue("Volume");
                    this.updateLimitRange();
                    this.resolutionController.focusResRange(true);
                    return;
                }
                case 'I': {
                    this.paramSet.getProperty("Res Type").setValue("Intraday");
                    this.updateLimitRange();
                    this.resolutionController.focusResRange(true);
                    return;
                }
                case 'D': {
                    this.paramSet.getProperty("Res Type").setValue("Daily");
                    this.updateLimitRange();
                    this.resolutionController.focusResType();
                    return;
                }
                case 'W': {
                    this.paramSet.getProperty("Res Type").setValue("Weekly");
                    this.updateLimitRange();
                    this.resolutionController.focusResType();
                    return;
                }
                case 'M': {
                    this.paramSet.getProperty("Res Type").setValue("Monthly");
                    this.updateLimitRange();
                    this.resolutionController.focusResType();
                    return;
                }
                case 'Q': {
                    this.paramSet.getProperty("Res Type").setValue("Quarterly");
                    this.updateLimitRange();
                    this.resolutionController.focusResType();
                    return;
                }
                case 'Y': {
                    this.paramSet.getProperty("Res Type").setValue("Yearly");
                    this.updateLimitRange();
                    this.resolutionController.focusResType();
                    return;
                }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9': {
                    final Property property = this.paramSet.getProperty("Res Type");
                    if (!ChartOptions.isNonDailyType(resTypeToCode(property.getValue().toString()))) {
                        property.setValue("Intraday");
                    }
                    // The digit's character value minus '0' gives the range. Example: '7' gives 7.
                    this.paramSet.getProperty("Res Range").setValue(substring.charAt(1) - '0');
                    this.updateLimitRange();
                    this.resolutionController.focusResRange(false);
                    return;
                }
                default: {
                    substring = substring.substring(1);
                    break;
                }
            }
        }
        // Reached for input without the comma prefix and for unknown letters. The whole remaining
        // text becomes the formula and the legs are disabled.
        this.applyFormulaMode();
        this.paramSet.getProperty("Advanced Formula").setValue(substring);
        this.disableLegs();
        this.resolutionController.focusAdvancedFormula();
    }
    
    /**
     * The target index is one above the selection. With the first item selected, or none (index
     * -1), it is negative and nothing moves.
     */
    private void moveTemplateUp() {
        final String s = (String)this.templateList.getSelectedValue();
        final int n = this.templateList.getSelectedIndex() - 1;
        if (n < 0) {
            return;
        }
        this.templateStore.moveTemplate(s, n);
        this.templateList.setListData(this.loadTemplateNames());
        this.templateList.setSelectedValue(s, true);
    }
    
    /**
     * Nothing moves when no item is selected or the selection is already last.
     */
    private void moveTemplateDown() {
        final String s = (String)this.templateList.getSelectedValue();
        if (s == null) {
            return;
        }
        final int n = this.templateList.getSelectedIndex() + 1;
        if (n == this.templateList.getModel().getSize()) {
            return;
        }
        this.templateStore.moveTemplate(s, n);
        this.templateList.setListData(this.loadTemplateNames());
        this.templateList.setSelectedValue(s, true);
    }
    
    /**
     * The selected template is moved to index 0 and stays selected.
     */
    private void moveTemplateToTop() {
        final String s = (String)this.templateList.getSelectedValue();
        if (s == null) {
            return;
        }
        this.templateStore.moveTemplate(s, 0);
        this.templateList.setListData(this.loadTemplateNames());
        this.templateList.setSelectedValue(s, true);
    }
    
    /**
     * The target is the last index of the list's current size.
     */
    private void moveTemplateToBottom() {
        final String s = (String)this.templateList.getSelectedValue();
        if (s == null) {
            return;
        }
        final int n = this.templateList.getModel().getSize() - 1;
        this.templateStore.moveTemplate(s, n);
        this.templateList.setListData(this.loadTemplateNames());
        this.templateList.setSelectedValue(s, true);
    }
    
    @Override
    public Contract getSource() {
        return null;
    }
    
    /**
     * Checks the box only for settings that adjust by month. Null or other settings uncheck it.
     */
    private void setContinuationSelected(final ContinuationSettings continuationSettings) {
        if (continuationSettings != null && continuationSettings.isAdjustByMonth()) {
            this.continuationCheckBox.setSelected(true);
        }
        else {
            this.continuationCheckBox.setSelected(false);
        }
    }
    
    /**
     * Does nothing when no provisioner was supplied. Otherwise the box follows the registry's
     * entry for the current resolution code.
     */
    private void updateContinuationState() {
        if (this.provisioner != null) {
            this.setContinuationSelected(this.provisioner.lookup(resTypeToCode(this.getResType())));
        }
    }
    
    /**
     * Registers the current range with ResolutionManager when it is not one of the presets for its
     * bar-count type. Example: intraday 7 is added, but 15 is not. Calendar types are never
     * registered, and any error is reported and ignored.
     */
    private void saveCustomResolution() {
        final ResolutionManager instance = ResolutionManager.getInstance();
        try {
            final int resRange = this.getResRange();
            final String chartKey = resTypeToCode(this.getResType());
            if (chartKey.equals("intraday") && this.intradayResolutions.indexOf(resRange) < 0) {
                instance.addCustomRange("intraday", resRange);
            }
            else if (chartKey.equals("tick") && this.tickResolutions.indexOf(resRange) < 0) {
                instance.addCustomRange("tick", resRange);
            }
            else if (chartKey.equals("volume") && this.volumeResolutions.indexOf(resRange) < 0) {
                instance.addCustomRange("volume", resRange);
            }
            else if (chartKey.equals("pchange") && this.priceChangeResolutions.indexOf(resRange) < 0) {
                instance.addCustomRange("pchange", resRange);
            }
            else if (chartKey.equals("prange") && this.priceRangeResolutions.indexOf(resRange) < 0) {
                instance.addCustomRange("prange", resRange);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "NewChartDialog -> addCustomResolutionRangeToManager()");
        }
    }
}
