/*
 * Keeps one contract's quote values up to date from a live market data feed. Only contracts whose
 * source is XSG get a feed. That feed calls onUpdate with the price, time and size fields that
 * changed. onUpdate maps each field to a short key and copies the feed's value into the matching
 * cell. It also derives the percent net change and the bid and ask timestamps, tracks the trading
 * state, and collects every touched key. The set is opened by beginUpdate, passed to listeners,
 * and then closed with endUpdate. Copies and released quotes have no feed, so they ignore updates.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract2.Contract;
import CVS.contract2.DataSource2;
import CVS.excel.rtd.BaseQuoteFeed;
import CVS.excel.rtd.LiveQuoteFeed;
import CVS.excel.rtd.MarketState;
import CVS.excel.rtd.PriceField;
import CVS.excel.rtd.RtdSubscriber;
import CVS.excel.rtd.SizeField;
import CVS.excel.rtd.TimeField;
import CVS.excel.rtd.UpdateListener;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;

import java.util.Iterator;

public class Quote extends QuoteModel implements UpdateListener {

    private BaseQuoteFeed feed;

    protected Quote(Contract underlying, RtdSubscriber context) {
        super(underlying);
        // For any other source the feed stays null, and onUpdate then returns without touching the
        // model.
        if (underlying.getSource() == DataSource2.XSG)
            this.feed = new LiveQuoteFeed(underlying, context, this);
    } //Quote(Contract, RtdSubscriber)

    @Override
    public void release() {
        if (isReleased2()) return;
        if (feed != null) {
            // The field is nulled after release so a later onUpdate sees no feed and does nothing.
            feed.release();
            feed = null;
        }
        super.release();
    } //release()

    private Quote(Quote base) {
        super(base.getUnderlying());
        // The feed field is left null here, so a copy is a fixed snapshot that onUpdate will not
        // change.
        copyFrom(base);
    }

    @Override
    protected QuoteModel copy() {
        return new Quote(this);
    }

    @Override
    public void onUpdate(ObjectListView prices,
                         ObjectListView times, ObjectListView sizes,
                         MarketState priceType) {
        // The field is read once into a local, so a release that nulls the field partway through
        // cannot cause a null dereference later in this method.
        BaseQuoteFeed feed = this.feed;
        if (feed == null) return;
        // The set returned here collects the keys changed by this call and must reach endUpdate at
        // the end.
        StringSet updates = beginUpdate();
        PriceField priceField;
        String key;
        NumericCell doubleValue;
        Iterator<PriceField> prfields = prices.iterator();
        while (prfields.hasNext()) {
            priceField = prfields.next();
            key = doubleFieldKey(priceField);
            // Price fields with no key, or whose key has no cell in this model, are skipped
            // without being marked as updated.
            if (key == null) continue;
            doubleValue = getField(key);
            if (doubleValue == null) continue;
            double value = feed.getPrice(priceField);
            ConsoleLogger.println(key + " = " + value);
            doubleValue.setValue(value);
            updates.addIfAbsent(key);
        } //while

        TimeField timeField;
        Iterator<TimeField> timefields = times.iterator();
        while (timefields.hasNext()) {
            timeField = timefields.next();
            // A time field is first tried as a timestamp key; once it matches, continue skips the
            // expiration lookup, and a field matching neither is ignored.
            key = updateFieldKey(timeField);
            if (key != null) {
                TimeValue tsValue = getTimestampField(key);
                if (tsValue != null) {
                    long t = feed.getTime(timeField);
                    ConsoleLogger.println(key + " = " + t);
                    tsValue.setTimestamp(t);
                    updates.addIfAbsent(key);
                } //if
                continue;
            } //if
            key = expirationKey(timeField);
            if (key != null) {
                ContractLabel dateValue = getDateField(key);
                if (dateValue != null) {
                    long t = feed.getTime(timeField);
                    ConsoleLogger.println(key + " = " + t);
                    // A time of 0 is taken to mean no expiration, so the date cell is cleared
                    // rather than set to the epoch.
                    if (t == 0) dateValue.clearContract();
                    else dateValue.setContract(new DateTime(t));
                    updates.addIfAbsent(key);
                }
                continue;
            } //if
        } //while

        SizeField sizeField;
        Iterator<SizeField> sizefields = sizes.iterator();
        while (sizefields.hasNext()) {
            sizeField = sizefields.next();
            key = sizeFieldKey(sizeField);
            if (key == null) continue;
            DoubleValue doubleField = getSize(key);
            if (doubleField == null) continue;
            long value = feed.getSize(sizeField);
            ConsoleLogger.println(key + " = " + value);
            doubleField.setValue(value);
            updates.addIfAbsent(key);
        }

        // The trading flag is only written on a change of state, so the log line appears once per
        // transition, not on every update.
        if (priceType == MarketState.TRADING) {
            if (!isTrading()) {
                ConsoleLogger.println("trading ON");
                setTrading(true);
            } //if
        } else {
            if (isTrading()) {
                ConsoleLogger.println("trading OFF");
                setTrading(false);
            } //if
        } //if


      //update pnc net percent change
        if (prices.indexOf(CVS.excel.rtd.PriceField.NET_CHANGE) >= 0 ||
            prices.indexOf(CVS.excel.rtd.PriceField.PREVIOUS)   >= 0
            ) {
          // Percent change is recomputed when the net change or the previous price arrived, e.g.
          // nc 1.5 and ps 50 give 1.5*100/50 = 3.0; a NaN or zero previous price leaves pnc as
          // NaN.
          double net  = getValueFor("nc");
          double prev = getValueFor("ps");
          double pnc  = Double.NaN;
          if ((!Double.isNaN(prev)) &&
              (Double.compare(prev, 0.) != 0)
             ) {
            pnc  = net * 100 / prev;
          } //if

          DoubleValue doubleField = getSize("pnc");
          doubleField.setValue(pnc);
          updates.addIfAbsent("pnc");
        } //if


        //bdts + akts timestamps
        if (times.indexOf(TimeField.UPDATE) >= 0) {
          if (prices.indexOf( CVS.excel.rtd.PriceField.BID) >= 0 ||
              sizes.indexOf(  CVS.excel.rtd.SizeField.BID_SIZE) >= 0
              ) {
            getTimestampField("bdts").setTimestamp(getTimestampField("ts").getTimestamp());
            updates.addIfAbsent("bdts");
          }
          if (prices.indexOf( CVS.excel.rtd.PriceField.ASK) >= 0 ||
              sizes.indexOf(  CVS.excel.rtd.SizeField.ASK_SIZE) >= 0
              ) {
            getTimestampField("akts").setTimestamp(getTimestampField("ts").getTimestamp());
            updates.addIfAbsent("akts");
          }
        } //if

        //bd|ak|ls are marked as updated when only their size changed
        if (sizes.indexOf(CVS.excel.rtd.SizeField.BID_SIZE) >= 0 && prices.indexOf( CVS.excel.rtd.PriceField.BID) < 0)
          updates.addIfAbsent("bd");
        if (sizes.indexOf(CVS.excel.rtd.SizeField.ASK_SIZE) >= 0 && prices.indexOf( CVS.excel.rtd.PriceField.ASK) < 0)
          updates.addIfAbsent("ak");
        if (sizes.indexOf(CVS.excel.rtd.SizeField.LAST_SIZE) >= 0 && prices.indexOf(CVS.excel.rtd.PriceField.LAST) < 0)
          updates.addIfAbsent("ls");

        // Listeners are told before endUpdate, so they see the keys while the update is still
        // open.
        notifyUpdated(updates.toArray());
        endUpdate(updates);
    } //onUpdate()


    /**
     * Maps a price field to its cell key; any field not listed returns null, which onUpdate skips.
     */
    private String doubleFieldKey(PriceField field) {
        String key = null;
        switch (field) {
            case ASK:
                key = "ak";
                break;
            case BID:
                key = "bd";
                break;
            case LAST:
                key = "ls";
                break;
            case NET_CHANGE:
                key = "nc";
                break;
            case SETTLEMENT:
                key = "st";
                break;
            case PREVIOUS:
                key = "ps";
                break;
            case HIGH:
                key = "hg";
                break;
            case LOW:
                key = "lw";
                break;
            case OPEN:
                key = "op";
                break;
            case CLOSE:
                key = "cl";
                break;
        } //switch
        return key;
    } //doubleFieldKey

    /**
     * Only EXPIRATION has a date key; every other time field gives null.
     */
    private String expirationKey(TimeField field) {
        String key = null;
        switch (field) {
            case EXPIRATION:
                key = "dtexp";
                break;
            default:
                break;
        } //switch
        return key;
    } //expirationKey()

    /**
     * UPDATE and LAST have timestamp keys; every other time field gives null and then falls
     * through to the expiration lookup.
     */
    private String updateFieldKey(TimeField field) {
        String key = null;
        switch (field) {
            case UPDATE:
                key = "ts";
                break;
            case LAST:
                key = "lsts";  //last trade time stamp
                break;
            default:
              break;
        } //switch
        return key;
    } //updateFieldKey()

    /**
     * Maps a size field to its cell key, with null for unlisted fields. VOLUME and OPEN_INTEREST
     * map to keys of their own, but nothing else in onUpdate is keyed to them.
     */
    private String sizeFieldKey(SizeField field) {
        String key = null;
        switch (field) {
            case ASK_SIZE:
                key = "aksz";
                break;
            case BID_SIZE:
                key = "bdsz";
                break;
            case LAST_SIZE:
                key = "lssz";
                break;
            case OPEN_INTEREST:
                key = "oi";
                break;
            case VOLUME:
                key = "vl";
                break;
        } //switch
        return key;
    } //sizeFieldKey();

}
