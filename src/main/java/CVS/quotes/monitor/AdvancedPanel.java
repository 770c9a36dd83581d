/*
 * Builds a preferences panel whose editors are bound to properties read from the shared
 * TableProperties context. The constructor stores the context, creates the date display and e-mail
 * settings sub-panels, derives font metrics from the plain default font, and then calls
 * buildComponents. buildComponents sizes the editors from those metrics or fixed constants and
 * stacks three rows of three equal-width sections. Four colour-mode radio buttons in two exclusive
 * groups report their actions to the supplied settlementSource listener. The override-colour
 * helpers catch any Throwable, report it to ErrorReporter and still return a panel, and destroy
 * releases the child panels and buttons before the superclass.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.CheckBoxBorder;
import CVS.FeatureGate;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.property.pane.PropertiesPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class AdvancedPanel extends ComponentPanel {
   /**
    * Source of the properties, editors and settings listener used here; it is package-private, so
    * other classes in this package can read it.
    */
   final TableProperties context;
   private final DateDisplayPanel quotePanel;
   /**
    * Receives actions from all four colour-mode radio buttons: the settlement and last pair is
    * wired in buildComponents, and the default and as-value-change pair in the constructor.
    */
   private final StringActionListener settlementSource;
   /**
    * Assigned in buildComponents from createOverrideSelectedColorsPane, which falls back to an
    * empty panel on failure, so destroy can call it without a null check.
    */
   private ComponentPanel overrideSelectedPanel;
   private TradingSizePanel extraPanel;
   private RadioButton defaultColorButton;
   private RadioButton asValueChangeButton;
   private RadioButton fromPrevSettlementButton;
   private RadioButton fromPrevLastButton;
   private final SendEmailSettingsPanel heading;
   /**
    * Metrics of the plain default font, fixed at construction; the font-relative editor widths and
    * heights come from it, so it must be set before buildComponents runs.
    */
   private final FontMetrics fontMetrics;

   /**
    * The Override_Selected_Colors boolean is passed with the title to PropertiesPane, and rebuild
    * is called only after both colour rows are added. Any Throwable, including a
    * ClassCastException when that property is not a BoolProperty, is reported and leads to the
    * empty fallback.
    */
   private ComponentPanel createOverrideSelectedColorsPane() {
      Font font = this.getFont();
      Object overrideColorPanel = null;

      try {
         PropertyContainer properties = this.context.getProperties();
         BoolProperty propOverride = (BoolProperty)properties.getProperty("Override_Selected_Colors");
         Property propBackground = properties.getProperty("Override_Background_Selected_Color");
         Property propForeground = properties.getProperty("Override_Foreground_Selected_Color");
         PropertiesPane rightPanel = new PropertiesPane(Messages.getMessage("Properties", "id_override_selected_colors"), propOverride);
         rightPanel.addRow(Messages.getMessage("Properties", "Background"), propBackground);
         rightPanel.addRow(Messages.getMessage("Properties", "Foreground"), propForeground);
         rightPanel.rebuild();
         rightPanel.setFont(font);
         overrideColorPanel = rightPanel;
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - preferences - create override selected colors pane for the selected row");
      }

      // an empty panel stands in when the pane could not be built
      return (ComponentPanel)(overrideColorPanel == null ? new ComponentPanel() : overrideColorPanel);
   }

   /**
    * Lays out one override row: the label, a 10-pixel strut, then glue that pushes the property
    * editor to the right edge. isEnabled greys the editor out when its override check box starts
    * unselected. The panel is created before the try, so the method returns a panel even after an
    * error, possibly holding only the label.
    */
   private JPanel createColorPanel(String name, String propertyName, boolean isEnabled) {
      Object colorPanel = null;
      // Room for six wide characters plus 30 pixels. For example, a 'W' 9 pixels wide and a
      // 15-pixel line height give an editor of 84 by 21.
      int widthShift = this.fontMetrics.charWidth('W') * 6 + 30;
      int heightShift = this.fontMetrics.getHeight() + 6;
      Dimension shiftSize = new Dimension(widthShift, heightShift);
      colorPanel = new JPanel();
      ((JPanel)colorPanel).setLayout(new BoxLayout((Container)colorPanel, BoxLayout.X_AXIS));

      try {
         JLabel label = new JLabel(name);
         label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         ((JPanel)colorPanel).add(label);
         ((JPanel)colorPanel).add(Box.createHorizontalStrut(10));
         ((JPanel)colorPanel).add(Box.createHorizontalGlue());
         JComponent frColor = this.context.getEditor(propertyName);
         // getEditor may yield null; the row then holds just the label.
         if (frColor != null) {
            frColor.setEnabled(isEnabled);
            // Setting minimum, preferred and maximum to one size stops BoxLayout from stretching
            // or shrinking the editor.
            frColor.setMinimumSize(shiftSize);
            frColor.setPreferredSize(shiftSize);
            frColor.setMaximumSize(shiftSize);
            ((JPanel)colorPanel).add(frColor);
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Failed to create the panel for a color property");
      }

      return (JPanel)colorPanel;
   }

   /**
    * Puts the two colour rows in a two-row grid with 5-pixel gaps, framed by a border that shows
    * the override check box. A null row is skipped, which leaves its grid cell blank. If styling
    * or wiring the border fails, the error is reported and the pane is returned without that
    * border.
    */
   private JPanel createOverrideColorsPane(CVSCheckBox titledCheckButton, JPanel firstColor, JPanel secondColor) {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      ComponentPanel fullColorPanel = new ComponentPanel();
      fullColorPanel.setLayout(new GridLayout(2, 1, 5, 5));
      if (firstColor != null) {
         fullColorPanel.add(firstColor);
      }

      if (secondColor != null) {
         fullColorPanel.add(secondColor);
      }

      try {
         titledCheckButton.setFont(font);
         // The check box is at least 20 pixels high. A 12-pixel line height gives max(17, 20) =
         // 20; an 18-pixel one gives 23.
         titledCheckButton.setFixedHeight(Math.max(this.fontMetrics.getHeight() + 5, 20));
         // the check box is drawn as the title of the border
         fullColorPanel.setBorder(new CheckBoxBorder(titledCheckButton));
         // The listener is registered on the whole pane, not only its border, and receives both
         // this panel and the check box.
         fullColorPanel.addMouseListener(new OverrideColorsMouseListener(this, titledCheckButton));
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Failed to create the panel for override selected colors pane");
      }

      return fullColorPanel;
   }

   /**
    * The editor is fixed at six wide characters plus 40 pixels, by one line height plus 6. A
    * check-box editor shows name as its own text, followed by glue. Any other editor gets a
    * separate label, then glue, then the editor at the right edge. propertyName is expected to
    * name an existing property, since the result of getProperty is used directly.
    */
   private JPanel createColorChoicePanel(String name, String propertyName) {
      Font buttonFont = this.getFont();
      // Used below as the editor height, while afterWidth is used as its width.
      int beforeWidth = this.fontMetrics.getHeight() + 6;
      int afterWidth = this.fontMetrics.charWidth('W') * 6 + 40;
      Property property = this.context.getProperties().getProperty(propertyName);
      JPanel colorChoicePanel = new JPanel();
      colorChoicePanel.setLayout(new BoxLayout(colorChoicePanel, BoxLayout.X_AXIS));
      JComponent component = property.getOrCreateComponent();
      component.setFont(buttonFont);
      component.setMinimumSize(new Dimension(afterWidth, beforeWidth));
      component.setPreferredSize(new Dimension(afterWidth, beforeWidth));
      component.setMaximumSize(new Dimension(afterWidth, beforeWidth));
      if (component instanceof JCheckBox) {
         colorChoicePanel.setLayout(new BoxLayout(colorChoicePanel, BoxLayout.X_AXIS));
         JCheckBox button = (JCheckBox)component;
         button.setText(name);
         colorChoicePanel.add(button);
         colorChoicePanel.add(Box.createHorizontalGlue());
      } else {
         JLabel label = new JLabel(name);
         label.setFont(buttonFont);
         colorChoicePanel.add(label);
         colorChoicePanel.add(Box.createHorizontalGlue());
         JComponent editor = property.getOrCreateComponent();
         colorChoicePanel.add(editor);
      }

      return colorChoicePanel;
   }

   /**
    * Releases the quote and heading sub-panels, the radio buttons, the override panel and the
    * trading-size panel, then the superclass. It returns at once, releasing nothing, when
    * canClose() reports true.
    */
   @Override
   public void destroy() {
      if (this.canClose()) {
         return;
      }

      this.quotePanel.destroy();
      this.heading.destroy();
      this.defaultColorButton.dispose();
      this.asValueChangeButton.dispose();
      this.fromPrevSettlementButton.dispose();
      this.fromPrevLastButton.dispose();
      this.defaultColorButton.dispose();
      this.overrideSelectedPanel.destroy();
      if (this.extraPanel != null) {
         this.extraPanel.destroy();
      }

      super.destroy();
   }

   /**
    * Order matters here. fontMetrics, quotePanel and heading must exist before buildComponents,
    * because it sizes editors from the metrics and places both sub-panels in its rows. The
    * listener calls must come after it, because it creates the buttons.
    */
   public AdvancedPanel(TableProperties context, StringActionListener settlementSource) {
      this.context = context;
      this.settlementSource = settlementSource;
      this.quotePanel = new DateDisplayPanel(context);
      this.fontMetrics = FallbackFont.getMetrics(this.getFont());
      this.heading = new SendEmailSettingsPanel(context.getSettingsListener());
      this.buildComponents();
      // The settlement pair was already wired inside buildComponents, so from here on all four
      // buttons feed settlementSource.
      this.defaultColorButton.addActionListener(settlementSource);
      this.asValueChangeButton.addActionListener(settlementSource);
   }

   /**
    * Creates this panel's editors from the context's properties and groups them into titled
    * sections. The sections are laid out as three rows of three columns, separated by 5-pixel
    * struts. It also creates the four colour-mode radio buttons and sets their starting state from
    * the As Value Change and NC_Color_For_Last properties.
    */
   private void buildComponents() {
      PropertyContainer properties = this.context.getProperties();
      Font font = this.getFont();
      ComponentPanel tickPanel = new ComponentPanel();
      TitledBorder tickBorder = BorderFactory.createTitledBorder(Messages.getMessage("QuotesMonitor", "Tick"));
      tickBorder.setTitleFont(font);
      tickPanel.setBorder(tickBorder);
      // For example, a 15-pixel line height and a 9-pixel 'W' give 94 by 21 for the tick-length
      // and double-click editors.
      int buttonHeight = this.fontMetrics.getHeight() + 6;
      int buttonWidth = this.fontMetrics.charWidth('W') * 6 + 40;
      Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);
      Property property = properties.getProperty("Tick_Length");
      JComponent tickLength = property.getOrCreateComponent();
      tickLength.setFont(font);
      tickLength.setMinimumSize(buttonSize);
      tickLength.setMaximumSize(buttonSize);
      tickLength.setPreferredSize(buttonSize);
      JCheckBox tickDirection = (JCheckBox)properties.getProperty("Tick_Direction").getOrCreateComponent();
      tickDirection.setFont(font);
      tickDirection.setText(Messages.getMessage("Properties", "Left To Right"));
      // The width is the localized label's pixel width plus 40. For example, a 75-pixel text gives
      // a box 115 pixels wide.
      int tickDirectionWidth = this.fontMetrics.stringWidth(tickDirection.getText()) + 40;
      tickDirection.setMinimumSize(new Dimension(tickDirectionWidth, buttonHeight));
      tickDirection.setPreferredSize(new Dimension(tickDirectionWidth, buttonHeight));
      tickDirection.setMaximumSize(new Dimension(tickDirectionWidth, buttonHeight));
      ComponentPanel tickDirectionPanel = new ComponentPanel();
      tickDirectionPanel.setLayout(new BoxLayout(tickDirectionPanel, BoxLayout.X_AXIS));
      tickDirectionPanel.add(tickDirection);
      tickDirectionPanel.add(Box.createHorizontalStrut(2));
      tickDirectionPanel.add(Box.createHorizontalGlue());
      JLabel show = new JLabel(Messages.getMessage("Properties", "Show"));
      show.setFont(font);
      JLabel ticks = new JLabel(Messages.getMessage("Properties", "ticks"));
      ticks.setFont(font);
      ComponentPanel tickLengthPanel = new ComponentPanel();
      tickLengthPanel.setLayout(new BoxLayout(tickLengthPanel, BoxLayout.X_AXIS));
      tickLengthPanel.add(Box.createHorizontalStrut(2));
      tickLengthPanel.add(show);
      tickLengthPanel.add(Box.createHorizontalStrut(5));
      tickLengthPanel.add(tickLength);
      tickLengthPanel.add(ticks);
      tickLengthPanel.add(Box.createHorizontalStrut(2));
      tickLengthPanel.add(Box.createHorizontalGlue());
      tickPanel.setLayout(new BoxLayout(tickPanel, BoxLayout.Y_AXIS));
      // Vertical glue above and below keeps the direction and length rows centred in the tick
      // section.
      tickPanel.add(Box.createVerticalGlue());
      tickPanel.add(Box.createVerticalStrut(2));
      tickPanel.add(tickDirectionPanel);
      tickPanel.add(Box.createVerticalStrut(10));
      tickPanel.add(tickLengthPanel);
      tickPanel.add(Box.createVerticalStrut(2));
      tickPanel.add(Box.createVerticalGlue());
      property = properties.getProperty("Double click a contract");
      JComponent doubleClick = property.getOrCreateComponent();
      doubleClick.setFont(font);
      doubleClick.setMinimumSize(buttonSize);
      doubleClick.setMaximumSize(buttonSize);
      doubleClick.setPreferredSize(buttonSize);
      JLabel doubleClickLabel = new JLabel(Messages.getMessage("Properties", "When double click a contract do"));
      doubleClickLabel.setFont(font);
      JPanel actionDoubleClickPanel = new JPanel();
      actionDoubleClickPanel.setLayout(new BoxLayout(actionDoubleClickPanel, BoxLayout.X_AXIS));
      actionDoubleClickPanel.add(Box.createHorizontalStrut(1));
      actionDoubleClickPanel.add(doubleClickLabel);
      actionDoubleClickPanel.add(Box.createHorizontalStrut(10));
      actionDoubleClickPanel.add(doubleClick);
      actionDoubleClickPanel.add(Box.createHorizontalGlue());
      ComponentPanel actionsPanel = new ComponentPanel();
      TitledBorder actionsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Actions"));
      actionsBorder.setTitleFont(font);
      actionsPanel.setBorder(actionsBorder);
      actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.Y_AXIS));
      actionsPanel.add(actionDoubleClickPanel);
      JPanel colorsPane = new JPanel();
      TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", Messages.getMessage("Properties", "Last foreground")));
      titledBorder.setTitleFont(font);
      colorsPane.setBorder(titledBorder);
      // There are two separate groups. Default versus as-value-change is one exclusive choice, and
      // settlement versus last is another, so one button from each group can be selected at the
      // same time.
      ButtonGroup radioButtonGroup = new ButtonGroup();
      this.defaultColorButton = new RadioButton("DEFAULT", " " + Messages.getMessage("Properties", "Default Color"));
      this.defaultColorButton.setFont(font);
      radioButtonGroup.add(this.defaultColorButton);
      this.asValueChangeButton = new RadioButton("AS_VALUE_CHANGE", " " + Messages.getMessage("Properties", "As Value Change from Previous"));
      this.asValueChangeButton.setFont(font);
      radioButtonGroup.add(this.asValueChangeButton);
      ButtonGroup settlementButtonGroup = new ButtonGroup();
      this.fromPrevSettlementButton = new RadioButton("FROM_PREV_SETTLEMENT", Messages.getMessage("Properties", "ST"));
      this.fromPrevSettlementButton.setFont(font);
      this.fromPrevSettlementButton.addActionListener(this.settlementSource);
      settlementButtonGroup.add(this.fromPrevSettlementButton);
      this.fromPrevLastButton = new RadioButton("FROM_PREV_LAST", Messages.getMessage("Properties", "LS"));
      this.fromPrevLastButton.setFont(font);
      this.fromPrevLastButton.addActionListener(this.settlementSource);
      settlementButtonGroup.add(this.fromPrevLastButton);
      JPanel propertyPanel = new JPanel();
      propertyPanel.setLayout(new BoxLayout(propertyPanel, BoxLayout.X_AXIS));
      propertyPanel.add(this.asValueChangeButton);
      propertyPanel.add(this.fromPrevSettlementButton);
      propertyPanel.add(this.fromPrevLastButton);
      colorsPane.setLayout(new GridLayout(2, 1, 5, 5));
      colorsPane.add(this.defaultColorButton);
      colorsPane.add(propertyPanel);
      ComponentPanel colorsLeftPanel = new ComponentPanel();
      colorsLeftPanel.setLayout(new BoxLayout(colorsLeftPanel, BoxLayout.Y_AXIS));
      colorsLeftPanel.add(actionsPanel);
      colorsLeftPanel.add(colorsPane);
      // The settlement and last buttons are usable only in as-value-change mode, so their enabled
      // state follows the As Value Change property.
      Property colorProperty = properties.getProperty("As Value Change");
      boolean asValueChanged = (Boolean)colorProperty.getValue();
      this.fromPrevSettlementButton.setEnabled(asValueChanged);
      this.fromPrevLastButton.setEnabled(asValueChanged);
      if (asValueChanged) {
         this.asValueChangeButton.setSelected(true);
         this.defaultColorButton.setSelected(false);
         // NC_Color_For_Last true selects settlement and false selects last. The last button is
         // set to the opposite of the settlement button's resulting state.
         colorProperty = properties.getProperty("NC_Color_For_Last");
         boolean status = (Boolean)colorProperty.getValue();
         this.fromPrevSettlementButton.setSelected(status);
         this.fromPrevLastButton.setSelected(!this.fromPrevSettlementButton.isSelected());
      } else {
         // Outside as-value-change mode, default is selected and both buttons of the settlement
         // pair are cleared.
         this.asValueChangeButton.setSelected(false);
         this.defaultColorButton.setSelected(true);
         this.fromPrevSettlementButton.setSelected(false);
         this.fromPrevLastButton.setSelected(false);
      }

      // Placed as the last entry of the check-box section and released in destroy.
      this.extraPanel = new TradingSizePanel(this.context);
      JCheckBox showImpliedSizeMarker = (JCheckBox)properties.getProperty("Show_Implied_Size_Marker").getOrCreateComponent();
      showImpliedSizeMarker.setText(Messages.getMessage("Properties", "id_mark_combined_sizes"));
      showImpliedSizeMarker.setFont(font);
      // Only this box is fixed at 20 pixels high. The boxes that follow use 265 by the font-based
      // button height.
      Dimension dimension = new Dimension(265, 20);
      showImpliedSizeMarker.setMinimumSize(dimension);
      showImpliedSizeMarker.setMaximumSize(dimension);
      showImpliedSizeMarker.setPreferredSize(dimension);
      JCheckBox disableRowsDDButton = (JCheckBox)properties.getProperty("Disable_rows_drag_and_drop").getOrCreateComponent();
      disableRowsDDButton.setText(Messages.getMessage("Properties", "id_disable_rows_drag_drop"));
      disableRowsDDButton.setFont(font);
      dimension = new Dimension(265, buttonHeight);
      disableRowsDDButton.setMinimumSize(dimension);
      disableRowsDDButton.setMaximumSize(dimension);
      disableRowsDDButton.setPreferredSize(dimension);
      JCheckBox highlightQuoted = (JCheckBox)properties.getProperty("Highlight_Quoted_Instrument").getOrCreateComponent();
      highlightQuoted.setText(Messages.getMessage("Properties", "id_highlight_quoted_isntrument"));
      highlightQuoted.setFont(font);
      highlightQuoted.setMinimumSize(dimension);
      highlightQuoted.setMaximumSize(dimension);
      highlightQuoted.setPreferredSize(dimension);
      JCheckBox confirmRowRemoval = (JCheckBox)properties.getProperty("confirmRowRemoval").getOrCreateComponent();
      confirmRowRemoval.setText(Messages.getMessage("Properties", "id_confirm_row_removal"));
      confirmRowRemoval.setFont(font);
      confirmRowRemoval.setMinimumSize(dimension);
      confirmRowRemoval.setMaximumSize(dimension);
      confirmRowRemoval.setPreferredSize(dimension);
      JCheckBox showTooltip = (JCheckBox)properties.getProperty("Show tooltips").getOrCreateComponent();
      int widthTooltip = this.fontMetrics.stringWidth(showTooltip.getText()) + 25;
      Dimension dimensionTooltip = new Dimension(widthTooltip, buttonHeight);
      showTooltip.setMinimumSize(dimensionTooltip);
      showTooltip.setMaximumSize(dimensionTooltip);
      showTooltip.setPreferredSize(dimensionTooltip);
      showTooltip.setFont(font);
      showTooltip.setText(Messages.getMessage("Properties", "Show Tooltip"));
      // Kept in a field so destroy can release it.
      this.overrideSelectedPanel = this.createOverrideSelectedColorsPane();
      // context.getEditor must return a CVSCheckBox for this key and for Override_Ask_Colors, or
      // the cast fails. Each box's current selection decides whether its two colour editors start
      // enabled.
      CVSCheckBox buy_colors = (CVSCheckBox)this.context.getEditor("Override_Bid_Colors");
      buy_colors.setText(Messages.getMessage("Properties", "id_override_bid_colors"));
      JPanel bidColorsPane = this.createOverrideColorsPane(
         buy_colors,
         this.createColorPanel(Messages.getMessage("Properties", "Background"), "Override_Background_Bid_Color", buy_colors.isSelected()),
         this.createColorPanel(Messages.getMessage("Properties", "Foreground"), "Override_Foreground_Bid_Color", buy_colors.isSelected())
      );
      CVSCheckBox sell_colors = (CVSCheckBox)this.context.getEditor("Override_Ask_Colors");
      sell_colors.setText(Messages.getMessage("Properties", "id_override_ask_colors"));
      JPanel askColorsPane = this.createOverrideColorsPane(
         sell_colors,
         this.createColorPanel(Messages.getMessage("Properties", "Background"), "Override_Background_Ask_Color", sell_colors.isSelected()),
         this.createColorPanel(Messages.getMessage("Properties", "Foreground"), "Override_Foreground_Ask_Color", sell_colors.isSelected())
      );
      ComponentPanel overridePane = new ComponentPanel();
      // The selected-row override sits above the bid override; the ask override goes to the third
      // row instead.
      overridePane.setLayout(new GridLayout(2, 1));
      overridePane.add(this.overrideSelectedPanel);
      overridePane.add(bidColorsPane);
      JPanel checkboxPanel = new JPanel();
      checkboxPanel.setLayout(new GridBagLayout());
      // One constraints object serves every add, because GridBagLayout copies it for each
      // component. gridx 0 with the default relative gridy puts each component below the previous
      // one, in a single column anchored to the left, and the weights share out extra space.
      GridBagConstraints c = new GridBagConstraints();
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.WEST;
      c.weighty = 1.0;
      c.gridx = 0;
      TitledBorder checkboxBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", ""));
      // The empty outer border adds 8 pixels above the titled frame and 2 on the other sides.
      checkboxPanel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(8, 2, 2, 2), checkboxBorder));
      checkboxPanel.add(showImpliedSizeMarker, c);
      checkboxPanel.add(disableRowsDDButton, c);
      checkboxPanel.add(highlightQuoted, c);
      checkboxPanel.add(confirmRowRemoval, c);
      checkboxPanel.add(showTooltip, c);
      checkboxPanel.add(this.extraPanel, c);
      JPanel strategiesPanel = new JPanel(new GridLayout(1, 1, 5, 5));
      JComponent strategiesType = properties.getProperty("prop_display_strategies_type").getOrCreateComponent();
      strategiesType.setFont(font);
      // dimension still holds 265 by buttonHeight from the check-box sizing above.
      strategiesType.setMinimumSize(dimension);
      strategiesType.setPreferredSize(dimension);
      strategiesType.setMaximumSize(dimension);
      TitledBorder titledStrategiesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strategies"));
      titledStrategiesBorder.setTitleFont(font);
      strategiesPanel.setBorder(titledStrategiesBorder);
      strategiesPanel.add(strategiesType);
      JCheckBox bidAskEstimation = (JCheckBox)properties.getProperty("Enable Bid Ask Estimations").getOrCreateComponent();
      bidAskEstimation.setText(Messages.getMessage("Properties", "id_enable_bid_ask_estimations"));
      bidAskEstimation.setFont(font);
      // The same 265 by buttonHeight size again, shared by the estimation box and both auto buy
      // and sell boxes.
      dimension = new Dimension(265, buttonHeight);
      bidAskEstimation.setMinimumSize(dimension);
      bidAskEstimation.setPreferredSize(dimension);
      bidAskEstimation.setMaximumSize(dimension);
      JPanel foregroundColorPane = this.createColorChoicePanel(Messages.getMessage("Properties", "Foreground"), "Estimations Foreground Color");
      foregroundColorPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
      JPanel pricePanel = new JPanel(new GridLayout(2, 1, 5, 5));
      TitledBorder titledPriceBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Price"));
      titledPriceBorder.setTitleFont(font);
      pricePanel.setBorder(titledPriceBorder);
      pricePanel.add(bidAskEstimation);
      pricePanel.add(foregroundColorPane);
      JCheckBox autoBuySellShowPreview = (JCheckBox)properties.getProperty("autoBuySellShowPreview").getOrCreateComponent();
      autoBuySellShowPreview.setText(Messages.getMessage("Properties", "Show Preview"));
      autoBuySellShowPreview.setFont(font);
      autoBuySellShowPreview.setMinimumSize(dimension);
      autoBuySellShowPreview.setPreferredSize(dimension);
      autoBuySellShowPreview.setMaximumSize(dimension);
      JCheckBox memorizeQuantities = (JCheckBox)properties.getProperty("autoBuySellRememberLastQuantitiesAsDefault").getOrCreateComponent();
      memorizeQuantities.setText(Messages.getMessage("Properties", "id_remember_quantities_for_default"));
      memorizeQuantities.setFont(font);
      memorizeQuantities.setMinimumSize(dimension);
      memorizeQuantities.setPreferredSize(dimension);
      memorizeQuantities.setMaximumSize(dimension);
      TitledBorder autoBuySellPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Auto Buy, Auto Sell"));
      autoBuySellPanelBorder.setTitleFont(font);
      JPanel autoBuySellPanel = new JPanel();
      // Without an active account the panel stays empty and unbordered, but it is still added to
      // the left column.
      if (FeatureGate.hasActiveAccount()) {
         autoBuySellPanel.setLayout(new GridLayout(2, 1));
         autoBuySellPanel.setBorder(autoBuySellPanelBorder);
         autoBuySellPanel.add(autoBuySellShowPreview);
         autoBuySellPanel.add(memorizeQuantities);
      }

      ComponentPanel leftPanel = new ComponentPanel();
      leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
      leftPanel.add(strategiesPanel);
      leftPanel.add(autoBuySellPanel);
      ComponentPanel rightPanel = new ComponentPanel();
      rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
      rightPanel.add(tickPanel);
      // Each row is a 1 by 3 GridLayout, so its three sections get equal widths whatever their
      // preferred sizes.
      ComponentPanel firstPanel = new ComponentPanel();
      firstPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      firstPanel.setLayout(new GridLayout(1, 3, 5, 5));
      // First row: the heading panel, strategies above auto buy and sell, then the tick section.
      firstPanel.add(this.heading);
      firstPanel.add(leftPanel);
      firstPanel.add(rightPanel);
      ComponentPanel secondPanel = new ComponentPanel();
      secondPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      secondPanel.setLayout(new GridLayout(1, 3, 5, 5));
      // Second row: actions with last-foreground colour mode, the check-box column, then the
      // selected and bid overrides.
      secondPanel.add(colorsLeftPanel);
      secondPanel.add(checkboxPanel);
      secondPanel.add(overridePane);
      ComponentPanel thirdPanel = new ComponentPanel();
      thirdPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      thirdPanel.setLayout(new GridLayout(1, 3, 5, 5));
      // Third row: the date display panel, price estimation, then the ask override.
      thirdPanel.add(this.quotePanel);
      thirdPanel.add(pricePanel);
      thirdPanel.add(askColorsPane);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalStrut(5));
      this.add(firstPanel);
      this.add(Box.createVerticalStrut(5));
      this.add(secondPanel);
      this.add(Box.createVerticalStrut(5));
      this.add(thirdPanel);
      this.add(Box.createVerticalStrut(5));
      this.add(Box.createVerticalGlue());
   }

   /**
    * Always returns the plain default font from FontFactory, whatever font was set with setFont.
    * The constructor and buildComponents style and measure everything through this call.
    */
   @Override
   public Font getFont() {
      return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
   }

   /**
    * Delegates to the heading panel's saveSettings; nothing else is touched.
    */
   public void updateHeading() {
      this.heading.saveSettings();
   }

   /**
    * These two getters expose the settlement and last buttons created in buildComponents, whose
    * actions already go to settlementSource.
    */
   public RadioButton getFromPrevSettlementButton() {
      return this.fromPrevSettlementButton;
   }

   public RadioButton getFromPrevLastButton() {
      return this.fromPrevLastButton;
   }
}
