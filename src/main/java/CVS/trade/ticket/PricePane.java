/*
 * Price entry row of the trade ticket: a label and an UnderlyingPriceEditor in a BorderLayout.
 * Editor actions arrive at actionPerformed, which forwards the editor value to the PriceListener.
 * A PriceStepper is built over this pane, as PriceSource, and the editor; getQuote gives it the
 * contract last passed to setCurrentPrice. destroy releases the stepper, detaches both listeners,
 * destroys the editor and drops the listener reference.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.priceselector.PriceSource;
import CVS.priceselector.PriceStepper;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

class PricePane extends ComponentPanel implements StringActionListener, PriceSource {

  private PriceListener listener;

  private StartStopListener startStopListener;

  private UnderlyingPriceEditor priceEditor;

  private AutoSizeLabel label;

  private Contract currentPrice;

  private PriceStepper priceBinding;

  public PricePane(PriceListener l, StartStopListener ls) {
    listener = l;
    startStopListener = ls;
    priceEditor = new UnderlyingPriceEditor("");
    priceEditor.setNotifyListeners(false);
    priceEditor.addStartStopListener(startStopListener);
    buildLayout();
    // Runs after buildLayout because resizeComponents sizes the label that buildLayout creates.
    resizeComponents(FontFactory.getInstance().resolveDefaultSize());
    priceEditor.addListener(this);
    // The stepper is created after the editor's listeners and layout are in place, then enabled.
    priceBinding = new PriceStepper(this, priceEditor);
    priceBinding.setEnabled(true);
  }

  @Override
  public void destroy() {
    if (canClose())
      return;
    priceBinding.release();
    priceEditor.removeListener(this);
    priceEditor.removeStartStopListener(startStopListener);
    priceEditor.destroy();
    // Clearing the listener means an action arriving after destroy is dropped by the null check in
    // actionPerformed.
    listener = null;
    super.destroy();
  }

  private void buildLayout() {
    try {
      label = new AutoSizeLabel(Messages.getMessage("Properties", "Price"));
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      priceEditor.setFont(f);
      setLayout(new BorderLayout(5, 5));
      add(label, BorderLayout.WEST);
      add(priceEditor, BorderLayout.CENTER);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - build price pane");
    }
  }

  @Override
  public Contract getQuote() {
    return currentPrice;
  }

  public double getPrice() {
    return priceEditor.getValue();
  }

  public void setPrice(double price) {
    priceEditor.setValue(price);
  }

  public void setCurrentPrice(Contract c) {
    currentPrice = c;
    if (c != null) {
      priceEditor.setContract(c);
    } else {
      // With no contract, the editor is given a space reference character and the unit PriceCodec
      // returns for it.
      char CHAR_REF = ' ';
      double unit = PriceCodec.getUnit(CHAR_REF);
      priceEditor.setPrice(CHAR_REF, unit);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    priceEditor.setEnabled(enabled);
  }

  @Override
  public void actionPerformed(String actionId) {
    if (listener != null) {
      listener.onPriceChanged(getPrice());
    }
  }

  public void updateFontSize(Font f) {
    try {
      Font f1 = label.getFont();
      // Fonts are reapplied only when the size or family differs: the label plain, the editor
      // bold, then sizes are recomputed.
      if ((f1.getSize() != f.getSize()) || !FontFactory.isSameFamily(f1, f)) {
        f1 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
        Font f2 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        label.setFont(f1);
        priceEditor.setFont(f2);
        resizeComponents(f.getSize());
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - PricePane - update font size");
    }
  }

  private void resizeComponents(int newPoints) {
    try {
      Font f1 = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), newPoints);
      //
      // Label width is six times the width of the letter W plus a margin
      //
      int w = 20 + 6 * FallbackFont.getMetrics(f1).stringWidth("W");
      // The label height is the line height of the plain font at the new size.
      int h = FallbackFont.getMetrics(f1).getHeight();
      label.setFixedSize(w, h);
      // The height scales at 20 pixels per 12 points, with integer division: 12 gives 20, 18 gives
      // 30, 10 gives 16.
      int panelHeight = 20 * newPoints / 12;
      setHeight2(panelHeight);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - PricePane - update component sizes");
    }
  }

  public PriceEditor getPriceField() {
    return priceEditor;
  }

}
