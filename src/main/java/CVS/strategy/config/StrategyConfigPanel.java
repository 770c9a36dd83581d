/*
 * Builds the strategy configuration form inside a caller-supplied panel from the controls held in
 * a SchedulePaneControls object. The constructor only stores the panel, fonts and pixel sizes.
 * layoutComponents then builds four sections (properties, quoted and related contracts, parameters
 * header, parameters body), stacks them vertically with separators and ends with the controls'
 * root container. Each builder catches any Throwable, reports it and still returns the pane built
 * so far, so a failure yields a partial form rather than an exception. The controls object is kept
 * after layout for setSecondaryVisible, and release clears it along with the panel.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.LifecycleObject;
import CVS.contract.ContractField;
import CVS.contract.PriceField;
import CVS.i18n.Messages;
import CVS.order.cxlr.AccountPreviewPane;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class StrategyConfigPanel extends LifecycleObject {
  private ComponentPanel panel;
  /**
   * Chooses the widget for the account row: the controls' statusLabel when true, actionText when
   * false; the other one is not added to that row.
   */
  private boolean useAccountField;
  private Font labelFont;
  private Font valueFont;
  /**
   * Pixel sizes handed to every builder; the column gaps in the two-column grids use spacing
   * doubled.
   */
  private int fieldWidth;
  private int fieldHeight;
  private int spacing;
  /**
   * Assigned by layoutComponents and read by setSecondaryVisible; null before layout and after
   * release.
   */
  private SchedulePaneControls strategyConfig;
  public StrategyConfigPanel(ComponentPanel panel,boolean useAccountField,Font labelFont,
      Font valueFont,int fieldWidth,int fieldHeight,int spacing){
    this.panel = panel;
    this.useAccountField = useAccountField;
    this.labelFont = labelFont;
    this.valueFont = valueFont;
    this.fieldWidth = fieldWidth;
    this.fieldHeight = fieldHeight;
    this.spacing = spacing;
  }
  @Override
  public void release() {
    // Returns at once when isReleased2 is true, so the references are cleared and super.release is
    // called only on the first pass.
    if(isReleased2()){
      return;
    }
    // Once these are cleared, setSecondaryVisible finds a null reference and does nothing.
    strategyConfig = null;
    panel = null;
    super.release();
  }
  public void layoutComponents(SchedulePaneControls strategyConfig){
    // Stored before any building starts, so setSecondaryVisible still reaches the schedule pane
    // even if a builder below throws.
    this.strategyConfig = strategyConfig;
    try{
      // Argument order follows createNorthPane's parameters: headerBox becomes the strategy id
      // editor, footerBox the name editor, statusLabel and actionText the two account widgets, and
      // the three toggles the run buttons.
      ComponentPanel northPane = createNorthPane(
          useAccountField,
          strategyConfig.headerBox,
          strategyConfig.footerBox,
          strategyConfig.statusLabel,
          strategyConfig.actionText,
          strategyConfig.disableToggle,
          strategyConfig.enableToggle,
          strategyConfig.autoToggle,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // startTimeField becomes the quoted contract, the next four groups of three (contract,
      // combo, price) fill related rows X, Y, Z and W, and schedulePane goes to the east column
      // that setSecondaryVisible toggles.
      ComponentPanel quotePane = createQuoteAndRelatedPane(
          strategyConfig.startTimeField,
          strategyConfig.endTimeField,
          strategyConfig.startLabel,
          strategyConfig.timeSpinner,
          strategyConfig.minuteField,
          strategyConfig.minuteLabel,
          strategyConfig.secondSpinner,
          strategyConfig.hourField,
          strategyConfig.hourLabel,
          strategyConfig.hourSpinner,
          strategyConfig.zoneField,
          strategyConfig.zoneLabel,
          strategyConfig.zoneSpinner,
          strategyConfig.schedulePane,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // titleLabel is placed as the strategy type selector beside its label.
      ComponentPanel parametersHeaderPane =
          createParametersHeaderPane(
              strategyConfig.titleLabel,
              labelFont,
              valueFont,
              fieldWidth,
              fieldHeight,
              spacing);
      // All bid arguments come first, then the ask ones, each group in this order: two order
      // toggles, formula, formula price, quantity, two max-filled toggles and field, two deviation
      // toggles and field.
      ComponentPanel paramsBodyPane = createParamsBodyPane(
          strategyConfig.saveToggle,
          strategyConfig.cancelToggle,
          strategyConfig.bidFormula,
          strategyConfig.extraSpinner,
          strategyConfig.bidQty,
          strategyConfig.checkOne,
          strategyConfig.checkTwo,
          strategyConfig.bidMaxTradeQty,
          strategyConfig.radioOne,
          strategyConfig.radioTwo,
          strategyConfig.bidMaxDeviation,
          strategyConfig.optionOne,
          strategyConfig.optionTwo,
          strategyConfig.askFormula,
          strategyConfig.frameSpinner,
          strategyConfig.askQty,
          strategyConfig.flagOne,
          strategyConfig.flagTwo,
          strategyConfig.askMaxTradeQty,
          strategyConfig.stateOne,
          strategyConfig.stateTwo,
          strategyConfig.askMaxDeviation,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // A fixed 20-pixel margin on all four sides, independent of the spacing setting.
      panel.setBorder(BorderFactory.createEmptyBorder(
          20,
          20,
          20,
          20));
      // A Y_AXIS BoxLayout stacks the sections top to bottom in the order they are added below.
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      //        MM Properties Pane
      panel.add(northPane);
      // Twenty-pixel struts above and below each separator keep the sections evenly spaced.
      panel.add(Box.createVerticalStrut(20));
      panel.add(new ToolsBarSeparator());
      panel.add(Box.createVerticalStrut(20));
      //        quoted contract and related contracts pane
      panel.add(quotePane);
      panel.add(Box.createVerticalStrut(20));
      panel.add(new ToolsBarSeparator());
      panel.add(Box.createVerticalStrut(20));
      //        parameters Header pane
      panel.add(parametersHeaderPane);
      panel.add(Box.createVerticalStrut(15));
      //        parameters body Pane
      panel.add(paramsBodyPane);
      //        buttons pane
      panel.add(Box.createVerticalStrut(50));
      // After a fixed 50-pixel gap, the vertical glue takes any extra height, which pushes the
      // root container to the bottom when the panel is taller than its content.
      panel.add(Box.createVerticalGlue());
      panel.add(strategyConfig.rootContainer);
    }catch(Throwable e){
      // Any failure, Errors included, is reported and swallowed; whatever was already added to the
      // panel stays there.
      ErrorReporter.report(
          e,
          getClass(),
          "MM - layout components in the strategy config window");
    }
  }

  /**
   * Builds a two-by-two grid with the id row and account row on top and the name row and run
   * buttons below; GridLayout fills row by row, so the add order decides placement.
   */
  private ComponentPanel createNorthPane(boolean useAccountField,
      EditorField strategyId,EditorField strategyName,AutoSizeLabel accountField,AccountPreviewPane accountPreview,
      RadioButton runOne,RadioButton runTwo,RadioButton runThree,
      Font labelFont,Font valueFont,int fieldWidth,int fieldHeight,int spacing) {

    TransparentPanel northPane = new TransparentPanel();

    try{
      AutoSizeLabel idLabel = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Strategy Id"));
      idLabel.setFont(valueFont);
      TransparentPanel idPane = new TransparentPanel();
      // Label and editor split the row into two equal cells separated by the common gap.
      idPane.setLayout(new GridLayout(1,2,spacing,spacing));
      idPane.add(idLabel);
      idPane.add(strategyId);
      AutoSizeLabel nameLabel = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Strategy Name"));
      nameLabel.setFont(labelFont);
      TransparentPanel namePane = new TransparentPanel();
      namePane.setLayout(new GridLayout(1,2,spacing,spacing));
      namePane.add(nameLabel);
      namePane.add(strategyName);
      TransparentPanel accountPane = new TransparentPanel();
      accountPane.setLayout(new BorderLayout(spacing,spacing));
      AutoSizeLabel accountTitle = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Account"));
      accountTitle.setFont(valueFont);
      accountPane.add(accountTitle,
          BorderLayout.WEST);
      // Only one of the two account widgets goes into the centre of this row.
      if(useAccountField) {
        accountPane.add(accountField,BorderLayout.CENTER);
      }else{
        accountPane.add(accountPreview,BorderLayout.CENTER);
      }
      ComponentPanel runPane = createRunPane(
          runOne,
          runTwo,
          runThree,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // The column gap is spacing shifted left by one, i.e. doubled: spacing 5 gives 10 pixels
      // between columns and 5 between rows.
      northPane.setLayout(new GridLayout(2,2,spacing << 1,spacing));
      northPane.add(idPane);
      northPane.add(accountPane);
      northPane.add(namePane);
      northPane.add(runPane);
    }catch(Throwable e){
      // On failure the grid may be partly filled or still lack its layout, and it is returned as
      // it stands.
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create north pane");
    }

    return northPane;
  }

  /**
   * Unlike the other builders this has no try/catch, so a failure propagates into
   * createNorthPane's handler.
   */
  private ComponentPanel createRunPane(RadioButton runOne,RadioButton runTwo,RadioButton runThree,
      Font labelFont,Font valueFont,int fieldWidth,int fieldHeight,int spacing){
    TransparentPanel runPane = new TransparentPanel();
    AutoSizeLabel runLabel = new AutoSizeLabel(
        Messages.getMessage(
            "Properties",
            "id_run"));
    runLabel.setFont(valueFont);
    TransparentPanel buttonsPane = new TransparentPanel();
    buttonsPane.setLayout(new BoxLayout(
        buttonsPane,
        BoxLayout.X_AXIS));
    buttonsPane.add(runOne);
    buttonsPane.add(Box.createHorizontalStrut(spacing));
    buttonsPane.add(runTwo);
    buttonsPane.add(Box.createHorizontalStrut(spacing));
    buttonsPane.add(runThree);
    runPane.setLayout(new BoxLayout(
        runPane,
        BoxLayout.X_AXIS));
    runPane.add(runLabel);
    // Glue between the label and the buttons pushes the three buttons to the right edge.
    runPane.add(Box.createHorizontalGlue());
    runPane.add(buttonsPane);
    return runPane;
  }

  /**
   * Builds five stacked contract rows (the quoted contract, then X, Y, Z and W) in the centre and
   * places the side pane in the east column.
   */
  private ComponentPanel createQuoteAndRelatedPane(ContractField quotedContract,
      ContractField relatedContractX,
      TextComboBox relatedContractXLabel,
      PriceField relatedContractXPrice,
      ContractField relatedContractY,
      TextComboBox relatedContractYLabel,
      PriceField relatedContractYPrice,
      ContractField relatedContractZ,
      TextComboBox relatedContractZLabel,
      PriceField relatedContractZPrice,
      ContractField relatedContractW,
      TextComboBox relatedContractWLabel,
      PriceField relatedContractWPrice,
      ComponentPanel sidePane,
      Font labelFont,
      Font valueFont,
      int fieldWidth,
      int fieldHeight,
      int spacing) {
    TransparentPanel quoteAndRelatedPane = new TransparentPanel();
    try{
      // The quoted contract label uses valueFont, while the four related labels use labelFont.
      AutoSizeLabel quotedContractLabel = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Quoted Contract"),
          valueFont);
      // The quoted row passes null for combo and price, so its right half holds empty spacer
      // panels and stays aligned with the related rows.
      ComponentPanel quotedContractPane = createRelatedContractRow(
          quotedContractLabel,
          quotedContract,
          null,
          null,
          fieldWidth,
          fieldHeight,
          spacing);
      AutoSizeLabel relatedContractXLabelText = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Related Contract X"),
          labelFont);
      ComponentPanel relatedContractXPane = createRelatedContractRow(
          relatedContractXLabelText,
          relatedContractX,
          relatedContractXLabel,
          relatedContractXPrice,
          fieldWidth,
          fieldHeight,
          spacing);
      AutoSizeLabel relatedContractYLabelText = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Related Contract Y"),
          labelFont);
      ComponentPanel relatedContractYPane = createRelatedContractRow(
          relatedContractYLabelText,
          relatedContractY,
          relatedContractYLabel,
          relatedContractYPrice,
          fieldWidth,
          fieldHeight,
          spacing);
      AutoSizeLabel relatedContractZLabelText = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Related Contract Z"),
          labelFont);
      ComponentPanel relatedContractZPane = createRelatedContractRow(
          relatedContractZLabelText,
          relatedContractZ,
          relatedContractZLabel,
          relatedContractZPrice,
          fieldWidth,
          fieldHeight,
          spacing);
      AutoSizeLabel relatedContractWLabelText = new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Related Contract W"),
          labelFont);
      ComponentPanel relatedContractWPane = createRelatedContractRow(
          relatedContractWLabelText,
          relatedContractW,
          relatedContractWLabel,
          relatedContractWPrice,
          fieldWidth,
          fieldHeight,
          spacing);
      TransparentPanel relatedPane = new TransparentPanel();
      // Five rows by one column give every row the same height, and the add order sets the
      // top-to-bottom order.
      relatedPane.setLayout(new GridLayout(5,1,spacing,spacing));
      relatedPane.add(quotedContractPane);
      relatedPane.add(relatedContractXPane);
      relatedPane.add(relatedContractYPane);
      relatedPane.add(relatedContractZPane);
      relatedPane.add(relatedContractWPane);
      TransparentPanel sideContainer = new TransparentPanel();
      // Glue added after the side pane fills leftover height below it, keeping the pane at the top
      // of the east column.
      sideContainer.setLayout(new BoxLayout(
          sideContainer,
          BoxLayout.Y_AXIS));
      sideContainer.add(sidePane);
      sideContainer.add(Box.createVerticalGlue());
      quoteAndRelatedPane.setLayout(new BorderLayout());
      quoteAndRelatedPane.add(
          relatedPane,
          BorderLayout.CENTER);
      quoteAndRelatedPane.add(
          sideContainer,
          BorderLayout.EAST);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create quote and related pane");
    }
    return quoteAndRelatedPane;
  }

  /**
   * Lays out one row: label and contract in a left grid of equal halves, a strut, a right grid
   * holding combo and price, and trailing glue that takes leftover width at the right end.
   */
  private ComponentPanel createRelatedContractRow(AutoSizeLabel label,
      ContractField contract,TextComboBox combo,
      PriceField price,int fieldWidth,int fieldHeight,int spacing){
    TransparentPanel rowPane = new TransparentPanel();
    TransparentPanel leftPane = new TransparentPanel();
    leftPane.setLayout(new GridLayout(1,2,spacing,spacing));
    leftPane.add(label);
    leftPane.add(contract);
    // Passes setWidth2 two field widths plus one gap: with fieldWidth 100 and spacing 5 that is
    // 205, leaving 100 for each half after the 5-pixel gap.
    leftPane.setWidth2(fieldWidth + spacing + fieldWidth);
    TransparentPanel rightPane = new TransparentPanel();
    rightPane.setLayout(new GridLayout(1,2,spacing,spacing));
    // A null combo or price is replaced by an empty panel, so the right grid always has two cells
    // and lines up with rows that have both.
    if(combo != null) {
      rightPane.add(combo);
    }else{
      rightPane.add(new TransparentPanel());
    }
    if(price != null) {
      rightPane.add(price);
    }else{
      rightPane.add(new TransparentPanel());
    }
    // The right grid gets only one field width for both of its cells, so each cell is roughly half
    // as wide as a left-side cell.
    rightPane.setWidth2(fieldWidth);
    rowPane.setLayout(new BoxLayout(rowPane,BoxLayout.X_AXIS));
    rowPane.add(leftPane);
    rowPane.add(Box.createHorizontalStrut(spacing));
    rowPane.add(rightPane);
    rowPane.add(Box.createHorizontalGlue());
    return rowPane;
  }

  /**
   * Builds a two-column header using the same doubled column gap as the body grid; the left column
   * is an empty box, so the type label and selector sit above the ask column.
   */
  private ComponentPanel createParametersHeaderPane(
      TextComboBox strategyTypeField,
      Font labelFont,
      Font valueFont,
      int fieldWidth,
      int fieldHeight,
      int spacing){

    TransparentPanel headerPane = new TransparentPanel();

    try{
      TransparentPanel leftPane = new TransparentPanel();
      leftPane.setLayout(new BoxLayout(leftPane,BoxLayout.X_AXIS));

      TransparentPanel rightPane = new TransparentPanel();
      rightPane.setLayout(new GridLayout(1,2,spacing,spacing));
      rightPane.add(new AutoSizeLabel(
          Messages.getMessage(
              "OrderEntry",
              "Strategy Type"),
          labelFont));
      rightPane.add(strategyTypeField);

      headerPane.setLayout(new GridLayout(1,2,spacing << 1,spacing));
      headerPane.add(leftPane);
      headerPane.add(rightPane);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create parameters header pane");
    }

    return headerPane;
  }

  /**
   * Builds a five-row, two-column grid with bid settings on the left and ask settings on the
   * right; GridLayout fills row by row, so each bid pane is added just before its ask counterpart.
   */
  private ComponentPanel createParamsBodyPane(
      RadioButton bidOrdersOne,
      RadioButton bidOrdersTwo,
      EditorField bidFormula,
      PriceField bidFormulaPrice,
      IntegerField2 bidQty,
      RadioButton bidMaxFilledOne,
      RadioButton bidMaxFilledTwo,
      IntegerField2 bidMaxFilled,
      RadioButton bidDeviationOne,
      RadioButton bidDeviationTwo,
      IntegerField2 bidDeviation,
      RadioButton askOrdersOne,
      RadioButton askOrdersTwo,
      EditorField askFormula,
      PriceField askFormulaPrice,
      IntegerField2 askQty,
      RadioButton askMaxFilledOne,
      RadioButton askMaxFilledTwo,
      IntegerField2 askMaxFilled,
      RadioButton askDeviationOne,
      RadioButton askDeviationTwo,
      IntegerField2 askDeviation,
      Font labelFont,
      Font valueFont,
      int fieldWidth,
      int fieldHeight,
      int spacing){

    TransparentPanel paramsBodyPane = new TransparentPanel();

    try{
      ComponentPanel bidOrdersPane = createOnOffPane(
          Messages.getMessage(
              "OrderEntry",
              "id_bid_orders"),
          bidOrdersOne,
          bidOrdersTwo,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel askOrdersPane = createOnOffPane(
          Messages.getMessage(
              "OrderEntry",
              "id_ask_orders"),
          askOrdersOne,
          askOrdersTwo,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // Both formula rows show the same id_formula label, and only the tooltip text tells bid from
      // ask.
      ComponentPanel bidFormulaPane = createFormulaPane(
          Messages.getMessage(
              "OrderEntry",
              "id_formula"),
          Messages.getMessage(
              "OrderEntry",
              "id_bid_formula"),
          bidFormula,
          bidFormulaPrice,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel askFormulaPane = createFormulaPane(
          Messages.getMessage(
              "OrderEntry",
              "id_formula"),
          Messages.getMessage(
              "OrderEntry",
              "id_ask_formula"),
          askFormula,
          askFormulaPrice,
          labelFont,
          valueFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel bidQtyPane = createLabeledFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "Quantity"),
          Messages.getMessage(
              "OrderEntry",
              "Bid Order Qty"),
          bidQty,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel askQtyPane = createLabeledFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "Quantity"),
          Messages.getMessage(
              "OrderEntry",
              "Ask Order Qty"),
          askQty,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // The max-filled and deviation rows likewise share a label per pair and differ only in their
      // tooltips.
      ComponentPanel bidMaxFilledPane = createSwitchFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "id_max_filled"),
          Messages.getMessage(
              "OrderEntry",
              "Bid Max Trade Qty"),
          bidMaxFilledOne,
          bidMaxFilledTwo,
          bidMaxFilled,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel askMaxFilledPane = createSwitchFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "id_max_filled"),
          Messages.getMessage(
              "OrderEntry",
              "Ask Max Trade Qty"),
          askMaxFilledOne,
          askMaxFilledTwo,
          askMaxFilled,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel bidDeviationPane = createSwitchFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "id_max_deviation"),
          Messages.getMessage(
              "OrderEntry",
              "Market Bid Max Deviation"),
          bidDeviationOne,
          bidDeviationTwo,
          bidDeviation,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      ComponentPanel askDeviationPane = createSwitchFieldPane(
          Messages.getMessage(
              "OrderEntry",
              "id_max_deviation"),
          Messages.getMessage(
              "OrderEntry",
              "Market Ask Max Deviation"),
          askDeviationOne,
          askDeviationTwo,
          askDeviation,
          labelFont,
          fieldWidth,
          fieldHeight,
          spacing);
      // Five rows by two columns hold exactly the ten panes added below; the column gap is spacing
      // doubled, e.g. 10 pixels when spacing is 5.
      paramsBodyPane.setLayout(new GridLayout(5,2,spacing << 1, spacing));
      paramsBodyPane.add(bidOrdersPane);
      paramsBodyPane.add(askOrdersPane);
      paramsBodyPane.add(bidFormulaPane);
      paramsBodyPane.add(askFormulaPane);
      paramsBodyPane.add(bidQtyPane);
      paramsBodyPane.add(askQtyPane);
      paramsBodyPane.add(bidMaxFilledPane);
      paramsBodyPane.add(askMaxFilledPane);
      paramsBodyPane.add(bidDeviationPane);
      paramsBodyPane.add(askDeviationPane);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create params body pane");
    }

    return paramsBodyPane;
  }

  /**
   * Puts the label on the left, glue in the middle and the two toggles in an equal-width grid at
   * the right edge.
   */
  private ComponentPanel createOnOffPane(String label,RadioButton onButton,
      RadioButton offButton,Font labelFont,
      Font valueFont,int fieldWidth,int fieldHeight,int spacing){

    TransparentPanel pane = new TransparentPanel();

    try{
      // This label uses valueFont, whereas the other parameter rows use labelFont.
      AutoSizeLabel nameLabel = new AutoSizeLabel(label,valueFont);
      TransparentPanel buttonsPane = new TransparentPanel();
      buttonsPane.setLayout(new GridLayout(1,2));
      buttonsPane.add(onButton);
      buttonsPane.add(offButton);
      // The toggle grid is given (fieldWidth - spacing) / 2 with integer division, e.g. (100 - 5)
      // / 2 = 47.
      buttonsPane.setWidth2((fieldWidth - spacing)/2);
      pane.setLayout(new BoxLayout(pane,BoxLayout.X_AXIS));
      pane.add(nameLabel);
      pane.add(Box.createHorizontalGlue());
      pane.add(buttonsPane);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create On / Off pane");
    }

    return pane;
  }

  /**
   * The left grid cell holds the label, glue and the two toggles, with the off button added before
   * the on button so it appears on the left; the right cell holds the field, and label and field
   * share one tooltip.
   */
  private ComponentPanel createSwitchFieldPane(String label,
      String toolTip,RadioButton onButton,
      RadioButton offButton,EditorField field,Font labelFont,int fieldWidth,
      int fieldHeight,int spacing){

    TransparentPanel pane = new TransparentPanel();

    try{
      AutoSizeLabel nameLabel = new AutoSizeLabel(
          label,
          labelFont);
      nameLabel.setToolTipText(toolTip);
      field.setToolTipText(toolTip);
      TransparentPanel buttonsPane = new TransparentPanel();
      buttonsPane.setLayout(new BoxLayout(
          buttonsPane,
          BoxLayout.X_AXIS));
      buttonsPane.add(nameLabel);
      buttonsPane.add(Box.createHorizontalGlue());
      buttonsPane.add(Box.createHorizontalStrut(spacing));
      buttonsPane.add(offButton);
      buttonsPane.add(Box.createHorizontalStrut(spacing));
      buttonsPane.add(onButton);
      // Two equal cells, so the label and both toggles together take the width of the field beside
      // them.
      pane.setLayout(new GridLayout(1,2,spacing,spacing));
      pane.add(buttonsPane);
      pane.add(field);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create field with label pane");
    }

    return pane;
  }

  /**
   * Two equal grid cells, label then field, both carrying the same tooltip text.
   */
  private ComponentPanel createLabeledFieldPane(String label,String toolTip,
      EditorField field,Font labelFont,int fieldWidth,int fieldHeight,int spacing){
    TransparentPanel pane = new TransparentPanel();

    try{
      AutoSizeLabel nameLabel = new AutoSizeLabel(label,labelFont);
      nameLabel.setToolTipText(toolTip);
      field.setToolTipText(toolTip);
      pane.setLayout(new GridLayout(1,2,spacing,spacing));
      pane.add(nameLabel);
      pane.add(field);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create field with label pane");
    }

    return pane;
  }

  /**
   * In this BorderLayout the label (west) and the price (east) take their preferred widths, and
   * the formula editor in the centre gets whatever width remains.
   */
  private ComponentPanel createFormulaPane(String label,String toolTip,
      EditorField field,PriceField price,Font labelFont,Font valueFont,
      int fieldWidth,int fieldHeight,int spacing){
    TransparentPanel pane = new TransparentPanel();

    try{
      AutoSizeLabel nameLabel = new AutoSizeLabel(label,labelFont);
      nameLabel.setToolTipText(toolTip);
      field.setToolTipText(toolTip);
      // A null price throws here inside the try; the error is reported and the pane is returned
      // without its layout or children.
      price.setToolTipText(toolTip);
      pane.setLayout(new BorderLayout(spacing,spacing));
      pane.add(nameLabel,BorderLayout.WEST);
      pane.add(field,BorderLayout.CENTER);
      pane.add(price,BorderLayout.EAST);
    }catch(Throwable e){
      ErrorReporter.report(
          e,
          getClass(),
          "MM - strategy definition - create formula pane");
    }
    return pane;
  }
  /**
   * Shows or hides the schedule pane in the east column of the contract section; does nothing
   * before layoutComponents or after release.
   */
  public void setSecondaryVisible(boolean visible) {
    // Reads the field once into a local, so the null check and the call below use the same
    // reference.
    SchedulePaneControls strategyConfig = this.strategyConfig;

    if (strategyConfig == null) {
      return;
    }

    strategyConfig.schedulePane.setVisible(visible);
  }
}
