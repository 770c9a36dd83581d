/*
 * Second tab of the algorithm entry panel. It picks the account, instrument, chart resolution and
 * range, and edits the general and profit settings stored in an AlgoState. The constructor builds
 * the controls from that state and stacks a "run on" form above the settings sections. Instrument
 * edits arrive as onInstrumentEvent, are normalized on a background thread, and are then set back
 * on the UI side and reported to the owning InstrumentListener. applyToSetup writes the controls
 * back into the AlgoState.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.form.ComboBoxStyle;
import CVS.ComponentsV2.form.ComponentFactory;
import CVS.ComponentsV2.form.FormPanel;
import CVS.ComponentsV2.form.NamedComponentList;
import CVS.ComponentsV2.form.SearchButtonFactory;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.algo.AlgoState;
import CVS.accounts.combo.AccountComboBox;
import CVS.collections.ObjectListView;
import CVS.contract.ColumnDefinition;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils2;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

import qst.trading.bridge.EResolutionType;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValuesSet;

class AlgoSetupPanel extends ComponentPanel {

  private AlgoState setup;
  final ContractField instrumentSelector;
  private final TextComboBox resolutionBox;
  private final IntegerEditor rangeSpinner;
  private final AccountComboBox accountBox;
  private AlgoParamsPanel paramEditors;

  private SetupChangeListener changeHandler;
  private InstrumentListener owner;
  /**
   * Widest settings label plus padding, grown by buildSection across both sections and then used
   * as the shared label width.
   */
  private int labelWidth;

  public AlgoSetupPanel(AlgoState setup, InstrumentListener owner, boolean readOnly) {
    this.setup = setup;
    this.owner = owner;
    // One listener instance is kept so that destroy can remove exactly this one from the selector.
    this.changeHandler = new SetupChangeListener(this);

    ColumnDefinition columnDefinition = new ColumnDefinition("instrument");
    columnDefinition.setRenderer(new SearchButtonFactory());
    columnDefinition.setAlignment(Alignment2.RIGHT);

    instrumentSelector = new ContractField(columnDefinition);
    instrumentSelector.setContract(setup.getInstrument());
    instrumentSelector.addSelectionListener(changeHandler);

    accountBox = new AccountComboBox("account", Alignment2.RIGHT, new ComboBoxStyle());
    accountBox.refreshLayout();
    accountBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

    // Only regular accounts for the current trading mode are offered, and the state's descriptor
    // is then preselected.
    TradingMode mode = OrderEntryController.getInstance().getTradingMode();
    ObjectListView accounts = OrderEntryAPI.getInstance().getOrdersByType(null, mode, new AccountType[]{AccountType.REGULAR});
    accountBox.setAccounts(accounts);
    accountBox.setSelectedItem(setup.getDescriptor());

    // When an account is already selected, focus goes to the instrument field; the request is
    // queued so it runs after construction finishes.
    if (accountBox.getSelectedItem() != null) {
      ThreadSupport.invokeLater(() -> {
        instrumentSelector.requestFocusInWindow();
      });
    }

    // intialize resolution controls
    resolutionBox = new TextComboBox("resolution", new ComboBoxStyle());
    // The width is derived from the font size with the 80 and 240 bounds, and it is applied as
    // both preferred and minimum size.
    int resolutionBoxWidth = (int) SwingUtils2.linearScale(80, 240, resolutionBox.getFont().getSize());
    resolutionBox.setPreferredSize(new Dimension(resolutionBoxWidth, resolutionBox.getPreferredSize().height));
    resolutionBox.setMinimumSize(new Dimension(resolutionBoxWidth, resolutionBox.getPreferredSize().height));
    resolutionBox.setModel(new DefaultComboBoxModel(EResolutionType.values()));
    Font comboboxFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    resolutionBox.setFont(comboboxFont);
    EResolutionType resolutionType = null;
    // Codes map to combo values: "day" to DAILY, "intraday" to MINUTELY, and "week", "month",
    // "quarterly" and "yearly" to their periods. An unknown code leaves the combo on the model's
    // first entry.
    String resolution = setup.getResolution().getCode();

    if (resolution.equals("day")) {
      resolutionType = EResolutionType.DAILY;
    } else if (resolution.equals("intraday")) {
      resolutionType = EResolutionType.MINUTELY;
    } else if (resolution.equals("week")) {
      resolutionType = EResolutionType.WEEKLY;
    } else if (resolution.equals("month")) {
      resolutionType = EResolutionType.MONTHLY;
    } else if (resolution.equals("quarterly")) {
      resolutionType = EResolutionType.QUARTERLY;
    } else if (resolution.equals("yearly")) {
      resolutionType = EResolutionType.YEARLY;
    }

    if (resolutionType != null) {
      resolutionBox.setSelectedItem(resolutionType);
    }

    // The range spinner accepts 1 through 86,400 (24 × 3600) before the state's range is applied.
    IntegerEditorSettings settings = new IntegerEditorSettings();
    settings.setValue(1);
    settings.setMinimum(1);
    settings.setMaximum(24 * 3600);
    settings.setButtonStyle(new SpinnerButtonFactory());

    rangeSpinner = new IntegerEditor("range", settings);
    rangeSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    rangeSpinner.setValue(setup.getResolution().getRange());
    rangeSpinner.setFont(comboboxFont);
    int rangeSpinnerColumns = (int) SwingUtils2.linearScale(60, 120, rangeSpinner.getFont().getSize());
    rangeSpinner.getFieldComponent().setColumns(rangeSpinnerColumns);
    // A separate editor set, with no instrument context, backs the settings sections over the
    // state's own params.
    paramEditors = new AlgoParamsPanel(null, setup.getParams());

    // Order matters: buildSettingsPanel grows labelWidth through buildSection. Only after both
    // builders return can labelWidth size the top form's fields, overriding the size that
    // buildTopPanel set.
    ComponentPanel generalSetupPanel = buildTopPanel();
    ComponentPanel settingsPanel = buildSettingsPanel();

    int fixedHeight = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 6;
    Dimension labelSize = new Dimension(labelWidth, fixedHeight);
    ((FormPanel) generalSetupPanel).setFieldSize(labelSize);

    this.setLayout(new BorderLayout());
    this.add(generalSetupPanel, BorderLayout.NORTH);
    this.add(settingsPanel, BorderLayout.CENTER);

    // Stored values are loaded into the settings editors only in read-only mode.
    if (readOnly) {
      loadSetup(setup);
    }
  }

  @Override
  public void destroy() {
    if (canClose()) return;
    paramEditors.release();
    accountBox.dispose();
    resolutionBox.dispose();
    rangeSpinner.destroy();
    // The listener is removed before the selector is destroyed. Clearing owner means a
    // normalization that finishes later is no longer forwarded.
    instrumentSelector.removeSelectionListener(changeHandler);
    instrumentSelector.destroy();
    owner = null;
    setup = null;
    super.destroy();
  }

  /**
   * An editable state gets the live combo; otherwise a label shows the stored descriptor.
   */
  private JComponent accountComponent() {
    JComponent result;

    if (setup.isEditable()) {
      result = accountBox;
    } else {
      AutoSizeLabel editor = new AutoSizeLabel(setup.getDescriptor().toString());
      editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      result = editor;
    }

    return result;
  }

  private JComponent instrumentComponent() {
    JComponent result;

    if (setup.isEditable()) {
      // The selector width is derived from its font size with the 180 and 300 bounds.
      int instrumentSelectorWidth = (int) SwingUtils2.linearScale(180, 300, instrumentSelector.getFont().getSize());
      instrumentSelector.setWidth2(instrumentSelectorWidth);
      result = instrumentSelector;
    } else {
      AutoSizeLabel editor = new AutoSizeLabel(setup.getInstrument().toString());
      editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      result = editor;
    }

    return result;
  }

  private JComponent resolutionComponent() {
    JComponent result;

    if (setup.isEditable()) {
      ComponentPanel horz = new ComponentPanel();
      horz.setLayout(new BoxLayout(horz, BoxLayout.X_AXIS));
      horz.add(resolutionBox);
      horz.add(rangeSpinner);
      // A 65-pixel left inset offsets the resolution combo and range spinner pair within its form
      // row.
      horz.setBorder(BorderFactory.createEmptyBorder(0, 65, 0, 0));
      result = horz;
    } else {
      AutoSizeLabel editor = new AutoSizeLabel(setup.getInstrument().toString());
      editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      result = editor;
    }

    return result;
  }

  /**
   * Builds the titled "run on" form with Account, Contract and Chart rows. Its field size comes
   * from the form font with the 140/250 and 23/40 bounds.
   */
  private ComponentPanel buildTopPanel() {
    JComponent accountComponent = accountComponent();
    JComponent instrumentComponent = instrumentComponent();
    JComponent resolutionComponent = resolutionComponent();

    NamedComponentList fields = new NamedComponentList();
    fields.add(Messages.getMessage("OrderEntry", "Account"), accountComponent);
    fields.add(Messages.getMessage("OrderEntry", "Contract"), instrumentComponent);
    fields.add(Messages.getMessage("Properties", "Chart"), resolutionComponent);
    FormPanel algoInstrumentPanel = ComponentFactory.createTitledFormPanel(fields, Messages.getMessage("General", "id_run_on"));
    int fontSize = algoInstrumentPanel.getFont().getSize();
    int width = (int) SwingUtils2.linearScale(140, 250, fontSize);
    int height = (int) SwingUtils2.linearScale(23, 40, fontSize);
    algoInstrumentPanel.setFieldSize(new Dimension(width, height));

    return algoInstrumentPanel;
  }

  /**
   * Adds one row per non-null param, so settings that findParam did not locate leave no row. Each
   * title's pixel width plus 10 can raise labelWidth, which therefore holds the maximum over every
   * section built so far; titles 90 and 120 pixels wide leave it at 130. Each editor is cast to
   * ParamComponent.
   */
  private ComponentPanel buildSection(Param[] params, String sectionTitle) {
    NamedComponentList fields = new NamedComponentList();
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = getFontMetrics(font);

    for (int i = 0; i < params.length; i++) {
      Param param = params[i];

      if (param != null) {
        ParamComponent editor = (ParamComponent) paramEditors.componentFor(param);
        fields.add(editor.getTitle(), editor.getEditorComponent());
        int w = metrics.stringWidth(editor.getTitle()) + 10;
        labelWidth = Math.max(labelWidth, w);
      }
    }

    FormPanel panel = ComponentFactory.createTitledFormPanel(fields, sectionTitle);
    panel.setFont(font);

    return panel;
  }

  /**
   * Settings are looked up by fixed names, and a null state yields an empty plain panel.
   */
  private ComponentPanel buildGeneralSection() {
    AlgoState setup = this.setup;
    if (setup == null) return new ComponentPanel();
    Param[] parameters = new Param[6];
    parameters[0] = setup.findParam("Base Currency");
    parameters[1] = setup.findParam("Max Trades Sequence");
    parameters[2] = setup.findParam("Max Net Position");
    parameters[3] = setup.findParam("Cancel At Stop");
    parameters[4] = setup.findParam("Offset At Stop");
    parameters[5] = setup.findParam("Cross Event");
    return buildSection(parameters, Messages.getMessage("TradingAlgo", "id_setup_general"));
  }

  private ComponentPanel buildProfitSection() {
    AlgoState setup = this.setup;
    if (setup == null) return new ComponentPanel();
    Param[] parameters = new Param[2];
    parameters[0] = setup.findParam("Show Realized Profit");
    parameters[1] = setup.findParam("Show Unrealized Profit");
    return buildSection(parameters, Messages.getMessage("TradingAlgo", "id_setup_profit"));
  }

  /**
   * Both sections are built first so labelWidth covers every title, then both get the same label
   * size so their fields line up. Struts and glue keep the sections stacked at the top.
   */
  private ComponentPanel buildSettingsPanel() {
    ComponentPanel general = buildGeneralSection();
    ComponentPanel profit = buildProfitSection();
    int fixedHeight = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 6;
    Dimension labelSize = new Dimension(labelWidth, fixedHeight);
    ((FormPanel) general).setFieldSize(labelSize);
    ((FormPanel) profit).setFieldSize(labelSize);
    TransparentPanel content = new TransparentPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.add(general);
    content.add(Box.createVerticalStrut(5));
    content.add(profit);
    content.add(Box.createVerticalStrut(5));
    content.add(Box.createVerticalGlue());
    return content;
  }

  public AccountDescription getSelectedAccount() {
    return (AccountDescription) accountBox.getSelectedItem();
  }

  public Contract getSelectedInstrument() {
    return instrumentSelector.getContract();
  }

  /**
   * The owner is read once into a local and skipped if destroy has already cleared it.
   */
  private void setInstrument(Contract instrument) {
    this.instrumentSelector.setContract(instrument);
    InstrumentListener owner = this.owner;

    if (owner != null) {
      owner.onInstrumentChanged(instrument);
    }
  }

  /**
   * Events for other contract names, or for contracts the factory cannot resolve, change nothing.
   * Normalization runs through supplyAsync off the Swing thread, and the result comes back via
   * invokeLater before it touches the selector. If normalize throws, the future completes
   * exceptionally and no update happens.
   */
  void onInstrumentEvent(String id) {
    if (!id.equals(instrumentSelector.getContractName())) {
      return;
    }

    Contract contract = instrumentSelector.getContract();

    if (ContractFactory.getInstance().canResolve(contract)) {
      CompletableFuture.supplyAsync(() -> {
        return ContractFactory.getInstance().normalize(contract);
      }).thenAccept((normalized) -> {
        ThreadSupport.invokeLater(() -> {
          setInstrument(normalized);
        });
      });
    }
  }

  /**
   * Writes the instrument, resolution type and range into the state. It then reads every param
   * from the settings editors into a temporary set, passes that set to updateValues, and releases
   * it after the call returns.
   */
  public void applyToSetup() {
    Contract instrument = instrumentSelector.getContract();
    setup.setInstrument(instrument);
    EResolutionType resolutionType = (EResolutionType) resolutionBox.getSelectedItem();
    int range = rangeSpinner.getValue();
    setup.changeResolution(resolutionType, range);
    ParamsSet params = setup.getParams();
    ValuesSet values = new ValuesSet();

    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      values.put(param, paramEditors.readValue(param));
    }

    setup.updateValues(values);
    values.release();
  }

  /**
   * Copies each stored non-null value into its editor; params without a value keep the editor's
   * current content.
   */
  private void loadSetup(AlgoState setup) {
    ParamsSet params = setup.getParams();

    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      Value value = setup.getValue(param);

      if (value != null) {
        paramEditors.writeValue(param, value);
      }
    }

  }

  public void setEditable(boolean editable) {
    paramEditors.setEnabled(editable);
    instrumentSelector.setEnabled(!editable);
    resolutionBox.setEnabled(!editable);
    rangeSpinner.setEnabled(!editable);
    accountBox.setEnabled(!editable);
  }

}
