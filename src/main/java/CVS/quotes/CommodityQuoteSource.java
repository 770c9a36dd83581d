/*
 * Keeps a commodity contract's quote data set current from server XML nodes and pushes changes to
 * registered listeners. Both apply methods pass the node to updateDataSources. It first reacts to
 * a trading-status change, then parses the bid, ask and trading bid/ask attributes with the price
 * flag, and writes timestamps only when some price parsed. Each entry point ends in
 * notifyListeners, which sends the gathered changes once and then clears them. simulateUpdate
 * shifts existing prices by ticks through the same path.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class CommodityQuoteSource extends QuoteBase implements ObservableDataSet {
    private ObjectList listeners;
    // price field, size field, secondary size field (may be null), attribute name
    private static final String[][] bdAkFields = new String[][]{{"bd", "bdsz", "imbdsz", "B"}, {"ak", "aksz", "imaksz", "A"}, {"tdbd", "tdbdsz", null, "TB"}, {"tdak", "tdaksz", null, "TA"}};
    // timestamp field, attribute name
    private static final String[][] tsFields = new String[][]{{"bdts", "BT"}, {"akts", "AT"}, {"ts", "T"}};
    /**
     * Character passed to the price parser. It is taken from the contract, replaced by a node's
     * PFI attribute and resynced by checkFormatChanged.
     */
    private char priceFlag;
    private ExtendedPriceParser calculator;
    /**
     * Last status seen. It is null until a node carries SS, so the first status never triggers a
     * snapshot or a clear.
     */
    private TradingStatus tradingStatus;

    public CommodityQuoteSource(ComContract contract) {
        super(contract, DataSource2.SERVER);
        this.priceFlag = contract.getPriceSymbol();
        this.listeners = new ObjectList(1);
    }

    /**
     * Copies the base state and the price flag, but starts with no listeners, no parser and no
     * known trading status.
     */
    public CommodityQuoteSource(CommodityQuoteSource other) {
        super(other);
        this.priceFlag = other.priceFlag;
        this.listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        if (!this.isReleased2()) {
            this.listeners.release();
            super.release();
        }
    }

    @Override
    public Object clone() {
        return new CommodityQuoteSource(this);
    }

    @Override
    public void addListener(DataSetListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(DataSetListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * When no field changed, nothing is sent and the change set is kept. Otherwise each non-null
     * listener gets the same change set, which is cleared only after all of them have seen it.
     */
    private void notifyListeners() {
        DataSetFields changed = this.getChange();
        if (changed.getFieldCount() > 0) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                DataSetListener listener = (DataSetListener)this.listeners.get(i);
                if (listener != null) {
                    listener.onDataSetUpdated(this, changed);
                }
            }

            this.clearChanges();
        }
    }

    public void applyInitialQuote(XmlNode node) {
        // Leftover changes are cleared so listeners get only what this initial node sets.
        // applyQuoteUpdate does not clear first.
        this.clearChanges();

        try {
            String flag = node.getAttribute("PFI");
            // Only the first character of PFI is used. An empty value throws; the catch reports
            // it, and the node's prices are then not applied.
            if (flag != null) {
                this.priceFlag = flag.charAt(0);
            }

            this.updateDataSources(node);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "init quote ds");
        }

        this.notifyListeners();
    }

    public void applyQuoteUpdate(XmlNode node) {
        try {
            this.updateDataSources(node);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "update quote ds");
        }

        this.notifyListeners();
    }

    private void updateDataSources(XmlNode node) {
        try {
            String status = node.getAttribute("SS");
            if (status != null) {
                TradingStatus prev = this.tradingStatus;
                TradingStatus curr = TradingStatus.fromCode(status);
                // Leaving READY_TO_TRADE copies the current bid and ask with their sizes into the
                // trading fields, and leaving CLOSE clears those fields. This runs before the
                // node's own prices are parsed, so the copy holds values from earlier nodes.
                if (prev == TradingStatus.READY_TO_TRADE && curr != TradingStatus.READY_TO_TRADE) {
                    this.updateTradingPrices();
                } else if (prev == TradingStatus.CLOSE && curr != TradingStatus.CLOSE) {
                    this.clearTradingPrices();
                }

                this.tradingStatus = curr;
            }

            boolean hasFields = false;

            // Rows are handled independently. A value that fails to parse skips its row without
            // setting hasFields, and the later rows still run.
            for(int k = 0; k < bdAkFields.length; ++k) {
                String value = node.getAttribute(bdAkFields[k][3]);
                if (value != null) {
                    if (this.calculator == null) {
                        this.calculator = new ExtendedPriceParser();
                    }

                    try {
                        this.calculator.parse(this.priceFlag, value);
                        this.setPrice(bdAkFields[k][0], this.calculator.getPrice());
                        if (this.calculator.getQuantity() > 0L) {
                            this.setLong(bdAkFields[k][1], this.calculator.getQuantity());
                        }

                        if (this.calculator.getSecondaryQuantity() > 0L) {
                            this.setLong(bdAkFields[k][2], this.calculator.getSecondaryQuantity());
                        } else {
                            // With no secondary size in this value, an existing secondary field is
                            // zeroed so a stale amount does not linger. The field is not created
                            // when it is absent.
                            String key = bdAkFields[k][2];
                            if (this.getFields().getLongField(key) != null) {
                                this.setLong(key, 0L);
                            }
                        }
                    } catch (Throwable e) {
                        continue;
                    }

                    hasFields = true;
                }
            }

            // Timestamps are written only when at least one price row parsed. Each is converted
            // from server time to GMT millis, and a value that is not a number is skipped.
            if (hasFields) {
                ServerTime time = ServerTime.getInstance();

                for(int k = 0; k < tsFields.length; ++k) {
                    String value = node.getAttribute(tsFields[k][1]);
                    if (value != null) {
                        try {
                            long millis = time.toGmtMillis(Long.parseLong(value));
                            this.setTimestamp(tsFields[k][0], millis);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Commodity - update BD and AK data source");
        }

    }

    /**
     * A missing bid or ask becomes NaN and a missing size becomes 0, so all four trading fields
     * are written every time.
     */
    private void updateTradingPrices() {
        try {
            DataSetFields fields = this.getFields();
            NamedDouble2 bdPoint = fields.getNumberField("bd");
            NamedDouble2 akPoint = fields.getNumberField("ak");
            double bd = bdPoint == null ? Double.NaN : bdPoint.getWeight();
            double ak = akPoint == null ? Double.NaN : akPoint.getWeight();
            NamedLong bdSz = fields.getLongField("bdsz");
            NamedLong akSz = fields.getLongField("aksz");
            long bdQty = bdSz == null ? 0L : bdSz.getValue();
            long akQty = akSz == null ? 0L : akSz.getValue();
            this.setPrice("tdbd", bd);
            this.setPrice("tdak", ak);
            this.setLong("tdbdsz", bdQty);
            this.setLong("tdaksz", akQty);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Commodity - update the trading BD and AK");
        }

    }

    private void clearTradingPrices() {
        try {
            this.setPrice("tdbd", Double.NaN);
            this.setPrice("tdak", Double.NaN);
            this.setLong("tdbdsz", 0L);
            this.setLong("tdaksz", 0L);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Commodity - clear the trading BD and AK");
        }

    }

    /**
     * Shifts each named price that exists by steps ticks, using the tick size at its current
     * value, then rounds to the tick grid. For example, 100.25 with a tick of 0.25 and steps of -2
     * gives 99.75. Names without a number field are skipped.
     */
    void simulateUpdate(String[] fields, int steps) {
        try {
            Contract contract = this.getContract();

            for(int k = 0; k < fields.length; ++k) {
                String field = fields[k];
                NamedDouble2 value = this.getFields().getNumberField(field);
                if (value != null) {
                    double tick = PriceTicks.getTickSize(contract, value.getWeight());
                    double newValue = value.getWeight() + tick * steps;
                    newValue = PriceTicks.roundToTick(contract, newValue);
                    this.setPrice(field, newValue);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "simulate update");
        }

        this.notifyListeners();
    }

    @Override
    public boolean checkFormatChanged() {
        Contract contract = this.getContract();
        // Adopts the contract's current price symbol. It returns true only on the call that sees a
        // change, and false after that until the symbol changes again.
        if (this.priceFlag != contract.getPriceSymbol()) {
            this.priceFlag = contract.getPriceSymbol();
            return true;
        } else {
            return false;
        }
    }
}
