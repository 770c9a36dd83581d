/*
 * Holds server-sourced bid and ask quotes for a CFD contract and notifies registered listeners of
 * each batch of changed fields. init and update read quote attributes from an XML node. Each
 * side's price string is parsed with the current price format into price, size and secondary size
 * fields, and timestamps are applied only when at least one side parsed. After loading, the
 * accumulated change set goes to every listener and is then cleared. simulateUpdate moves named
 * price levels by whole ticks through the same notification path.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.CfdContract;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class QuoteSource extends QuoteBase implements ObservableDataSet {
    /**
     * Per side, in order: price field, size field, secondary size field, then the XML attribute
     * holding the encoded price string.
     */
    private static final String[][] SIZE_KEYS = {
            {"bd", "bdsz", "imbdsz", "B"},
            {"ak", "aksz", "imaksz", "A"}
    };

    /**
     * Pairs of timestamp field and XML attribute; values are server times converted to GMT
     * milliseconds.
     */
    private static final String[][] TS_KEYS = {
            {"bdts", "BT"},
            {"akts", "AT"},
            {"ts", "T"}
    };

    private ObjectList listeners;
    /**
     * Format symbol passed to the parser. It comes from the contract, is overridden by a PFI
     * attribute in init, and is resynced by checkFormatChanged.
     */
    private char priceFormat;
    private ExtendedPriceParser calculator;

    public QuoteSource(CfdContract contract) {
        super(contract, DataSource2.SERVER);
        priceFormat = contract.getPriceSymbol();
        listeners = new ObjectList(1);
    }

    /**
     * Copies the price format but starts with no listeners, so the original's listeners do not
     * observe the clone.
     */
    public QuoteSource(QuoteSource base) {
        super(base);
        priceFormat = base.priceFormat;
        listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        listeners.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new QuoteSource(this);
    }

    @Override
    public void addListener(DataSetListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(DataSetListener l) {
        listeners.removeIdentity(l);
    }

    /**
     * An empty change set sends nothing. Otherwise every non-null listener receives the same field
     * set before it is cleared.
     */
    private void notifyListeners() {
        DataSetFields fields = getChange();
        boolean updated = fields.getFieldCount() > 0;
        if (!updated)
            return;

        for (int i = 0; i < listeners.size(); i++) {
            DataSetListener listener = (DataSetListener) listeners.get(i);
            if (listener != null)
                listener.onDataSetUpdated(this, fields);
        }

        clearChanges();
    }


    /**
     * State is reset before loading, and the first character of PFI replaces the price format. An
     * empty PFI makes charAt throw; the catch reports it and values are not loaded, yet listeners
     * are still notified.
     */
    public void init(XmlNode xml) {
        resetState();

        try {
            String pfi = xml.getAttribute("PFI");
            if (pfi != null)
                priceFormat = pfi.charAt(0);
            loadQuoteValues(xml);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "init quote ds");
        }

        notifyListeners();
    }

    /**
     * Unlike init, keeps existing values and the price format and applies only the attributes
     * present in this node.
     */
    public void update(XmlNode xml) {
        try {
            loadQuoteValues(xml);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "update quote ds");
        }

        notifyListeners();
    }

    private void loadQuoteValues(XmlNode xml) {
        boolean newValue = false;
        for (int i = 0; i < SIZE_KEYS.length; i++) {
            String priceStr = xml.getAttribute(SIZE_KEYS[i][3]);
            if (priceStr == null)
                continue;

            // The parser is created on first use and reused for every side and call.
            if (calculator == null)
                calculator = new ExtendedPriceParser();

            try {
                calculator.parse(priceFormat, priceStr);
                setPrice(SIZE_KEYS[i][0], calculator.getPrice());
                // Quantities of zero or less leave the size fields at their previous values.
                if (calculator.getQuantity() > 0)
                    setLong(SIZE_KEYS[i][1], calculator.getQuantity());
                if (calculator.getSecondaryQuantity() > 0)
                    setLong(SIZE_KEYS[i][2], calculator.getSecondaryQuantity());
                // A side whose parsing throws is skipped silently and does not count as new.
                newValue = true;
            } catch (Throwable t) {
                // nop
            }
        }

        // A node with only timestamps, or with no parsable price, leaves the timestamps untouched.
        if (!newValue)
            return;

        ServerTime st = ServerTime.getInstance();
        for (int i = 0; i < TS_KEYS.length; i++) {
            String ts = xml.getAttribute(TS_KEYS[i][1]);
            if (ts == null)
                continue;

            try {
                // A non-numeric timestamp is skipped without affecting the others.
                long time = st.toGmtMillis(Long.parseLong(ts));
                setTimestamp(TS_KEYS[i][0], time);
            } catch (Throwable t) {
                // nop
            }
        }
    }

    /**
     * Each named level present in the fields moves by times ticks of the tick size at its current
     * price and is then rounded to a tick. For example, 100.00 with a tick of 0.25 and times 2
     * becomes 100.50; a negative times moves it down. Missing levels are skipped.
     */
    public void simulateUpdate(String[] levels, int times) {
        try {
            Contract contract = getContract();
            String field;
            NamedDouble2 level;
            for (int i = 0; i < levels.length; i++) {
                field = levels[i];
                level = getFields().getNumberField(field);
                if (level != null) {
                    double tickSize = PriceTicks.getTickSize(contract, level.getWeight());
                    setPrice(field, PriceTicks.roundToTick(contract, level.getWeight() + (tickSize*times)));
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "simulate update");
        }

        notifyListeners();
    }

    /**
     * Returns true once when the contract's price symbol differs from the stored format, adopting
     * the new symbol.
     */
    @Override
    public boolean checkFormatChanged() {
        Contract contract = getContract();
        if (priceFormat != contract.getPriceSymbol()) {
            priceFormat = contract.getPriceSymbol();
            return true;
        }

        return false;
    }
}
