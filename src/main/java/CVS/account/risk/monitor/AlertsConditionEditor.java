/*
 * Base row editor for one alert condition, laying out a remove button, a column selector, an
 * operator selector, a free-text value field and an error label from left to right. The trigger
 * source chosen at construction fixes which operators are offered and whether the value must be
 * numeric. Combo changes and key releases notify registered AlertListener objects through onAdded,
 * and the remove button notifies them through onRemoved. Listeners typically respond by calling
 * validateValue, which checks the text and shows the outcome through showError. Subclasses supply
 * setCondition to load a rule into the controls.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.G.f.c.expression.Operator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

abstract class AlertsConditionEditor extends ComponentPanel
    implements StringActionListener, ValueListener, KeyListener {

  protected final TriggerSource triggerSource;
  protected ColumnComboBox leftField;
  protected TextComboBox operatorBox;
  protected JTextField valueField;
  protected JPanel valuePanel;
  protected AutoSizeLabel errorLabel;
  /**
   * Last error passed to showError, or null when the value was accepted.
   */
  protected ValidationError error;
  protected Border errorBorder;
  protected Border normalBorder;
  protected ComponentButton removeButton;
  /**
   * Raw list of AlertListener objects; dispose sets it to null, so the notification paths check
   * for null before walking it.
   */
  private List listeners;
  private StyledListCellRenderer renderer;

  /**
   * The FILTER source builds the column selector with the extra flag and offers only the three
   * text-match operators; any other source offers the six comparison operators.
   */
  protected AlertsConditionEditor(
                                  TriggerSource triggerSource,
                                  AccountColumnModel columns,
                                  FormulaColumns formulas) {

    this.triggerSource = triggerSource;

    listeners = new ArrayList(2);

    this.removeButton = new ComponentButton("remove_alerts_condition");
    this.removeButton.setActionCommand("remove_alerts_condition");
    this.removeButton.addFireListener(this);
    this.removeButton.setIcon(IconLoader.loadIcon("Remove"));

    if (triggerSource == TriggerSource.FILTER) {
      this.leftField = new ColumnComboBox("", true, columns, formulas);
    } else {
      this.leftField = new ColumnComboBox("", columns, formulas);
    }
    this.leftField.addComboListener((ValueListener) this);

    this.valueField = new JTextField(10);
    this.valuePanel = new JPanel();
    this.valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
    this.valuePanel.add(this.valueField);
    this.errorBorder = BorderFactory.createLineBorder(Color.RED);
    // Captured before any error border is applied so showError can restore the panel's original
    // look.
    this.normalBorder = this.valuePanel.getBorder();

    this.operatorBox = new TextComboBox("");
    if (triggerSource == TriggerSource.FILTER) {
      this.operatorBox.addItem(Operator.EQUALS);
      this.operatorBox.addItem(Operator.STARTS_WITH);
      this.operatorBox.addItem(Operator.CONTAINS);

      this.renderer = new StyledListCellRenderer(this,
                                                 this.operatorBox.getRenderer());

      this.operatorBox.setRenderer(this.renderer);

      // Operator box width is the widest of the three labels plus 50 pixels, e.g. label widths 40,
      // 70 and 55 give 120.
      FontMetrics fmetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      int max = MathUtil.maxOf(new int[] { fmetrics.stringWidth(Operator.EQUALS.getLabel()),
          fmetrics.stringWidth(Operator.STARTS_WITH.getLabel()),
          fmetrics.stringWidth(Operator.CONTAINS.getLabel())
      });
      this.operatorBox.applyWidth(max + 50);
    } else {
      this.operatorBox.addItem(Operator.EQUALS);
      this.operatorBox.addItem(Operator.NOT_EQUALS);
      this.operatorBox.addItem(Operator.LESS);
      this.operatorBox.addItem(Operator.LESS_EQUAL);
      this.operatorBox.addItem(Operator.GREATER);
      this.operatorBox.addItem(Operator.GREATER_EQUAL);
    }
    this.operatorBox.addComboListener((ValueListener) this);

    this.errorLabel = new AutoSizeLabel("");

    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.leftField.setFont(font);
    this.operatorBox.setFont(font);
    this.valueField.setFont(font);
    this.errorLabel.setFont(font);

    FontMetrics fm = this.getFontMetrics(font);
    // Row height is the larger of the font height plus 10 and the remove button's height; the
    // value field, operator box and button all use it so the row lines up.
    int height = MathUtil.maxOf(new int[] { fm.getHeight() + 10,
        this.removeButton.getPreferredSize().height });
    // Value field is fixed at fifteen widths of the letter W in the plain font.
    Dimension dimen = new Dimension(fm.charWidth('W') * 15, height);
    this.valueField.setMinimumSize(dimen);
    this.valueField.setMaximumSize(dimen);
    this.valueField.setPreferredSize(dimen);
    this.operatorBox.setFixedHeight(height);
    this.removeButton.setFixedHeight(height);

    int tb_insets = 5;

    setBorder(BorderFactory.createEmptyBorder(tb_insets, 0, tb_insets, 0));
    // Passes four value-field widths, and the row height plus the top and bottom insets.
    this.moveBy(dimen.width * 4, height + (2 * tb_insets));
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(this.removeButton);
    add(Box.createHorizontalStrut(5));
    add(this.leftField);
    add(Box.createHorizontalStrut(5));
    add(this.operatorBox);
    add(Box.createHorizontalStrut(5));
    add(this.valuePanel);
    add(Box.createHorizontalStrut(5));
    add(this.errorLabel);
    this.valueField.addKeyListener(this);

    validate();
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    } else {
      removeAll();
    }
    // Each child is detached from this editor before it is disposed so it cannot call back into a
    // disposed editor.
    if (removeButton != null) {
      removeButton.removeFireListener(this);
      removeButton.dispose();
    }
    if (leftField != null) {
      leftField.removeComboListener((ValueListener) this);
      leftField.dispose();
    }
    if (operatorBox != null) {
      operatorBox.removeComboListener((ValueListener) this);
      operatorBox.dispose();
    }
    if (valueField != null) {
      valueField.removeKeyListener(this);
    }
    this.listeners.clear();
    // With the list gone, later notifications do nothing.
    this.listeners = null;
    this.error = null;
    super.dispose();
  }

  @Override
  public void setEnabled(boolean enable) {
    // Forwards the flag to every input and the remove button; the error label is left as it is.
    super.setEnabled(enable);
    this.leftField.setEnabled(enable);
    this.operatorBox.setEnabled(enable);
    this.valueField.setEnabled(enable);
    this.removeButton.setEnabled(enable);
  }

  /**
   * Null listeners are ignored; duplicates are not checked and would be notified twice.
   */
  void addListener(AlertListener listener) {
    if (listener != null) {
      this.listeners.add(listener);
    }
  }

  void removeListener(AlertListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public void actionPerformed(String command) {
    // Only the remove button's command is handled.
    if (!("remove_alerts_condition".equals(command))) {
      return;
    }
    if ((this.listeners != null) && (this.listeners.size() > 0)) {
      // Iterates a copy so a listener can remove itself or dispose this editor inside onRemoved
      // without a ConcurrentModificationException.
      List copy = new ArrayList(this.listeners);
      Iterator iter = copy.iterator();
      while (iter.hasNext()) {
        AlertListener listener = (AlertListener) iter.next();
        listener.onRemoved(this);
      }
      copy.clear();
    }
  }

  @Override
  public void putString(String key, String value) {
  }

  /**
   * Called on selection changes in the column or operator box; each listener is told through
   * onAdded so it can revalidate. Unlike actionPerformed, this walks the live list.
   */
  @Override
  public void putObject(String key, Object value) {
    if (this.listeners != null) {
      Iterator iter = this.listeners.iterator();
      while (iter.hasNext()) {
        AlertListener listener = (AlertListener) iter.next();
        listener.onAdded(this);
      }
    }
  }

  @Override
  public void putBoolean(String key, boolean value) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  /**
   * Every key release re-notifies listeners so the value is checked as the user types;
   * validateValue is called directly only once dispose has dropped the list. Exceptions are
   * reported instead of being thrown into the event thread.
   */
  @Override
  public void keyReleased(KeyEvent e) {
    try {
      if (this.listeners != null) {
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
          AlertListener listener = (AlertListener) iter.next();
          listener.onAdded(this);
        }
      } else {
        validateValue();
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, null,
                           "ARM Alerts - AAlertsConditionEditor - KeyListener exception");
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  protected abstract void setCondition(BaseRule rule);

  /**
   * Rules, checked in order: null or empty text gives ERROR_EMPTY_VALUE; whitespace-only text is
   * accepted only with EQUALS or NOT_EQUALS; for the RULE source any other text must parse as a
   * double, so "2.5" passes and "abc" gives ERROR_INVALID_VALUE; FILTER accepts any non-blank
   * text. The result is both displayed and returned.
   */
  ValidationError validateValue() {
    ValidationError error = null;
    try {
      String value = this.valueField.getText();
      if (value == null) {
        error = ValidationError.ERROR_EMPTY_VALUE;
      } else if (value.length() == 0) {
        error = ValidationError.ERROR_EMPTY_VALUE;
      } else if (value.trim().length() == 0) {
        Operator op = (Operator) this.operatorBox.getSelectedItem();
        if ((op != Operator.EQUALS) && (op != Operator.NOT_EQUALS)) {
          error = ValidationError.ERROR_EMPTY_VALUE;
        }
      } else if (this.triggerSource == TriggerSource.RULE) {
        try {
          Double.parseDouble(value);
        } catch (Throwable error2) {
          error = ValidationError.ERROR_INVALID_VALUE;
        }
      }
      showError(error);
    } catch (Throwable error2) {
      ErrorReporter.report(error2, getClass(),
                           "ARM AlertsEditor - AAlertsConditionEditor.validateValue()");
    }
    return error;
  }

  /**
   * Stores the error and updates the display: null clears the label and restores the original
   * border, otherwise the error text is shown and the value field gets a red border.
   */
  void showError(ValidationError error) {
    this.error = error;
    try {
      if (error == null) {
        this.errorLabel.setText(null);
        this.valuePanel.setBorder(this.normalBorder);
      } else {
        this.errorLabel.setText(error.toString());
        this.errorLabel.setForeground(Color.BLACK);
        this.valuePanel.setBorder(this.errorBorder);
      }
      // Re-lays out because the label width follows its text.
      this.validate();
    } catch (Throwable error2) {
      ErrorReporter.report(error2, getClass(),
                           "ARM AAlertsConditionEditor - setError()");
    }
  }

  /**
   * The size getters return 0 when the component is missing; AlertsFilterPanel uses them to align
   * its two editors.
   */
  int getButtonWidth() {
    if (this.removeButton != null) {
      return this.removeButton.getPreferredSize().width;
    }
    return 0;
  }

  int getButtonHeight() {
    if (this.removeButton != null) {
      return this.removeButton.getPreferredSize().height;
    }
    return 0;
  }

  int getOperatorWidth() {
    if (this.operatorBox != null) {
      return this.operatorBox.getPreferredSize().width;
    }
    return 0;
  }

  void setOperatorWidth(int width) {
    if (this.operatorBox != null) {
      this.operatorBox.applyWidth(width);
    }
  }

  /**
   * Reads and sets the width of the column selector, leftField, which AlertsFilterPanel matches
   * between its editors.
   */
  int getValueWidth() {
    if (this.leftField != null) {
      return this.leftField.getPreferredSize().width;
    }
    return 0;
  }

  void setValueWidth(int width) {
    if (this.leftField != null) {
      this.leftField.applyWidth(width);
    }
  }

}
