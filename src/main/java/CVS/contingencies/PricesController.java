/*
 * Builds synthetic quote updates for one QuoteModel and pushes them through the ServerAPI
 * singleton. The same controller also pauses or resumes that singleton's dispatch. Each adjust
 * method reads the current ask, bid or last price and shifts it by whole steps of the quote's
 * format scale. It then formats the result with formatPrice and sends a "Q" XmlNode holding the
 * instrument name, the prices and a time offset via pushUpdate. Snapshots copy the quote's prices,
 * so callers can compare prices before and after an adjustment.
 */
package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class PricesController extends LifecycleObject {
    private QuoteModel quote;

    protected PricesController(QuoteModel quote) {
        this.quote = quote;
    }

    @Override
    protected void release() {
        // This guard makes release idempotent, so a second call does not resume dispatch again.
        if (isReleased())
            return;

        // Resumes ServerAPI dispatch, so a pause made by sendPending is not left in place after
        // this controller is released.
        cancelAll();

        quote = null;

        super.release();
    }

    public QuoteModel getQuote() {
        return quote;
    }

    public PriceSnapshot createSnapshot() {
        return new PriceSnapshot(quote);
    }

    /**
     * Only pauses the shared ServerAPI dispatch; cancelAll and release resume it.
     */
    public void sendPending() {
        ServerAPI.getInstance().pauseDispatch();
    }

    public void cancelAll() {
        ServerAPI.getInstance().resumeDispatch();
    }

    private String formatPrice(char symbol, double price) {
        if (Double.isNaN(price))
            return "";

        // Keeps the middle of the codec output: the text after the first space with leading zeros
        // skipped, up to a '+' (or a '-' if there is no '+'). For "X 012+3", first becomes 3 and
        // second is 5, giving "12". A sign at index 0 is ignored because only positions above zero
        // count.
        String formated = PriceCodec.formatPrice(symbol, price);
        String change = formated;
        int first = formated.indexOf(' ');
        int second = formated.indexOf('+');

        if (second < 0)
            second = formated.indexOf('-');

        if (first > 0) {
            first++;

            while (formated.charAt(first) == '0')
                first++;
        }

        if (first > 0 && second > 0)
            change = formated.substring(first, second);
        else if (first > 0)
            change = formated.substring(first);
        else if (second > 0)
            change = formated.substring(0, second);

        return change;
    }

    public void adjustPrices(int change) {
        try {
            Contract underlying = quote.getUnderlying();
            char symbol = underlying.getPriceSymbol();
            // Each shift is change times the format scale. A NaN current value stays NaN, so its
            // attribute is left out.
            double newA = quote.getValueFor("ak") + change * quote.getFormatScale();
            double newBd = quote.getValueFor("bd") + change * quote.getFormatScale();
            double newL = quote.getValueFor("ls") + change * quote.getFormatScale();
            // The time offset is in seconds, truncated toward zero by long division: 2500 ms gives
            // 2 and -1500 ms gives -1.
            long diff = underlying.getElapsed() - underlying.getNow();

            diff /= 1000;

            XmlNode quoteNode = new XmlNode("Q");

            quoteNode.setAttribute("I", underlying.getDisplayName());

            if (!Double.isNaN(newA))
                quoteNode.setAttribute("A", formatPrice(symbol, newA));

            if (!Double.isNaN(newBd))
                quoteNode.setAttribute("B", formatPrice(symbol, newBd));

            if (!Double.isNaN(newL))
                quoteNode.setAttribute("L", formatPrice(symbol, newL));

            quoteNode.setAttribute("T", String.valueOf(diff));

            ServerAPI.getInstance().pushUpdate(quoteNode);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONTR - prices controller - change with: " + change);
        }
    }

    public void adjustAsk(int change) {
        try {
            Contract underlying = quote.getUnderlying();
            char symbol = underlying.getPriceSymbol();
            double currentA = quote.getValueFor("ak");

            // A missing ask falls back to last, then to previous close, so it can still be
            // stepped; only the A attribute is sent.
            if (Double.isNaN(currentA))
                currentA = quote.getValueFor("ls");

            if (Double.isNaN(currentA))
                currentA = quote.getValueFor("ps");

            double newA = currentA + change * quote.getFormatScale();
            long diff = underlying.getElapsed() - underlying.getNow();

            diff /= 1000;

            XmlNode quoteNode = new XmlNode("Q");

            quoteNode.setAttribute("I", underlying.getDisplayName());

            if (!Double.isNaN(newA))
                quoteNode.setAttribute("A", formatPrice(symbol, newA));

            quoteNode.setAttribute("T", String.valueOf(diff));

            ServerAPI.getInstance().pushUpdate(quoteNode);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONTR - prices controller - change ask with: " + change);
        }
    }

    public void adjustBid(int change) {
        try {
            Contract underlying = quote.getUnderlying();
            char symbol = underlying.getPriceSymbol();
            double currentB = quote.getValueFor("bd");

            // A missing bid falls back the same way, to last and then previous close; only the B
            // attribute is sent.
            if (Double.isNaN(currentB))
                currentB = quote.getValueFor("ls");

            if (Double.isNaN(currentB))
                currentB = quote.getValueFor("ps");

            double newB = currentB + change * quote.getFormatScale();
            long diff = underlying.getElapsed() - underlying.getNow();

            diff /= 1000;

            XmlNode quoteNode = new XmlNode("Q");

            quoteNode.setAttribute("I", underlying.getDisplayName());

            if (!Double.isNaN(newB))
                quoteNode.setAttribute("B", formatPrice(symbol, newB));

            quoteNode.setAttribute("T", String.valueOf(diff));

            ServerAPI.getInstance().pushUpdate(quoteNode);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CONTR - prices controller - change bid with: " + change);
        }
    }
}
