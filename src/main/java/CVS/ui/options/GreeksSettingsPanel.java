/*
 * Builds a Swing settings panel for option Greeks and keeps its controls in step with stored
 * settings. The constructor reads starting values from the table properties and the profile, then
 * layoutComponents builds every section and stacks them into a left and a right GridBag column.
 * The shared StringActionListener and CheckListener get each control's events; handleChange takes
 * a command string matching a control's name and writes that control's state into the table
 * settings or the session. commit copies the calculation panel and the put/call-ratio store into
 * the session. destroy detaches listeners and disposes the controls that layoutComponents created.
 */
package CVS.ui.options;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class GreeksSettingsPanel extends ComponentPanel {
  /**
   * Table-level property source: read to set each control's first state and written back by
   * handleChange.
   */
  private final TableProperties settings;
  private final StringActionListener listener;
  /**
   * Read-only here: supplies the starting Greeks calculation settings and the starting option-type
   * choice.
   */
  private final OptionsSettings profile;
  /**
   * Target of commit and of several handleChange writes; it also supplies the put/call-ratio store
   * at construction.
   */
  private final OptionsSettings session;
  private final CheckListener checkListener;
  /**
   * Each pair of radio buttons below shares one ButtonGroup, so selecting one clears the other.
   */
  private RadioButton dynamicIdRadio;
  private RadioButton refreshIdRadio;
  private RadioButton asContractRadio;
  private RadioButton decimalRadio;
  private RadioButton impliedVolRadio;
  private RadioButton usrVolRadio;
  private ApiBase dataPanel;
  private RadioButton defaultOptionTypeRadio;
  private RadioButton allOptionTypesRadio;
  private RadioButton calendarDaysRadio;
  private RadioButton tradingDaysRadio;
  private JCheckBox dynamicTimeDecayBox;
  private CVSCheckBox ignoreSuspendCheck;
  /**
   * Set to null once destroyed, so a later destroy call skips it.
   */
  private PcrOptionPanel estimationPanel;
  /**
   * Put/call-ratio settings taken from the session; PcrOptionPanel edits this same object, and
   * commit or handleChange hands it back to the session.
   */
  private final PutCallRatioConfig bidAskStore;
  private final CalcSettingsPanel calcPanel;
  /**
   * Together these hold the strikes limit: a cleared checkbox means unlimited, stored as 0.
   */
  private final CVSCheckBox strikesLimitCheck;
  private final IntegerEditor strikesLimitEditor;

  /**
   * Builds the strikes-limit controls before laying out the rest, because createStrikesPanel adds
   * those two fields to its row.
   */
  public GreeksSettingsPanel(
    TableProperties settings,
    OptionsSettings profile,
    OptionsSettings session,
    StringActionListener listener,
    CheckListener checkListener
  ) {
    this.settings = settings;
    this.profile = profile;
    this.session = session;
    this.listener = listener;
    this.checkListener = checkListener;
    this.bidAskStore = session.getPutCallRatioSettings();

    // The calculation panel starts from the profile's Greeks settings but commit writes it into
    // the session's.
    this.calcPanel = new CalcSettingsPanel();
    this.calcPanel.setSettings(profile.getGreeksSettings());

    // A stored limit below 1 means unlimited, so the editor is seeded with 20 instead; for example
    // a stored 0 shows 20, ready for use if the checkbox is later ticked.
    int limit = this.settings.getInt("Strikes_Nr_Limit");
    if (limit < 1) {
      limit = 20;
    }

    // The editor accepts values from 1 to 300 and reports changes under the command
    // "strikesLimitEditor".
    this.strikesLimitEditor = new IntegerEditor("strikesLimitEditor", limit, 1, 300);
    this.strikesLimitEditor.addListener(listener);
    this.strikesLimitCheck = new CVSCheckBox("strikesLimitCheck", Messages.getMessage("Properties", "Limit Strikes"));
    this.strikesLimitCheck.addCheckListener(checkListener);

    // The raw stored value, not the seeded one, decides the start state: for example 0 leaves the
    // checkbox cleared and the editor disabled, while 35 ticks the box and enables the editor.
    int savedLimit = settings.getInt("Strikes_Nr_Limit");
    this.strikesLimitCheck.setSelected(savedLimit > 0);
    this.strikesLimitEditor.setEnabled(savedLimit > 0);
    this.layoutComponents();
  }

  @Override
  public void destroy() {
    if (this.canClose()) {
      return;
    }

    this.impliedVolRadio.removeActionListener(this.listener);
    this.usrVolRadio.removeActionListener(this.listener);
    if (this. bidAskStore != null) {
      this.bidAskStore.release();
    }

    // The estimation panel is destroyed before the calculation panel and the radio buttons; the
    // parent's destroy runs last, after every child is released.
    if (this.estimationPanel != null) {
      this.estimationPanel.destroy();
      this.estimationPanel = null;
    }

    if (this.dataPanel != null) {
      this.dataPanel.destroy();
    }

    this.calcPanel.destroy();
    this.refreshIdRadio.dispose();
    this.dynamicIdRadio.dispose();
    this.asContractRadio.dispose();
    this.decimalRadio.dispose();
    this.impliedVolRadio.dispose();
    this.usrVolRadio.dispose();
    this.defaultOptionTypeRadio.dispose();
    this.allOptionTypesRadio.dispose();
    this.calendarDaysRadio.dispose();
    this.tradingDaysRadio.dispose();
    this.ignoreSuspendCheck.dispose();
    this.strikesLimitEditor.removeListener(this.listener);
    this.strikesLimitEditor.destroy();
    this.strikesLimitCheck.removeCheckListener(this.checkListener);
    this.strikesLimitCheck.dispose();
    super.destroy();
  }

  /**
   * Builds each section from the table property store, seeds its controls from stored values,
   * registers the shared listener and places everything into two GridBag columns; it must run
   * once, from the constructor, because destroy disposes the fields it assigns.
   */
  private void layoutComponents() {
    Font font = this.getFont();
    FontMetrics metrics = FallbackFont.getMetrics(font);
    // Row height is the font's line height plus 6 pixels of padding; for example a 15-pixel line
    // height gives 21.
    int rowHeight = metrics.getHeight() + 6;
    PropertyContainer store = this.settings.getPropertyStore();
    String dynamicLabel = Messages.getMessage("Properties", "id_dynamically");
    String refreshLabel = Messages.getMessage("Properties", "id_at_refresh");
    this.dynamicIdRadio = new RadioButton("id_dynamically", dynamicLabel);
    this.refreshIdRadio = new RadioButton("id_at_refresh", refreshLabel);
    JLabel label = new JLabel(IconLoader.loadIcon("reload green"));
    this.dynamicIdRadio.setFont(font);
    this.refreshIdRadio.setFont(font);
    // Grouping makes the two update modes exclusive; id_update_greeks true selects the dynamic
    // mode and false the refresh mode.
    ButtonGroup group = new ButtonGroup();
    group.add(this.refreshIdRadio);
    group.add(this.dynamicIdRadio);
    boolean updateGreeks = this.settings.getBoolean("id_update_greeks");
    this.dynamicIdRadio.setSelected(updateGreeks);
    this.refreshIdRadio.setSelected(!updateGreeks);
    this.dynamicIdRadio.addActionListener(this.listener);
    this.refreshIdRadio.addActionListener(this.listener);
    ComponentPanel refreshPanel = new ComponentPanel();
    refreshPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    refreshPanel.add(this.refreshIdRadio);
    refreshPanel.add(label);
    TitledBorder updateBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "id_update_greeks"));
    updateBorder.setTitleFont(this.getFont());
    ComponentPanel updateGreeksPanel = new ComponentPanel();
    updateGreeksPanel.setLayout(new GridLayout(1, 2));
    updateGreeksPanel.setBorder(updateBorder);
    updateGreeksPanel.add(this.dynamicIdRadio);
    updateGreeksPanel.add(refreshPanel);
    // The model combo is the property's own editor component, so its selection is stored through
    // the property rather than by handleChange.
    JComboBox modelBox = (JComboBox)store.getProperty("Greeks Model").getOrCreateComponent();
    // When "Default Model" is true the first model entry is selected, overriding whatever the
    // combo held.
    if ((Boolean)store.getProperty("Default Model").getValue()) {
      modelBox.setSelectedIndex(0);
    }

    modelBox.setFont(font);
    // Minimum, maximum and preferred size are all fixed to the same width, computed from the
    // widest model name, and to one row height.
    Dimension dimension = new Dimension(this.computeComboWidth(modelBox), rowHeight);
    modelBox.setMinimumSize(dimension);
    modelBox.setMaximumSize(dimension);
    modelBox.setPreferredSize(dimension);
    ComponentPanel modelPanel = new ComponentPanel();
    modelPanel.setLayout(new GridLayout(1, 2));
    modelPanel.add(new AutoSizeLabel(Messages.getMessage("Options", "Model")));
    modelPanel.add(modelBox);
    JComponent precisionField = store.getProperty("Volatility_Precision_Greeks").getOrCreateComponent();
    ComponentPanel precisionPanel = new ComponentPanel();
    precisionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    precisionPanel.add(precisionField);
    ((IntegerEditor)precisionField).setPadding(6);
    String precisionText = Messages.getMessage("Properties", "Implied Volatility Precision");
    AutoSizeLabel precisionLabel = new AutoSizeLabel(precisionText);
    precisionLabel.setFont(font);
    precisionField.setFont(font);
    ComponentPanel precisionRow = new ComponentPanel();
    precisionRow.setLayout(new GridLayout(1, 2));
    precisionRow.add(precisionLabel);
    precisionRow.add(precisionPanel);
    Property fairValueFormat = store.getProperty("Fair_Value_Format_Greeks");
    String sameAsContractText = Messages.getMessage("Properties", "Same as contract");
    String decimalText = Messages.getMessage("Properties", "Decimal");
    this.asContractRadio = new RadioButton("As contract", sameAsContractText);
    this.decimalRadio = new RadioButton("Decimal button", decimalText);
    this.decimalRadio.setFont(font);
    this.asContractRadio.setFont(font);
    ButtonGroup formatGroup = new ButtonGroup();
    formatGroup.add(this.asContractRadio);
    formatGroup.add(this.decimalRadio);
    ComponentPanel formatPanel = new ComponentPanel();
    formatPanel.setLayout(new GridLayout(1, 2));
    TitledBorder formatBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "Display Format for Usr Value"));
    formatBorder.setTitleFont(this.getFont());
    formatPanel.setBorder(formatBorder);
    // Fair_Value_Format_Greeks true selects "same as contract", false selects decimal;
    // handleChange writes the choice back the same way.
    boolean sameAsContract = (Boolean)fairValueFormat.getValue();
    this.asContractRadio.setSelected(sameAsContract);
    this.decimalRadio.setSelected(!sameAsContract);
    formatPanel.add(this.asContractRadio);
    formatPanel.add(this.decimalRadio);
    this.decimalRadio.addActionListener(this.listener);
    this.asContractRadio.addActionListener(this.listener);
    String usrVolText = Messages.getMessage("Properties", "Use Usr Volatility");
    String impVolText = Messages.getMessage("Properties", "Use Implied Volatility");
    this.usrVolRadio = new RadioButton("grUsrVol", usrVolText);
    this.impliedVolRadio = new RadioButton("grImpVol", impVolText);
    this.usrVolRadio.setFont(font);
    this.impliedVolRadio.setFont(font);
    this.usrVolRadio.setToolTipText(Messages.getMessage("Properties", "Use Usr Volatility"));
    this.impliedVolRadio.setToolTipText(Messages.getMessage("Properties", "Use Implied Volatility"));
    ButtonGroup volGroup = new ButtonGroup();
    volGroup.add(this.usrVolRadio);
    volGroup.add(this.impliedVolRadio);
    // Custom_Greeks true starts with user volatility selected, otherwise implied volatility.
    if (this.settings.getBoolean("Custom_Greeks")) {
      this.usrVolRadio.setSelected(true);
    } else {
      this.impliedVolRadio.setSelected(true);
    }

    this.impliedVolRadio.addActionListener(this.listener);
    this.usrVolRadio.addActionListener(this.listener);
    ComponentPanel volatilityPanel = new ComponentPanel();
    volatilityPanel.setLayout(new GridLayout(1, 2));
    TitledBorder volatilityBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "Greeks Calculations"));
    volatilityBorder.setTitleFont(this.getFont());
    volatilityPanel.setBorder(volatilityBorder);
    volatilityPanel.add(this.impliedVolRadio);
    volatilityPanel.add(this.usrVolRadio);
    // The display-Greeks property component is assumed to be a CVSCheckBox; its height is pinned
    // to the shared row height.
    CVSCheckBox displayGreeks = (CVSCheckBox) store.getProperty("id_display_greeks").getOrCreateComponent();
    displayGreeks.setFixedHeight(rowHeight);

    this.dataPanel = new ApiBase(this.settings);
    JPanel optionTypePanel = new JPanel();
    JPanel optionTypeButtons = new JPanel();
    // Two rows: the explanatory label on top, the two option-type radios side by side below.
    optionTypePanel.setLayout(new GridLayout(2, 1, 1, 1));
    optionTypeButtons.setLayout(new BoxLayout(optionTypeButtons, BoxLayout.X_AXIS));
    JLabel defaultLabel = new JLabel(Messages.getMessage("General", "When None Specified Use"));
    defaultLabel.setFont(font);
    TitledBorder optionTypeBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Option Type"));
    optionTypeBorder.setTitleFont(this.getFont());
    optionTypePanel.setBorder(optionTypeBorder);
    ButtonGroup optionTypeGroup = new ButtonGroup();
    this.defaultOptionTypeRadio = new RadioButton("Load All Option Types", "Default");
    this.defaultOptionTypeRadio.setFont(font);
    // Each radio is selected only if the profile's stored scope matches it; handleChange writes
    // later choices to the session, not the profile.
    this.defaultOptionTypeRadio.setSelected(this.profile.getGeneralSettings().getLoadAllOptionTypes() == ContractScope.DEFAULT);
    this.defaultOptionTypeRadio.addActionListener(this.listener);
    this.allOptionTypesRadio = new RadioButton("All", Messages.getMessage("General", "All"));
    this.allOptionTypesRadio.setFont(font);
    this.allOptionTypesRadio.setSelected(this.profile.getGeneralSettings().getLoadAllOptionTypes() == ContractScope.ALL);
    this.allOptionTypesRadio.addActionListener(this.listener);
    optionTypeGroup.add(this.defaultOptionTypeRadio);
    optionTypeGroup.add(this.allOptionTypesRadio);
    optionTypeButtons.add(this.defaultOptionTypeRadio);
    optionTypeButtons.add(this.allOptionTypesRadio);
    optionTypePanel.add(defaultLabel);
    optionTypePanel.add(optionTypeButtons);
    ComponentPanel printPanel = this.createPrintFontPanel();
    JPanel optionTypeRow = new JPanel();
    optionTypeRow.setLayout(new GridLayout(1, 2, 0, 5));
    optionTypeRow.add(optionTypePanel);
    optionTypeRow.add(printPanel);
    // With gridx fixed at 0 and gridy left relative, each component added goes below the previous
    // one, anchored to the left edge.
    JPanel dataSection = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weighty = 1.0;
    constraints.gridx = 0;
    dataSection.add(displayGreeks, constraints);
    dataSection.add(this.dataPanel, constraints);
    TitledBorder additionalDataBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "Additional Data"));
    additionalDataBorder.setTitleFont(this.getFont());
    dataSection.setBorder(additionalDataBorder);
    Property calendarDays = store.getProperty("Greeks_using_calendar_days");
    String calendarDaysText = Messages.getMessage("Properties", "Calendar Days (DTE)");
    String tradingDaysText = Messages.getMessage("Properties", "Trading Days (TDTE)");
    this.calendarDaysRadio = new RadioButton("Calendar Days", calendarDaysText);
    this.tradingDaysRadio = new RadioButton("Trading Days", tradingDaysText);
    this.calendarDaysRadio.setFont(font);
    this.tradingDaysRadio.setFont(font);
    // Greeks_using_calendar_days true selects calendar days, false trading days.
    boolean calendarSelected = (Boolean)calendarDays.getValue();
    this.calendarDaysRadio.setSelected(calendarSelected);
    this.tradingDaysRadio.setSelected(!calendarSelected);
    this.calendarDaysRadio.addActionListener(this.listener);
    this.tradingDaysRadio.addActionListener(this.listener);
    Property dynamicTimeDecay = store.getProperty("Use dynamic time decay");
    JComponent timeDecayComponent = dynamicTimeDecay.getOrCreateComponent();
    // The stored time-decay flag decides whether the ignore-suspend checkbox starts enabled;
    // handleChange re-reads it on "Use dynamic time decay".
    boolean timeDecayEnabled = (Boolean)dynamicTimeDecay.getValue();
    this.dynamicTimeDecayBox = (JCheckBox)dynamicTimeDecay.getOrCreateComponent();
    this.dynamicTimeDecayBox.setFont(font);
    String timeDecayText = Messages.getMessage("Properties", "Use Dynamic Time Decay");
    this.dynamicTimeDecayBox.setText(timeDecayText);
    this.ignoreSuspendCheck = (CVSCheckBox)store.getProperty("Ignore suspend-resume period").getOrCreateComponent();
    this.ignoreSuspendCheck.setFont(font);
    String ignoreSuspendText = Messages.getMessage("Properties", "Ignore Suspend Resume Period");
    this.ignoreSuspendCheck.setText(ignoreSuspendText);
    this.ignoreSuspendCheck.setEnabled(timeDecayEnabled);
    // Width is the measured label text plus the width of "30" as room for the check mark and
    // margin.
    Dimension ignoreSuspendSize = new Dimension(metrics.stringWidth(this.ignoreSuspendCheck.getText() + "30"),
      rowHeight);
    this.ignoreSuspendCheck.setFixedSize(ignoreSuspendSize);
    ButtonGroup calendarGroup = new ButtonGroup();
    calendarGroup.add(this.calendarDaysRadio);
    calendarGroup.add(this.tradingDaysRadio);
    ComponentPanel calendarPanel = new ComponentPanel();
    calendarPanel.setLayout(new GridLayout(1, 2));
    calendarPanel.add(this.calendarDaysRadio);
    calendarPanel.add(this.tradingDaysRadio);
    ComponentPanel daysPanel = new ComponentPanel();
    daysPanel.setLayout(new GridLayout(3, 1, 0, 5));
    TitledBorder daysBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "Days Until Expiration"));
    daysBorder.setTitleFont(this.getFont());
    daysPanel.setBorder(daysBorder);
    daysPanel.add(calendarPanel);
    daysPanel.add(this.dynamicTimeDecayBox);
    daysPanel.add(timeDecayComponent);
    daysPanel.add(this.ignoreSuspendCheck);
    // The bid/ask estimation checkbox sits in a three-column row next to the estimation foreground
    // control.
    JCheckBox bidAskCheck = (JCheckBox)store.getProperty("Enable Bid Ask Estimations").getOrCreateComponent();
    bidAskCheck.setText(Messages.getMessage("Properties", "id_enable_bid_ask_estimations"));
    bidAskCheck.setFont(font);
    ComponentPanel estimationRow = new ComponentPanel();
    estimationRow.setLayout(new GridLayout(1, 3, 10, 10));
    TitledBorder estimationBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties",
      "id_bid_ask_estimations"));
    estimationBorder.setTitleFont(font);
    estimationRow.setBorder(estimationBorder);
    estimationRow.add(bidAskCheck);
    // An empty label text is passed; if the property's component is a checkbox that empty text
    // becomes its caption.
    estimationRow.add(this.createEstimationPanel("", "Estimation Foreground"));
    // Sharing bidAskStore means edits in this panel reach the session through commit or
    // handleChange without further copying.
    this.estimationPanel = new PcrOptionPanel(this.bidAskStore);
    JPanel strikesPanel = this.createStrikesPanel();
    ComponentPanel leftColumn = new ComponentPanel();
    leftColumn.setLayout(new GridBagLayout());
    ComponentPanel rightColumn = new ComponentPanel();
    rightColumn.setLayout(new GridBagLayout());
    // One constraints object is reused and only gridy changes between adds; GridBagLayout keeps
    // its own copy per component, so earlier placements stay as they were.
    GridBagConstraints cellConstraints = new GridBagConstraints();
    cellConstraints.fill = GridBagConstraints.HORIZONTAL;
    cellConstraints.insets = new Insets(5, 3, 0, 0);
    cellConstraints.gridy = 0;
    leftColumn.add(updateGreeksPanel, cellConstraints);
    cellConstraints.gridy = 1;
    leftColumn.add(modelPanel, cellConstraints);
    cellConstraints.gridy = 2;
    leftColumn.add(precisionRow, cellConstraints);
    cellConstraints.gridy = 3;
    leftColumn.add(formatPanel, cellConstraints);
    cellConstraints.gridy = 4;
    leftColumn.add(volatilityPanel, cellConstraints);
    cellConstraints.gridy = 5;
    leftColumn.add(dataSection, cellConstraints);
    cellConstraints.gridy = 6;
    leftColumn.add(this.estimationPanel, cellConstraints);
    // The right column gets a wider left inset to separate it from the left column; it starts at
    // row 1, and the empty row 0 takes no space.
    cellConstraints.insets = new Insets(5, 10, 0, 0);
    cellConstraints.gridy = 1;
    rightColumn.add(this.calcPanel, cellConstraints);
    cellConstraints.gridy = 2;
    rightColumn.add(daysPanel, cellConstraints);
    cellConstraints.gridy = 3;
    rightColumn.add(estimationRow, cellConstraints);
    cellConstraints.gridy = 4;
    rightColumn.add(optionTypeRow, cellConstraints);
    cellConstraints.gridy = 5;
    rightColumn.add(strikesPanel, cellConstraints);
    // The left column is added with no weight, and the weights are set only afterwards, so all
    // extra space goes to the right column while both stay anchored at the top left.
    GridBagConstraints rootConstraints = new GridBagConstraints();
    rootConstraints.insets = new Insets(5, 5, 0, 5);
    rootConstraints.anchor = GridBagConstraints.NORTHWEST;
    this.setLayout(new GridBagLayout());
    this.add(leftColumn, rootConstraints);
    rootConstraints.weightx = 1.0D;
    rootConstraints.weighty = 1.0D;
    this.add(rightColumn, rootConstraints);
  }

  /**
   * Builds the strikes section: the recenter checkbox on top, then a row with the limit checkbox
   * on the left and the limit editor pushed right by glue.
   */
  private JPanel createStrikesPanel() {
    Font font = this.getFont();
    JCheckBox recenterBox = (JCheckBox) this.settings.getRecenterStrikesProperty().getOrCreateComponent();
    recenterBox.setText(Messages.getMessage("Properties", "id_recenter_to_strikes_at_underlying"));
    JPanel strikesRow = new JPanel();
    strikesRow.setLayout(new BoxLayout(strikesRow, BoxLayout.X_AXIS));
    strikesRow.add(this.strikesLimitCheck);
    strikesRow.add(Box.createHorizontalGlue());
    strikesRow.add(this.strikesLimitEditor);
    JPanel strikesPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1.0;
    constraints.gridx = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    strikesPanel.add(recenterBox, constraints);
    strikesPanel.add(strikesRow, constraints);
    TitledBorder strikesBorder = BorderFactory.createTitledBorder(Messages.getMessage("General",
      "id_strikes"));
    strikesPanel.setBorder(strikesBorder);
    FontMetrics metrics = FallbackFont.getMetrics(font);
    // Editor width is six 'W' widths plus 40; for example a 10-pixel 'W' gives 100 pixels, and the
    // height is the usual line height plus 6.
    int width = metrics.charWidth('W') * 6 + 40;
    int height = metrics.getHeight() + 6;
    Dimension dimension = new Dimension(width, height);
    this.strikesLimitEditor.setFixedSize(dimension);
    this.strikesLimitCheck.setFont(font);
    this.strikesLimitEditor.setFont(font);
    strikesBorder.setTitleFont(font);
    return strikesPanel;
  }

  /**
   * Returns the combo width needed for its longest item: each item's text width plus 30, at least
   * 100, then 30 more; for example item widths of 80 and 150 give max(100, 110, 180) = 180 and a
   * result of 210. On any failure it reports the error and returns 100.
   */
  private int computeComboWidth(JComboBox box) {
    int width;
    try {
      width = 100;
      FontMetrics fontMetrics = box.getFontMetrics(this.getFont());
      for (int index = 0; index < box.getItemCount(); ++index) {
        width = Math.max(width, fontMetrics.stringWidth(String.valueOf(box.getItemAt(index))) + 30);
      }
    } catch(Throwable e) {
      ErrorReporter.report(e, this.getClass());
      return 100;
    }

    return width + 30;
  }

  /**
   * Builds the print font section holding the Font_Size_Print property's component at a fixed size
   * of six 'W' widths plus 30 by one row height, with glue taking the rest of the row.
   */
  private ComponentPanel createPrintFontPanel() {
    FontMetrics metrics = FallbackFont.getMetrics(this.getFont());
    int width = metrics.charWidth('W') * 6 + 30;
    int height = metrics.getHeight() + 6;
    Dimension dimension = new Dimension(width, height);
    ComponentPanel printPanel = new ComponentPanel();
    TitledBorder printBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Print Font"));
    Font font = this.getFont();
    printBorder.setTitleFont(font);
    printPanel.setBorder(printBorder);
    JComponent component = this.settings.getPropertyStore().getProperty("Font_Size_Print").getOrCreateComponent();
    component.setFont(font);
    component.setMinimumSize(dimension);
    component.setPreferredSize(dimension);
    component.setMaximumSize(dimension);
    printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.X_AXIS));
    printPanel.add(component);
    printPanel.add(Box.createHorizontalGlue());
    return printPanel;
  }

  /**
   * Wraps a property's component in a horizontal row. A checkbox uses labelText directly as its
   * caption; any other component gets a localized label on the left and a fixed size on the right,
   * and a null component leaves only the label.
   */
  private JPanel createEstimationPanel(String labelText, String propertyName) {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = FallbackFont.getMetrics(font);
    int width = metrics.charWidth('W') * 6 + 40;
    int height = metrics.getHeight() + 6;
    Property property = this.settings.getPropertyStore().getProperty(propertyName);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    JComponent component = property.getOrCreateComponent();
    component.setFont(font);
    if (component instanceof JCheckBox) {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      JCheckBox box = (JCheckBox)component;
      box.setText(labelText);
      panel.add(box);
      panel.add(Box.createHorizontalGlue());
    } else {
      JLabel label = new JLabel(Messages.getMessage("Properties", labelText));
      label.setFont(font);
      Dimension dimension = new Dimension(width, height);
      panel.add(label);
      panel.add(Box.createHorizontalGlue());
      if (component != null) {
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
        panel.add(component);
      }
    }

    return panel;
  }

  /**
   * Pushes the calculation panel's values and the put/call-ratio store into the session; other
   * choices were already written by handleChange as they changed.
   */
  public void commit() {
    this.calcPanel.applyTo(this.session.getGreeksSettings());
    this.session.setPutCallRatioSettings(this.bidAskStore);
  }

  /**
   * Routes a control's command string to the setting it owns. Both "Default for New" and "Apply to
   * All" do what commit does. The radio pairs each write one boolean taken from one of the pair's
   * buttons, so either button of a pair stores the same setting.
   */
  public void handleChange(String command) {
    if (command.equals("Default for New")) {
      this.session.setPutCallRatioSettings(this.bidAskStore);
      this.calcPanel.applyTo(this.session.getGreeksSettings());
    } else if (command.equals("Apply to All")) {
      this.session.setPutCallRatioSettings(this.bidAskStore);
      this.calcPanel.applyTo(this.session.getGreeksSettings());
    } else if (command != "grImpVol" && command != "grUsrVol") {
      if (command == "id_dynamically" || command == "id_at_refresh") {
        this.settings.setBoolean("id_update_greeks", this.dynamicIdRadio.isSelected());
      } else if (command != "As contract" && command != "Decimal button") {
        if (command != "Calendar Days" && command != "Trading Days") {
          if (command.equals("Use dynamic time decay")) {
            Property timeDecay = this.settings.getPropertyStore().getProperty("Use dynamic time decay");
            this.ignoreSuspendCheck.setEnabled((Boolean)timeDecay.getValue());
          } else if (command.equals("Load All Option Types")) {
            if (this.defaultOptionTypeRadio.isSelected()) {
              this.session.getGeneralSettings().setLoadAllOptionTypes(ContractScope.DEFAULT);
            } else {
              this.session.getGeneralSettings().setLoadAllOptionTypes(ContractScope.ALL);
            }
          } else if (command.equals("strikesLimitCheck")) {
            // Ticking or clearing the checkbox also enables or disables the editor and stores the
            // effective limit, so clearing it stores 0.
            this.strikesLimitEditor.setEnabled(this.strikesLimitCheck.isSelected());
            this.settings.setInt("Strikes_Nr_Limit", this.getStrikesLimit());
          } else if (command.equals("strikesLimitEditor")) {
            this.settings.setInt("Strikes_Nr_Limit", this.getStrikesLimit());
          }
        } else {
          this.settings.getPropertyStore().getProperty("Greeks_using_calendar_days").setValue(this.calendarDaysRadio.isSelected());
        }
      } else {
        this.settings.getPropertyStore().getProperty("Fair_Value_Format_Greeks").setValue(this.asContractRadio.isSelected());
      }
    } else {
      this.settings.setBoolean("Custom_Greeks", this.usrVolRadio.isSelected());
    }
  }

  // 0 means the strikes are not limited
  public int getStrikesLimit() {
    // For example, a ticked box with the editor at 50 returns 50; a cleared box returns 0 whatever
    // the editor holds.
    return this.strikesLimitCheck.isSelected() ? this.strikesLimitEditor.getValue() : 0;
  }

  /**
   * Every getFont call in this class, including the ones used for sizing and border titles, gets
   * the plain default font, whatever font was set on the panel.
   */
  @Override
  public Font getFont() {
    return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  }
}
