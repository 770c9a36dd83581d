/*
 * Builds the order entry properties popup: five section switches, a buy/sell alignment toggle, a
 * MKT/LMT price button choice and an info/custom font size choice with an integer editor, each
 * seeded from the TradingPadSettings passed in. Switch clicks go through SectionActionListener to
 * updateCheckboxes, which stops the last selected section from being switched off. The footer's Ok
 * and Cancel commands set confirmed and request closing. A caller then reads isConfirmed and, if
 * it is true, copies the widget state into a settings object with applyTo.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.switchtext.SwitchTextSpec;
import CVS.ComponentsV2.toolbar.ToggleToolButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class OrderEntryPanel2 extends PopupContent {
   private OkCancelPane footer;
   /**
    * Stays false until the Ok command arrives in onCommand; Cancel sets it back to false.
    */
   public boolean confirmed;
   /**
    * Supplies the initial state of every widget and the custom font size editor, and is released
    * in dispose.
    */
   private TradingPadSettings settings;
   private SwitchButton showLimitOrders;
   private SwitchButton showCancelBySide;
   private SwitchButton showReverseAndFlatten;
   private SwitchButton showCancelAll;
   private SwitchButton showMkt;
   ToggleToolButton sideToggle;
   private RadioButton mktButton;
   private RadioButton lmtButton;
   private RadioButton infoFontButton;
   private RadioButton customFontButton;
   /**
    * Taken from settings.getCustomFontSizeControl() rather than created here; it is enabled only
    * while the custom font size radio is selected.
    */
   private JComponent fontSizeEditor;
   /**
    * Kept in a field so dispose can detach the same instance that createSideToggle attached.
    */
   private SideMouseListener sideMouseListener;

   public OrderEntryPanel2(TradingPadSettings settings) {
      this.setTitle(Messages.getMessage("Order Entry", "id_trading_pad_properties"));
      this.setResizable(false);
      this.confirmed = false;
      this.settings = settings;
      // The footer is built before buildLayout runs, because buildLayout adds it to the south
      // edge.
      this.footer = new OkCancelPane(BoxLayout.X_AXIS, 15);
      // Ok and Cancel presses from the footer reach onCommand through this action listener.
      this.footer.addListener(this.getActionListener());
      this.footer.build();
      this.buildLayout();
   }

   /**
    * Removes the toggle's mouse listener before disposing the toggle, so the toggle no longer
    * holds a listener that refers back to this panel. It removes the footer listener before
    * disposing the footer, then releases the settings and the popup itself.
    */
   @Override
   public void dispose() {
      if (!this.canClose()) {
         this.showLimitOrders.dispose();
         this.showCancelBySide.dispose();
         this.showReverseAndFlatten.dispose();
         this.showCancelAll.dispose();
         this.showMkt.dispose();
         this.sideToggle.removeMouseListener(this.sideMouseListener);
         this.sideMouseListener = null;
         this.sideToggle.dispose();
         this.mktButton.dispose();
         this.lmtButton.dispose();
         this.infoFontButton.dispose();
         this.customFontButton.dispose();
         this.footer.removeListener(this.getActionListener());
         this.footer.dispose();
         this.settings.release();
         super.dispose();
      }
   }

   public boolean isConfirmed() {
      return this.confirmed;
   }

   /**
    * Copies the current widget state into target, which need not be the settings this panel was
    * built from. The font size is read from the settings held here, not from a widget. The
    * alignment is written as one of the two strings returned by getSideLayout.
    */
   public void applyTo(TradingPadSettings target) {
      target.setShowMarket(this.isShowMkt());
      target.setShowLimitOrders(this.isShowLimitOrders());
      target.setShowCancelBySide(this.isShowCancelBySide());
      target.setShowReverseFlatten(this.isShowReverseAndFlatten());
      target.setShowCancelAll(this.isShowCancelAll());
      target.setPriceButtonsMarket(this.isMktSelected());
      target.setCustomFontSizeType(this.isCustomFontSize());
      target.setCustomFontSize(this.getFontSize());
      target.setBuySellAlignment(this.getSideLayout());
   }

   private void buildLayout() {
      // createCheckboxPanel is protected and may be overridden, so a null result is replaced with
      // an empty panel and the center slot is never left empty.
      ComponentPanel content = this.createCheckboxPanel();
      if (content == null) {
         content = new ComponentPanel();
      }

      this.setBackground(Color.WHITE);
      content.setBackground(Color.WHITE);
      this.setLayout(new BorderLayout(5, 5));
      this.add(content, "Center");
      this.add(this.footer, "South");
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   }

   /**
    * The toggle starts selected exactly when isBuyLeftSellRight is false, and getSideLayout maps
    * selected to Buy Right Sell Left. A toggle the user leaves untouched therefore writes back the
    * alignment it was given.
    */
   private ToggleToolButton createSideToggle() {
      String buyFirst = Messages.getMessage("OrderEntry", "Buy") + '-' + Messages.getMessage("OrderEntry", "Sell");
      String sellFirst = Messages.getMessage("OrderEntry", "Sell") + '-' + Messages.getMessage("OrderEntry", "Buy");
      Color textColor = new Color(57, 218, 0);
      Color knobColor = new Color(41, 60, 99);
      SwitchTextSpec buyFirstSpec = new SwitchTextSpec(buyFirst, "ok", textColor);
      SwitchTextSpec sellFirstSpec = new SwitchTextSpec(sellFirst, "ok", textColor);
      ToggleToolButton toggle = new ToggleToolButton("", buyFirstSpec, sellFirstSpec);
      toggle.setBackgroundColor(Color.WHITE);
      toggle.setKnobColor(knobColor);
      toggle.setLeftTextColor(knobColor);
      toggle.setRightTextColor(Color.WHITE);
      toggle.setSelected(!this.settings.isBuyLeftSellRight());
      // Stored in a field so dispose can remove this exact listener.
      this.sideMouseListener = new SideMouseListener(this);
      toggle.addMouseListener(this.sideMouseListener);
      toggle.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
      return toggle;
   }

   /**
    * Stacks a five-row grid of section switches above the properties panel. Every switch starts
    * from its settings flag and shares one SectionActionListener, so toggling any switch re-runs
    * updateCheckboxes over all five.
    */
   protected ComponentPanel createCheckboxPanel() {
      SectionActionListener listener = new SectionActionListener(this);
      ComponentPanel panel = new ComponentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBackground(Color.WHITE);
      ComponentPanel switches = new ComponentPanel();
      switches.setLayout(new GridLayout(5, 1, 5, 5));
      switches.setBackground(Color.WHITE);
      this.showMkt = new SwitchButton(Messages.getMessage("OrderEntry", "id_show_mkt"));
      this.showMkt.setSelected(this.settings.isShowMarket());
      this.showMkt.addActionListener(listener);
      switches.add(this.showMkt);
      this.showLimitOrders = new SwitchButton(Messages.getMessage("OrderEntry", "id_show_limit_orders"));
      this.showLimitOrders.setSelected(this.settings.isShowLimitOrders());
      this.showLimitOrders.addActionListener(listener);
      switches.add(this.showLimitOrders);
      this.showCancelBySide = new SwitchButton(Messages.getMessage("OrderEntry", "id_show_cancel_by_side"));
      this.showCancelBySide.setSelected(this.settings.isShowCancelBySide());
      this.showCancelBySide.addActionListener(listener);
      switches.add(this.showCancelBySide);
      this.showReverseAndFlatten = new SwitchButton(Messages.getMessage("OrderEntry", "id_show_reverse_and_flatten"));
      this.showReverseAndFlatten.setSelected(this.settings.isShowReverseFlatten());
      this.showReverseAndFlatten.addActionListener(listener);
      switches.add(this.showReverseAndFlatten);
      this.showCancelAll = new SwitchButton(Messages.getMessage("OrderEntry", "id_show_cancel_all"));
      this.showCancelAll.setSelected(this.settings.isShowCancelAll());
      this.showCancelAll.addActionListener(listener);
      switches.add(this.showCancelAll);
      panel.add(switches);
      panel.add(Box.createVerticalStrut(5));
      panel.add(this.createPropertiesPanel());
      panel.add(Box.createVerticalStrut(5));
      return panel;
   }

   /**
    * Places two three-row grids side by side: labels on the left and, on the right, the alignment
    * toggle, the MKT/LMT row and the font size row. If anything in the block throws, the error is
    * reported and the panel is returned with only what was added so far, so later fields can stay
    * null.
    */
   private ComponentPanel createPropertiesPanel() {
      ComponentPanel panel = new ComponentPanel();
      panel.setBackground(Color.WHITE);

      try {
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         FontMetrics metrics = FallbackFont.getMetrics(font);
         // The editor is sized for eight digit widths, so a 7 px '0' gives 56 px. Its height is
         // the font height plus 6, but at least 20: a 13 px font gives 20 and a 16 px font gives
         // 22.
         int editorWidth = metrics.charWidth('0') * 8;
         int editorHeight = Math.max(20, metrics.getHeight() + 1 + 5);
         Dimension editorSize = new Dimension(editorWidth, editorHeight);
         // Created inside the guarded block, so sideToggle is set only if building gets this far.
         this.sideToggle = this.createSideToggle();
         String alignmentText = Messages.getMessage("Properties", "Alignment") + ":";
         AutoSizeLabel alignmentLabel = new AutoSizeLabel(alignmentText);
         alignmentLabel.setFont(font);
         String priceButtonsText = Messages.getMessage("OrderEntry", "id_price_buttons") + ":";
         AutoSizeLabel priceButtonsLabel = new AutoSizeLabel(priceButtonsText);
         String fontSizeText = Messages.getMessage("Properties", "id_font_size") + ":";
         AutoSizeLabel fontSizeLabel = new AutoSizeLabel(fontSizeText);
         fontSizeLabel.setFont(font);
         ComponentPanel labelsColumn = new ComponentPanel();
         labelsColumn.setBackground(Color.WHITE);
         labelsColumn.setLayout(new GridLayout(3, 1, 5, 0));
         labelsColumn.add(alignmentLabel);
         labelsColumn.add(priceButtonsLabel);
         labelsColumn.add(fontSizeLabel);
         ComponentPanel controlsColumn = new ComponentPanel();
         controlsColumn.setBackground(Color.WHITE);
         controlsColumn.setLayout(new GridLayout(3, 1, 5, 0));
         controlsColumn.add(this.sideToggle);
         ComponentPanel priceButtonsRow = new ComponentPanel();
         priceButtonsRow.setBackground(Color.WHITE);
         priceButtonsRow.setLayout(new BoxLayout(priceButtonsRow, BoxLayout.X_AXIS));
         // The group makes MKT and LMT mutually exclusive, while their starting states come from
         // two separate settings flags.
         ButtonGroup priceButtonsGroup = new ButtonGroup();
         this.mktButton = new RadioButton("MKT", Messages.getMessage("OrderEntry", "MKT"));
         this.mktButton.setBackground(Color.WHITE);
         this.mktButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         this.mktButton.setSelected(this.settings.isPriceButtonsMarket());
         this.lmtButton = new RadioButton("LMT", Messages.getMessage("OrderEntry", "LMT"));
         this.lmtButton.setBackground(Color.WHITE);
         this.lmtButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         this.lmtButton.setSelected(this.settings.isPriceButtonsLimit());
         priceButtonsGroup.add(this.mktButton);
         priceButtonsGroup.add(this.lmtButton);
         // The action command strings of the two font radios are the ones onCommand matches to
         // enable or disable the size editor.
         this.infoFontButton = new RadioButton("Info Font Size Type", Messages.getMessage("Properties", "id_info"));
         this.infoFontButton.setBackground(Color.WHITE);
         this.infoFontButton.addCommandListener(this.getActionListener());
         this.infoFontButton.setFont(font);
         this.customFontButton = new RadioButton("Custom Font Size Type", "");
         this.customFontButton.setBackground(Color.WHITE);
         this.customFontButton.addCommandListener(this.getActionListener());
         this.customFontButton.setFont(font);
         ButtonGroup fontSizeGroup = new ButtonGroup();
         fontSizeGroup.add(this.infoFontButton);
         fontSizeGroup.add(this.customFontButton);
         this.fontSizeEditor = this.settings.getCustomFontSizeControl();

         // Assumes the control is an IntegerEditor. If the cast or the layout call fails, the
         // error is reported and building continues with the editor's own layout.
         try {
            ((IntegerEditor)this.fontSizeEditor).setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Impose spinning buttons layout for custom font size editor");
         }

         this.fontSizeEditor.setFont(font);
         // Setting the minimum, preferred and maximum sizes to the same value stops the X-axis
         // BoxLayout from stretching or shrinking the editor.
         this.fontSizeEditor.setMinimumSize(editorSize);
         this.fontSizeEditor.setPreferredSize(editorSize);
         this.fontSizeEditor.setMaximumSize(editorSize);
         // Pads the price buttons row so it lines up with the font size row below
         int strut = Math.abs(this.lmtButton.getPreferredSize().width - (this.fontSizeEditor.getPreferredSize().width + this.customFontButton.getPreferredSize().width));
         priceButtonsRow.add(this.mktButton);
         priceButtonsRow.add(Box.createHorizontalGlue());
         priceButtonsRow.add(this.lmtButton);
         // Example: with LMT 40 px wide, the editor 56 px and the custom radio 20 px, the strut is
         // |40 - 76| = 36 px. Math.abs keeps the strut positive even when LMT is the wider side.
         priceButtonsRow.add(Box.createHorizontalStrut(strut));
         controlsColumn.add(priceButtonsRow);
         ComponentPanel fontSizeRow = new ComponentPanel();
         // Exactly one font radio ends up selected, and the editor's enabled state matches it;
         // onCommand keeps this same pairing later.
         if (this.settings.isCustomFontSizeType()) {
            this.customFontButton.setSelected(true);
            this.fontSizeEditor.setEnabled(true);
         } else {
            this.infoFontButton.setSelected(true);
            this.fontSizeEditor.setEnabled(false);
         }

         fontSizeRow.setLayout(new BoxLayout(fontSizeRow, BoxLayout.X_AXIS));
         fontSizeRow.setBackground(Color.WHITE);
         fontSizeRow.add(this.infoFontButton);
         fontSizeRow.add(Box.createHorizontalGlue());
         fontSizeRow.add(this.customFontButton);
         fontSizeRow.add(this.fontSizeEditor);
         controlsColumn.add(fontSizeRow);
         panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
         panel.add(labelsColumn);
         panel.add(Box.createHorizontalStrut(10));
         panel.add(controlsColumn);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Create custom properties panel");
      }

      return panel;
   }

   // When only one section is left selected, it is locked so it cannot be turned off
   final void updateCheckboxes() {
      // Counts the switches that are off, giving a value from 0 to 5.
      int hidden = 0;
      if (!this.showMkt.isSelected()) {
         ++hidden;
      }

      if (!this.showLimitOrders.isSelected()) {
         ++hidden;
      }

      if (!this.showCancelBySide.isSelected()) {
         ++hidden;
      }

      if (!this.showReverseAndFlatten.isSelected()) {
         ++hidden;
      }

      if (!this.showCancelAll.isSelected()) {
         ++hidden;
      }

      // Four or more off leaves at most one switch on, and that one is disabled. For example, only
      // showMkt on gives hidden = 4 and disables showMkt. With all five off, none is selected, so
      // nothing is disabled.
      if (hidden >= 4) {
         if (this.showLimitOrders.isSelected()) {
            this.showLimitOrders.setEnabled(false);
         }

         if (this.showCancelBySide.isSelected()) {
            this.showCancelBySide.setEnabled(false);
         }

         if (this.showReverseAndFlatten.isSelected()) {
            this.showReverseAndFlatten.setEnabled(false);
         }

         if (this.showCancelAll.isSelected()) {
            this.showCancelAll.setEnabled(false);
         }

         if (this.showMkt.isSelected()) {
            this.showMkt.setEnabled(false);
         }
      } else {
         // With two or more switches on, all five are re-enabled, which undoes any lock left by an
         // earlier call.
         this.showLimitOrders.setEnabled(true);
         this.showCancelBySide.setEnabled(true);
         this.showReverseAndFlatten.setEnabled(true);
         this.showCancelAll.setEnabled(true);
         this.showMkt.setEnabled(true);
      }

   }

   private boolean isShowMkt() {
      return this.showMkt.isSelected();
   }

   private boolean isShowLimitOrders() {
      return this.showLimitOrders.isSelected();
   }

   private boolean isShowCancelBySide() {
      return this.showCancelBySide.isSelected();
   }

   private boolean isShowReverseAndFlatten() {
      return this.showReverseAndFlatten.isSelected();
   }

   private boolean isShowCancelAll() {
      return this.showCancelAll.isSelected();
   }

   private boolean isMktSelected() {
      return this.mktButton.isSelected();
   }

   /**
    * These strings are what applyTo stores as the buy/sell alignment.
    */
   private String getSideLayout() {
      return this.sideToggle.isSelected() ? "Buy Right Sell Left" : "Buy Left Sell Right";
   }

   private boolean isCustomFontSize() {
      return this.customFontButton.isSelected();
   }

   /**
    * Returns the value held by the settings object, not a value read from the editor widget.
    */
   public int getFontSize() {
      return this.settings.getCustomFontSize();
   }

   /**
    * Ok and Cancel both request closing and differ only in the value they set for confirmed. The
    * two font type commands set the editor's enabled state to match the custom radio. The null
    * check covers an editor that was never assigned because createPropertiesPanel stopped early.
    * Any other command goes to the superclass.
    */
   @Override
   protected void onCommand(String command) {
      if (command.equals("Ok")) {
         this.confirmed = true;
         this.requestClose();
      } else if (command.equals("Cancel")) {
         this.confirmed = false;
         this.requestClose();
      } else if (command.equals("Info Font Size Type") || command.equals("Custom Font Size Type")) {
         if (this.fontSizeEditor != null) {
            boolean custom = this.customFontButton.isSelected();
            this.fontSizeEditor.setEnabled(custom);
         }
      } else {
         super.onCommand(command);
      }

   }
}
