/*
 * Popup for choosing an overlay contract and how its timeline lines up with the primary chart. The
 * constructor creates the helper listeners, which call back into the package-private fields and
 * methods. It then lays out the contract row, continuation panel, synchronization group and
 * OK/Cancel row, and finally loads any existing overlay contract and continuation. The
 * synchronization mode lives in overlayProperties and is adjusted by setInterpolated and
 * applyDayOfWeek. On "Ok" the contract, continuation, mode and primary-scale flag are written into
 * primaryChart's sources and confirmed is set; isConfirmed tells the caller which button closed
 * the popup.
 */
package CVS.chart;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.InstrumentType;
import CVS.cache.BorderLayoutStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class NewOverlayChartDialog extends PopupContent {

    /**
     * Package-private so the focus helpers and handlers can read and focus it directly.
     */
    ContractField contractField;
    private boolean confirmed;
    private OverlayDescriptor overlaySource;
    /**
     * Needed for "Ok" and for getSeriesName, which dereference it without a null check.
     */
    private ChartOverlay primaryChart;
    /**
     * When set, updateContinuation shows this spec instead of the one from the primary chart's
     * contract.
     */
    private ContinuationSettings contractSpec;
    private Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Metrics of labelFont, used to size the contract field and offset editor in multiples of a
     * 'W'.
     */
    private FontMetrics fontMetrics;
    private ContinuationPanel continuationField;
    RadioButton synchronizeTimestampsCheck;
    private RadioButton startFromPrimaryCheck;
    private RadioButton matchByYearCheck;
    RadioButton matchByWeeksCheck;
    CVSCheckBox interpolationCheck;
    CVSCheckBox dayOfWeekCheck;
    private CVSCheckBox usePrimaryScaleCheck;
    private IntegerEditor offsetField;
    /**
     * Source of the "synchronization" and "offset" properties the sync panel is built from; its
     * mode is adjusted by setInterpolated and applyDayOfWeek and stored on "Ok".
     */
    OverlaySyncSettings overlayProperties;
    private ContractFocusHandler focusHandler;
    private InterpolationListener interpolationListener;
    private SyncCheckListener2 dayOfWeekListener;
    private SynchronizationListener syncListener;
    private OkCancelButtonPanel panelModel;
    private OkCancelListener changeListener;

    public NewOverlayChartDialog(Contract defaultContract,
                                 OverlayDescriptor overlaySource,
                                 ChartOverlay primaryChart,
                                 ContinuationSettings contractSpec) {
        this.overlaySource = overlaySource;
        this.primaryChart = primaryChart;
        this.contractSpec = contractSpec;
        setTitle(Messages.getMessage("Charts", "new_overlay_chart"));
        this.fontMetrics = FallbackFont.getMetrics(labelFont);
        syncListener = new SynchronizationListener(this);
        interpolationListener = new InterpolationListener(this);
        dayOfWeekListener = new SyncCheckListener2(this);
        overlayProperties = new OverlaySyncSettings();
        // Starts from the overlay source's synchronization when there is one, otherwise from the
        // values a new OverlaySyncSettings holds.
        if (overlaySource != null) {
            overlayProperties.copyFrom(overlaySource.getSynchronization());
        }

        panelModel = new OkCancelButtonPanel(this);
        panelModel.addListener(getActionListener());
        this.contractField = new ContractField("Contract field");
        contractField.setLayout(new BorderLayoutStyle());
        // One handler serves the focus, action and key events of the contract field; its baseDate
        // comes from defaultContract.
        focusHandler = new ContractFocusHandler(this, defaultContract);
        contractField.addFocusListener(focusHandler);
        contractField.addActionListener(focusHandler);
        contractField.addKeyListener(focusHandler);
        changeListener = new OkCancelListener(this);
        contractField.addSelectionListener(changeListener);
        confirmed = false;

        // Each radio's id is the name of the OverlaySyncProperty it stands for.
        synchronizeTimestampsCheck = new RadioButton(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString(), Messages.getMessage("Charts", "Use the primary scale for the overlay"));

        matchByYearCheck = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString(), Messages.getMessage("Charts", "Adjust the year of the overlay to match the primary timescale"));
        matchByWeeksCheck = new RadioButton(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString(), Messages.getMessage("Charts", "weeksMatch"));

        startFromPrimaryCheck = new RadioButton(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString(), Messages.getMessage("Charts", "Start overlay from primary index"));

        interpolationCheck = new CVSCheckBox("useInterpolation", Messages.getMessage("Charts", "useInterpolation"));
        interpolationCheck.setFont(labelFont);
        interpolationCheck.addKeyActionListener(changeListener);
        interpolationCheck.addCheckListener(interpolationListener);
        dayOfWeekCheck = new CVSCheckBox("useDayOfWeek", Messages.getMessage("Charts", "useDayOfWeek"));
        dayOfWeekCheck.setFont(labelFont);
        dayOfWeekCheck.addKeyActionListener(changeListener);
        dayOfWeekCheck.addCheckListener(dayOfWeekListener);

        usePrimaryScaleCheck = new CVSCheckBox("usePrimaryValuesScale", Messages.getMessage("Charts", "id_use_primary_values_scale_for_overlay"));
        usePrimaryScaleCheck.setFont(labelFont);
        // The primary-scale box mirrors the primary chart's current setting, or starts cleared
        // without a primary chart.
        if (primaryChart != null) {
            boolean value = primaryChart.getPosition().isSyncWithPrimary();
            usePrimaryScaleCheck.setSelected(value);
        } else {
            usePrimaryScaleCheck.setSelected(false);
        }
        // The panel starts from a fresh spec; updateContinuation below may replace it.
        ContinuationSettings2 newSpec = new ContinuationSettings2();
        continuationField = new ContinuationPanel(newSpec);
        continuationField.addListeners(changeListener);

        // Must run after all controls and listeners exist, because createSyncPanel wires
        // syncListener into the radios and creates offsetField, which destroy later uses.
        layoutComponents();

        // An existing overlay preloads its contract into the field by name.
        if (this.overlaySource != null && this.overlaySource.hasDescriptor()) {
            loadContract(this.overlaySource);
        }
        if (primaryChart != null) {
            updateContinuation(continuationField, primaryChart.getSources());
        }

        // Registered last, so focus goes to the contract field when the field is added to a shown
        // ancestor.
        contractField.addAncestorListener( new AncestorFocusRequester(this));
    }

    @Override
    public void destroy() {
        // When canClose() reports true nothing is detached or destroyed.
        if (canClose())
            return;
        panelModel.removeListener(getActionListener());
        panelModel.destroy();
        contractField.removeSelectionListener(changeListener);
        contractField.removeFocusListener(focusHandler);
        continuationField.getSettings().release();
        continuationField.destroy();
        // Undoes the syncListener registrations made in createSyncPanel.
        synchronizeTimestampsCheck.removeActionListener(syncListener);
        startFromPrimaryCheck.removeActionListener(syncListener);
        matchByYearCheck.removeActionListener(syncListener);
        matchByWeeksCheck.removeActionListener(syncListener);
        interpolationCheck.removeCheckListener(interpolationListener);
        dayOfWeekCheck.removeCheckListener(dayOfWeekListener);
        // offsetField exists only after createSyncPanel has run, which the constructor ensures.
        offsetField.destroy();
        super.destroy();
    }

    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Ok")) {
            Object value = null;
            String name = contractField.getText();
            Contract newContract;
            // Only a name the factory can resolve is accepted; otherwise an error naming the text,
            // or the no-contract message for an empty field, is shown and the dialog stays open.
            if ((newContract = ContractFactory.getInstance().findContract(name)) == null) {
                if (name.equals(""))
                    name = Messages.getMessage("General", "No contract selected");
                HashMap nodes = new HashMap(1);
                nodes.put("contract", name);
                new MessageWindow(Messages.getMessage("Charts", "invalid_contract", nodes), MessageWindow.errorLevel).showMessage(this, Messages.getMessage("General", "Error"), true);
                return;
            }

            // The continuation comes from the panel's current settings, converted by
            // ContinuationUtils.
            ContinuationSettings settings = ContinuationUtils.fromProperties(continuationField.getSettings());
            // Writes into the descriptor returned by the primary chart's getSources, with a new
            // DataSource2 and the chosen contract and continuation.
            OverlayDescriptor s = primaryChart.getSources();
            s.setDataSource(new DataSource2());
            s.setContract(newContract, settings);
            // Order matters: with match-by-year and both boxes checked, setInterpolated first
            // yields year-interpolated, and applyDayOfWeek then turns that into
            // year-and-day-of-week, so day-of-week wins.
            setInterpolated(interpolationCheck.isSelected());
            applyDayOfWeek(dayOfWeekCheck.isSelected());
            // Stored after both adjustments so the sources get the final mode.
            s.setSynchronization(overlayProperties);
            boolean isUsePrimaryScale = usePrimaryScaleCheck.isSelected();
            primaryChart.getPosition().setSyncWithPrimary(isUsePrimaryScale);
            confirmed = true;
            requestClose();
        } else if (cmd.equals("Cancel")) {
            // A cancel while the contract field has focus and is being edited is ignored, keeping
            // the dialog open.
            if (contractField.hasFocus() && contractField.isEditing())
                return;
            confirmed = false;
            requestClose();
        } else {
            // Commands other than "Ok" and "Cancel" go to PopupContent's own handling.
            super.onCommand(cmd);
        }
    }

    private void loadContract(OverlayDescriptor overlaySource) {
        Contract contract = null;
        // The contract is looked up by the descriptor's toString text; a name the factory does not
        // know sets the field to the null that findContract returns for it.
        if (overlaySource.toString() != null)
            contract = ContractFactory.getInstance().findContract(overlaySource.toString());
        contractField.setContract(contract);
    }

    private void layoutComponents() {
        ComponentPanel contractPanel = new ComponentPanel();
        contractPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(Messages.getMessage("Charts", "contract"));
        label.setFont(labelFont);
        // Ten 'W' widths plus 25 pixels; with a 12-pixel 'W' that is 145.
        contractField.setFixedWidth(fontMetrics.charWidth('W') * 10 + 25);
        contractPanel.add(label);
        contractPanel.add(Box.createHorizontalGlue());
        contractPanel.add(contractField);
        contractPanel.add(Box.createHorizontalStrut(5));

        ComponentPanel continuationPanel = new ComponentPanel();
        continuationPanel.setLayout(new BorderLayout());
        continuationPanel.add(continuationField, BorderLayout.CENTER);
        TitledBorder contractBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Continuation"));
        contractBorder.setTitleFont(labelFont);
        continuationPanel.setBorder(contractBorder);

        // Rows 0 to 3 hold the contract row, continuation, synchronization and button panels, each
        // filling its cell.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(contractPanel, gbc);
        gbc.gridy = 1;
        add(continuationPanel, gbc);
        gbc.gridy = 2;
        add(createSyncPanel(), gbc);
        gbc.gridy = 3;
        add(new LabeledControlPanel(panelModel, "CVS.Modules.Charts.NewOverlayChartDialog"), gbc);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    private void updateContinuation(ContinuationPanel contPanel, OverlayDescriptor sourceObject) {
        if (contPanel == null || sourceObject == null) {
            return;
        }
        ContinuationSettings spec;
        try {
            // An explicit contractSpec wins over the period of the primary chart's contract.
            if (this.contractSpec != null) {
                spec = this.contractSpec;
            }
            else {
                spec = sourceObject.getContract().getPeriod();
            }
        }
        catch (Throwable throwable) {
            // Any failure while reading the spec leaves the panel untouched.
            return;
        }
        contPanel.setContinuation(spec);
        try {
            String seriesName = sourceObject.getContract().getInstrument().getName();
            // The panel is enabled only when the series name is a continuation period,
            // continuation is enabled globally, and validateContract accepts the field's current
            // contract; a failure here leaves the spec set but the enabled state unchanged.
            boolean isEnabledUi = ContinuationUtils.isContinuationPeriod(seriesName);
            boolean isEnabledSettings = ContinuationUtils.isContinuationEnabled() &&
                validateContract(getContract(), seriesName);
            contPanel.setEnabled(isEnabledUi && isEnabledSettings);
        }
        catch (Throwable throwable) {
            return;
        }
    }

    /**
     * False until "Ok" succeeds, and set back to false by "Cancel".
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    private ComponentPanel createSyncPanel() {
        PropertyContainer p = overlayProperties.getProperties();
        Property prop = p.getProperty("synchronization");
        // The stored mode picks one radio: the three year variants all select match-by-year, and
        // both week variants select match-by-weeks.
        OverlaySyncProperty synchronizationValue = OverlaySyncSettings.fromString((String) prop.getValue());
        boolean syncTimestampsValue = synchronizationValue == OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS;
        boolean matchByYear = synchronizationValue == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR;
        boolean matchByWeeks = synchronizationValue == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS;
        boolean matchByWeeksInterpolated = synchronizationValue == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED;
        boolean matchByYearInterpolated = synchronizationValue == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED;
        boolean matchByYearAndDayOfWeek = synchronizationValue == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK;
        boolean startFromPrimaryIndex = synchronizationValue == OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET;
        ComponentPanel syncPanel = new ComponentPanel();
        syncPanel.setLayout(new BoxLayout(syncPanel, BoxLayout.Y_AXIS));
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Synchronization"));
        border.setTitleFont(labelFont);
        syncPanel.setBorder(border);
        ComponentPanel syncDescription = new ComponentPanel();
        syncDescription.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        RadioGroup syncGroup = new RadioGroup();
        synchronizeTimestampsCheck.addActionListener(syncListener);
        synchronizeTimestampsCheck.setFont(labelFont);
        synchronizeTimestampsCheck.setSelected(syncTimestampsValue);
        matchByYearCheck.addActionListener(syncListener);
        matchByYearCheck.setFont(labelFont);
        matchByYearCheck.setSelected(matchByYear || matchByYearInterpolated || matchByYearAndDayOfWeek);

        matchByWeeksCheck.addActionListener(syncListener);
        matchByWeeksCheck.setFont(labelFont);
        matchByWeeksCheck.setSelected(matchByWeeks || matchByWeeksInterpolated);
        startFromPrimaryCheck.addActionListener(syncListener);
        startFromPrimaryCheck.setFont(labelFont);
        startFromPrimaryCheck.setSelected(startFromPrimaryIndex);

        syncGroup.addRadio(synchronizeTimestampsCheck);
        syncGroup.addRadio(matchByYearCheck);
        syncGroup.addRadio(matchByWeeksCheck);
        syncGroup.addRadio(startFromPrimaryCheck);
        // The offset editor is obtained from the "offset" property rather than built here.
        Property offsetProp = p.getProperty("offset");
        offsetField = (IntegerEditor) offsetProp.getOrCreateComponent();
        offsetField.setFont(labelFont);
        // Four 'W' widths plus 25 pixels wide and one text line plus 6 pixels high.
        offsetField.setFieldSize(fontMetrics.charWidth('W') * 4 + 25, fontMetrics.getHeight() + 6);
        offsetField.addEnterEscapeListener(changeListener);
        // Besides changeListener, enter and escape are handed to a FieldCommandForwarder tagged
        // "offset" around syncListener.
        offsetField.addEnterEscapeListener(new FieldCommandForwarder(syncListener, "offset"));

        // Interpolation is enabled for every year or week mode and checked only for an
        // interpolated one; day-of-week is enabled for the plain, interpolated and day-of-week
        // year modes and checked only for the last. E.g. year-and-day-of-week gives day-of-week
        // checked and interpolation enabled but clear.
        boolean interpolationValue = matchByWeeksInterpolated || matchByYearInterpolated;
        boolean interpolationEnabled = interpolationValue || matchByWeeks || matchByYear || matchByYearAndDayOfWeek;
        boolean dayOfWeekValue = matchByYearAndDayOfWeek;
        boolean dayOfWeekEnabled = dayOfWeekValue || matchByYear || matchByYearInterpolated;
        interpolationCheck.setEnabled(interpolationEnabled);
        interpolationCheck.setSelected(interpolationValue);
        dayOfWeekCheck.setEnabled(dayOfWeekEnabled);
        dayOfWeekCheck.setSelected(dayOfWeekValue);

        ComponentPanel offsetPanel = new ComponentPanel();
        offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
        offsetPanel.add(startFromPrimaryCheck);
        offsetPanel.add(Box.createHorizontalStrut(10));
        offsetPanel.add(offsetField);
        offsetPanel.add(Box.createHorizontalGlue());
        ComponentPanel interpolationPanel = new ComponentPanel();
        interpolationPanel.setLayout(new BoxLayout(interpolationPanel, BoxLayout.X_AXIS));
        interpolationPanel.add(dayOfWeekCheck);
        interpolationPanel.add(Box.createHorizontalGlue());

        interpolationPanel.add(interpolationCheck);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Row 0 holds the primary-scale box across two columns; the later components are placed
        // with RELATIVE rows.
        gbc.weightx = 0.1D;
        gbc.gridwidth = 2;
        syncDescription.add(usePrimaryScaleCheck, gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridx = 0;
        syncDescription.add(synchronizeTimestampsCheck, gbc);
        gbc.gridx = 1;
        syncDescription.add(offsetPanel, gbc);
        gbc.gridx = 0;
        syncDescription.add(matchByWeeksCheck, gbc);
        syncDescription.add(matchByYearCheck, gbc);
        syncDescription.add(interpolationPanel, gbc);
        syncPanel.add(syncDescription);
        syncPanel.add(Box.createVerticalStrut(5));
        return syncPanel;
    }

    final void setInterpolated(boolean value) {
        // Only a true value changes the mode: match-by-weeks becomes weeks-interpolated, and
        // match-by-year or year-and-day-of-week becomes year-interpolated; other modes and a false
        // value leave it as it is.
        if (value) {
            Property p = this.overlayProperties.getProperties().getProperty("synchronization");
            OverlaySyncProperty datesType = OverlaySyncSettings.fromString(this.overlayProperties.getSynchronization());
            if (datesType == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS) {
                p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());
            }
            else if (datesType == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR || datesType == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK) {
                p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
            }
        }
    }

    final void applyDayOfWeek(boolean value) {
        // A true value turns match-by-year or year-interpolated into year-and-day-of-week; every
        // other mode, and a false value, stays unchanged.
        if (value) {
            Property p = this.overlayProperties.getProperties().getProperty("synchronization");
            OverlaySyncProperty datesType = OverlaySyncSettings.fromString(this.overlayProperties.getSynchronization());
            if (datesType == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR || datesType == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED) {
                p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
            }
        }
    }

    final void onContractChanged() {
        try {
            // Calls off the event thread do nothing; on it, the re-evaluation is queued to run
            // after the current event, and any failure is reported instead of thrown.
            if (SwingUtils.isOnEventThread()) {
                SwingUtils.invokeLater(new OverlayContractChangedTask(this));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewOverlayRegularChartDialog - eventContractChanged()");
        }
    }

    /**
     * Used by updateContinuation with the field's current contract and the series name.
     */
    boolean validateContract(Contract contract, String name) {
        return ContinuationUtils.isContinuationAllowed(contract, name);
    }

    final String getSeriesName() {
        // Null when the primary chart's contract or its instrument is missing.
        SeriesDescriptor h = primaryChart.getSources().getContract();
        String seriesName = null;
        if (h != null) {
            NamedItem id = h.getInstrument();
            if (id != null) {
                seriesName = id.getName();
            }
        }
        return seriesName;
    }

    final Contract getContract() {
        return contractField.getContract();
    }

    void updateContinuationPanel(Contract contract, boolean validContract) {
        if (continuationField != null && continuationField.getSettings() != null) {
            // An invalid contract resets the panel to the default continuation and disables it; a
            // valid one with a series name gets that name and the contract's instrument type, and
            // a valid one without a series name keeps its current values but is enabled.
            if (!validContract) {
                ContinuationSettings spec = ContinuationUtils.defaultContinuation();
                continuationField.setContinuation(spec);
            } else if (getSeriesName() != null) {
                InstrumentType type = ContractFactory.getInstance().getContractType(contract);
                continuationField.setValue(getSeriesName(), type);
            }
            continuationField.setEnabled(validContract);
        }
    }
}
