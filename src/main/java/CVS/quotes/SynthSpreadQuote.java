/*
 * Builds a spread quote from two underlying leg quotes: the bid, ask and last sizes are taken from
 * the second leg, and the other fields from the first. The quote listens to both legs. A first-leg
 * event copies the changed fields, or the whole leg, and then re-pulls the sizes. A second-leg
 * size change re-pulls just the affected side, and each path ends by notifying this quote's own
 * listeners. When a sync watcher is attached, leg events are handed on to the watcher's settings
 * object instead, and format, allowed fields and reload state follow the first leg.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.SyntheticContract;

public class SynthSpreadQuote extends QuoteModel implements SyntheticQuoteListener {

    /**
     * Source of prices, timestamps and every untracked field; set to null on release.
     */
    private QuoteModel firstLeg;
    /**
     * Source of the bdsz, aksz and lssz sizes only; its updates matter only when they name one of
     * those sizes.
     */
    private QuoteModel secondLeg;
    /**
     * Reused scratch list of field names changed in the current pass; cleared before each pass and
     * handed to listeners as a view.
     */
    private ObjectList dirtyFields;

    SynthSpreadQuote(SyntheticContract contract, QuoteModel firstLeg, QuoteModel secondLeg) {
        super(contract);
        this.firstLeg = firstLeg;
        this.secondLeg = secondLeg;
        // Created before copyFrom below, which clears and fills it.
        this.dirtyFields = new ObjectList();
        // Takes the first leg's format only while this quote's format char is still blank.
        this.setIfUnset(firstLeg.getFormatChar(), firstLeg.getFormatScale());
        this.firstLeg.addListener(this);
        this.secondLeg.addListener(this);
        // Fills every field from the first leg, then pulls sizes from the second leg and sends one
        // update notice; both legs must already be set because the size copy reads them.
        copyFrom(firstLeg);
    }

    @Override
    protected void release() {
        // Repeat release returns early; listeners are removed from the legs before the references
        // are dropped so the legs stop calling back into a released quote.
        if (super.isReleased2())
            return;
        this.firstLeg.removeListener(this);
        this.secondLeg.removeListener(this);
        this.dirtyFields.release();
        this.firstLeg = null;
        this.secondLeg = null;
        super.release();
    }

    /**
     * Returns the first leg; the spread API reads its underlying contract, and watcher forwarding
     * passes it as the event source.
     */
    public QuoteModel initSizeMapping() {
        return this.firstLeg;
    }

    /**
     * Tries the field kinds in a fixed order (numeric cell, timestamp, size, date, text entry) and
     * copies from the source only into the first kind this quote has under that name; the name is
     * recorded when a list is given, and an unknown name changes nothing.
     */
    private void copyField(QuoteModel source, String fieldName, ObjectList dirtyFields) {
        NumericCell field = getField(fieldName);
        if (field != null) {
            field.copyFrom(source.getField(fieldName));
            if (dirtyFields != null)
                dirtyFields.add(fieldName);
            return;
        }
        TimeValue timeField = getTimestampField(fieldName);
        if (timeField != null) {
            timeField.setTimestamp(source.getTimestamp(fieldName));
            if (dirtyFields != null)
                dirtyFields.add(fieldName);
            return;
        }
        DoubleValue sizeField = getSize(fieldName);
        if (sizeField != null) {
            sizeField.setValue(source.getNumber(fieldName));
            if (dirtyFields != null)
                dirtyFields.add(fieldName);
            return;
        }
        ContractLabel dateField = getDateField(fieldName);
        if (dateField != null) {
            dateField.setContract(source.getDate(fieldName));
            if (dirtyFields != null)
                dirtyFields.add(fieldName);
            return;
        }
        TextValue entry = getEntry(fieldName);
        if (entry != null) {
            entry.setValue(source.getEntryValue(fieldName));
            if (dirtyFields != null)
                dirtyFields.add(fieldName);
        }
    }

    // sizes come from the second leg, prices and timestamps from the first leg
    private void copyTrackedFields(boolean trackBid, boolean trackAsk, boolean trackLast, ObjectList dirtyFields) {
        // Example: trackBid alone copies bdsz, bd and bdts, so dirtyFields gains at most those
        // three names.
        if (trackBid) {
            copyField(this.secondLeg, "bdsz", dirtyFields);
            copyField(this.firstLeg, "bd", dirtyFields);
            copyField(this.firstLeg, "bdts", dirtyFields);
        }
        if (trackAsk) {
            copyField(this.secondLeg, "aksz", dirtyFields);
            copyField(this.firstLeg, "ak", dirtyFields);
            copyField(this.firstLeg, "akts", dirtyFields);
        }
        if (trackLast) {
            copyField(this.secondLeg, "lssz", dirtyFields);
            copyField(this.firstLeg, "ls", dirtyFields);
            copyField(this.firstLeg, "lsts", dirtyFields);
        }
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updatedFields) {
        // With a watcher attached, the event goes to the watcher's settings quote with the first
        // leg as source, and this quote is left unchanged.
        SyncSession syncSession = getWatcher();
        if (syncSession != null) {
            ((SynthSpreadQuote) syncSession.getSettings()).onUnderlyingUpdated(initSizeMapping(), updatedFields);
            return;
        }
        // The flags come from size names only: an update listing bdsz turns on the whole bid
        // triple, even for a first-leg update.
        this.dirtyFields.clear();
        boolean trackLast = updatedFields.indexOf("lssz") >= 0;
        boolean trackBid = updatedFields.indexOf("bdsz") >= 0;
        boolean trackAsk = updatedFields.indexOf("aksz") >= 0;
        // Example: the second leg reports [bdsz]; trackBid is set, bdsz is taken from the second
        // leg and bd, bdts from the first, and one notice lists those names. A second-leg update
        // naming none of the three sizes is ignored.
        if (quote == this.secondLeg && (trackLast || trackBid || trackAsk)) {
            copyTrackedFields(trackBid, trackAsk, trackLast, this.dirtyFields);
            notifyUpdated(this.dirtyFields.getView());
        }
        if (quote == this.firstLeg) {
            // Each named field is copied by kind, as copyField does; ss and ca have no cell and
            // update trade info and adjustment instead, without entering dirtyFields.
            for (int i = 0; i < updatedFields.size(); i++) {
                String fieldName = (String) updatedFields.get(i);
                if (fieldName != null) {
                    NumericCell field = getField(fieldName);
                    if (field != null) {
                        field.copyFrom(quote.getField(fieldName));
                        this.dirtyFields.add(fieldName);
                    } else {
                        TimeValue timeField = getTimestampField(fieldName);
                        if (timeField != null) {
                            timeField.setTimestamp(quote.getTimestamp(fieldName));
                            this.dirtyFields.add(fieldName);
                        } else {
                            DoubleValue sizeField = getSize(fieldName);
                            if (sizeField != null) {
                                sizeField.setValue(quote.getNumber(fieldName));
                                this.dirtyFields.add(fieldName);
                            } else {
                                ContractLabel dateField = getDateField(fieldName);
                                if (dateField != null) {
                                    dateField.setContract(quote.getDate(fieldName));
                                    this.dirtyFields.add(fieldName);
                                } else {
                                    TextValue entry = getEntry(fieldName);
                                    if (entry != null) {
                                        entry.setValue(quote.getEntryValue(fieldName));
                                        this.dirtyFields.add(fieldName);
                                    } else if (fieldName.equals("ss")) {
                                        super.setTradeInfo(quote.getTradeInfo());
                                    } else if (fieldName.equals("ca")) {
                                        super.setAdjustment(quote.getAdjustment());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Trading, active and format are refreshed on every first-leg update, whatever fields
            // it names.
            super.setTrading(quote.isTrading());
            super.setActive(quote.isActive());
            setIfUnset(quote.getFormatChar(), quote.getFormatScale());
            // Re-pulls sizes from the second leg, so a tracked size the first leg just reported is
            // overwritten. The notice below goes out even when dirtyFields is empty.
            if (trackLast || trackBid || trackAsk)
                copyTrackedFields(trackBid, trackAsk, trackLast, this.dirtyFields);
            notifyUpdated(this.dirtyFields.getView());
        }
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String fieldName, double oldValue, double newValue,
                                long timestamp, int historyIndex) {
        SyncSession syncSession = getWatcher();
        if (syncSession != null) {
            ((SynthSpreadQuote) syncSession.getSettings()).onFieldReplaced(initSizeMapping(), fieldName, oldValue, newValue, timestamp, historyIndex);
        } else if (quote == this.firstLeg) {
            // Only first-leg events act here; copyFrom rebuilds the whole quote and sends an
            // update notice, so listeners see that update before the replace notice.
            copyFrom(this.firstLeg);
            notifyReplaced(fieldName, oldValue, newValue, timestamp, historyIndex);
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String fieldName, double oldValue,
                               long timestamp, int historyIndex) {
        SyncSession syncSession = getWatcher();
        if (syncSession != null) {
            ((SynthSpreadQuote) syncSession.getSettings()).onFieldDeleted(initSizeMapping(), fieldName, oldValue, timestamp, historyIndex);
        } else if (quote == this.firstLeg) {
            // Same pattern as onFieldReplaced: a full rebuild from the first leg, then the delete
            // notice.
            copyFrom(this.firstLeg);
            notifyDeleted(fieldName, oldValue, timestamp, historyIndex);
        }
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String fieldName, double value,
                                long timestamp, int updateHint) {
        SyncSession syncSession = getWatcher();
        if (syncSession != null) {
            ((SynthSpreadQuote) syncSession.getSettings()).onFieldInserted(initSizeMapping(), fieldName, value, timestamp, updateHint);
        } else if (quote == this.firstLeg) {
            // Same pattern: a full rebuild from the first leg, then the insert notice.
            copyFrom(this.firstLeg);
            notifyInserted(fieldName, value, timestamp, updateHint);
        }
    }

    @Override
    protected boolean isFieldAllowed(String fieldName) {
        return this.firstLeg.isFieldAllowed(fieldName);
    }

    @Override
    protected boolean isTimestampAllowed(String fieldName) {
        return this.firstLeg.isTimestampAllowed(fieldName);
    }

    @Override
    protected QuoteModel copy() {
        // Returns null once released, since release clears the legs.
        if (this.firstLeg == null)
            return null;
        // Both legs are copied and a new spread is built over the copies, so the copy listens to
        // its own legs; this quote's current values are then laid over it.
        QuoteModel copiedFirst = this.firstLeg.copy();
        QuoteModel copiedSecond = this.secondLeg.copy();
        QuoteModel spreadCopy = new SynthSpreadQuote((SyntheticContract) getUnderlying(), copiedFirst, copiedSecond);
        spreadCopy.copyFrom((QuoteModel) this);
        return spreadCopy;
    }

    private void setIfUnset(char formatChar, double formatScale) {
        // A blank format char means no format yet; an existing format is never replaced here.
        if (getFormatChar() == ' ')
            super.setFormat(formatChar, formatScale);
    }

    @Override
    public void copyFrom(QuoteModel quote) {
        if (quote == this)
            return;
        // The format is written onto the result of copy() rather than onto the argument, set to
        // this quote's own format before the values are taken, and that result is released
        // afterwards.
        QuoteModel copiedQuote = quote.copy();
        copiedQuote.setFormat(getFormatChar(), getFormatScale());
        super.copyFrom(copiedQuote);
        copiedQuote.release();
        this.dirtyFields.clear();
        // Sizes are then re-pulled from the second leg, replacing those taken from the source, and
        // all tracked names are reported in one notice.
        copyTrackedFields(true, true, true, this.dirtyFields);
        notifyUpdated(this.dirtyFields.getView());
    }

    @Override
    public boolean isReloaded() {
        return this.firstLeg.isReloaded();
    }
}
