/*
 * Quantity entry for the trade ticket. It holds an integer field (range 0 to 10000) with a label,
 * above a row of six buttons: reset, +1, +5, +10, +25 and +100. Buttons call addQuantity or
 * setQuantity with their command. Field edits and default-quantity changes from
 * DefaultQuantityObserver ("def_qty_changed") both arrive at actionPerformed. Each path ends by
 * passing getQuantity to the SizeListener. A field value of 0 means unset and is replaced there by
 * the configured default. resizeComponents derives the label, field, spacer and button sizes from
 * a point size.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

class QuantityPane extends ComponentPanel implements StringActionListener, QuantityListener {

  private SizeListener owner;

  private StartStopListener startStopListener;

  private DefaultQuantityObserver defaultObserver;

  private AutoSizeLabel label;

  private IntegerEditor quantityField;

  private ComponentPanel spacer;

  private QuantityButton[] buttons;

  private ComponentPanel buttonPanel;

  private ComponentPanel fieldRow;

  private ComponentPanel buttonRow;

  public QuantityPane(SizeListener l, StartStopListener ls) {
    owner = l;
    startStopListener = ls;
    // The field starts at 0, the unset state. clear is applied whenever the value is zero.
    quantityField = new IntegerEditor("qty", 0, 0, 10000);
    quantityField.setFieldVisible(false);
    if (quantityField.getValue() == 0) {
      quantityField.clear();
    }
    quantityField.addEnterEscapeListener(startStopListener);
    // Each command string here must equal a literal tested in addQuantity and setQuantity, or the
    // click changes nothing.
    buttons = new QuantityButton[6];
    buttons[0] = new QuantityButton("reset", this);
    buttons[0].setIcon(IconLoader.loadIcon("red_dot"));
    buttons[0].setToolTipText(Messages.getMessage("OrderEntry", "Reset"));
    buttons[1] = new QuantityButton("1", this);
    buttons[1].setText("+1");
    buttons[2] = new QuantityButton("5", this);
    buttons[2].setText("+5");
    buttons[3] = new QuantityButton("10", this);
    buttons[3].setText("+10");
    buttons[4] = new QuantityButton("25", this);
    buttons[4].setText("+25");
    buttons[5] = new QuantityButton("100", this);
    buttons[5].setText("+100");
    // buildLayout must come first, because resizeComponents uses the label, spacer, button panel
    // and both rows it creates.
    buildLayout();
    resizeComponents(FontFactory.getInstance().resolveDefaultSize());
    quantityField.addListener(this);
    // The observer is created last, so default-change callbacks reach a fully built pane.
    defaultObserver = new DefaultQuantityObserver(this);
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    // The observer is released first, so no default-change callback arrives during teardown.
    defaultObserver.release();
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].dispose();
    }
    quantityField.removeListener(this);
    quantityField.removeEnterEscapeListener(startStopListener);
    quantityField.destroy();
    // After this, the null checks on owner skip onSizeChanged for late callbacks.
    owner = null;
    super.destroy();
  }

  private void buildLayout() {
    try {
      label = new AutoSizeLabel(Messages.getMessage("Properties", "Quantity"));
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      quantityField.setFont(f);
      spacer = new ComponentPanel();
      buttonPanel = new ComponentPanel();
      // One row with one equal cell per button.
      buttonPanel.setLayout(new GridLayout(1, buttons.length));
      for (int i = 0; i < buttons.length; i++) {
        buttonPanel.add(buttons[i]);
      }
      fieldRow = new ComponentPanel();
      fieldRow.setLayout(new BorderLayout(5, 5));
      fieldRow.add(label, BorderLayout.WEST);
      fieldRow.add(quantityField, BorderLayout.CENTER);
      buttonRow = new ComponentPanel();
      buttonRow.setLayout(new BorderLayout(5, 5));
      // The spacer fills the west slot as the label does above it. resizeComponents gives it the
      // label width less 2 and the label height through moveBy.
      buttonRow.add(spacer, BorderLayout.WEST);
      buttonRow.add(buttonPanel, BorderLayout.CENTER);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(fieldRow);
      add(Box.createVerticalStrut(5));
      add(buttonRow);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - build quantity pane");
    }
  }

  /**
   * Retrieve the integer order size
   * 
   * @return the order size
   */
  public int getQuantity() {
    // Example: with the field at 0 and a configured default of 3, this returns 3. With the field
    // at 7, it returns 7.
    if (quantityField.getValue() == 0) {
      return defaultObserver.getDefaultQuantity();
    }
    return quantityField.getValue();
  }

  public void setQuantity(int i) {
    quantityField.setValue(i);
    // Zero puts the field back into its cleared, unset display.
    if (i == 0) {
      quantityField.clear();
    }
  }

  @Override
  public void actionPerformed(String actionId) {
    if (actionId == "def_qty_changed") {
      // On a default change, only an unset field goes on to notify the owner, which then receives
      // the new default.
      if (quantityField.getValue() == 0) {
        quantityField.clear();
      }
      if (quantityField.getValue() != 0) {
        //
        // An explicit quantity is kept when the default changes
        //
        return;
      }
    }

    if (owner != null) {
      if (quantityField.getValue() == 0) {
        quantityField.clear();
      }
      // The owner gets getQuantity, so an unset field reports the configured default.
      owner.onSizeChanged(getQuantity());
    }
  }

  @Override
  public void addQuantity(String qt) {
    // Increments add to the current value. Example: 5 plus "10" gives 15; an unset field plus "1"
    // gives 1. An unrecognized command changes nothing but still notifies the owner.
    if (qt == "reset") {
      quantityField.setValue(0);
      quantityField.clear();
    } else if (qt == "1") {
      quantityField.setValue(quantityField.getValue() + 1);
    } else if (qt == "5") {
      quantityField.setValue(quantityField.getValue() + 5);
    } else if (qt == "10") {
      quantityField.setValue(quantityField.getValue() + 10);
    } else if (qt == "25") {
      quantityField.setValue(quantityField.getValue() + 25);
    } else if (qt == "100") {
      quantityField.setValue(quantityField.getValue() + 100);
    }
    if (owner != null) {
      owner.onSizeChanged(getQuantity());
    }
  }

  @Override
  public void setQuantity(String qt) {
    // Commands replace the value rather than add to it: "25" gives 25 whatever the field held.
    // "reset" behaves as in addQuantity.
    if (qt == "reset") {
      quantityField.setValue(0);
      quantityField.clear();
    } else if (qt == "1") {
      quantityField.setValue(1);
    } else if (qt == "5") {
      quantityField.setValue(5);
    } else if (qt == "10") {
      quantityField.setValue(10);
    } else if (qt == "25") {
      quantityField.setValue(25);
    } else if (qt == "100") {
      quantityField.setValue(100);
    }
    if (owner != null) {
      owner.onSizeChanged(getQuantity());
    }
  }

  public void updateFontSize(Font f) {
    try {
      Font f1 = label.getFont();
      // Fonts are reapplied only on a size or family change: the label and buttons plain, the
      // field bold. Then the sizes are recomputed.
      if ((f1.getSize() != f.getSize()) || !FontFactory.isSameFamily(f1, f)) {
        f1 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
        Font f2 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        label.setFont(f1);
        quantityField.setFont(f2);
        for (QuantityButton btn : buttons) {
          btn.setFont(f1);
        }
        resizeComponents(f.getSize());
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - QuantityPane - update font size");
    }
  }

  public void resizeComponents(int newPoints) {
    try {
      Font f1 = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), newPoints);
      //
      // Label width is six times the width of the letter W plus a margin
      //
      int w = 20 + 6 * FallbackFont.getMetrics(f1).stringWidth("W");
      int h = FallbackFont.getMetrics(f1).getHeight();
      label.setFixedSize(w, h);
      // The field width scales at 180 pixels per 12 points: 12 gives 180, 16 gives 240.
      int fieldWidth = 180 * newPoints / 12;
      // The height uses the field's current font, so updateFontSize sets that font before calling
      // this method.
      int fieldHeight = 4 + FallbackFont.getMetrics(quantityField.getFont()).getHeight();
      quantityField.setFieldSize(fieldWidth, fieldHeight);
      spacer.moveBy(w - 2, h);
      // Buttons are sized from the last button, whose text "+100" is the longest. Example: if
      // "+100" is 30 pixels wide, each button gets a minimum width of 34, and the panel is fixed
      // at 6 × 34 + 50 = 254.
      QuantityButton btn6 = buttons[buttons.length - 1];
      FontMetrics fm = FallbackFont.getMetrics(btn6.getFont());
      h = 4 + fm.getHeight();
      w = 4 + fm.stringWidth(btn6.getText());
      buttonPanel.setMinimumSize(new Dimension(buttons.length * w + 50, h));
      buttonPanel.setMaximumSize(new Dimension(buttons.length * w + 50, h));
      for (QuantityButton btn : buttons) {
        btn.setMinimumSize(new Dimension(w, h));
      }
      // Both rows use the same 20-pixels-per-12-points height as PricePane: 12 points gives 20.
      int panelHeight = 20 * newPoints / 12;
      fieldRow.setHeight2(panelHeight);
      buttonRow.setHeight2(panelHeight);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - QuantityPane - update component sizes");
    }
  }

}
