/*
 * Mirrors a parent QuoteModel into a quote for a typed contract and reshapes the values according
 * to the contract's type. The constructor collects every field, timestamp, size, date and entry
 * name, runs one full updateQuotes pass, and then registers as a listener on the parent. Each
 * parent callback either hands the event to the PriceQuote held by an active watcher session or
 * reruns updateQuotes for the changed key. A net-change contract stores each field as its
 * difference from the parent's "ps" value; other types copy their primary or secondary field and
 * mirror it into the last-sale fields. Each pass also copies the parent's adjustment, trading,
 * active and format settings, then notifies listeners of the keys it touched.
 */
package CVS.quotes;

import java.util.Set;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractType;
import CVS.contract.TypedContract;
import CVS.util.ErrorReporter;

/**
 * <code>PriceQuote</code> is the quote model that mirrors the values of a
 * parent quote model for a typed contract.
 */
public class PriceQuote extends QuoteModel implements SyntheticQuoteListener {

    /**
     * The source of every value; it becomes null on release, which isTrading, copy and isReloaded
     * check.
     */
    private QuoteModel parent;
    /**
     * Collects the keys changed during one updateQuotes pass and is cleared after notification; a
     * key can appear more than once, as "ls" and "ts" do when several keys match.
     */
    private ObjectList pendingKeys = new ObjectList();

    /**
     * Creates a quote model for the primary price with an associated contract.
     */
    protected PriceQuote(TypedContract underlying, QuoteModel parent) {
        super(underlying);


        // The parent must be non-null, because it is read below and then used as the event source.
        this.parent = parent;
        ObjectList all = new ObjectList();

        //adds all of fields, timestamps, sizes, dates and entries
        for(String key : (Set<String>) fieldNames())
        {
            // Null names are skipped in this loop and in each of the following ones.
            if (key == null) continue;
            all.add(key);
        }
        for(String key : (Set<String>) timestampNames())
        {
            if (key == null) continue;
            all.add(key);
        }
        for(String key : (Set<String>) sizeNames())
        {
            if (key == null) continue;
            all.add(key);
        }
        for(String key : (Set<String>) dateNames())
        {
            if (key == null) continue;
            all.add(key);
        }
        for(String key : (Set<String>) entryNames())
        {
            if (key == null) continue;
            all.add(key);
        }

        // "ss" is always added, and "ca" only when the parent has an adjustment; in updateQuotes a
        // key has an effect only if it has a matching cell or equals the contract's primary or
        // secondary code.
        all.add("ss");

        if (parent.getAdjustment() != null) {
            all.add("ca");
        }


        // then is updated
        updateQuotes(all.getView());
        // add the price quote as listener to track price change
        parent.addListener(this);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        // The quote detaches from the parent before dropping the reference, so no callback reaches
        // a released quote; a second release returns at the guard above.
        parent.removeListener(this);
        parent = null;
        pendingKeys.release();
        super.release();
    }

    @Override
    protected boolean isFieldAllowed(String key) {
        // Accepts every field key.
        return true;
    }

    @Override
    protected boolean isTimestampAllowed(String key) {
        // Accepts every timestamp key.
        return true;
    }

    /**
     * Gets the "primary" field name for the given contract type, or null if
     * the type has none.
     */
    public static String primaryCode(ContractType contractType) {
        // Maps eight contract types to their field codes. updateQuotes compares keys against these
        // returned literals, and a type not listed gets null, so no key matches it as primary.
        if (contractType == ContractType.NC) {
            return "nc";
        } else if ((contractType == ContractType.AK)) {
            return "ak";
        } else if ((contractType == ContractType.BD)) {
            return "bd";
        } else if ((contractType == ContractType.LS)) {
            return "ls";
        } else if ((contractType == ContractType.ST)) {
            return "st";
        } else if ((contractType == ContractType.PS)) {
            return "ps";
        } else if ((contractType == ContractType.HG)) {
            return "hg";
        } else if ((contractType == ContractType.LW)) {
            return "lw";
        }

        return null;
    }

    /**
     * Gets the "secondary" field name for the given contract type, e.g. the
     * volume or open interest field, or null if the type has none.
     */
    public static String secondaryCode(ContractType contractType) {
        // Only VOL and OI have a secondary code; all other types return null.
        if (contractType == ContractType.VOL) {
            return "vl";
        } else if ((contractType == ContractType.OI)) {
            return "oi";
        }

        return null;
    }

    /**
     * Updates the fields, timestamps and sizes in this quote.
     */
    private void updateQuotes(ObjectListView keys) {
        // Any Throwable ends the pass and is reported; keys collected before the failure stay in
        // pendingKeys and go out with the next notification.
        try {
            TypedContract c = (TypedContract) getUnderlying();
            // A missing contract ends the pass before any parameters are copied or listeners are
            // notified.
            if (c == null) {
                return;    // shouldn't happen
            }

            String primaryKey = primaryCode(c.getType());
            // For net change, "ps" is read once per pass. Example: a key whose parent value is
            // 105.5, with parent "ps" at 100.0, is stored as 5.5; nc and ncbest are copied
            // unchanged.
            if (primaryKey == "nc") {

                //. . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
                //        NET CHANGE PRICE QUOTE
                //. . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

                // for nc use the difference between the parent value and
                // the previous price, except for nc/ncbest themselves.

                double secondaryRefValue = parent.getValueFor("ps");


                // In this branch only keys that have a field cell here are updated; the others are
                // skipped.
                for (int i = 0; i < keys.size(); i++) {
                    String key = (String) keys.get(i);
                    if (key != null) {
                        NumericCell cell = getField(key);
                        if (cell != null) {
                            double val = parent.getValueFor(key);

                            if (key != "nc" && key != "ncbest") {
                                cell.setValue(val - secondaryRefValue);
                            } else {
                                // Use nc/ncbest directly
                                cell.setValue(val);
                            }

                            pendingKeys.add(key);

                            // Get the timestamp/size for the field
                            String tsKey = getTimestampKey(key);
                            // A field's timestamp and size are copied only when both the key
                            // mapping and the local cell exist.
                            if (tsKey != null) {
                                long ts = parent.getTimestamp(tsKey);
                                TimeValue tv = getTimestampField(tsKey);
                                if (tv != null) {
                                    tv.setTimestamp(ts);
                                    pendingKeys.add(tsKey);
                                }
                            }
                            String szKey = getSizeKey(key);
                            if (szKey != null) {
                                double size = parent.getNumber(szKey);
                                DoubleValue v = getSize(szKey);
                                if (v != null) {
                                    v.setValue(size);
                                    pendingKeys.add(szKey);
                                }
                            }
                        }

                    }
                }

                // The overall timestamp follows the parent on every net-change pass, whichever
                // keys arrived.
                TimeValue tv = getTimestampField("ts");
                if (tv != null) {
                    tv.setTimestamp(parent.getTimestamp("ts"));
                    pendingKeys.add("ts");
                }


            } else {

                //. . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
                //     OTHER TYPES OF PRICE QUOTES
                //. . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
                String secondaryKey = secondaryCode(c.getType());

                // Keys that match neither the primary code nor the secondary code are ignored in
                // this branch.
                for (int i = 0; i < keys.size(); i++) {
                    String key = (String) keys.get(i);
                    if (key != null) {
                        // The primary field is copied from the parent and, unless it is "ls"
                        // itself, mirrored into "ls". Example: for an HG contract, "hg" = 12.3
                        // sets both "hg" and "ls" to 12.3.
                        if (primaryKey == key) {
                            NumericCell cell = getField(key);
                            if (cell != null) {
                                double val = parent.getValueFor(key);

                                cell.setValue(val);
                                pendingKeys.add(key);

                                // Set the Last Sale
                                if (key != "ls") {
                                    getField("ls").setValue(val);
                                    pendingKeys.add("ls");
                                }

                                // The size is looked up by the primary code and mirrored into
                                // "lssz" when the primary is not "ls".
                                String szKey = getSizeKey(primaryKey);
                                if (szKey != null) {
                                    double size = parent.getNumber(szKey);
                                    DoubleValue v = getSize(szKey);
                                    if (v != null) {
                                        v.setValue(size);
                                        pendingKeys.add(szKey);
                                    }

                                    // Set the Last Sale Size
                                    if (key != "ls") {
                                        getSize("lssz").setValue(size);
                                        pendingKeys.add("lssz");
                                    }
                                }

                                String tsKey = getTimestampKey(primaryKey);
                                long ts = parent.getTimestamp(tsKey);

                                // Get the timestamp for the given field
                                if (tsKey != null) {
                                    TimeValue tv = getTimestampField(tsKey);
                                    if (tv != null) {
                                        tv.setTimestamp(ts);
                                        pendingKeys.add(tsKey);
                                    }
                                }
                                // When the field has no timestamp (zero), the parent's overall
                                // "ts" is used instead; the result stamps both "lsts" and "ts".
                                if (ts == 0) {
                                    ts = parent.getTimestamp("ts");
                                }

                                // Set the last sale timestamp
                                getTimestampField("lsts").setTimestamp(ts);
                                pendingKeys.add("lsts");

                                // Set the overall timestamp
                                getTimestampField("ts").setTimestamp(ts);
                                pendingKeys.add("ts");
                            }
                        } else if (secondaryKey == key) {
                            // The value defaults to 0, and a NaN from the parent also becomes 0.
                            // If there is no size cell, "ls" is still set, to 0. Example: "oi" =
                            // NaN sets the "oi" size and "ls" to 0.
                            double val = 0;
                            DoubleValue v = getSize(key);
                            if (v != null) {
                                val = parent.getNumber(key);
                                if (Double.isNaN(val)) {
                                    val = 0;
                                }
                                v.setValue(val);
                                pendingKeys.add(key);
                            }

                            // Set the Last Sale from the same value
                            getField("ls").setValue(val);
                            pendingKeys.add("ls");

                            // A secondary update is stamped with the parent's overall timestamp.
                            long ts = parent.getTimestamp("ts");

                            // Set the last sale timestamp
                            getTimestampField("lsts").setTimestamp(ts);
                            pendingKeys.add("lsts");

                            // Set the overall timestamp
                            getTimestampField("ts").setTimestamp(ts);
                            pendingKeys.add("ts");
                        }
                    }
                }
            }

            // Update parameters
            setAdjustment(parent.getAdjustment());
            // The parent's state is copied on every pass, even when no key matched.
            setTrading(parent.isTrading());
            setActive(parent.isActive());
            setFormat(parent.getFormatChar(), parent.getFormatScale());

            // Notify listeners of updated keys
            notifyUpdated(pendingKeys.getView());
            // Clearing after notification lets the next pass start with an empty list.
            pendingKeys.clear();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update price quote");
        }
    }

    @Override
    protected void setFormat(char priceSymbol, double scale) {
        // The symbol and scale are written to the contract first; super then receives the
        // contract's price symbol and tick size, not the raw scale argument.
        Contract contract = getUnderlying();
        contract.setPriceValue(priceSymbol, scale);
        super.setFormat(contract.getPriceSymbol(), contract.getTickSize());
    }

    /**
     * Returns null once the quote is released.
     */
    public QuoteModel getParent() {
        return parent;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView keys) {
        // Check if a quote session is already created for the given quote
        SyncSession watcher = getWatcher();
        // When a watcher session exists, the event goes to the PriceQuote held as its settings,
        // with this quote's parent as the source, and no local update happens.
        if (watcher != null) {
            ((PriceQuote) watcher.getSettings()).onUnderlyingUpdated(getParent(), keys);
            return;
        }
        updateQuotes(keys);
    }

    @Override
    public void onFieldDeleted(QuoteModel underlying, String key, double previous, long previousSequence, int sign) {
        // Check if a quote session is already created for the given quote
        SyncSession watcher = getWatcher();
        if (watcher != null) {
            ((PriceQuote) watcher.getSettings()).onFieldDeleted(getParent(), key, previous, previousSequence, sign);
            return;
        }
        // A deleted key triggers a one-key pass; the new state is read from the parent, not from
        // the callback arguments.
        ObjectList all = new ObjectList(1);
        all.add(key);
        updateQuotes(all.getView());
    }

    @Override
    public void onFieldInserted(QuoteModel underlying, String key, double value, long sequence, int origin) {
        // Check if a quote session is already created for the given quote
        SyncSession watcher = getWatcher();
        if (watcher != null) {
            ((PriceQuote) watcher.getSettings()).onFieldInserted(getParent(), key, value, sequence, origin);
            return;
        }
        // An inserted key triggers a one-key pass; the value argument is not used, and the parent
        // is read instead.
        ObjectList all = new ObjectList(1);
        all.add(key);
        updateQuotes(all.getView());
    }

    @Override
    public void onFieldReplaced(QuoteModel underlying, String key, double value, double previous, long sequence, int sign) {
        // Check if a quote session is already created for the given quote
        SyncSession watcher = getWatcher();
        if (watcher != null) {
            ((PriceQuote) watcher.getSettings()).onFieldReplaced(getParent(), key, value, previous, sequence, sign);
            return;
        }
        // A replaced key triggers a one-key pass that reads the current value from the parent.
        ObjectList all = new ObjectList(1);
        all.add(key);
        updateQuotes(all.getView());
    }

    /**
     * Gets whether the parent quote is trading; false once released.
     */
    @Override
    public boolean isTrading() {
        // Released quote
        if (parent == null) {
            return false;
        }

        return parent.isTrading();
    }

    @Override
    protected QuoteModel copy() {
        // A released quote has no parent to copy, so copy returns null.
        if (parent == null) {
            return null;
        }
        // The parent is copied too. The new PriceQuote's constructor registers on that copy and
        // runs a full pass before copyFrom brings over this quote's state.
        QuoteModel underlying = parent.copy();
        QuoteModel clone = new PriceQuote((TypedContract) getUnderlying(), underlying);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    protected boolean isSupported(Contract contract) {
        // Reports every contract as unsupported.
        return false;
    }

    @Override
    public boolean isReloaded() {
        // Reads the parent; once released, this quote's own flag.
        return parent == null ? super.isReloaded() : parent.isReloaded();
    }
}
