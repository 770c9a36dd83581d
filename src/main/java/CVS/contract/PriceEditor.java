/*
 * A Swing price editor that combines a PriceField with increase and decrease buttons. It can lay
 * them out side by side, stacked on the right, or show the field alone. Step buttons and the mouse
 * wheel change the value through increment and decrement. Any action then runs through
 * fireActions, which notifies the inherited action listeners first and the price listeners after
 * them. Enter and Escape on the field reach the start/stop listeners. The constructor attaches
 * focus, wheel, key, change and shared-settings listeners, and dispose detaches them again. A
 * change to the relevant setting rebuilds the layout later through PriceEditorPropertyListener.
 */
package CVS.contract;

import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.DefaultButtonStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class PriceEditor extends CVS.ComponentsV2.editors.AbstractIncreaseDecreaseEditor {
   /**
    * Created in the constructor through createField, so a subclass can supply its own field type.
    * An override of createField runs before the subclass's own field initializers.
    */
   public PriceField field;
   /**
    * When true, every field action ends in stopRepeaters. When false, only actions that arrive
    * while the field is not changing do.
    */
   private boolean validateOnLeave = true;
   /**
    * When true, setEnabled and setEditable clear the text on the switch to disabled and restore
    * savedText on the switch back.
    */
   private boolean clearOnDisable = false;
   /**
    * Text restored on re-enable. It is set by setValue, and by the switch to disabled when
    * clearOnDisable is on.
    */
   private String savedText = null;
   /**
    * Text passed to the latest firePriceEdited call, recorded even while notification is off.
    * stopRepeaters compares the current text against it.
    */
   private String lastPrice = null;
   private ObjectList priceListeners = new ObjectList(1);
   /**
    * Gates the price and start/stop listeners only; super.fireActions still runs when it is false.
    */
   private boolean notifyListeners = true;
   /**
    * Null until setPadding is called; only after that does setFont resize the field.
    */
   private FieldPadding fontMetricsSpec;
   private ObjectList keyListeners = new ObjectList(1);
   private PriceEditorFocusHandler focusHandler;
   private ScrollWheelHandler wheelHandler;
   private PriceEditorKeyHandler keyHandler;
   private PriceEditorPropertyListener propertyHandler;
   // Off when a bound selector (PriceStepper, StrikeSelector) answers the step buttons instead.
   private boolean adjustable = true;
   private boolean stepButtonsVisible = true;
   private boolean selectOnFocus = true;
   private SelectOnFocusHandler selectHandler;
   /**
    * The field's border saved while the frame is hidden; null while the frame is shown.
    */
   private Border frameBorder;

   public PriceEditor(String name) {
      this(name, new DefaultButtonStyle());
   }

   public PriceEditor(String name, ButtonStyle style) {
      super(name, style);
      // Must come first, because every handler below attaches to the field.
      this.field = this.createField("Field");
      this.focusHandler = new PriceEditorFocusHandler(this);
      this.field.addFocusListener(this.focusHandler);
      // Added after the field's own focus listener, so it runs after the field's select-all.
      this.selectHandler = new SelectOnFocusHandler(this);
      this.field.addFocusListener(this.selectHandler);
      // onAction handles the action named "Field", which is the same name given to the field
      // above.
      StringActionListener actionListener = this.getActionListener();
      this.field.addChangeListener(actionListener);
      this.wheelHandler = new ScrollWheelHandler(this);
      this.field.addMouseWheelListener(this.wheelHandler);
      this.keyHandler = new PriceEditorKeyHandler(this);
      this.field.addKeyListener(this.keyHandler);
      // Runs once the field and its listeners exist, and picks the layout from the current button
      // visibility.
      this.rebuildLayout();
      this.propertyHandler = new PriceEditorPropertyListener(this);
      // Registered on shared settings, so dispose has to remove it again.
      GeneralSettings.getInstance().getProperties().addChangeListener(this.propertyHandler);
      style.attachTo(this);
   }

   public PriceEditor(String name, char priceCode) {
      this(name);
      this.setPriceCode(priceCode);
   }

   public PriceEditor(String name, char priceCode, double value) {
      this(name, priceCode);
      this.setValue(value);
   }

   public PriceEditor(String name, char priceCode, double value, ButtonStyle style) {
      this(name, priceCode, style);
      this.setValue(value);
   }

   public PriceEditor(String name, char priceCode, ButtonStyle style) {
      this(name, style);
      this.setPriceCode(priceCode);
   }

   public PriceEditor(String name, char priceCode, double value, double min, double max, ButtonStyle style) {
      this(name, priceCode, value, style);
      this.setRange(min, max);
   }

   public PriceEditor(String name, ValueBuilder builder) {
      // The builder's getFormatter result serves as the ButtonStyle.
      this(name, builder.getType(), builder.getValue(), builder.getMin(), builder.getMax(), builder.getFormatter());
   }

   protected PriceField createField(String name) {
      return new PriceField(name);
   }

   @Override
   public void dispose() {
      // The teardown runs only when canClose() returns false. It detaches each listener that the
      // constructor attached, then releases the listener lists, disposes the field and finally
      // calls super.dispose.
      if (!this.canClose()) {
         GeneralSettings.getInstance().getProperties().removeChangeListener(this.propertyHandler);
         this.propertyHandler = null;
         this.field.removeKeyListener(this.keyHandler);
         this.keyListeners.release();
         this.field.removeFocusListener(this.focusHandler);
         this.field.removeFocusListener(this.selectHandler);
         StringActionListener actionListener = this.getActionListener();
         this.field.removeChangeListener(actionListener);
         this.field.removeMouseWheelListener(this.wheelHandler);
         this.field.dispose();
         this.priceListeners.release();
         super.dispose();
      }
   }

   public PriceField getField() {
      return this.field;
   }

   public boolean isSpinningButtons() {
      return this.getEditorLayout() == ButtonLayout.SPINNING_BUTTONS;
   }

   @Override
   protected void rebuildLayout() {
      if (!this.stepButtonsVisible) {
         this.layoutFieldOnly(this.field);
      } else if (this.isSpinningButtons()) {
         this.layoutSpinningButtons(this.field, this.decreaseButton, this.increaseButton, this.editorFactory);
      } else {
         this.layoutSideButtons(this.field, this.decreaseButton, this.increaseButton, this.editorFactory);
      }

      // Reapplies the current enabled state to the freshly added field and buttons. Because the
      // state does not change, clearOnDisable neither clears nor restores the text here.
      this.setEnabled(this.isEnabled());
   }

   protected void layoutSideButtons(PriceField priceField, IconItem decrease, IconItem increase, ButtonStyle style) {
      this.removeAll();
      this.setIcons(style.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, priceField.getFont()), style.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, priceField.getFont()));
      // Two 20x20 buttons flank a field of 80x20: decrease on the left, increase on the right.
      this.setButtonSize(20, 20);
      priceField.setFixedSize(80, 20);
      this.setLayout(new BorderLayout());
      this.add(decrease, "West");
      this.add(priceField, "Center");
      this.add(increase, "East");
      this.updateUI();
   }

   /**
    * The field alone, without step buttons, at the size the button layouts give it.
    */
   private void layoutFieldOnly(PriceField priceField) {
      this.removeAll();
      priceField.setFixedSize(80, 20);
      this.setLayout(new BorderLayout());
      this.add(priceField, "Center");
      this.updateUI();
   }

   /**
    * Shows or hides the increase and decrease buttons; hidden, the field fills the editor.
    */
   public void setIncrementButtonsVisible(boolean visible) {
      if (this.stepButtonsVisible != visible) {
         this.stepButtonsVisible = visible;
         this.rebuildLayout();
      }
   }

   protected void layoutSpinningButtons(PriceField priceField, IconItem decrease, IconItem increase, ButtonStyle style) {
      this.removeAll();
      this.setIcons(style.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, priceField.getFont()), style.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, priceField.getFont()));
      // Each button is half height, so two stacked 10-pixel buttons match the field's 20-pixel
      // height.
      this.setButtonSize(20, 10);
      priceField.setFixedSize(80, 20);
      // increase button on top, decrease button below
      ComponentPanel buttons = new TransparentPanel();
      buttons.setLayout(new GridLayout(2, 1));
      buttons.add(increase);
      buttons.add(decrease);
      buttons.setOpaque(false);
      this.setLayout(new BorderLayout());
      this.add(priceField, "Center");
      this.add(buttons, "East");
      this.updateUI();
   }

   @Override
   protected void onAction(String action) {
      if (action.equals("Field")) {
         this.initComponents();
      } else {
         super.onAction(action);
      }

   }

   private void initComponents() {
      try {
         // With validateOnLeave on, every field action checks for a text change. With it off, the
         // check is skipped while the field reports it is still changing.
         if (!this.validateOnLeave) {
            if (!this.field.isChanging()) {
               this.stopRepeaters();
            }
         } else {
            this.stopRepeaters();
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   /**
    * With adjustable off neither the step buttons nor the mouse wheel change the value; a
    * selector bound to the buttons (PriceStepper, StrikeSelector) sets it instead.
    */
   public void setAdjustable(boolean adjustable) {
      this.adjustable = adjustable;
   }

   @Override
   public void increaseValue() {
      // Returns before touching focus or firing actions, so a bound selector sees no events from
      // here.
      if (!this.adjustable) {
         return;
      }

      try {
         // If the field lacks focus, it is reselected and given focus before the step is applied.
         if (!this.field.hasFocus()) {
            this.field.reselect();
            this.field.requestFocus();
         }

         // The new value is not clamped here. fireActions then notifies action listeners and price
         // listeners and records lastPrice.
         this.field.displayValue(this.increment(this.field.getValue()));
         this.fireActions();
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   @Override
   public void decreaseValue() {
      if (!this.adjustable) {
         return;
      }

      try {
         if (!this.field.hasFocus()) {
            this.field.reselect();
            this.field.requestFocus();
         }

         this.field.displayValue(this.decrement(this.field.getValue()));
         this.fireActions();
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   public void setCommitOnFocusLost(boolean commit) {
      this.field.setCommitOnFocusLost(commit);
   }

   /**
    * When off, the field keeps the caret where it is on focus gain instead of selecting its text.
    */
   public void setSelectOnFocus(boolean select) {
      this.selectOnFocus = select;
   }

   final boolean isSelectOnFocus() {
      return this.selectOnFocus;
   }

   /**
    * Hides or restores the field's border.
    */
   public void setFrameVisible(boolean visible) {
      if (!visible) {
         if (this.frameBorder == null) {
            this.frameBorder = this.field.getBorder();
         }

         this.field.setBorder(BorderFactory.createEmptyBorder());
      } else if (this.frameBorder != null) {
         this.field.setBorder(this.frameBorder);
         this.frameBorder = null;
      }
   }

   @Override
   public void requestFocus() {
      this.field.requestFocus();
   }

   protected double increment(double value) {
      // The step is the field's getRoundedValue. A NaN start, such as an empty field, counts as 0:
      // with a step of 0.25, NaN becomes 0.25 and 10.5 becomes 10.75.
      double step = this.field.getRoundedValue();
      if (Double.isNaN(value)) {
         value = 0.0;
      }

      return value + step;
   }

   protected double decrement(double value) {
      double step = this.field.getRoundedValue();
      if (Double.isNaN(value)) {
         value = 0.0;
      }

      return value - step;
   }

   public void setValue(double value) {
      // Locks on the field, the same lock getValue uses. The field displays the value as given;
      // clamping to the min/max range applies only to savedText. With a minimum of 0 and a value
      // of -3, the field shows -3 and savedText is formatted from 0.
      synchronized(this.field) {
         this.field.displayValue(value);
         if (value < this.field.getMinValue()) {
            value = this.field.getMinValue();
         }

         if (value > this.field.getMaxValue()) {
            value = this.field.getMaxValue();
         }

         // kept as text to restore after a disable/enable cycle
         this.savedText = PriceCodec.formatValue(this.getCurrencyChar(), value);
      }

   }

   public double getValue() {
      synchronized(this.field) {
         return this.field.getValue();
      }
   }

   public void setRange(double min, double max) {
      this.field.setMinValue(min);
      this.field.setMaxValue(max);
   }

   public double getMinValue() {
      return this.field.getMinValue();
   }

   /**
    * Not allowed, the minimum becomes 0; allowed again, the field has no lower bound.
    */
   public void setNegativeAllowed(boolean allowed) {
      this.field.setMinValue(allowed ? Double.NEGATIVE_INFINITY : 0.0);
   }

   public double getMaxValue() {
      return this.field.getMaxValue();
   }

   public char getCurrencyChar() {
      return this.field.getPriceCode();
   }

   public void setPriceCode(char priceCode) {
      // The unit for the code comes from PriceCodec.getUnit.
      this.field.setPrice(priceCode, PriceCodec.getUnit(priceCode));
   }

   public void setPrice(char priceCode, double unit) {
      this.field.setPrice(priceCode, unit);
   }

   public void setPriceAndValue(char priceCode, double unit, double value) {
      this.field.setPriceAndValue(priceCode, unit, value);
   }

   public void setPriceValue(double unit) {
      // Keeps the current price code and replaces only the unit.
      this.field.setPrice(this.field.getPriceCode(), unit);
   }

   public double getRoundedValue() {
      return this.field.getRoundedValue();
   }

   public void setText(String text) {
      this.field.setText(text);
   }

   public String getText() {
      return this.field.getText();
   }

   @Override
   public Font getFont() {
      // field is null until the constructor's createField call, so earlier calls fall back to the
      // superclass font.
      return this.field == null ? super.getFont() : this.field.getFont();
   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);
      // Width is the width of 'W' times the column count, plus the left and right padding, plus a
      // fixed 25. Height is the font height plus the top and bottom padding. For example, a 'W'
      // width of 10, 6 columns and padding of 2 on each side give 60 + 4 + 25 = 89.
      if (this.field != null && this.fontMetricsSpec != null) {
         FontMetrics metrics = FallbackFont.getMetrics(font);
         int charWidth = metrics.charWidth('W');
         int width = charWidth * this.fontMetricsSpec.getColumns() + this.fontMetricsSpec.getLeft() + this.fontMetricsSpec.getRight();
         width += 25;
         int height = metrics.getHeight();
         height += this.fontMetricsSpec.getTop() + this.fontMetricsSpec.getBottom();
         this.field.setFixedSize(width, height);
         this.moveBy(width, height);
      }

   }

   public void setPadding(int columns) {
      this.fontMetricsSpec = new FieldPadding(columns);
      // Reapplies the current font so that the new padding takes effect at once.
      this.setFont(this.getFont());
   }

   public synchronized void commitText() {
      // Listeners fire only when updateText actually changed the text. A change yields two
      // onUpdate calls per price listener: the old/new form first, then the edited form from
      // fireActions.
      String oldText = this.getText();
      this.field.updateText();
      if (!sameText(oldText, this.getText())) {
         this.firePriceChanged(oldText, this.getText());
         this.fireActions();
      }

   }

   private boolean sameText(String first, String second) {
      // Null-aware: two nulls are equal, and a single null is never equal to a string.
      if (first == second) {
         return true;
      } else {
         return first == null || second == null ? false : first.equals(second);
      }
   }

   public void setNormalizeInput(boolean normalize) {
      this.field.setNormalizeInput(normalize);
   }

   public void addPriceListener(UpdateListener listener) {
      this.priceListeners.add(listener);
   }

   public void removePriceListener(UpdateListener listener) {
      this.priceListeners.removeIdentity(listener);
   }

   private void firePriceChanged(String oldPrice, String newPrice) {
      if (this.notifyListeners) {
         // A listener that throws is reported, and the remaining listeners still run.
         for(int i = 0; i < this.priceListeners.size(); ++i) {
            UpdateListener listener = (UpdateListener)this.priceListeners.get(i);

            try {
               listener.onUpdate(this, oldPrice, newPrice);
            } catch (Exception e) {
               ErrorReporter.report(e, this.getClass(), "Quotes / CVSPriceEditor - aurocorrectPerformed " + oldPrice + "=oldPrice " + newPrice + "=newPrice ");
            }
         }
      }

   }

   private void firePriceEdited(String price) {
      // Set before the notify check, so the baseline in stopRepeaters keeps moving even while
      // listeners are muted.
      this.lastPrice = price;
      if (this.notifyListeners) {
         for(int i = 0; i < this.priceListeners.size(); ++i) {
            UpdateListener listener = (UpdateListener)this.priceListeners.get(i);

            try {
               listener.onUpdate(this, price);
            } catch (Exception e) {
               ErrorReporter.report(e, this.getClass(), "Quotes / CVSPriceEditor - priceChanged " + price);
            }
         }
      }

   }

   @Override
   protected void fireActions() {
      // Every action fire also reaches the price listeners with the field's current text.
      super.fireActions();
      this.firePriceEdited(this.getText());
   }

   public void setNotifyListeners(boolean notify) {
      this.notifyListeners = notify;
   }

   public void addStartStopListener(StartStopListener listener) {
      this.keyListeners.add(listener);
   }

   public void removeStartStopListener(StartStopListener listener) {
      this.keyListeners.removeIdentity(listener);
   }

   final void fireKeyPerformed(KeyEvent event) {
      if (this.notifyListeners) {
         // Keys other than Enter and Escape are ignored, and null entries are skipped.
         for(int i = 0; i < this.keyListeners.size(); ++i) {
            StartStopListener listener = (StartStopListener)this.keyListeners.get(i);
            if (listener != null) {
               // 10 = Enter, 27 = Escape
               if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                  try {
                     listener.onStart();
                  } catch (Exception e) {
                     ErrorReporter.report(e, this.getClass(), "Quotes / CVSPriceEditor - enterPerformed");
                  }
               } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                  try {
                     listener.onStop();
                  } catch (Exception e) {
                     ErrorReporter.report(e, this.getClass(), "Quotes / CVSPriceEditor - escapePerformed");
                  }
               }
            }
         }
      }

   }

   final boolean hasKeyListeners() {
      return this.keyListeners.size() > 0;
   }

   final void stopRepeaters() {
      // The baseline is the focus handler's text until the first firePriceEdited, then lastPrice;
      // null counts as "". With a lastPrice of "1.5", a text of "1.5" fires nothing, while "1.75"
      // fires actions and makes "1.75" the new lastPrice.
      String previous = this.focusHandler.getFocusText();
      if (this.lastPrice != null) {
         previous = this.lastPrice;
      }

      if (previous == null) {
         previous = "";
      }

      String current = this.getText();
      if (current == null) {
         current = "";
      }

      if (!previous.equals(current)) {
         this.fireActions();
      }

   }

   public void clearText() {
      this.field.setText("");
   }

   public void setClearOnDisable(boolean clear) {
      this.clearOnDisable = clear;
   }

   @Override
   public void setEnabled(boolean enabled) {
      // The field and both buttons follow the flag at once. wasEnabled is read before
      // super.setEnabled, so it holds the previous state.
      this.field.setEnabled(enabled);
      this.increaseButton.setEnabled(enabled);
      this.decreaseButton.setEnabled(enabled);
      boolean wasEnabled = this.isEnabled();
      if (this.clearOnDisable) {
         // Example with clearOnDisable on: text "12" and disabling saves "12" and clears the
         // field; enabling again restores "12", or "" if nothing was saved.
         if (wasEnabled && !enabled) {
            this.savedText = this.getText();
         }

         wasEnabled = this.isEnabled();
         super.setEnabled(enabled);
         if (wasEnabled && !enabled) {
            this.clearText();
         } else if (enabled && !wasEnabled) {
            this.setText(this.savedText != null ? this.savedText : "");
         }
      } else {
         super.setEnabled(enabled);
      }

   }

   public void setEditable(boolean editable) {
      // Without clearOnDisable only the field's editability and the buttons change. With it, the
      // whole editor's enabled state also follows, and the text is cleared and restored as in
      // setEnabled.
      this.field.setEditable(editable);
      this.increaseButton.setEnabled(editable);
      this.decreaseButton.setEnabled(editable);
      boolean wasEnabled = this.isEnabled();
      if (this.clearOnDisable) {
         if (wasEnabled && !editable) {
            this.savedText = this.getText();
         }

         wasEnabled = this.isEnabled();
         super.setEnabled(editable);
         if (wasEnabled && !editable) {
            this.clearText();
         } else if (editable && !wasEnabled) {
            this.setText(this.savedText != null ? this.savedText : "");
         }
      }

   }

   @Override
   public void setDecoration(Overlay overlay) {
      this.field.setPainter(overlay);
   }

   @Override
   public void setToolTipText(String text) {
      this.field.setToolTipText(text);
   }

   final boolean isValidateOnLeave() {
      return this.validateOnLeave;
   }

   public void setValidateOnLeave(boolean validate) {
      this.validateOnLeave = validate;
   }

   @Override
   public String getEditorText() {
      // The maximum as text, produced by String.valueOf: a maximum of 1000 gives "1000.0", and an
      // infinite one gives "Infinity".
      return String.valueOf(this.getMaxValue());
   }

   @Override
   public EditorField getTextEditor() {
      return this.getField();
   }
}
