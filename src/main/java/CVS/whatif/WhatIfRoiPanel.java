/*
 * Swing panel for choosing between two ROI modes: a function of the expiration date, or a fixed
 * value. In fixed-value mode it shows an editable value, its shift from a base price and a reset
 * button. attachSource stores a WhatIfPage and sets a pending flag; syncFromSource then takes the
 * page's price as the base once it is nonzero and not NaN. Edits keep offset equal to the field
 * value minus the base. Each mode change, edit or reset notifies the registered listeners with
 * this panel's name. A repeating 100 ms timer task holding this panel lives from the constructor
 * until destroy.
 */
package CVS.whatif;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

class WhatIfRoiPanel extends CVS.ComponentsV2.ComponentPanel implements CVS.ComponentsV2.listener.StringActionListener
{

   /**
    * Timer task built with this panel, registered in the constructor and cancelled in destroy.
    */
   private CVS.whatif.ResetAction refreshTask;

   /**
    * Passed as the action string to every listener in fireListeners, identifying this panel.
    */
   private String name;

   private CVS.ComponentsV2.AutoSizeLabel roiLabel;

   private CVS.ComponentsV2.RadioButton functionRadio;

   private CVS.ComponentsV2.RadioButton valueRadio;

   private CVS.whatif.WhatIfValueField valueField;

   /**
    * Shows the offset formatted with code '2', with a '+' in front when it is positive.
    */
   private CVS.ComponentsV2.AutoSizeLabel changeLabel;

   private CVS.ComponentsV2.AutoSizeLabel shiftLabel;

   private CVS.ComponentsV2.AutoSizeLabel leftPercentLabel;

   private CVS.ComponentsV2.AutoSizeLabel rightPercentLabel;

   private CVS.whatif.FlushThread resetButton;

   private CVS.ComponentsV2.ComponentPanel valueRow;

   private CVS.whatif.WhatIfPage dataSource;

   /**
    * Set by attachSource and cleared by syncFromSource once a usable price has been read.
    */
   private boolean pendingUpdate;

   private CVS.collections.ObjectList listeners;

   /**
    * Starts as NaN until syncFromSource or setBaseAndOffset supplies a price.
    */
   private double baseValue;

   /**
    * Difference between the field value and baseValue; reset sets it back to 0.
    */
   private double offset;

   public WhatIfRoiPanel(String paramString) {
      this.name = paramString;
      this.roiLabel = new CVS.ComponentsV2.AutoSizeLabel(CVS.i18n.Messages.getMessage("Options", "id_shift_roi"));
      this.changeLabel = new CVS.ComponentsV2.AutoSizeLabel(CVS.contract.PriceCodec.formatValue('2', 0.0D));
      this.shiftLabel = new CVS.ComponentsV2.AutoSizeLabel("Shift");
      this.leftPercentLabel = new CVS.ComponentsV2.AutoSizeLabel("%");
      this.rightPercentLabel = new CVS.ComponentsV2.AutoSizeLabel("%");
      // The action strings given to the controls here ("value", "use_function", "use_value",
      // "reset_value") are the ones actionPerformed compares against.
      this.valueField = new CVS.whatif.WhatIfValueField("value");
      this.valueField.configure('2', CVS.contract.PriceCodec.getUnit('2'), 0.0D);
      this.functionRadio = new CVS.ComponentsV2.RadioButton("use_function", CVS.i18n.Messages.getMessage("Options", "id_whatif_roi_function_exp"));
      this.valueRadio = new CVS.ComponentsV2.RadioButton("use_value", CVS.i18n.Messages.getMessage("Options", "id_whatif_roi_value"));
      this.resetButton = new CVS.whatif.FlushThread("reset_value");
      // Both radios share one group, and function mode starts selected, so valueRadio.isSelected()
      // is what decides the mode.
      CVS.ComponentsV2.RadioGroup localRadioGroup = new CVS.ComponentsV2.RadioGroup();
      localRadioGroup.addRadio(this.functionRadio);
      localRadioGroup.addRadio(this.valueRadio);
      this.functionRadio.setSelected(true);
      this.listeners = new CVS.collections.ObjectList(1);
      buildLayout();
      // 0.0/0.0 evaluates to NaN, marking the base as not yet known.
      this.baseValue = (0.0D / 0.0D);
      this.offset = 0.0D;
      // With function mode selected, this leaves the value field, shift labels and reset button
      // disabled.
      updateEnabled();
      this.valueField.addActionListener(this);
      this.valueRadio.addActionListener(this);
      this.functionRadio.addActionListener(this);
      this.resetButton.addFireListener(this);
      this.refreshTask = new CVS.whatif.ResetAction(this);
      // Repeats on the default timer group, with both timing arguments at 100 ms.
      CVS.util.TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.refreshTask, 100L, 100L);
   }

   @Override
   public void destroy() {
      // If canClose returns true, the method returns without teardown. Otherwise the timer is
      // cancelled first, and the panel detaches from each control before disposing of it.
      if (canClose())
         return;
      this.refreshTask.cancelSafely();
      this.valueField.removeActionListener(this);
      this.valueRadio.removeActionListener(this);
      this.functionRadio.removeActionListener(this);
      this.resetButton.removeFireListener(this);
      this.listeners.release();
      this.functionRadio.dispose();
      this.valueRadio.dispose();
      this.valueField.destroy();
      this.resetButton.dispose();
      super.destroy();
   }

   private void buildLayout() {
      Font localFont = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
      FontMetrics localFontMetrics = CVS.ComponentsV2.FallbackFont.getMetrics(localFont);
      // Field width is eight 'W' widths but at least 100 px, and height is the line height plus 6
      // but at least 20 px. For example, a 9 px 'W' gives 72, which is raised to 100, and a 15 px
      // line gives 21.
      int i = Math.max(localFontMetrics.charWidth('W') * 8, 100);
      int j = Math.max(localFontMetrics.getHeight() + 6, 20);
      // The reset button is square, as tall as the value field.
      this.resetButton.setFixedSize(j, j);
      CVS.ComponentsV2.ComponentPanel localComponentPanel = new CVS.ComponentsV2.ComponentPanel();
      localComponentPanel.setLayout(new BoxLayout(localComponentPanel, BoxLayout.X_AXIS));
      localComponentPanel.add(this.roiLabel);
      localComponentPanel.add(Box.createHorizontalGlue());
      localComponentPanel.setOpaque(false);
      CVS.ComponentsV2.ComponentPanel localComponentPanel1 = new CVS.ComponentsV2.ComponentPanel();
      localComponentPanel1.setLayout(new BoxLayout(localComponentPanel1, BoxLayout.X_AXIS));
      localComponentPanel1.add(this.functionRadio);
      localComponentPanel1.add(Box.createHorizontalGlue());
      localComponentPanel1.setOpaque(false);
      this.valueRow = new CVS.ComponentsV2.ComponentPanel();
      this.valueRow.setLayout(new BoxLayout(this.valueRow, BoxLayout.X_AXIS));
      this.valueRow.add(this.valueRadio);
      this.valueRow.add(Box.createHorizontalGlue());
      this.valueRow.add(this.valueField);
      this.valueRow.add(Box.createHorizontalStrut(5));
      this.valueRow.add(this.leftPercentLabel);
      this.valueRow.setOpaque(false);
      this.valueField.setFieldSize(i, j);
      CVS.ComponentsV2.ComponentPanel localComponentPanel2 = new CVS.ComponentsV2.ComponentPanel();
      localComponentPanel2.setLayout(new BoxLayout(localComponentPanel2, BoxLayout.X_AXIS));
      localComponentPanel2.add(Box.createHorizontalStrut(20));
      localComponentPanel2.add(this.shiftLabel);
      localComponentPanel2.add(Box.createHorizontalGlue());
      localComponentPanel2.add(this.changeLabel);
      localComponentPanel2.add(Box.createHorizontalStrut(5));
      localComponentPanel2.add(this.resetButton);
      localComponentPanel2.add(Box.createHorizontalStrut(5));
      localComponentPanel2.add(this.rightPercentLabel);
      localComponentPanel2.setOpaque(false);
      // Rows stack vertically: the title, the function radio, the value radio with its field and
      // '%', and then the shift row with the change text, reset button and '%'.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(localComponentPanel);
      add(localComponentPanel1);
      add(this.valueRow);
      add(localComponentPanel2);
   }

   @Override
   public void setFont(Font paramFont) {
      super.setFont(paramFont);
   }

   @Override
   public void setBackground(Color paramColor) {
      super.setBackground(paramColor);
      // The null checks let this run before the constructor has created the controls.
      if (this.functionRadio != null)
         this.functionRadio.setBackground(paramColor);
      if (this.valueRadio != null)
         this.valueRadio.setBackground(paramColor);
      if (this.valueField != null)
         this.valueField.setBackground(paramColor);
   }

   @Override
   public void setWidth2(int paramInt) {
      super.setWidth2(paramInt);
   }

   @Override
   public void setEnabled(boolean paramBoolean) {
      super.setEnabled(paramBoolean);
      updateEnabled();
   }

   private void updateEnabled() {
      boolean bool = isEnabled();
      if (this.functionRadio != null)
         this.functionRadio.setEnabled(bool);
      if (this.valueRadio != null)
         this.valueRadio.setEnabled(bool);
      if (this.valueField != null)
         this.valueField.setEnabled((bool) && (this.valueRadio.isSelected()));
      if (this.roiLabel != null)
         this.roiLabel.setEnabled(bool);
      if (this.changeLabel != null)
         this.changeLabel.setEnabled((bool) && (this.valueRadio.isSelected()));
      if (this.shiftLabel != null)
         this.shiftLabel.setEnabled((bool) && (this.valueRadio.isSelected()));
      if (this.resetButton != null)
         this.resetButton.setEnabled((bool) && (this.valueRadio.isSelected()));
      if (this.leftPercentLabel != null)
         this.leftPercentLabel.setEnabled((bool) && (this.valueRadio.isSelected()));
      if (this.rightPercentLabel != null)
         this.rightPercentLabel.setEnabled((bool) && (this.valueRadio.isSelected()));
   }

   /**
    * The WhatIfUnderlying argument is not stored. Setting pendingUpdate makes the next
    * syncFromSource read this page's price.
    */
   public void attachSource(CVS.whatif.WhatIfPage paramWhatIfPage, CVS.whatif.WhatIfUnderlying paramWhatIfUnderlying) {
      this.dataSource = paramWhatIfPage;
      this.pendingUpdate = true;
   }

   public CVS.whatif.RoiType getMode() {
      // Any state other than the function radio being selected counts as FIXED_VALUE.
      if (this.functionRadio.isSelected())
         return CVS.whatif.RoiType.FUNCTION_OF_EXPIRATION_DATE;
      return CVS.whatif.RoiType.FIXED_VALUE;
   }

   public double getValue() {
      return this.valueField.getValue();
   }

   public double getOffset() {
      return this.offset;
   }

   public void setMode(CVS.whatif.RoiType paramRoiType) {
      // Any other type, including null, selects function mode.
      if (paramRoiType == CVS.whatif.RoiType.FIXED_VALUE)
         this.valueRadio.setSelected(true);
      else
         this.functionRadio.setSelected(true);
   }

   public void setBaseAndOffset(double paramDouble1, double paramDouble2) {
      this.baseValue = paramDouble1;
      this.offset = paramDouble2;
      // Both values are stored first; a NaN or exactly zero base then leaves the field and change
      // text as they were.
      if ((Double.isNaN(paramDouble1)) || (Double.compare(paramDouble1, 0.0D) == 0))
         return;
      // The field gets the base alone, not base plus offset. For example, base 50 with offset 2
      // shows 50, while the label shows '+' followed by 2 formatted.
      this.valueField.setValue(paramDouble1);
      updateChangeText();
   }

   private void updateChangeText() {
      StringBuilder localStringBuilder = new StringBuilder();
      // Double.compare adds '+' only before strictly positive offsets; zero and negative offsets
      // get no added sign.
      if (Double.compare(this.offset, 0.0D) > 0)
         localStringBuilder.append('+');
      localStringBuilder.append(CVS.contract.PriceCodec.formatValue('2', this.offset));
      this.changeLabel.setText(localStringBuilder.toString());
   }

   public void addListener(CVS.ComponentsV2.listener.StringActionListener paramStringActionListener) {
      this.listeners.add(paramStringActionListener);
   }

   public void removeListener(CVS.ComponentsV2.listener.StringActionListener paramStringActionListener) {
      this.listeners.removeIdentity(paramStringActionListener);
   }

   private void fireListeners() {
      for (int i = 0; i < this.listeners.size(); i++) {
         CVS.ComponentsV2.listener.StringActionListener localStringActionListener = (CVS.ComponentsV2.listener.StringActionListener)this.listeners.get(i);
         // Every listener receives this panel's name, not the action string that triggered it.
         localStringActionListener.actionPerformed(this.name);
      }
   }

   @Override
   public void actionPerformed(String paramString) {
      // Uses == on string identity, which matches only when the caller passes the same literal
      // strings that were given to the controls in the constructor.
      if (paramString == "use_function") {
         updateEnabled();
         // Listeners are notified only if this radio is selected after the event.
         if (this.functionRadio.isSelected())
            fireListeners();
      }
      else if (paramString == "use_value") {
         updateEnabled();
         if (this.valueRadio.isSelected())
            fireListeners();
      }
      else if (paramString == "value") {
         // For example, base 100 and an entered value of 103 give offset 3, shown as '+' followed
         // by 3 formatted.
         this.offset = (getValue() - this.baseValue);
         updateEnabled();
         updateChangeText();
         fireListeners();
      }
      else if (paramString == "reset_value") {
         // Reset puts the field back to the base and the offset back to 0.
         this.offset = 0.0D;
         this.valueField.setValue(this.baseValue + this.offset);
         updateChangeText();
         fireListeners();
      }
   }

   // Keeps polling until the source reports a usable price, then takes it as the base value.
   final void syncFromSource() {
      if (!this.pendingUpdate)
         return;
      // dataSource is dereferenced without a check, so attachSource must have set it while
      // pendingUpdate is true.
      double d = this.dataSource.getPrice();
      if ((Double.isNaN(d)) || (Double.compare(d, 0.0D) == 0)) {
         // Leaves pendingUpdate set, so the next call reads the price again.
         this.pendingUpdate = true;
         return;
      }
      this.baseValue = d;
      this.pendingUpdate = false;
      // The existing offset is kept; for example, a base of 100 with offset 3 puts 103 in the
      // field.
      this.valueField.setValue(this.baseValue + this.offset);
   }

   public void applyFont(Font paramFont) {
      // The given font is first converted to its plain style.
      Font localFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(paramFont, CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
      FontMetrics localFontMetrics = CVS.ComponentsV2.FallbackFont.getMetrics(localFont);
      // Same size rule as buildLayout, recomputed for the new font so the value field and the
      // square reset button resize with it.
      int i = Math.max(localFontMetrics.charWidth('W') * 8, 100);
      int j = Math.max(localFontMetrics.getHeight() + 6, 20);
      if (this.functionRadio != null)
         this.functionRadio.setFont(localFont);
      if (this.valueRadio != null)
         this.valueRadio.setFont(localFont);
      if (this.valueField != null) {
         this.valueField.setFont(localFont);
         this.valueField.setFieldSize(i, j);
      }
      if (this.roiLabel != null)
         this.roiLabel.setFont(localFont);
      if (this.changeLabel != null)
         this.changeLabel.setFont(localFont);
      if (this.shiftLabel != null)
         this.shiftLabel.setFont(localFont);
      if (this.leftPercentLabel != null)
         this.leftPercentLabel.setFont(localFont);
      if (this.rightPercentLabel != null)
         this.rightPercentLabel.setFont(localFont);
      if (this.resetButton != null) {
         this.resetButton.setFont(localFont);
         this.resetButton.setFixedSize(j, j);
      }
   }
}
