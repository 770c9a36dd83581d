/*
 * Builds a resizable popup that shows many kinds of labeled editor rows in two tabs, with a plus
 * and minus button that steps the font size of every row up or down. The constructor calls one
 * builder per group, and each builder stores its rows in a list field that the font handlers and
 * sizing helpers later walk. The order of those calls matters: comboPanel and medleyPanel read
 * doubleRows.get(0), so doublesPanel must run first, and fontControls reads comboRows.get(0), so
 * comboPanel must run before it. After each font change, resizeComboRows, fitRowsToFont and
 * resizeRows recompute sizes from the new font.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.switchtext.SwitchTextButton;
import CVS.ComponentsV2.icons.ButtonIconStyler;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.editors.AbstractIncreaseDecreaseEditor;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.EditorTheme;
import CVS.ComponentsV2.editors.FieldOptions;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.LongEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.orderentry2.AccountDescription;
import CVS.accounts.combo.AccountComboBox;
import CVS.util.SwingUtils2;
import CVS.collections.ObjectList;
import CVS.contract.ValueBuilder;
import CVS.contract.PriceEditor;
import CVS.contract.ColumnDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Each list field stays null until its builder runs in the constructor, so the sizing helpers and
 * the font handlers can only run once construction has finished.
 */
public class AskChaseContingency extends PopupContent {
  /**
   * Unseeded, so the number models in comboPanel hold different values each time the popup is
   * built.
   */
  private final Random random = new Random();
  /**
   * Sized only by resizeComboRows, never by setRowHeights. Its first row's font is the size both
   * font buttons step from.
   */
  private List<LabeledComponent> comboRows;
  private List<LabeledComponent> timeRows;
  private List<LabeledComponent> longRows;
  private List<LabeledComponent> priceRows;
  private List<LabeledComponent> integerRows;
  /**
   * Its first row's font size sets the row heights in resizeRows and resizeComboRows, so this list
   * must be filled before either of them runs.
   */
  private List<LabeledComponent> doubleRows;
  private List<LabeledComponent> dateRows;
  /**
   * setRowHeights gives these rows the common height plus 10 and aligns only their label widths.
   */
  private List<LabeledComponent> switchRows;
  /**
   * Shows the current font's toString. Both font handlers rewrite it after each step.
   */
  private JLabel fontLabel;
  /**
   * Sized by resizeRows, not by setRowHeights.
   */
  private List<LabeledComponent> medleyRows;
  /**
   * These medley rows are kept as fields because resizeRows picks quickFoxRow, penRow,
   * valleyRunRow and tunaRow again to share one editor width. Other builders declare locals with
   * the same names, and those locals shadow these fields instead of assigning them.
   */
  private LabeledComponent fightRow;
  private LabeledComponent foxRow;
  private LabeledComponent quickFoxRow;
  private LabeledComponent brightStarRow;
  private LabeledComponent penRow;
  private LabeledComponent valleyRunRow;
  private LabeledComponent tunaRow;
  private LabeledComponent brightStarFlagRow;
  private List<LabeledComponent> colorRows;
  private LabeledComponent raptureMonkeyRow;
  private LabeledComponent bedouinRow;
  /**
   * These form panels are in no row list, so setRowHeights never sizes them. The font handlers
   * call setFont on each one directly.
   */
  private FormPanel radiosPanel;
  /**
   * Built in medleyPanel. Their label widths join the medley label widths when resizeRows picks
   * the common label width.
   */
  private FormPanel firstSpinner;
  private FormPanel secondSpinner;
  /**
   * Set only in the constructor, from createMedleyTwo. The font handlers restyle it, but it gets
   * no sizing.
   */
  private FormPanel medleySlider;
  private LabeledComponent pharmacyRow;
  private List<LabeledComponent> instrumentRows;
  private List<LabeledComponent> accountRows;

  /**
   * The builder calls must keep this order. Moving doublesPanel after comboPanel or medleyPanel,
   * or comboPanel after fontControls, makes a builder read a list that is still null and throws
   * NullPointerException during construction.
   */
  public AskChaseContingency() {
    setResizable(true);
    setTitle("Inlined Label Editor Test");

    JPanel integersPanel = integersPanel();
    JPanel pricesPanel = pricesPanel();
    JPanel longsPanel = longsPanel();
    JPanel datesPanel = datesPanel();
    JPanel timePanel = timePanel();
    JPanel doublesPanel = doublesPanel();
    JPanel comboPanel = comboPanel();
    JPanel switchesPanel = switchesPanel();
    JPanel medleyPanel = medleyPanel();
    JPanel colorsPanel = colorsPanel();
    JPanel radioButtonsPanel = radiosPanel();
    JPanel instrumentsPanel = instrumentsPanel();
    JPanel accountsPanel = accountsPanel();
    // The handlers registered here use medleySlider, which is assigned on the next line. They only
    // run on a click, so the field is set by then.
    var fontControls = fontControls();
    medleySlider = createMedleyTwo();

    // AIncreaseDecreaseEditors
    JPanel controlsPanel = new JPanel(new GridBagLayout());
    // gridx and gridy start as RELATIVE, so the first three panels sit side by side in one row.
    // Setting gridy to 1 puts the next three in the row below, giving a three-by-two grid. weightx
    // 1 with HORIZONTAL fill shares spare width evenly across the columns.
    GridBagConstraints gc = new GridBagConstraints();
    gc.weightx = 1;
    gc.fill = GridBagConstraints.HORIZONTAL;
    controlsPanel.add(integersPanel, gc);
    controlsPanel.add(pricesPanel, gc);
    controlsPanel.add(longsPanel, gc);
    gc.gridy = 1;
    controlsPanel.add(datesPanel, gc);
    controlsPanel.add(timePanel, gc);
    controlsPanel.add(doublesPanel, gc);

    JScrollPane scrollPane = new JScrollPane(controlsPanel);
    // A wheel notch or arrow click moves 20 pixels, in both directions.
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(20);


    // Inlined
    JPanel mainPanel = new JPanel(new GridBagLayout());
    // With gridheight 3, the medley panel fills rows 0 to 2 of column 0. medleySlider, still
    // placed relatively, lands in column 1 of row 0. Instruments and accounts are placed
    // explicitly at column 1, rows 1 and 2. Combo and switches then fill row 3, and radios and
    // colors fill row 4.
    GridBagConstraints _gc = new GridBagConstraints();
    _gc.weightx = 1.0;
    _gc.fill = GridBagConstraints.HORIZONTAL;
    _gc.gridheight = 3;
    mainPanel.add(medleyPanel, _gc);
    // Reset before the next add. Without it, medleySlider would also span three rows and push the
    // explicitly placed instruments and accounts panels out of line.
    _gc.gridheight = 1;
    mainPanel.add(medleySlider, _gc);
    _gc.gridx = 1;
    _gc.gridy = 1;
    mainPanel.add(instrumentsPanel, _gc);
    _gc.gridx = 1;
    _gc.gridy = 2;
    mainPanel.add(accountsPanel, _gc);
    _gc.gridy = 3;
    _gc.gridx = 0;
    mainPanel.add(comboPanel, _gc);
    _gc.gridx = 1;
    mainPanel.add(switchesPanel, _gc);
    _gc.gridy = 4;
    _gc.gridx = 0;
    mainPanel.add(radioButtonsPanel, _gc);
    _gc.gridx = 1;
    mainPanel.add(colorsPanel, _gc);

    JScrollPane scrollPane2 = new JScrollPane(mainPanel);
    scrollPane2.getVerticalScrollBar().setUnitIncrement(20);
    scrollPane2.getHorizontalScrollBar().setUnitIncrement(20);

    var tabs = new CloseAndMaxTabbedPane(SwingConstants.TOP);
    tabs.addTab("Inlined", scrollPane2);
    tabs.addTab("AIncreaseDecreaseEditors", scrollPane);
    tabs.setScrollButtonsVisible(false);
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);

    // Placed in SOUTH, outside both scroll panes, so the font buttons stay visible whichever tab
    // is showing and however far it is scrolled.
    add(fontControls, BorderLayout.SOUTH);

    // Must come last because setRowHeights walks every list field. It sizes rows for the same
    // plain default font that medleyPanel and comboPanel assign, so the first layout matches what
    // the handlers later recompute.
    fitRowsToFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
  }

  /**
   * Only the first row is given an account list. The cast requires createBoldComboField to wrap an
   * AccountComboBox; any other content type throws ClassCastException. The third row is disabled.
   */
  private JPanel accountsPanel() {
    var bought = ComponentFactory.createBoldComboField("Parse", "ohm");
    var sold = ComponentFactory.createBoldComboField("Ballerina", "ohm");
    var shares = ComponentFactory.createBoldComboField("Good Taste", "ohm");
    shares.setEnabled(false);
    var accounts = new ObjectList();
    accounts.add(new AccountDescription("new client"));
    ((AccountComboBox)bought.getContent()).setAccounts(accounts.getView());

    // setRowHeights gives these rows a height and aligns their label widths, but not their field
    // widths.
    accountRows = new ArrayList();
    accountRows.add(bought);
    accountRows.add(sold);
    accountRows.add(shares);

    return ComponentFactory.createGroupPanel(accountRows, "Accounts");
  }

  /**
   * Three column definitions share the search-button renderer. Shadow also gets width 2 and
   * explicit visibility, while Control Sun keeps the default alignment and its row is disabled.
   * The local bedouinRow shadows the field of the same name, so the field keeps the row made in
   * medleyPanel.
   */
  private JPanel instrumentsPanel() {
    var bedouin = new ColumnDefinition("instrument1");
    bedouin.setRenderer(new SearchButtonFactory());
    bedouin.setAlignment(Alignment2.RIGHT);
    var shadow = new ColumnDefinition("instrument2");
    shadow.setRenderer(new SearchButtonFactory());
    shadow.setAlignment(Alignment2.RIGHT);
    shadow.setWidth(2);
    shadow.setVisible(true);
    var controlSun = new ColumnDefinition("instrument3");
    controlSun.setRenderer(new SearchButtonFactory());
    var bedouinRow = ComponentFactory.createCustomField("Bedouin", bedouin);
    var shadowRow = ComponentFactory.createCustomField("Shadow", shadow);
    var controlSunRow = ComponentFactory.createCustomField("Control Sun", controlSun);
    controlSunRow.setEnabled(false);

    // setRowHeights sizes these rows (height and label width only), and both font handlers restyle
    // them.
    instrumentRows = new ArrayList();
    instrumentRows.add(bedouinRow);
    instrumentRows.add(shadowRow);
    instrumentRows.add(controlSunRow);

    return ComponentFactory.createGroupPanel(instrumentRows, "Instruments");
  }

  /**
   * Builds bare editors, not LabeledComponent rows, named through createTitledFormPanel. The locals
   * reuse field names such as foxRow and penRow, but they shadow those fields rather than assign
   * them, so the fields keep the rows set by medleyPanel. This panel is in no row list: resizeRows
   * and setRowHeights never size it, and only medleySlider.setFont in the handlers restyles it.
   */
  private FormPanel createMedleyTwo() {
    var foxRow = new SwitchButton();
    foxRow.setSelected(true);
    String[] fruits = {
        "Apple", "Banana", "Cherry", "Date"
    };

    // Wraps a bare TextComboBox, not a LabeledComponent row like the Fox row in medleyPanel.
    var fightRow = new TextComboBox(
        "alpha",
        Alignment2.RIGHT,
        new ComboBoxStyle());
    // Gets its own DefaultComboBoxModel. A Swing combo model holds the selected item, so sharing a
    // model with another combo would tie their selections together.
    fightRow.setModel(new DefaultComboBoxModel(fruits));

    var epsilonRow = new NumberEditor("epsilon", 789.01, 0,
        850, Alignment2.RIGHT, new SpinnerButtonFactory());

    var kappaRow = new TimeEditor("kappa", TimeFormat2.TIME_HH_MM,
        ClockPosition.LEFT, new TimeoutEditItem());

    var penRow = new IntegerEditor("gamma",
        120, 20, 70, 2, Alignment2.RIGHT, new SpinnerButtonFactory());

    var valleyRunRow = new PriceEditor("beta", ' ',
        400000, 50, 400000, new SpinnerButtonFactory());

    var skylineRow = new LongEditor("zeta", 90_000_000, 50,
        90_000_000, 50, Alignment2.RIGHT, new SpinnerButtonFactory());

    var expeditionOptions = new StyleOptions();
    expeditionOptions.setSide(Side.RIGHT);
    expeditionOptions.setAlignment(Alignment2.LEFT);
    expeditionOptions.setRenderer(new CalendarButtonFactory());
    var expeditionRow = new DateEditor("iota", expeditionOptions);

    expeditionRow.setEnabled(false);

    var frogRow = new ColorSwatch("omega", Color.RED, new SwatchesButtonFactory());

    // As in every ten-row panel, one editor gets side buttons and one gets spinning buttons, while
    // the rest keep the default layout, so the variants sit next to each other.
    skylineRow.setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    valleyRunRow.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

    var omegaRow = new RadioButton("omega", "", new ButtonIconStyler());
    omegaRow.setSelected(true);
    var thetaRow = new RadioButton("theta", "", new ButtonIconStyler());
    // A separate group from the one in createRadioGroup, so choosing Token here clears only
    // Verbal. Verbal starts selected.
    var rg = new ButtonGroup();
    rg.add(omegaRow);
    rg.add(thetaRow);

    // Add order is the only ordering passed to createTitledFormPanel.
    var namedComponents = new NamedComponentList();
    namedComponents.add("Fox", foxRow);
    namedComponents.add("Fight", fightRow);
    namedComponents.add("Trail", epsilonRow);
    namedComponents.add("Adventure", kappaRow);
    namedComponents.add("Summit", penRow);
    namedComponents.add("ValleyRun", valleyRunRow);
    namedComponents.add("Skyline", skylineRow);
    namedComponents.add("Verbal", omegaRow);
    namedComponents.add("Token", thetaRow);
    namedComponents.add("Expedition", expeditionRow);
    namedComponents.add("Frog", frogRow);

    return ComponentFactory.createTitledFormPanel(namedComponents,
        "Medley Two");
  }

  /**
   * Kept in a field so both font handlers can restyle it. It is in no row list, so it never gets a
   * height from setRowHeights.
   */
  private JPanel radiosPanel() {
    var row = createRadioGroup();
    this.radiosPanel = ComponentFactory.createTitledFormPanel(
        row, "Radios");
    return radiosPanel;
  }

  /**
   * Static because it touches no instance state. All four radios share one ButtonGroup, so
   * selecting any one clears the other three. omega starts selected.
   */
  private static NamedComponentList createRadioGroup() {
    var row = new NamedComponentList();

    var omegaRow = new RadioButton("omega", "", new ButtonIconStyler());
    omegaRow.setSelected(true);
    var thetaRow = new RadioButton("theta", "", new ButtonIconStyler());
    var betaRow = new RadioButton("beta", "", new ButtonIconStyler());
    var zetaRow = new RadioButton("zeta", "", new ButtonIconStyler());
    var rg = new ButtonGroup();
    rg.add(omegaRow);
    rg.add(thetaRow);
    rg.add(betaRow);
    rg.add(zetaRow);

    row.add("Sophisticated", omegaRow);
    row.add("Pretentious", thetaRow);
    row.add("Over-evaluated", betaRow);
    row.add("Fancy Door", zetaRow);

    return row;
  }

  /**
   * Each linked row gets its own EditorTheme carrying a single colour, and the third row is
   * disabled. setRowHeights gives these rows a height and aligns their labels only.
   */
  private JPanel colorsPanel() {
    var redStylePaint = new EditorTheme();
    redStylePaint.setColor(Color.RED);

    var greenStylePaint = new EditorTheme();
    greenStylePaint.setColor(Color.GREEN);

    var magentaStylePaint = new EditorTheme();
    magentaStylePaint.setColor(Color.MAGENTA);

    var bought = ComponentFactory.createLinkedField("RaptureMonkey", "omega", redStylePaint);
    var sold = ComponentFactory.createLinkedField("SpringShow", "beta", greenStylePaint);
    var shares = ComponentFactory.createLinkedField("SourceCream", "theta", magentaStylePaint);
    shares.setEnabled(false);

    colorRows = new ArrayList();
    colorRows.add(bought);
    colorRows.add(sold);
    colorRows.add(shares);

    return ComponentFactory.createGroupPanel(colorRows, "Colors");
  }

  /**
   * Assigns the medley row fields, both spinner panels and medleyRows, then ends with resizeRows.
   * resizeRows reads firstSpinner, secondSpinner and doubleRows.get(0), so the spinner panels are
   * built here before that call, and the constructor runs doublesPanel first.
   */
  private JPanel medleyPanel() {

    // Model for combo box
    String[] fruits = {
        "Apple", "Banana", "Cherry", "Date"
    };
    var comboModel = new DefaultComboBoxModel(fruits);

    // These options repeat the QuickFox settings from doublesPanel, integersPanel and pricesPanel
    // (55.2 in 0 to 1000; 150 with 10, 60 and step 5; 150 with 10 and 60). The Tuna slider repeats
    // the QuickFox row in longsPanel, so the medley shows one row of each editor kind.
    var dialogOpts = new FieldOptions()
        .setValue(55.2)
        .setMinimum(0.0)
        .setMaximum(1000.0)
        .setAlignment(Alignment2.RIGHT)
        .setBorder(new SpinnerButtonFactory());

    var tableOpts = new IntegerEditorSettings()
        .setValue(150)
        .setMinimum(10)
        .setMaximum(60)
        .setStep(5)
        .setAlignment(Alignment2.RIGHT)
        .setButtonStyle(new SpinnerButtonFactory());

    var textAreaOpts = new ValueBuilder()
        .setType(' ')
        .setValue(150)
        .setMin(10)
        .setMax(60)
        .setFormatter(new SpinnerButtonFactory());

    var linkedStylePaint = new EditorTheme();
    linkedStylePaint.setColor(Color.RED);

    var column = new ColumnDefinition("instrument1");
    column.setRenderer(new SearchButtonFactory());
    column.setAlignment(Alignment2.RIGHT);

    fightRow = ComponentFactory.createLabelField("Fight", "");
    foxRow = ComponentFactory.createComboField("Fox", "alpha", comboModel);
    quickFoxRow = ComponentFactory.createDialogField("QuickFox", "", dialogOpts);
    brightStarRow = ComponentFactory.createEditableField("BrightStar", "beta", TimeFormat2.TIME_HH_MM,
        ClockPosition.NO_CLOCK);
    penRow = ComponentFactory.createTableField("Pen", "gamma", tableOpts);
    valleyRunRow = ComponentFactory.createTextAreaField("ValleyRun", "", textAreaOpts);
    tunaRow = ComponentFactory.createSliderField("Tuna", "alpha", 150, 10, 60, 5, Alignment2.RIGHT);
    brightStarFlagRow = ComponentFactory.createCheckBoxField("BrightStar", "beta", false, false, false);
    raptureMonkeyRow = ComponentFactory.createLinkedField("RaptureMonkey", "omega", linkedStylePaint);
    bedouinRow = ComponentFactory.createCustomField("Bedouin", column);
    pharmacyRow = ComponentFactory.createBoldComboField("Pharmacy", "theta");
    var accounts = new ObjectList();
    accounts.add(new AccountDescription("1001@DEMO - PAPER TRADING"));
    ((AccountComboBox)pharmacyRow.getContent()).setAccounts(accounts.getView());


    ((IntegerEditor)penRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((PriceEditor)valleyRunRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);

    // Radio button groups
    var omegaRow = ComponentFactory.createTextField("omega");
    omegaRow.setSelected(true);
    var thetaRow = ComponentFactory.createTextField("theta");
    var rg = new ButtonGroup();
    rg.add(omegaRow);
    rg.add(thetaRow);

    var firstRow = new NamedComponentList();
    firstRow.add("Sophisticated", omegaRow);
    firstRow.add("Pretentious", thetaRow);
    this.firstSpinner = ComponentFactory.createFormPanel(firstRow);

    var betaRow = ComponentFactory.createTextField("beta");
    var zetaRow = ComponentFactory.createTextField("zeta");
    var rg2 = new ButtonGroup();
    rg2.add(betaRow);
    rg2.add(zetaRow);
    var secondRow = new NamedComponentList();
    secondRow.add("Over-evaluated", betaRow);
    secondRow.add("Fancy Door", zetaRow);
    // Both buttons of the second group are disabled after grouping, so omega and theta are the
    // only pair the user can switch.
    betaRow.setEnabled(false);
    zetaRow.setEnabled(false);
    this.secondSpinner = ComponentFactory.createFormPanel(secondRow);
    brightStarRow.setEnabled(false);

    final var panel =
        new JPanel();
    panel.setLayout(new GridBagLayout());
    // gridx fixed at 0 with gridy left RELATIVE stacks each component in one column, one per row,
    // with an 8-pixel gap below each. The add order here sets the on-screen order, which differs
    // from the order of medleyRows.
    GridBagConstraints gdb = new GridBagConstraints();
    gdb.gridx = 0;
    gdb.fill = GridBagConstraints.HORIZONTAL;
    gdb.weightx = 1;
    gdb.insets.bottom = 8;
    panel.add(quickFoxRow,gdb);
    panel.add(foxRow,gdb);
    panel.add(brightStarRow,gdb);
    panel.add(penRow,gdb);
    panel.add(fightRow,gdb);
    panel.add(firstSpinner,gdb);
    panel.add(secondSpinner,gdb);
    panel.add(valleyRunRow,gdb);
    panel.add(tunaRow,gdb);
    panel.add(brightStarFlagRow,gdb);
    panel.add(raptureMonkeyRow,gdb);
    panel.add(bedouinRow,gdb);
    panel.add(pharmacyRow,gdb);

    // A 5-pixel empty margin outside, with the titled border inside it.
    var outerBorder = new EmptyBorder(5, 5, 5, 5);
    var border = new TitledBorder3("Medley");
    panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, border));

    var font2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    medleyRows = new ArrayList();
    medleyRows.add(fightRow);
    medleyRows.add(foxRow);
    medleyRows.add(quickFoxRow);
    medleyRows.add(brightStarRow);
    medleyRows.add(penRow);
    medleyRows.add(valleyRunRow);
    medleyRows.add(tunaRow);
    medleyRows.add(brightStarFlagRow);
    medleyRows.add(raptureMonkeyRow);
    medleyRows.add(bedouinRow);
    medleyRows.add(pharmacyRow);
    // Fonts must be set before resizeRows, because the label widths and preferred sizes it
    // measures depend on the font.
    medleyRows.forEach(r -> r.setFont(font2));
    firstSpinner.setFont(font2);
    secondSpinner.setFont(font2);
    resizeRows();

    return panel;
  }

  /**
   * Picks one label width for all medley rows and both spinner panels: the largest of the three
   * widths plus 10. For example, medley labels up to 96, a first spinner at 88 and a second at 104
   * give a width of 104 and a label size of 114 by 0. The orElse(150) applies only to an empty
   * medleyRows, which medleyPanel always fills with eleven rows.
   */
  private void resizeRows() {
    var FoxLabelWidth = medleyRows.stream()
        .map(row -> row.getLabelWidth())
        .max(Integer::compare).orElse(150);
    var firstSpinnerLabelWidth = firstSpinner.getLabelWidth();
    var secondSpinnerLabelWidth = secondSpinner.getLabelWidth();
    var width = Math.max(secondSpinnerLabelWidth, Math.max(FoxLabelWidth,firstSpinnerLabelWidth));
    var labelSize = new Dimension(width + 10, 0);
    // The row height comes from the first double row's font size through linearScale with 22 and
    // 48. Both handlers give every list the same font before calling here, so that row's size
    // matches the medley rows' size.
    var fontSize2 = (int)SwingUtils2.linearScale(22.0,48.0,doubleRows.get(0).getFont().getSize());
    // Sizes are cleared before getPreferredSize is read back. setPreferredSize(null) makes Swing
    // compute the preferred size again, so the width kept reflects the new font and not the size
    // fixed on the previous pass. Only the height is forced to fontSize2.
    medleyRows.forEach(r -> {
      r.setLabelMinimumSize(labelSize);
      r.setLabelSize(labelSize);
      r.applySize((Dimension)null);
      r.getContent().setPreferredSize(null);
      r.applySize(new Dimension(r.getPreferredSize().width,fontSize2));
    });

    // Giving the spinner panels the same label size lines their label column up with the medley
    // rows above and below them.
    firstSpinner.setFieldSize(labelSize);
    secondSpinner.setFieldSize(labelSize);

    // Every row in this list has its content cast to AbstractIncreaseDecreaseEditor. Adding a row
    // with any other content throws ClassCastException.
    var fgrow2l = new ArrayList<LabeledComponent>();
    fgrow2l.add(quickFoxRow);
    fgrow2l.add(penRow);
    fgrow2l.add(valleyRunRow);
    fgrow2l.add(tunaRow);

    // q is the widest preferred width among the four editors. Each of their text editors then gets
    // that preferred width, so the four fields line up at one width. The fallback of 150 is never
    // used, because the list always holds four rows.
    var q = fgrow2l.stream()
            .map(row -> ((AbstractIncreaseDecreaseEditor)
                row.getContent())
                .getPreferredWidth())
            .max(Integer::compare).orElse(150);

    var ps = (Iterable<LabeledComponent>)fgrow2l;
    ps.forEach(l -> {
        ((AbstractIncreaseDecreaseEditor) l.getContent()).applySize((Dimension)null);

      EditorField ab = ((AbstractIncreaseDecreaseEditor) l.getContent()).getTextEditor();
      // Measured with the editor's current font, which the handler has already set before calling
      // resizeRows.
      FontMetrics metrics1 = ab.getFontMetrics(ab.getFont());

        ab.setFixedSize((Dimension)null);
        ab.setPreferredSize(new Dimension(q, fontSize2));
        // The minimum width is the current text's width plus 5. For example, text measuring 42
        // pixels gives a minimum of 47, so a squeezed layout never cuts the value off.
        ab.setMinimumSize(new Dimension(metrics1.stringWidth(ab.getText()) + 5, fontSize2));
    });
  }

  /**
   * The first switch starts selected and the second row is disabled. The Payment row wraps a
   * SwitchTextButton directly instead of going through the factory. The cast assumes
   * createLabelField wraps a SwitchButton.
   */
  private JPanel switchesPanel() {
    var optionOne = new SwitchTextButton("Left Text", "Right Text");
    var optionOneRow = ComponentFactory.createLabelField("QuickFox", "");
    var optionTwoRow = ComponentFactory.createLabelField(
        "Robot Figure", "");
    var paymentRow = new LabeledComponent("Payment", optionOne);
    ((SwitchButton) optionOneRow.getContent()).setSelected(true);
    optionTwoRow.setEnabled(false);
    // These get adjusted later on
    switchRows = new ArrayList<>();
    switchRows.add(optionOneRow);
    switchRows.add(optionTwoRow);
    switchRows.add(paymentRow);

    var panel = ComponentFactory.createGroupPanel(
        switchRows, "Switches");
    // The height comes from the first row's font through linearScale with 25 and 45. At the end of
    // the constructor, fitRowsToFont calls setRowHeights on these same rows again, using its own
    // height plus 10.
    var labelHeight = (int) SwingUtils2.linearScale(25.0, 45.0,
        switchRows.get(0).getFont().getSize());
    ComponentFactory.setRowHeights(switchRows, labelHeight);
    return panel;
  }

  /**
   * Builds three combo rows over a random integer model, a random decimal model and a fruit model.
   * It ends with resizeComboRows, which reads doubleRows.get(0), so doublesPanel must have run
   * before this builder.
   */
  private JPanel comboPanel() {
    String[] fruits = {
        "Apple", "Banana", "Cherry", "Date"
    };
    var model = new DefaultComboBoxModel(fruits);

    Integer[] numbers = new Integer[4];
    for (int i = 0; i < numbers.length; i++) {
      // nextInt(100) gives values from 0 to 99. The boxed arrays give DefaultComboBoxModel the
      // object array it takes.
      numbers[i] = random.nextInt(100);
    }
    var comboBoxModel1 = new DefaultComboBoxModel(numbers);

    Double[] decimals = new Double[4];
    for (int i = 0; i < decimals.length; i++) {
      // Round to 2 decimal places
      decimals[i] = Math.round(random.nextDouble() * 100 * 100) / 100.0;
    }
    var comboBoxModel = new DefaultComboBoxModel(decimals);

    var firstRow = ComponentFactory.createComboField("Quick Fix", "beta", comboBoxModel1);
    var secondRow = ComponentFactory.createComboField("Daring Fight", "omega", comboBoxModel);
    var thirdRow = ComponentFactory.createComboField("Interesting Look", "gamma", model);
    firstRow.setEnabled(false);

    // These get adjusted later on
    comboRows = new ArrayList<>();
    comboRows.add(firstRow);
    comboRows.add(secondRow);
    comboRows.add(thirdRow);

    var titleBorder = new TitledBorder3("Combo box");
    // The title is bold while the rows below get the plain font.
    titleBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    final var panel =
        new JPanel();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gdb = new GridBagConstraints();
    gdb.gridx = 0;
    gdb.fill = GridBagConstraints.HORIZONTAL;
    gdb.weightx = 1;
    gdb.insets.bottom = 8;
    panel.add(firstRow,gdb);
    panel.add(secondRow,gdb);
    panel.add(thirdRow,gdb);


    var outerBorder = new EmptyBorder(5, 5, 5, 5);
    panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, titleBorder));

    var font2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    firstRow.setFont(font2);
    secondRow.setFont(font2);
    thirdRow.setFont(font2);
    firstRow.setEnabled(false);

    // Called after setFont, so the label widths it compares are measured with the plain font.
    resizeComboRows();

    return panel;
  }

  /**
   * The label width is the widest combo label plus 10; for example, a widest label of 70 gives 80
   * by 0. These rows are left out of setRowHeights, so this is their only sizing, and both
   * handlers call it on each font step. The combo width comes from the first double row's font
   * through linearScale with 80 and 160, and the height with 20 and 40.
   */
  private void resizeComboRows() {
    var s2 = comboRows.stream()
        .map(row -> row.getLabelWidth())
        .max(Integer::compare).orElse(150);

    var w = s2 + 10;

    var s = new Dimension(w, 0);
    var fontSize2 = (int)SwingUtils2.linearScale(20.0,40.0,doubleRows.get(0).getFont().getSize());
    var fontSize3 = (int)SwingUtils2.linearScale(80.0,160.0,doubleRows.get(0).getFont().getSize());
    comboRows.forEach(r -> {
      r.setLabelMinimumSize(s);
      r.setLabelSize(s);
      ((TextComboBox)r.getContent()).setPreferredSize(
          new Dimension(fontSize3, fontSize2));
    });
  }

  /**
   * Builds ten time rows: the first four show no clock, the next three show it on the right and
   * the last three on the left. Times are offsets in milliseconds from the moment of building. For
   * example, minus 2,000,000 is 33 minutes 20 seconds earlier and plus 200,000 is 3 minutes 20
   * seconds later. QuickFox keeps the editor's initial time.
   */
  private JPanel timePanel() {
    var quickFoxRow = ComponentFactory.createEditableField("QuickFox", "alpha", TimeFormat2.TIME_HH_MM,
        ClockPosition.NO_CLOCK);
    var brightStarRow = ComponentFactory.createEditableField("BrightStar", "beta", TimeFormat2.TIME_HH_MM,
        ClockPosition.NO_CLOCK);
    var oceanWave123Row = ComponentFactory.createEditableField("OceanWave123", "gamma", TimeFormat2.TIME_HH_MM,
        ClockPosition.NO_CLOCK);
    var tinyTextRow = ComponentFactory.createEditableField("TinyText", "delta", TimeFormat2.TIME_HH_MM,
        ClockPosition.NO_CLOCK);
    tinyTextRow.setEnabled(false);
    var mountainTrailRow =
        ComponentFactory.createEditableField("MountainTrail", "epsilon", TimeFormat2.TIME_HH_MM,
            ClockPosition.RIGHT);
    var codeCraftRow = ComponentFactory.createEditableField("CodeCraft", "zeta", TimeFormat2.TIME_HH_MM,
        ClockPosition.RIGHT);
    var skyDiver99Row = ComponentFactory.createEditableField("SkyDiver99", "eta", TimeFormat2.TIME_HH_MM,
        ClockPosition.RIGHT);
    var galacticEchoRow = ComponentFactory.createEditableField("GalacticEcho", "theta", TimeFormat2.TIME_HH_MM,
        ClockPosition.LEFT);
    var pixelArtRow = ComponentFactory.createEditableField("PixelArt", "iota", TimeFormat2.TIME_HH_MM,
        ClockPosition.LEFT);
    var lunarVisionRow = ComponentFactory.createEditableField("LunarVision", "kappa",
        TimeFormat2.TIME_HH_MM,
        ClockPosition.LEFT);
    ((TimeEditor) mountainTrailRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((TimeEditor) codeCraftRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    ((TimeEditor) brightStarRow.getContent()).setTimeMillis(System.currentTimeMillis() - 2000000);
    ((TimeEditor) oceanWave123Row.getContent()).setTimeMillis(System.currentTimeMillis() - 600000);
    ((TimeEditor) tinyTextRow.getContent()).setTimeMillis(System.currentTimeMillis() - 3000000);
    ((TimeEditor) mountainTrailRow.getContent()).setTimeMillis(System.currentTimeMillis() + 200000);
    ((TimeEditor) codeCraftRow.getContent()).setTimeMillis(System.currentTimeMillis() - 100000);
    ((TimeEditor) skyDiver99Row.getContent()).setTimeMillis(System.currentTimeMillis() - 500000);
    ((TimeEditor) galacticEchoRow.getContent()).setTimeMillis(System.currentTimeMillis() - 600000);
    ((TimeEditor) pixelArtRow.getContent()).setTimeMillis(System.currentTimeMillis() - 320000);
    ((TimeEditor) lunarVisionRow.getContent()).setTimeMillis(System.currentTimeMillis() + 90000);
    tinyTextRow.setEnabled(false);
    // These get adjusted later on
    timeRows = new ArrayList<>();
    timeRows.add(quickFoxRow);
    timeRows.add(brightStarRow);
    timeRows.add(oceanWave123Row);
    timeRows.add(tinyTextRow);
    timeRows.add(mountainTrailRow);
    timeRows.add(codeCraftRow);
    timeRows.add(skyDiver99Row);
    timeRows.add(galacticEchoRow);
    timeRows.add(pixelArtRow);
    timeRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(timeRows, "Time");
  }

  /**
   * The casts assume createCheckBoxField wraps a DateEditor. PixelArt and LunarVision are the only
   * rows that pass true as the first flag. TinyText is the disabled row, as in every ten-row
   * panel.
   */
  private JPanel datesPanel() {
    var quickFoxRow =ComponentFactory.createCheckBoxField("QuickFox", "alpha", false, false, false);
    var brightStarRow = ComponentFactory.createCheckBoxField("BrightStar", "beta", false, false, false);
    var oceanWave123Row = ComponentFactory.createCheckBoxField("OceanWave123", "gamma", false, false, false);
    var tinyTextRow = ComponentFactory.createCheckBoxField("TinyText", "delta", false, false, false);
    var mountainTrailRow =
        ComponentFactory.createCheckBoxField("MountainTrail", "epsilon", false, false, false);
    var codeCraftRow = ComponentFactory.createCheckBoxField("CodeCraft", "zeta", false, false, false);
    var skyDiver99Row = ComponentFactory.createCheckBoxField("SkyDiver99", "eta", false, false, false);
    var galacticEchoRow = ComponentFactory.createCheckBoxField("GalacticEcho", "theta", false, false, false);
    var pixelArtRow = ComponentFactory.createCheckBoxField("PixelArt", "iota", true, false, false);
    var lunarVisionRow = ComponentFactory.createCheckBoxField("LunarVision", "kappa", true, false, false);
    ((DateEditor) mountainTrailRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((DateEditor) codeCraftRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    tinyTextRow.setEnabled(false);
    // These get adjusted later on
    dateRows = new ArrayList<>();
    dateRows.add(quickFoxRow);
    dateRows.add(brightStarRow);
    dateRows.add(oceanWave123Row);
    dateRows.add(tinyTextRow);
    dateRows.add(mountainTrailRow);
    dateRows.add(codeCraftRow);
    dateRows.add(skyDiver99Row);
    dateRows.add(galacticEchoRow);
    dateRows.add(pixelArtRow);
    dateRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(dateRows, "Dates");
  }

  private JPanel longsPanel() {
    // Takes the same value, minimum, maximum and step numbers, in the same row order, as the named
    // settings in integersPanel. The casts assume createSliderField wraps a LongEditor. SkyDiver99
    // and PixelArt carry much larger values than the other rows, so their text runs wider.
    var quickFoxRow = ComponentFactory.createSliderField("QuickFox", "alpha",150, 10, 60, 5, Alignment2.RIGHT);
    var brightStarRow = ComponentFactory.createSliderField("BrightStar", "beta", 200, 50, 150, 10, Alignment2.RIGHT);
    var oceanWave123Row =
        ComponentFactory.createSliderField("OceanWave123", "gamma",120, 20, 70, 2, Alignment2.RIGHT);
    var tinyTextRow = ComponentFactory.createSliderField("TinyText", "delta", 300, 100, 200, 20, Alignment2.RIGHT);
    tinyTextRow.setEnabled(false);
    var mountainTrailRow =
        ComponentFactory.createSliderField("MountainTrail", "epsilon", 90, 5, 45, 3, Alignment2.RIGHT);
    var codeCraftRow = ComponentFactory.createSliderField("CodeCraft", "zeta", 250, 75, 180, 15, Alignment2.RIGHT);
    var skyDiver99Row =
        ComponentFactory.createSliderField("SkyDiver99", "eta", 90_000_000, 50, 90_000_000, 50,
            Alignment2.RIGHT);
    var galacticEchoRow = ComponentFactory.createSliderField("GalacticEcho", "theta", 100, 10, 50, 5, Alignment2.RIGHT);
    var pixelArtRow = ComponentFactory.createSliderField("PixelArt", "iota", 50_000, 100, 400, 25, Alignment2.RIGHT);
    var lunarVisionRow = ComponentFactory.createSliderField("LunarVision", "kappa", 300, 75, 150, 15, Alignment2.RIGHT);
    ((LongEditor) mountainTrailRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((LongEditor) codeCraftRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    // These get adjusted later on
    longRows = new ArrayList<>();
    longRows.add(quickFoxRow);
    longRows.add(brightStarRow);
    longRows.add(oceanWave123Row);
    longRows.add(tinyTextRow);
    longRows.add(mountainTrailRow);
    longRows.add(codeCraftRow);
    longRows.add(skyDiver99Row);
    longRows.add(galacticEchoRow);
    longRows.add(pixelArtRow);
    longRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(longRows, "Longs");
  }


  /**
   * Each row gets its own ValueBuilder with type ' ' and the spinner button factory. The numbers
   * match longsPanel except SkyDiver99, which uses 400,000. Labels range from Short to
   * LongerRandomString, so alignLabelWidths has uneven widths to match. The casts assume
   * createTextAreaField wraps a PriceEditor.
   */
  private JPanel pricesPanel() {
    var quickFoxRow =
        ComponentFactory.createTextAreaField("Xyz123", "",
            new ValueBuilder()
                .setType(' ')
                .setValue(150)
                .setMin(10)
                .setMax(60)
                .setFormatter(new SpinnerButtonFactory()));
    var brightStarRow =
        ComponentFactory.createTextAreaField("HelloWorld", "",
        new ValueBuilder()
        .setType(' ')
        .setValue(200)
        .setMin(50)
        .setMax(150)
        .setFormatter(new SpinnerButtonFactory()));
    var oceanWave123Row = ComponentFactory.createTextAreaField("A1B2C3D4E5", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(120)
            .setMin(20)
            .setMax(70)
            .setFormatter(new SpinnerButtonFactory()));
    var tinyTextRow = ComponentFactory.createTextAreaField("Short", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(300)
            .setMin(100)
            .setMax(200)
            .setFormatter(new SpinnerButtonFactory()));
    tinyTextRow.setEnabled(false);
    var mountainTrailRow =
        ComponentFactory.createTextAreaField("LongerRandomString", "",
            new ValueBuilder()
                .setType(' ')
                .setValue(90)
                .setMin(5)
                .setMax(45)
                .setFormatter(new SpinnerButtonFactory()));
    var codeCraftRow = ComponentFactory.createTextAreaField("12345ABCDE", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(250)
            .setMin(75)
            .setMax(180)
            .setFormatter(new SpinnerButtonFactory()));
    var skyDiver99Row =
        ComponentFactory.createTextAreaField("AnotherString", "",
            new ValueBuilder()
                .setType(' ')
                .setValue(400000)
                .setMin(50)
                .setMax(400_000)
                .setFormatter(new SpinnerButtonFactory()));
    var galacticEchoRow = ComponentFactory.createTextAreaField("Randomized", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(100)
            .setMin(10)
            .setMax(50)
            .setFormatter(new SpinnerButtonFactory()));
    var pixelArtRow = ComponentFactory.createTextAreaField("TestLabel", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(50_000)
            .setMin(100)
            .setMax(400)
            .setFormatter(new SpinnerButtonFactory()));
    var lunarVisionRow = ComponentFactory.createTextAreaField("FinalString", "",
        new ValueBuilder()
            .setType(' ')
            .setValue(300)
            .setMin(75)
            .setMax(150)
            .setFormatter(new SpinnerButtonFactory()));
    ((PriceEditor) mountainTrailRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((PriceEditor) codeCraftRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    // These get adjusted later on
    priceRows = new ArrayList<>();
    priceRows.add(quickFoxRow);
    priceRows.add(brightStarRow);
    priceRows.add(oceanWave123Row);
    priceRows.add(tinyTextRow);
    priceRows.add(mountainTrailRow);
    priceRows.add(codeCraftRow);
    priceRows.add(skyDiver99Row);
    priceRows.add(galacticEchoRow);
    priceRows.add(pixelArtRow);
    priceRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(priceRows, "Prices");
  }

  /**
   * Each row gets its own IntegerEditorSettings, using the same numbers as longsPanel row for row.
   * The casts assume createTableField wraps an IntegerEditor.
   */
  private JPanel integersPanel() {
    var quickFoxRow = ComponentFactory.createTableField("QuickFox", "alpha",
        new IntegerEditorSettings()
            .setValue(150)
            .setMinimum(10)
            .setMaximum(60)
            .setStep(5)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var brightStarRow = ComponentFactory.createTableField("BrightStar", "beta",
        new IntegerEditorSettings()
            .setValue(200)
            .setMinimum(50)
            .setMaximum(150)
            .setStep(10)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var oceanWave123Row = ComponentFactory.createTableField("OceanWave123", "gamma",
        new IntegerEditorSettings()
            .setValue(120)
            .setMinimum(20)
            .setMaximum(70)
            .setStep(2)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var tinyTextRow = ComponentFactory.createTableField("TinyText", "delta",
        new IntegerEditorSettings()
            .setValue(300)
            .setMinimum(100)
            .setMaximum(200)
            .setStep(20)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    tinyTextRow.setEnabled(false);
    var mountainTrailRow = ComponentFactory.createTableField("MountainTrail", "epsilon",
        new IntegerEditorSettings()
            .setValue(90)
            .setMinimum(5)
            .setMaximum(45)
            .setStep(3)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var codeCraftRow = ComponentFactory.createTableField("CodeCraft", "zeta",
        new IntegerEditorSettings()
            .setValue(250)
            .setMinimum(75)
            .setMaximum(180)
            .setStep(15)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var skyDiver99Row = ComponentFactory.createTableField("SkyDiver99", "eta",
        new IntegerEditorSettings()
            .setValue(90_000_000)
            .setMinimum(50)
            .setMaximum(90_000_000)
            .setStep(50)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var galacticEchoRow = ComponentFactory.createTableField("GalacticEcho", "theta",
        new IntegerEditorSettings()
            .setValue(100)
            .setMinimum(10)
            .setMaximum(50)
            .setStep(5)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var pixelArtRow = ComponentFactory.createTableField("PixelArt", "iota",
        new IntegerEditorSettings()
            .setValue(50_000)
            .setMinimum(100)
            .setMaximum(400)
            .setStep(25)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    var lunarVisionRow = ComponentFactory.createTableField("LunarVision", "kappa",
        new IntegerEditorSettings()
            .setValue(300)
            .setMinimum(75)
            .setMaximum(150)
            .setStep(15)
            .setAlignment(Alignment2.RIGHT)
            .setButtonStyle(new SpinnerButtonFactory()));
    // These get adjusted later on
    integerRows = new ArrayList<>();
    integerRows.add(quickFoxRow);
    integerRows.add(brightStarRow);
    integerRows.add(oceanWave123Row);
    integerRows.add(tinyTextRow);
    integerRows.add(mountainTrailRow);
    integerRows.add(codeCraftRow);
    integerRows.add(skyDiver99Row);
    integerRows.add(galacticEchoRow);
    integerRows.add(pixelArtRow);
    integerRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(integerRows, "Integers");
  }

  /**
   * The label starts from the first combo row's font, so comboPanel must run before this method.
   * The two handlers differ only in stepping the size by plus or minus 1.
   */
  private JPanel fontControls() {
    var incrementBtn = new JButton("+");
    fontLabel = new JLabel(comboRows.get(0).getFont().toString());
    var decrementBtn = new JButton("-");

    // Event Handling
    incrementBtn.addActionListener(e -> {
      // The first combo row's font is the reference. For example, size 12 becomes 13. Each handler
      // gives every list the same font, so after one click any row reports the same size.
      Font currentFont = comboRows.get(0).getFont();
      Font newFont = FontFactory.deriveFontBySize(currentFont, currentFont.getSize() + 1);
      comboRows.forEach(l -> l.setFont(newFont));
      timeRows.forEach(l -> l.setFont(newFont));
      longRows.forEach(l -> l.setFont(newFont));
      priceRows.forEach(l -> l.setFont(newFont));
      integerRows.forEach(l -> l.setFont(newFont));
      doubleRows.forEach(l -> l.setFont(newFont));
      dateRows.forEach(l -> l.setFont(newFont));
      switchRows.forEach(l -> l.setFont(newFont));
      medleyRows.forEach(l -> l.setFont(newFont));
      colorRows.forEach(l -> l.setFont(newFont));
      accountRows.forEach(l -> l.setFont(newFont));
      // These four form panels are in no list, so each is restyled here by hand. A new panel kept
      // outside the lists needs its own line in both handlers.
      radiosPanel.setFont(newFont);
      firstSpinner.setFont(newFont);
      secondSpinner.setFont(newFont);
      this.medleySlider.setFont(newFont);
      instrumentRows.forEach(l -> l.setFont(newFont));
      // Sizing runs only after every font is set, because all three helpers measure the fonts just
      // assigned. revalidate makes the layout recompute with the new sizes, and repaint redraws
      // it.
      resizeComboRows();
      fitRowsToFont(newFont);
      resizeRows();
      fontLabel.setText(newFont.toString());
      revalidate();
      repaint();
    });

    // Mirrors the increment handler step for step, with the size lowered by 1.
    decrementBtn.addActionListener(e -> {
      Font currentFont = comboRows.get(0).getFont();
      Font newFont = FontFactory.deriveFontBySize(currentFont, currentFont.getSize() - 1);
      comboRows.forEach(l -> l.setFont(newFont));
      timeRows.forEach(l -> l.setFont(newFont));
      longRows.forEach(l -> l.setFont(newFont));
      priceRows.forEach(l -> l.setFont(newFont));
      integerRows.forEach(l -> l.setFont(newFont));
      doubleRows.forEach(l -> l.setFont(newFont));
      dateRows.forEach(l -> l.setFont(newFont));
      switchRows.forEach(l -> l.setFont(newFont));
      medleyRows.forEach(l -> l.setFont(newFont));
      colorRows.forEach(l -> l.setFont(newFont));
      accountRows.forEach(l -> l.setFont(newFont));
      radiosPanel.setFont(newFont);
      firstSpinner.setFont(newFont);
      secondSpinner.setFont(newFont);
      this.medleySlider.setFont(newFont);
      instrumentRows.forEach(l -> l.setFont(newFont));
      resizeComboRows();
      fitRowsToFont(newFont);
      resizeRows();
      fontLabel.setText(newFont.toString());
      revalidate();
      repaint();
    });

    var controlsPanel = new TransparentPanel();
    controlsPanel.setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    // The label spans both columns of the first row. The buttons share the second row with weightx
    // 1 each; plus is anchored east and minus west, so they meet at the centre line.
    gc.gridwidth = 2;
    controlsPanel.add(fontLabel, gc);
    gc.weightx = 1;
    gc.gridwidth = 1;
    gc.gridy = 1;
    gc.anchor = GridBagConstraints.EAST;
    controlsPanel.add(incrementBtn, gc);
    gc.anchor = GridBagConstraints.WEST;
    controlsPanel.add(decrementBtn, gc);

    return controlsPanel;
  }

  /**
   * The common row height comes from the font size through linearScale with 20 and 40, and is
   * applied to every list except the combo and medley rows.
   */
  private void fitRowsToFont(Font font) {
    var rowHeight = (int)SwingUtils2.linearScale(20.0, 40.0, font.getSize());
    setRowHeights(rowHeight);
  }

  /**
   * Each of the six ten-row lists gets a height, aligned labels and aligned field widths. The
   * switch, instrument, colour and account lists get a height and label alignment only, and
   * switches get 10 more; for example, 24 becomes 34. Combo and medley rows are left to
   * resizeComboRows and resizeRows.
   */
  private void setRowHeights(int rowHeight) {
    var heightAdjustment = rowHeight;
    ComponentFactory.setRowHeights(timeRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(timeRows);
    ComponentFactory.alignFieldWidths(timeRows);
    ComponentFactory.setRowHeights(longRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(longRows);
    ComponentFactory.alignFieldWidths(longRows);
    ComponentFactory.setRowHeights(priceRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(priceRows);
    ComponentFactory.alignFieldWidths(priceRows);
    ComponentFactory.setRowHeights(integerRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(integerRows);
    ComponentFactory.alignFieldWidths(integerRows);
    ComponentFactory.setRowHeights(doubleRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(doubleRows);
    ComponentFactory.alignFieldWidths(doubleRows);
    ComponentFactory.setRowHeights(dateRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(dateRows);
    ComponentFactory.alignFieldWidths(dateRows);
    ComponentFactory.setRowHeights(switchRows, heightAdjustment+10);
    ComponentFactory.alignLabelWidths(switchRows);
    ComponentFactory.setRowHeights(instrumentRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(instrumentRows);
    ComponentFactory.setRowHeights(colorRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(colorRows);
    ComponentFactory.setRowHeights(accountRows, heightAdjustment);
    ComponentFactory.alignLabelWidths(accountRows);
  }

  /**
   * Must run before comboPanel and medleyPanel, because its first row's font size sets the heights
   * in resizeComboRows and resizeRows. The casts assume createDialogField wraps a NumberEditor.
   * PixelArt's 8,700,000 gives the widest text in the column.
   */
  private JPanel doublesPanel() {
    var quickFoxRow = ComponentFactory.createDialogField("QuickFox", "",
        new FieldOptions()
            .setValue(55.2)
            .setMinimum(0.0)
            .setMaximum(1000.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var brightStarRow = ComponentFactory.createDialogField("BrightStar", "",
        new FieldOptions()
            .setValue(123.45)
            .setMinimum(50.0)
            .setMaximum(900.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var oceanWave123Row = ComponentFactory.createDialogField("OceanWave123", "",
        new FieldOptions()
            .setValue(678.9)
            .setMinimum(100.0)
            .setMaximum(800.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var tinyTextRow = ComponentFactory.createDialogField("TinyText", "",
        new FieldOptions()
            .setValue(234.56)
            .setMinimum(10.0)
            .setMaximum(950.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    tinyTextRow.setEnabled(false);
    var mountainTrailRow = ComponentFactory.createDialogField("MountainTrail", "",
        new FieldOptions()
            .setValue(789.01)
            .setMinimum(0.0)
            .setMaximum(850.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var codeCraftRow = ComponentFactory.createDialogField("CodeCraft", "",
        new FieldOptions()
            .setValue(345.67)
            .setMinimum(30.0)
            .setMaximum(920.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var skyDiver99Row = ComponentFactory.createDialogField("SkyDiver99", "",
        new FieldOptions()
            .setValue(890.12)
            .setMinimum(20.0)
            .setMaximum(1000.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var galacticEchoRow = ComponentFactory.createDialogField("GalacticEcho", "",
        new FieldOptions()
            .setValue(456.78)
            .setMinimum(60.0)
            .setMaximum(940.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var pixelArtRow = ComponentFactory.createDialogField("PixelArt", "",
        new FieldOptions()
            .setValue(8_700_000.0)
            .setMinimum(0.0)
            .setMaximum(8_700_000.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    var lunarVisionRow = ComponentFactory.createDialogField("LunarVision", "",
        new FieldOptions()
            .setValue(567.89)
            .setMinimum(25.0)
            .setMaximum(910.0)
            .setAlignment(Alignment2.RIGHT)
            .setBorder(new SpinnerButtonFactory()));
    ((NumberEditor) mountainTrailRow.getContent()).setEditorLayout(ButtonLayout.SIDE_BUTTONS);
    ((NumberEditor) codeCraftRow.getContent()).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
    // These get adjusted later on
    doubleRows = new ArrayList<>();
    // QuickFox is added first, so it is the row that doubleRows.get(0) returns.
    doubleRows.add(quickFoxRow);
    doubleRows.add(brightStarRow);
    doubleRows.add(oceanWave123Row);
    doubleRows.add(tinyTextRow);
    doubleRows.add(mountainTrailRow);
    doubleRows.add(codeCraftRow);
    doubleRows.add(skyDiver99Row);
    doubleRows.add(galacticEchoRow);
    doubleRows.add(pixelArtRow);
    doubleRows.add(lunarVisionRow);

    return ComponentFactory.createGroupPanel(doubleRows, "Doubles");
  }

}
