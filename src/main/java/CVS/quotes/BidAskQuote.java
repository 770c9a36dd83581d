/*
 * Holds a bid/ask quote for one contract and fills it from XML nodes. Attributes B and A carry
 * price:size:implied-size strings, which are decoded with the contract's price symbol as
 * separator; BT, AT and T carry server timestamps. initialize resets the state and may take a new
 * symbol from the PFI attribute, while update only applies fields. Both then pass the changed
 * fields to the registered listeners and clear the changes. simulateUpdate shifts chosen price
 * fields by whole ticks, and checkFormatChanged resyncs the symbol with the contract.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class BidAskQuote extends QuoteBase implements ObservableDataSet {

    // price field, size field, implied size field, source attribute
    private static final String[][] bidAskFields = new String[][]{
            new String[]{"bd", "bdsz", "imbdsz", "B"},
            new String[]{"ak", "aksz", "imaksz", "A"}
    };
    // timestamp field, source attribute
    private static final String[][] timestampFields = new String[][]{
            new String[]{"bdts", "BT"},
            new String[]{"akts", "AT"},
            new String[]{"ts", "T"}
    };

    /**
     * Separator handed to the parser: the contract's price symbol at construction, possibly
     * replaced by a PFI attribute, and reset by checkFormatChanged.
     */
    private char pfi;
    /**
     * One parser is reused for every attribute, so its results are read right after each parse
     * call, before the next one overwrites them.
     */
    private ExtendedPriceParser priceParser;
    private ObjectList listeners;

    public BidAskQuote(Contract contract) {
        super(contract, DataSource2.SERVER);
        pfi = contract.getPriceSymbol();
        priceParser = new ExtendedPriceParser();
        listeners = new ObjectList(1);
    }

    /**
     * The copy takes the quote state and the separator, but gets its own parser and an empty
     * listener list; listeners of the source are not carried over.
     */
    public BidAskQuote(BidAskQuote quote) {
        super(quote);
        pfi = quote.pfi;
        priceParser = new ExtendedPriceParser();
        listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        // The released check makes a second release a no-op.
        if (isReleased2())
            return;
        listeners.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new BidAskQuote(this);
    }

    @Override
    public void addListener(DataSetListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataSetListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Listeners are called only when at least one field changed; with none, it returns before
     * clearChanges. An exception from a listener is reported and skips the remaining listeners,
     * after which the changes are still cleared.
     */
    private void notifyListeners() {
        try {
            DataSetFields dsFields = getFields();
            boolean fire = (dsFields.getFieldCount() > 0);
            if (!fire)
                return;
            for (int index = 0; index < listeners.size(); index++) {
                DataSetListener listener = (DataSetListener) listeners.get(index);
                listener.onDataSetUpdated(this, dsFields);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Quote - BA: notify listeners");
        }
        clearChanges();
    }

    public void initialize(XmlNode node) {
        // Reset comes before parsing, so fields from an earlier quote do not survive a fresh
        // initialize. An empty PFI string throws in charAt; the error is reported, and listeners
        // are still notified of whatever changed.
        resetState();
        try {
            String pfiString = node.getAttribute("PFI");
            if (pfiString != null)
                pfi = pfiString.charAt(0);
            applyFields(node);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Quote - BA: init quote ds");
        }
        notifyListeners();
    }

    public void update(XmlNode node) {
        try {
            applyFields(node);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Quote - BA: update quote ds");
        }
        notifyListeners();
    }

    /**
     * For each side, the price is set even when it parsed to NaN. Sizes are set only when
     * positive, so a missing or zero size keeps the previous value. For example B="100:5:2" sets
     * bd from "100", bdsz to 5 and imbdsz to 2.
     */
    private void applyFields(XmlNode node) {
        boolean atLeastOneNodeFound = false;
        for (int index = 0; index < bidAskFields.length; index++) {
            String value = node.getAttribute(bidAskFields[index][3]);
            if (value != null) {
                try {
                    priceParser.parse(pfi, value);
                    setPrice(bidAskFields[index][0], priceParser.getPrice());
                    if (priceParser.getQuantity() > 0)
                        setLong(bidAskFields[index][1], priceParser.getQuantity());
                    if (priceParser.getSecondaryQuantity() > 0)
                        setLong(bidAskFields[index][2], priceParser.getSecondaryQuantity());
                    atLeastOneNodeFound = true;
                }
                catch (Throwable ex) {}
            }
        }
        // Timestamps are applied only when at least one side parsed without an exception; a node
        // with only timestamp attributes changes nothing.
        if (!atLeastOneNodeFound)
            return;
        ServerTime serverTime = ServerTime.getInstance();
        for (int index = 0; index < timestampFields.length; index++) {
            String value = node.getAttribute(timestampFields[index][1]);
            if (value != null) {
                try {
                    // The attribute is a server-clock number that ServerTime converts to GMT
                    // milliseconds; a value that fails to parse is skipped without a report.
                    long timestamp = serverTime.toGmtMillis(Long.parseLong(value));
                    setTimestamp(timestampFields[index][0], timestamp);
                }
                catch (Throwable ex) {}
            }
        }
    }

    /**
     * For each named field that exists, the tick size is taken at the current price, and the price
     * moves by diff ticks before being rounded to a tick. For example diff = -2 lowers it by two
     * ticks. Missing fields are skipped, and listeners are notified once at the end.
     */
    void simulateUpdate(String[] fields, int diff) {
        try {
            Contract contract = getContract();
            for (int index = 0; index < fields.length; index++) {
                String fieldName = fields[index];
                NamedDouble2 level = getFields().getNumberField(fieldName);
                if (level != null) {
                    double tickSize = PriceTicks.getTickSize(contract, level.getWeight());
                    double nextPrice = level.getWeight() + tickSize * diff;
                    nextPrice = PriceTicks.roundToTick(contract, nextPrice);
                    setPrice(fieldName, nextPrice);
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Quote - BA: simultate update");
        }
        notifyListeners();
    }

    @Override
    public boolean checkFormatChanged() {
        Contract contract = getContract();
        if (pfi != contract.getPriceSymbol()) {
            pfi = contract.getPriceSymbol();
            return true;
        }
        return false;
    }

}
