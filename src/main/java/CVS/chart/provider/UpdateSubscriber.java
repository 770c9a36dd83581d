/*
 * Mirrors a source QuoteModel through a ContractQuotePump. The constructor copies the source's
 * state, opens an update batch and registers as a listener. Callbacks then translate each reported
 * change into a typed update record on the queue. applyUpdate replays one record at a time,
 * writing its fields and notifying this model's own listeners. release detaches from the source
 * and closes the batch. The trading, active and cell-format flags are the exception: the callback
 * copies them straight onto this model.
 */
package CVS.chart.provider;

import CVS.quotes.Adjustment;
import CVS.quotes.TimeWindow;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.StringSet;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Copy of a source QuoteModel that does not change itself from listener callbacks. Each callback
 * turns the change into a QuoteUpdate on queue, and only applyUpdate writes fields and notifies
 * this object's listeners.
 */
class UpdateSubscriber extends QuoteModel implements SyntheticQuoteListener {
    /**
     * Model being mirrored; release sets it to null, and getBook reads through it, so getBook
     * needs an unreleased subscriber.
     */
    private QuoteModel source;
    /**
     * Set of field names changed by the current applyUpdate call; it comes from beginUpdate in the
     * constructor and goes back to endUpdate in release.
     */
    private StringSet tracker;
    /**
     * Receives every record built by the listener callbacks and is also handed to each record's
     * constructor.
     */
    final ContractQuotePump queue;

    public UpdateSubscriber(ContractQuotePump qoq, QuoteModel source) {
        super(source.getUnderlying());
        this.queue = Objects.requireNonNull(qoq);
        this.source = source;
        // Registers the UPDTS timestamp that applyUpdate stamps with the time of each
        // field-writing record.
        addTimestamp("UPDTS");
        // Starts from the source's current state before any callback can arrive.
        copyState(source, false);
        // Opens the batch whose tracker applyUpdate reuses for every record.
        tracker = beginUpdate();
        // Registration comes last, so no callback can run before the copied state and the tracker
        // are in place.
        source.addListener(this);
    }

    @Override
    public void release() {
        // Returns early once isReleased2 reports true, so removeListener and endUpdate are not
        // repeated.
        if (isReleased2())
            return;

        source.removeListener(this);
        source = null;
        endUpdate(tracker);
        super.release();
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel data, ObjectListView underlyingUpdate) {
        // These three flags are written directly here, not queued, so they change before any
        // queued record for the same callback is applied.
        if (isTrading() != data.isTrading())
            setTrading(data.isTrading());

        if (isActive() != data.isActive())
            setActive(data.isActive());

        if (getCellFormat() != data.getCellFormat())
            setParity(data.getCellFormat());

        Adjustment ca = getAdjustment();
        // The adjustment is compared by reference, and a different instance is queued rather than
        // set, so getAdjustment returns the old value until applyUpdate handles the CaUpdate.
        if (ca != data.getAdjustment()) {
            CaUpdate cU = new CaUpdate(queue);
            cU.caValue = data.getAdjustment();
            queue.enqueue(cU);
        }

        // Each key group is matched only against the names listed in underlyingUpdate, so
        // unchanged fields yield no record. Each matching key yields one record, in table order.
        for (int i = 0; i < ContractQuotePump.tradeDetailKeys.length; i++) {
            String f = ContractQuotePump.tradeDetailKeys[i];
            if (underlyingUpdate.indexOf(f) >= 0) {
                IntUpdate vU = new IntUpdate(queue);
                vU.key = f;
                vU.value = data.getInt(f);
                queue.enqueue(vU);
            }
        }

        // Each lastKeys row names a value, a size read as a rounded long, and a timestamp. Only a
        // change to the first name triggers a record, and the other two are read at the same
        // moment. For example, an update listing one such first name and one depth key queues a
        // TripleUpdate followed by a DoubleUpdate.
        for (int i = 0; i < ContractQuotePump.lastKeys.length; i++) {
            String a = ContractQuotePump.lastKeys[i][0];
            String b = ContractQuotePump.lastKeys[i][1];
            String c = ContractQuotePump.lastKeys[i][2];

            if (underlyingUpdate.indexOf(a) >= 0) {
                TripleUpdate trU = new TripleUpdate(queue);
                trU.firstKey = a;
                trU.firstValue = data.getValueFor(a);
                trU.secondKey = b;
                trU.secondValue = data.getRoundedLong(b);
                trU.thirdKey = c;
                trU.thirdValue = data.getTimestamp(c);
                queue.enqueue(trU);
            }
        }

        // sideKeyPairs rows pair a value with its timestamp; as above, only the first name
        // triggers the record.
        for (int i = 0; i < ContractQuotePump.sideKeyPairs.length; i++) {
            String a = ContractQuotePump.sideKeyPairs[i][0];
            String b = ContractQuotePump.sideKeyPairs[i][1];

            if (underlyingUpdate.indexOf(a) >= 0) {
                PairUpdate pU = new PairUpdate(queue);
                pU.firstKey = a;
                pU.firstValue = data.getValueFor(a);
                pU.secondKey = b;
                pU.secondValue = data.getTimestamp(b);
                queue.enqueue(pU);
            }
        }

        for (int i = 0; i < ContractQuotePump.depthKeys.length; i++) {
            String f = ContractQuotePump.depthKeys[i];
            if (underlyingUpdate.indexOf(f) >= 0) {
                DoubleUpdate dU = new DoubleUpdate(queue);
                dU.key = f;
                dU.value = data.getValueFor(f);
                queue.enqueue(dU);
            }
        }

        // Timestamp keys travel as CountUpdate records and are written back through
        // getTimestampField.
        for (int i = 0; i < ContractQuotePump.timestampKeys.length; i++) {
            String f = ContractQuotePump.timestampKeys[i];
            if (underlyingUpdate.indexOf(f) >= 0) {
                CountUpdate cU = new CountUpdate(queue);
                cU.key = f;
                cU.value = data.getTimestamp(f);
                queue.enqueue(cU);
            }
        }

        // Volume keys are read with getRoundedLong and written back through getSize.
        for (int i = 0; i < ContractQuotePump.volumeKeys.length; i++) {
            String f = ContractQuotePump.volumeKeys[i];
            if (underlyingUpdate.indexOf(f) >= 0) {
                LongUpdate lU = new LongUpdate(queue);
                lU.key = f;
                lU.value = data.getRoundedLong(f);
                queue.enqueue(lU);
            }
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel data, String fieldName, double bestBid, long bestBidAge, int bestBidOrders) {
        // Delete, insert and replace callbacks only copy their arguments into a record; this model
        // is untouched until applyUpdate forwards the matching notification.
        DeleteUpdate dU = new DeleteUpdate(queue);
        dU.key = fieldName;
        dU.price = bestBid;
        dU.sequence = bestBidAge;
        dU.size = bestBidOrders;
        queue.enqueue(dU);
    }

    @Override
    public void onFieldInserted(QuoteModel data, String fieldName, double bestBid, long bestBidAge, int bestBidOrders) {
        InsertUpdate iU = new InsertUpdate(queue);
        iU.key = fieldName;
        iU.price = bestBid;
        iU.sequence = bestBidAge;
        iU.size = bestBidOrders;
        queue.enqueue(iU);
    }

    @Override
    public void onFieldReplaced(QuoteModel data, String fieldName, double priceBefore, double priceAfter, long seq, int n) {
        ReplaceUpdate rU = new ReplaceUpdate(queue);
        rU.key = fieldName;
        rU.oldPrice = priceBefore;
        rU.newPrice = priceAfter;
        rU.sequence = seq;
        rU.size = n;
        queue.enqueue(rU);
    }

    /**
     * Replays one queued record. Field records write values and collect their keys in tracker,
     * while delete, insert and replace records only forward a notification.
     */
    public void applyUpdate(QuoteUpdate update) {
        // Clearing first means tracker holds only this record's keys when listeners are notified.
        tracker.clear();

        if (update instanceof TripleUpdate) {
            TripleUpdate td = (TripleUpdate) update;
            getField(td.firstKey).setValue(td.firstValue);
            tracker.addIfAbsent(td.firstKey);
            getSize(td.secondKey).setValue(td.secondValue);
            tracker.addIfAbsent(td.secondKey);
            getTimestampField(td.thirdKey).setTimestamp(td.thirdValue);
            tracker.addIfAbsent(td.thirdKey);

            // A TripleUpdate also moves the general "ts" timestamp to the record's third value.
            getTimestampField("ts").setTimestamp(td.thirdValue);
            tracker.addIfAbsent("ts");
        } else if (update instanceof PairUpdate) {
            PairUpdate pd = (PairUpdate) update;
            getField(pd.firstKey).setValue(pd.firstValue);
            tracker.addIfAbsent(pd.firstKey);
            getTimestampField(pd.secondKey).setTimestamp(pd.secondValue);
            tracker.addIfAbsent(pd.secondKey);
        } else if (update instanceof DoubleUpdate) {
            DoubleUpdate dd = (DoubleUpdate) update;
            getField(dd.key).setValue(dd.value);
            tracker.addIfAbsent(dd.key);
        } else if (update instanceof CountUpdate) {
            CountUpdate cd = (CountUpdate) update;
            getTimestampField(cd.key).setTimestamp(cd.value);
            tracker.addIfAbsent(cd.key);
        } else if (update instanceof IntUpdate) {
            IntUpdate id = (IntUpdate) update;
            getSize(id.key).setValue(id.value);
            tracker.addIfAbsent(id.key);
        } else if (update instanceof LongUpdate) {
            LongUpdate id = (LongUpdate) update;
            getSize(id.key).setValue(id.value);
            tracker.addIfAbsent(id.key);
        } else if (update instanceof CaUpdate) {
            CaUpdate cU = (CaUpdate) update;
            setAdjustment(cU.caValue);
            // The adjustment is reported under the fixed name "ca", not a key carried by the
            // record.
            tracker.addIfAbsent("ca");
        } else if (update instanceof DeleteUpdate) {
            DeleteUpdate dU = (DeleteUpdate) update;
            notifyDeleted(dU.key, dU.price, dU.sequence, dU.size);
        } else if (update instanceof InsertUpdate) {
            InsertUpdate iU = (InsertUpdate) update;
            notifyInserted(iU.key, iU.price, iU.sequence, iU.size);
        } else if (update instanceof ReplaceUpdate) {
            ReplaceUpdate rU = (ReplaceUpdate) update;
            notifyReplaced(rU.key, rU.oldPrice, rU.newPrice, rU.sequence, rU.size);
        }

        // Only field-writing records reach here. UPDTS takes the record's own timestamp, and
        // listeners get one notifyUpdated with every key; a TripleUpdate, for example, reports its
        // three keys plus "ts" and "UPDTS".
        if (tracker.toArray().size() > 0) {
            // All seven field-writing record classes above extend TimestampedUpdate, which is what
            // makes this cast hold.
            TimestampedUpdate d2 = (TimestampedUpdate) update;
            getTimestampField("UPDTS").setTimestamp(d2.timestamp);
            tracker.addIfAbsent("UPDTS");
            notifyUpdated(tracker.toArray());
        }
    }

    @Override
    public TimeWindow getBook() {
        return source.getBook();
    }
}
