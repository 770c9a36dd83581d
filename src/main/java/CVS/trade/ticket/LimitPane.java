/*
 * Shows a label and a price editor for an order's limit price, and reports each editor action to a
 * LimitListener with the current value. The pane is also the PriceSource of a PriceStepper bound
 * to the same editor, and answers getQuote with the contract last passed to setPrice. Start/stop
 * events from the editor go to the StartStopListener supplied at construction. Only the label gets
 * a fixed size; the editor fills the remaining center width of the BorderLayout.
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

class LimitPane extends ComponentPanel implements StringActionListener, PriceSource
{
    private LimitListener listener;
    private StartStopListener limitField;
    private AutoSizeLabel limitLabel;
    private UnderlyingPriceEditor limitInput;
    private Contract limitPrice;
    private PriceStepper subscription;


    public LimitPane(LimitListener listener, StartStopListener limitField)
    {
        this.listener = listener;
        this.limitField = limitField;

        limitInput = new UnderlyingPriceEditor("");
        limitInput.setSelectOnFocus(false);
        limitInput.addStartStopListener(limitField);

        buildLayout();

        int fontSize = FontFactory.getInstance().resolveDefaultSize();
        resizeComponents(fontSize);
        limitInput.addListener(this);

        // The stepper takes this pane as its price source, so it sees whatever contract setPrice
        // stored, including null.
        subscription = new PriceStepper(this, limitInput);
        subscription.setEnabled(true);
    }

    @Override
    public void dispose()
    {
        // Teardown runs only when canClose() is false.
        if (canClose()) {
            return;
        }

        // The stepper is released before the editor it drives loses its listeners and is disposed.
        subscription.release();

        limitInput.removeListener(this);
        limitInput.removeStartStopListener(limitField);

        limitInput.dispose();

        super.dispose();
        // Cleared after super.dispose(), so actionPerformed drops any action that arrives later.
        listener = null;
    }

    private void buildLayout()
    {
        try
        {
            limitLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Limit"));
            Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            limitInput.setFont(boldFont);

            setLayout(new BorderLayout(5, 5));
            add(limitLabel, BorderLayout.WEST);
            add(limitInput, BorderLayout.CENTER);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - build limit pane");
        }
    }

    public double getLimit()
    {
        return limitInput.getValue();
    }

    public void setLimit(double value)
    {
        limitInput.setValue(value);
    }

    public void setPrice(Contract price)
    {
        limitPrice = price;
        // The contract is stored even when null, so getQuote then returns null while the editor
        // uses the blank code's format.
        if (price != null) {
            limitInput.setContract(price);
        } else {
            // No contract: fall back to the format of the blank price code
            char c = ' ';
            double u = PriceCodec.getUnit(c);
            limitInput.setPrice(c, u);
        }
    }

    @Override
    public void setEnabled(boolean ena)
    {
        // Only the editor is enabled or disabled; the label and the panel keep their state because
        // the superclass method is not called.
        limitInput.setEnabled(ena);
    }

    @Override
    public void actionPerformed(String command)
    {
        // A local copy keeps a dispose that clears the field mid-call from causing a null
        // dereference.
        LimitListener listener = this.listener;
        if (listener != null) {
            listener.onLimitChanged(getLimit());
        }
    }

    public void updateFont(Font f)
    {
        try
        {
            Font oldFont = limitLabel.getFont();
            // Applied only when the size or family differs from the label's current font.
            if (oldFont.getSize() != f.getSize() || !FontFactory.isSameFamily(oldFont, f))
            {
                Font plain = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
                Font bold = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
                limitLabel.setFont(plain);
                limitInput.setFont(bold);

                resizeComponents(f.getSize());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - LimitPane - update font size");
        }
    }

    private void resizeComponents(int fontSize)
    {
        try {
            Font baseFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
            // Label width is six W widths plus 20, e.g. 80 when W is 10 pixels; pane height is 20
            // pixels per 12 points, so size 14 gives 23.
            int w = FallbackFont.getMetrics(baseFont).stringWidth("W") * 6 + 20;
            int h = FallbackFont.getMetrics(baseFont).getHeight();
            limitLabel.setFixedSize(w, h);

            h = fontSize * 20 / 12;
            setHeight2(h);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - LimitPane - update component sizes");
        }
    }

   @Override
   public Contract getQuote()
   {
       return limitPrice;
   }

   public PriceEditor getLimitComponent()
   {
       // Returns the live editor, so callers that change it affect this pane directly.
       return limitInput;
   }
}
