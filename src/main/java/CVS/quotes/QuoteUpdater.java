/*
 * Keeps one contract's quote model in step with two record feeds: a trade/depth feed
 * (MarketDepthFeed) and a bid/ask data set (ObservableDataSet). Records from either feed go
 * through fillQuote inside a beginUpdate/endUpdate bracket. fillQuote writes prices, sizes,
 * timestamps, contract labels and derived values such as volume, outright sizes, parity and best
 * price into inherited cells, and collects every touched name for notifyUpdated. Swapping a feed
 * detaches this listener, clears and announces the fields that feed filled, then attaches the new
 * feed and reads its current record. When a SyncSession watcher exists, all five listener
 * callbacks forward to the QuoteUpdater held in its settings instead of handling the record here.
 */
package CVS.quotes;

import CVS.collections.BiMap;
import CVS.collections.ObjectListView;
import CVS.collections.Pair;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the listener for both feeds and stores everything in the cells it inherits from
 * CachedTimeSeries. The two feed fields are independent, so either, both or neither may be
 * attached at a time.
 */
public class QuoteUpdater
    extends CachedTimeSeries
    implements DataSetListener, DepthListener
{
    /**
     * Names read with getLongField from every record in fillQuote. vl, lssz and the bid and ask
     * sizes also raise flags that later drive the volume and outright-size steps.
     */
    private static final String[] sizeFieldNames = new String[]{"vl","oi","iov","lssz","aksz","bdsz","imaksz",
            "imbdsz","outaksz","outbdsz"};
    /**
     * Names read with getTimeField in fillQuote, but stored through getSize cells rather than
     * timestamp cells.
     */
    private static final String[] timeFieldNames = new String[]{"td","cts"};

    /**
     * Created on first use in applyMetadata and reset each time the trade feed's current record is
     * read, so metadata gating starts again for a newly attached trade feed.
     */
    private ThrottleBudget flagTracker_;
    /**
     * Null when no trade feed is attached. Change it only through setTradeFeed, which also moves
     * the listener registration.
     */
    private MarketDepthFeed tradeFeed_;
    /**
     * Null when no bid/ask feed is attached. Change it only through setBidAskFeed, which also
     * moves the listener registration.
     */
    private ObservableDataSet bidAskFeed_;

    public QuoteUpdater(Contract contract)
    {
        super(contract);
    }

    @Override
    protected void release()
    {
        // A second call returns here, so detaching and super.release() run at most once.
        if (isReleased2()) {
            return;
        }
        // Both feeds are detached before super.release(), so their listeners are removed and their
        // fields cleared and announced first.
        start2();
        setBidAskFeed(null);
        setTradeFeed(null);
        super.release();
    }

    @Override
    protected boolean isFieldAllowed(String name)
    {
        return true;
    }

    @Override
    protected boolean isTimestampAllowed(String name)
    {
        return true;
    }

    @Override
    public boolean isUpdatable()
    {
        return getUnderlying().getInstrument().getPrecision() != 1;
    }

    @Override
    protected QuoteModel copy()
    {
        // Builds a fresh updater on the same contract and leaves the transfer of state to
        // copyFrom.
        QuoteModel copy = new QuoteUpdater(getUnderlying());
        copy.copyFrom(this);
        return copy;
    }

    protected MarketDepthFeed getTradeFeed()
    {
        return tradeFeed_;
    }

    protected void setTradeFeed(MarketDepthFeed tradeFeed)
    {
        // Re-setting the same feed does not re-register or clear anything; it only announces "ctr"
        // through refreshContract.
        if (tradeFeed_ == tradeFeed) {
            refreshContract();
            return;
        }
        // Detaching an old feed resets every field except the bid/ask ones, because those belong
        // to the other feed and must survive.
        if (tradeFeed_ != null) {
            tradeFeed_.removeListener(this);
            // endUpdate is called after the try/catch, so the update bracket closes even if
            // clearing throws.
            StringSet updateSet = beginUpdate();
            try {
                String[] bidAskFields = new String[]{"bd","ak"};
                String[] timestampFields = new String[]{"bdts","akts"};
                String[] bidAskSizeFields = new String[]{"bdsz","aksz","imbdsz","imaksz","outbdsz","outaksz"};
                // fields of the bid/ask feed are left untouched
                HashSet except = new HashSet(bidAskFields.length + timestampFields.length +
                        bidAskSizeFields.length);
                for (int i = 0; i < bidAskFields.length; i++) {
                    except.add(bidAskFields[i]);
                }
                for (int i = 0; i < timestampFields.length; i++) {
                    except.add(timestampFields[i]);
                }
                for (int i = 0; i < bidAskSizeFields.length; i++) {
                    except.add(bidAskSizeFields[i]);
                }
                // Each category has its own reset call: price cells refresh, timestamps reset,
                // sizes clear, date labels clearContract, text entries clear. Every cleared name
                // goes into the update set.
                Set set = fieldNames();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    if (except.contains(name)) {
                        continue;
                    }
                    NumericCell value = getField(name);
                    value.refresh();
                    updateSet.addIfAbsent(name);
                }
                set = timestampNames();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    if (except.contains(name)) {
                        continue;
                    }
                    TimeValue value = getTimestampField(name);
                    value.reset();
                    updateSet.addIfAbsent(name);
                }
                set = sizeNames();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    if (except.contains(name)) {
                        continue;
                    }
                    DoubleValue value = getSize(name);
                    value.clear();
                    updateSet.addIfAbsent(name);
                }
                set = dateNames();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    if (except.contains(name)) {
                        continue;
                    }
                    ContractLabel label = getDateField(name);
                    label.clearContract();
                    updateSet.addIfAbsent(name);
                }
                set = entryNames();
                for (Iterator iter = set.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    if (except.contains(name)) {
                        continue;
                    }
                    TextValue entry = getEntry(name);
                    entry.clear();
                    updateSet.addIfAbsent(name);
                }
                except.clear();
                // A single notification covers every field cleared above, across all five
                // categories.
                notifyUpdated(updateSet.toArray());
            } catch (Throwable e) {
                ErrorReporter.report(e,getClass(),"updated from trades ds");
            }
            endUpdate(updateSet);
        }
        // The new feed is stored and registered, then updateFromTrades reads its current record
        // right away, so listeners do not wait for the feed's next event.
        tradeFeed_ = tradeFeed;
        if (tradeFeed_ != null) {
            tradeFeed_.addListener(this);
            updateFromTrades(tradeFeed_);
        }
    }

    protected ObservableDataSet getBidAskFeed()
    {
        return bidAskFeed_;
    }

    protected void setBidAskFeed(ObservableDataSet bidAskFeed)
    {
        // Unlike setTradeFeed, re-setting the same bid/ask feed is a silent no-op and sends no
        // "ctr" announcement.
        if (bidAskFeed_ == bidAskFeed) {
            return;
        }
        // Only the 10 bid/ask names are reset here, each with its category's call, and then
        // announced together.
        if (bidAskFeed_ != null) {
            bidAskFeed_.removeListener(this);
            StringSet updateSet = beginUpdate();
            try {
                String[] bidAskFields = new String[]{"bd","ak"};
                String[] timestampFields = new String[]{"bdts","akts"};
                String[] bidAskSizeFields = new String[]{"bdsz","aksz","imbdsz","imaksz","outbdsz","outaksz"};

                for (int i = 0; i < bidAskFields.length; i++) {
                    String name = bidAskFields[i];
                    NumericCell value = getField(name);
                    value.refresh();
                    updateSet.addIfAbsent(name);
                }
                for (int i = 0; i < timestampFields.length; i++) {
                    String name = timestampFields[i];
                    TimeValue value = getTimestampField(name);
                    value.reset();
                    updateSet.addIfAbsent(name);
                }
                for (int i = 0; i < bidAskSizeFields.length; i++) {
                    String name = bidAskSizeFields[i];
                    DoubleValue value = getSize(name);
                    value.clear();
                    updateSet.addIfAbsent(name);
                }
                notifyUpdated(updateSet.toArray());
            } catch (Throwable e) {
                ErrorReporter.report(e,getClass(),"updated from bid ask ds");
            }
            endUpdate(updateSet);
        }
        // Attaching reads the feed's current fields at once through updateFromBidAsk.
        bidAskFeed_ = bidAskFeed;
        if (bidAskFeed_ != null) {
            bidAskFeed_.addListener(this);
            updateFromBidAsk(bidAskFeed_);
        }
    }

    /**
     * Reads metadata provided by the feed
     */
    private boolean applyMetadata(DataSetFields recordBuffer)
    {
        // Returns true only if at least one of the four metadata kinds was applied. A null record
        // or an exhausted budget returns false without reading anything.
        if (recordBuffer == null) {
            return false;
        }
        if (flagTracker_ == null)
            flagTracker_ = new ThrottleBudget(getUnderlying());
        // If no budget remains, no metadata kind is read at all.
        if (!flagTracker_.hasRemaining())
            return false;

        boolean changed = false;

        // For each kind, tryConsume gates the attempt. mark is called only when the record
        // actually carried the value, so an absent field leaves that kind unmarked.
        if (flagTracker_.tryConsume(SourceKind.REALTIME))
        {
            NamedFlag flag = recordBuffer.getFlagField("realtime");
            if (flag != null)
            {
                setRealtime(flag.isActive());
                flagTracker_.mark(SourceKind.REALTIME);
                changed = true;
            }
        }

        if (flagTracker_.tryConsume(SourceKind.EXPIRATION_DATE))
        {
            NamedObject fields = recordBuffer.getObjectField("dtexp");
            if (fields != null)
            {
                DateTime date = fields.getValue();
                if (date != null)
                {
                    setExpiry(date);
                    flagTracker_.mark(SourceKind.EXPIRATION_DATE);
                    changed = true;
                }
            }
        }

        // A missing, NaN or zero tick_size falls back to PriceCodec's unit for the pfi code, but
        // only when the code differs from the contract's current price symbol. A positive
        // tick_size is used directly; for example, 0.25 gives setFormat(code, 0.25).
        if (flagTracker_.tryConsume(SourceKind.PFI))
        {
            NamedDouble namedDouble = recordBuffer.getDecimalField("tick_size");
            NamedChar namedChar = recordBuffer.getCharField("pfi");
            if (namedChar != null)
            {
                double size = Double.NaN;
                if (namedDouble != null)
                    size = namedDouble.getValue();
                if (Double.isNaN(size) || Double.compare(size,0) == 0)
                {
                    if (getUnderlying().getPriceSymbol() != namedChar.getCode())
                    {
                        // if price code is reset then set new price size
                        double ps = PriceCodec.getUnit(namedChar.getCode());
                        setFormat(namedChar.getCode(),ps);
                    }
                } else
                {
                    setFormat(namedChar.getCode(),size);
                }
                // PFI is marked and counted as changed whenever pfi is present, even when the code
                // matched and setFormat was skipped.
                flagTracker_.mark(SourceKind.PFI);
                changed = true;
            }
        }

        if (flagTracker_.tryConsume(SourceKind.CURRENCY))
        {
            NamedDouble namedDouble = recordBuffer.getDecimalField("currency_factor");
            if (namedDouble != null)
            {
                double size = namedDouble.getValue();
                // Only a positive, non-NaN factor is applied. If currency_type is absent or
                // unknown, the contract keeps its current currency code. For example, factor 0.01
                // with no type gives Money(existing code, 0.01).
                if (!Double.isNaN(size) && Double.compare(size,0) > 0)
                {
                    CurrencyCode code = null;
                    StringPair pair = recordBuffer.getIntField("currency_type");
                    if (pair != null)
                        code = CurrencyCode.findByCode(pair.getSecond());
                    Contract contract = getUnderlying();
                    if (code == null)
                        code = contract.getCurrency().getCurrency();
                    contract.setCurrency(new Money(code,size));
                    flagTracker_.mark(SourceKind.CURRENCY);
                    changed = true;
                }
            }
        }

        return changed;
    }

    protected void updateFromTrades(MarketDepthFeed tradeFeed)
    {
        // A null feed leaves the model untouched.
        if (tradeFeed == null) {
            return;
        }
        DataSetFields recordBuffer = tradeFeed.getFields();
        // Resetting the budget before applyMetadata lets a newly attached trade feed supply
        // metadata again.
        if (flagTracker_ != null) {
            flagTracker_.reset();
        }
        // The result is ignored because refreshContract always follows. onStarted then calls
        // applyMetadata a second time before filling the quote.
        applyMetadata(recordBuffer);
        refreshContract();
        onStarted(tradeFeed,recordBuffer);
    }

    protected void updateFromBidAsk(ObservableDataSet bidAskFeed)
    {
        // Called from setBidAskFeed only after its non-null check. It reuses the normal event path
        // with the feed's current fields.
        onDataSetUpdated(bidAskFeed, bidAskFeed.getFields());
    }

    @Override
    public void onDataSetUpdated(ObservableDataSet field, DataSetFields recordBuffer)
    {
        // When a watcher session exists, its settings object (cast to QuoteUpdater) handles the
        // record and this instance does nothing.
        SyncSession session = getWatcher();
        if (session != null) {
            ((QuoteUpdater) session.getSettings()).onDataSetUpdated(field, recordBuffer);
            return;
        }
        // Null records and records with zero fields produce no update bracket and no notification.
        if (field == null || recordBuffer == null || recordBuffer.getFieldCount() == 0) {
            return;
        }
        StringSet updateSet = beginUpdate();
        try {
            // The set is emptied first so only names touched by this record are announced.
            // notifyUpdated is skipped when nothing changed.
            updateSet.clear();
            fillQuote(field,recordBuffer,updateSet);
            ObjectListView changed = updateSet.toArray();
            if (changed.size() > 0) {
                notifyUpdated(changed);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"updated from bid ask ds");
        }
        endUpdate(updateSet);
    }

    @Override
    public void onStarted(MarketDepthFeed field, DataSetFields recordBuffer)
    {
        SyncSession session = getWatcher();
        if (session != null) {
            ((QuoteUpdater) session.getSettings()).onStarted(field, recordBuffer);
            return;
        }
        // Unlike onDataSetUpdated, an empty record still goes through metadata and fillQuote.
        if (field == null || recordBuffer == null) {
            return;
        }
        // Metadata is applied before fillQuote, so a new price format or currency is in place
        // before the values are written. refreshContract runs only when something was applied.
        if (applyMetadata(recordBuffer))
            refreshContract();
        StringSet updateSet = beginUpdate();
        try {
            updateSet.clear();
            fillQuote(field,recordBuffer,updateSet);
            ObjectListView changed = updateSet.toArray();
            if (changed.size() > 0) {
                notifyUpdated(changed);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"updated from trades ds");
        }
        endUpdate(updateSet);
    }

    protected void refreshContract()
    {
        // "ctr" is announced only while isStarted() is false and the model is not released;
        // otherwise the call does nothing.
        if (!isStarted() && !isReleased2())
        {
            final StringSet updateSet = beginUpdate();
            try {
                updateSet.clear();
                updateSet.addIfAbsent("ctr");
                notifyUpdated(updateSet.toArray());
            } catch (Throwable e) {
                ErrorReporter.report(e,getClass(),"contract updated");
            }
            endUpdate(updateSet);
        }
    }

    /**
     * Applies one record to the model and adds every field it writes or clears to updateSet.
     * Callers own the update bracket and the notification; the whole body runs under this object's
     * monitor and reports any Throwable.
     */
    protected void fillQuote(DataSetProvider field, DataSetFields item, StringSet updateSet)
    {
        // don't want to process if this object disposed
        if (isReleased2()) {
            // Records arriving after release are dropped before the lock is taken.
            return;
        }
        synchronized (this) { try {
            NamedDouble2 namedNumber;
            NamedTimestamp namedTime;
            NamedLong namedSize;
            LabeledInt namedInt;
            NamedObject object;

            // setChanged means this record wrote ls or st, and tradeChanged means the day's change
            // must be recomputed. bidChanged and askChanged feed updateSides at the end.
            boolean setChanged = false;
            boolean tradeChanged = false;
            boolean bidChanged = false;
            boolean askChanged = false;

            // timestamp may be used as common for all if not specified in particular situation
            namedTime = item.getStringField("ts");

            // An absent pre_post_trading flag counts as false. The variable is reused below for
            // fast_market.
            NamedFlag fastMarketFlag = item.getFlagField("pre_post_trading");
            boolean preOrPostTrading = (fastMarketFlag == null)? false : fastMarketFlag.isActive();
            // The reference price is captured before any writes: ls, else st, else ps. It is later
            // compared with the post-update price to choose the RoundMode.
            double preTradeClosePrice = getValueFor("ls");
            if (!isNumber(preTradeClosePrice))
                preTradeClosePrice = getValueFor("st"); //setttlement price
            if (!isNumber(preTradeClosePrice))
                preTradeClosePrice = getValueFor("ps"); //previous close
            fastMarketFlag = item.getFlagField("fast_market");
            boolean fastMarket = (fastMarketFlag == null)? false : fastMarketFlag.isActive();

            // Walks the price names in the timestamp map and writes each one the record carries,
            // then stamps its paired timestamp.
            BiMap fids = getTimestampMap();
            for (int j=0; j<fids.size(); j++) {
                Pair pair = fids.getEntry(j);
                if (pair == null) {
                    continue;
                }
                String name = (String) pair.getFirst();
                namedNumber = item.getNumberField(name);
                if (namedNumber == null) {
                    continue;
                }
                NumericCell field1 = getField(name);
                if (field1 == null) {
                    continue;
                } else {
                    double newValue = namedNumber.getWeight();
                    // NaN and positive values pass straight through. Zero becomes NaN if
                    // isTimestampAllowed rejects the name, and a negative value is skipped if
                    // isFieldAllowed rejects it. With this class's defaults, both are stored as
                    // is.
                    if (!Double.isNaN(newValue) && Double.compare(newValue,0) <= 0) {
                        if (Double.compare(newValue,0) == 0) {
                            if (!isTimestampAllowed(name)) {
                                newValue = Double.NaN;
                            }
                        } else {
                            if (!isFieldAllowed(name)) {
                                continue;
                            }
                        }
                    }
                    field1.setValue(newValue);
                    // Every written price gets the record's fast-market flag, and only ls also
                    // gets the pre/post-trading flag.
                    field1.setFlagF(fastMarket);
                    if (name == "ls") {
                        field1.setFlagP(preOrPostTrading);
                    }
                    updateSet.addIfAbsent(name);
                    // setChanged is never reset within a record, so once ls or st has been seen,
                    // every later price in the loop also sets tradeChanged, as does ps.
                    if (name == "ls" || name == "st") {
                        setChanged = true;
                    }
                    if (name == "bd") {
                        bidChanged = true;
                    }
                    if (name == "ak") {
                        askChanged = true;
                    }
                    if (setChanged || name == "ps") {
                        tradeChanged = true;
                    }
                    // getTimestampKey gives the timestamp paired with this price. The record's own
                    // field of that name wins, else the common "ts" is used. If neither exists,
                    // the stored time is left unchanged.
                    String key1 = getTimestampKey(name);
                    if (key1 != null) {
                        TimeValue time = getTimestampField(key1);
                        if (time != null) {
                            // apply timestamp which name is stored in the map, else the common one
                            NamedTimestamp keyTime = item.getStringField(key1);
                            if (keyTime == null) {
                                keyTime = namedTime;
                            }
                            if (keyTime != null) {
                                time.setTimestamp(keyTime.getTimestamp());
                                updateSet.addIfAbsent(key1);
                            }
                        }
                    }
                }
            }

            // find size stamps
            boolean vlSizeChanged = false;
            boolean tradeSizeChanged = false;
            boolean bidSizeChanged = false;
            boolean askSizeChanged = false;
            // Each size present in the record overwrites its cell and raises the matching flag.
            // Both the plain and imbalance sizes count as a bid or ask size change.
            for (int j=0; j<sizeFieldNames.length; j++) {
                String size1Key = sizeFieldNames[j];
                namedSize = item.getLongField(size1Key);
                if (namedSize == null) {
                    continue;
                }
                DoubleValue size = getSize(size1Key);
                if (size != null) {
                    size.setValue(namedSize.getValue());
                    updateSet.addIfAbsent(size1Key);
                    if (size1Key == "vl") {
                        vlSizeChanged = true;
                    } else if (size1Key == "lssz") {
                        tradeSizeChanged = true;
                    } else if (size1Key == "bdsz" || size1Key == "imbdsz") {
                        bidSizeChanged = true;
                    } else if (size1Key == "aksz" || size1Key == "imaksz") {
                        askSizeChanged = true;
                    }
                }
            }
            // find time stamps
            for (int j=0; j<timeFieldNames.length; j++) {
                String timeKey = timeFieldNames[j];
                namedInt = item.getTimeField(timeKey);
                if (namedInt == null) {
                    continue;
                }
                DoubleValue size = getSize(timeKey);
                if (size != null) {
                    size.setValue(namedInt.getSize());
                    updateSet.addIfAbsent(timeKey);
                }
            }
            // volume is not updated via vl field but through "trade size"
            // but size of this kind update must be one time only
            if (!vlSizeChanged) {
                // update last trade size only if tradesize field is set and volume is not set
                if (tradeSizeChanged) {
                    // if updatable then update volume for the given instrument
                    if (isUpdatable()) {
                        DoubleValue fieldTradeSize = getSize("lssz");
                        DoubleValue fieldVolume = getSize("vl");
                        if (fieldTradeSize != null && fieldVolume != null) {
                            double tradeSizeValue = fieldTradeSize.getValue();
                            double volumeValue = fieldVolume.getValue();
                            // For example, stored vl 1000 plus lssz 50 gives 1050, and a NaN vl
                            // starts at 50. A NaN trade size leaves volume unchanged.
                            if (!Double.isNaN(tradeSizeValue)) {
                                if (Double.isNaN(volumeValue)) {
                                    volumeValue = tradeSizeValue;
                                } else {
                                    volumeValue += tradeSizeValue;
                                }
                                fieldVolume.setValue(volumeValue);
                                updateSet.addIfAbsent("vl");
                            }
                        }
                    }
                }
            }

            NamedDouble2 op1= item.getNumberField("op1");
            NamedDouble2 op2= item.getNumberField("op2");
            // A first-open update without a second open clears a previously valid op2 and its
            // timestamp, so an old second open does not outlive a new first open.
            if (op1 != null && op2 == null) {
                NumericCell open2 = getField("op2");
                if (open2 != null && open2.isValid()) {
                    open2.refresh();
                    getTimestampField("op2ts").reset();
                    updateSet.addIfAbsent("op2");
                    updateSet.addIfAbsent("op2ts");
                }
            }

            // op and opts are not written here, only announced, whenever either open part arrives.
            if (op1 != null || op2 != null) {
                updateSet.addIfAbsent("op");
                updateSet.addIfAbsent("opts");
            }

            NamedDouble2 cl1= item.getNumberField("cl1");
            NamedDouble2 cl2= item.getNumberField("cl2");
            // Same rule as for opens: a new cl1 without cl2 clears a stale valid cl2 and its
            // timestamp.
            if (cl1 != null && cl2 == null) {
                NumericCell close2= getField("cl2");
                if (close2 != null && close2.isValid()) {
                    close2.refresh();
                    getTimestampField("cl2ts").reset();
                    updateSet.addIfAbsent("cl2");
                    updateSet.addIfAbsent("cl2ts");
                }
            }
            if (cl1 != null || cl2 != null) {
                updateSet.addIfAbsent("cl");
                updateSet.addIfAbsent("clts");
            }

            // apply sizes

            // if no bid size provided with the bid then clear it
            NamedDouble2 namedBid = item.getNumberField("bd");
            // A bid price arriving without one of its sizes clears that size. Only sizes holding a
            // value are cleared, so unchanged fields are not announced.
            if (namedBid != null) {
                namedSize = item.getLongField("bdsz");
                if (namedSize == null) {
                    DoubleValue size = getSize("bdsz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("bdsz");
                    }
                }
                namedSize = item.getLongField("imbdsz");
                if (namedSize == null) {
                    DoubleValue size = getSize("imbdsz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("imbdsz");
                    }
                }
                namedSize = item.getLongField("outbdsz");
                if (namedSize == null) {
                    DoubleValue size = getSize("outbdsz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("outbdsz");
                    }
                }
            }
            // This checks the stored bid after this record's writes. If it is not a number, every
            // bid size is cleared, whatever the record carried.
            if (!isNumber(getValueFor("bd"))) {
                // clear sizes and outright size
                DoubleValue bidSize = getSize("bdsz");
                if (bidSize != null && bidSize.hasValue()) {
                    bidSize.clear();
                    updateSet.addIfAbsent("bdsz");
                }
                bidSize = getSize("imbdsz");
                if (bidSize != null && bidSize.hasValue()) {
                    bidSize.clear();
                    updateSet.addIfAbsent("imbdsz");
                }
                bidSize = getSize("outbdsz");
                if (bidSize != null && bidSize.hasValue()) {
                    bidSize.clear();
                    updateSet.addIfAbsent("outbdsz");
                }
            } else {
                if (bidSizeChanged) {
                    DoubleValue bidOutrightSize = getSize("outbdsz");
                    if (bidOutrightSize != null) {
                        DoubleValue bidSize = getSize("bdsz");
                        DoubleValue bidImbalanceSize = getSize("imbdsz");
                        // outright = bdsz − imbdsz, or just bdsz when the imbalance is NaN. For
                        // example, 500 − 120 gives 380, which is rounded and stored.
                        double newOutright = (bidSize == null)? Double.NaN : bidSize.getValue();
                        double imbalance = (bidImbalanceSize == null)? Double.NaN : bidImbalanceSize.getValue();
                        // set outright size
                        newOutright = (Double.isNaN(imbalance)) ? newOutright : newOutright - imbalance;
                        // The result is written when non-zero or when it differs from the stored
                        // value. A NaN result also passes, and Math.round turns it into 0.
                        if (Double.compare(newOutright,0) != 0 || Double.compare(bidOutrightSize.getValue(),newOutright) != 0) {
                            bidOutrightSize.setValue(Math.round(newOutright));
                            updateSet.addIfAbsent("outbdsz");
                        }
                    }
                }
            }

            // if no ask size provided with the ask then clear it
            NamedDouble2 namedAsk = item.getNumberField("ak");
            // Mirrors the bid rules: an ask price without one of its sizes clears that size if it
            // holds a value.
            if (namedAsk != null) {
                namedSize = item.getLongField("aksz");
                if (namedSize == null) {
                    DoubleValue size = getSize("aksz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("aksz");
                    }
                }
                namedSize = item.getLongField("imaksz");
                if (namedSize == null) {
                    DoubleValue size = getSize("imaksz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("imaksz");
                    }
                }
                namedSize = item.getLongField("outaksz");
                if (namedSize == null) {
                    DoubleValue size = getSize("outaksz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("outaksz");
                    }
                }
            }
            // If the stored ask is not a number after this record, all ask sizes are cleared.
            if (!isNumber(getValueFor("ak"))) {
                // clear sizes and outright size
                DoubleValue askSize = getSize("aksz");
                if (askSize != null && askSize.hasValue()) {
                    askSize.clear();
                    updateSet.addIfAbsent("aksz");
                }
                askSize = getSize("imaksz");
                if (askSize != null && askSize.hasValue()) {
                    askSize.clear();
                    updateSet.addIfAbsent("imaksz");
                }
                askSize = getSize("outaksz");
                if (askSize != null && askSize.hasValue()) {
                    askSize.clear();
                    updateSet.addIfAbsent("outaksz");
                }
            } else {
                if (askSizeChanged) {
                    DoubleValue askOutrightSize = getSize("outaksz");
                    if (askOutrightSize != null) {
                        DoubleValue askSize = getSize("aksz");
                        DoubleValue askImbalanceSize = getSize("imaksz");
                        // outright = aksz − imaksz, falling back to aksz when the imbalance is
                        // NaN. For example, 300 − 0 gives 300.
                        double newOutright = (askSize == null)? Double.NaN : askSize.getValue();
                        double imbalance = (askImbalanceSize == null)? Double.NaN : askImbalanceSize.getValue();
                        // set outright size
                        newOutright = (Double.isNaN(imbalance)) ? newOutright : newOutright - imbalance;
                        if (Double.compare(newOutright,0) != 0 || Double.compare(askOutrightSize.getValue(),newOutright) != 0) {
                            askOutrightSize.setValue(Math.round(newOutright));
                            updateSet.addIfAbsent("outaksz");
                        }
                    }
                }
            }

            // if no last then clear size for it
            NamedDouble2 namedTrade = item.getNumberField("ls");
            NamedLong namedSizeField = item.getLongField("lssz");
            // A new last price without a size clears the old size so it is not paired with the
            // wrong trade.
            if (namedTrade != null && namedSizeField == null) {
                DoubleValue size = getSize("lssz");
                if (size != null && size.hasValue()) {
                    size.clear();
                    updateSet.addIfAbsent("lssz");
                }
            }
            // If no valid last price remains, its size is cleared too.
            if (!isNumber(getValueFor("ls"))) {
                DoubleValue size = getSize("lssz");
                if (size != null && size.hasValue()) {
                    size.clear();
                    updateSet.addIfAbsent("lssz");
                }
            }

            // *
            // contract sequence labels
            // *
            Iterator iter = item.fieldIterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    object = (NamedObject) iter.next();
                    if (object.getValue() == null) {
                        continue;
                    }
                    ContractLabel label = getDateField(object.getName());
                    if (label == null) {
                        continue;
                    }
                    label.setContract(object.getValue());
                    updateSet.addIfAbsent(object.getName());
                }
            }

            // session status decides whether settlement or last trade is cleared
            boolean daySessionTradingActive = isTrading();
            Boolean sessionStatus = null;
            StringPair tradeStatus = item.getIntField("session_status");
            if (tradeStatus != null) {
                sessionStatus = parseSessionStatus(tradeStatus.getSecond());
            }
            if (sessionStatus != null) {
                daySessionTradingActive = sessionStatus.booleanValue();
                setTrading(daySessionTradingActive);
            }

            // check day session
            if (daySessionTradingActive) {
                // reset settlement
                NumericCell settle = getField("st");
                if (settle != null && settle.isValid()) {
                    settle.refresh();
                    // put st change
                    updateSet.addIfAbsent("st");
                }
            } else {
                // clear last trade
                // flag if any changes of trading or settlement price
                boolean tradePriceChanged = false;
                // When not trading, the last price is normally refreshed. A last flagged as
                // pre/post trading is refreshed only if this record changed st without also
                // changing ls.
                NumericCell close = getField("ls");
                if (close != null && close.isValid()) {
                    if (close.isFlagP()) {
                        // check settle in changed set
                        ObjectListView changedNames = updateSet.toArray();
                        if (changedNames.indexOf("st") >= 0 &&
                            changedNames.indexOf("ls") < 0)
                        {
                            NumericCell settle = getField("st");
                            if (settle != null && settle.isValid()) {
                                tradePriceChanged = true;
                                close.refresh();
                                updateSet.addIfAbsent("ls");
                            }
                        }
                    } else {
                        tradePriceChanged = true;
                        close.refresh();
                        updateSet.addIfAbsent("ls");
                    }
                } else {
                    // A last that is already invalid counts as changed, so its size is cleared
                    // below.
                    tradePriceChanged = true;
                }
                if (tradePriceChanged) {
                    DoubleValue size = getSize("lssz");
                    if (size != null && size.hasValue()) {
                        size.clear();
                        updateSet.addIfAbsent("lssz");
                    }
                }
                // clear intraday settlement
                NumericCell settle = getField("st");
                if (settle != null && settle.isValid()) {
                    NumericCell istle = getField("ist");
                    if (istle != null && istle.isValid()) {
                        istle.refresh();
                        updateSet.addIfAbsent("ist");
                    }
                    // reset intraday settlement time
                    TimeValue istleTime = getTimestampField("istts");
                    if (istleTime != null) {
                        istleTime.reset();
                        updateSet.addIfAbsent("istts");
                    }
                }
            }

            // round mode change according to trade value change
            if (setChanged) {
                getCellFormat();
                // The post-update price uses the same ls, st, ps fallback as the pre-update price.
                double postTradeClosePrice = getValueFor("ls");
                if (!isNumber(postTradeClosePrice)) {
                    postTradeClosePrice = getValueFor("st");
                }
                if (!isNumber(postTradeClosePrice)) {
                    postTradeClosePrice = getValueFor("ps");
                }
                RoundMode mode;

                // For example, pre 100.0 and post 100.5 give UP, 101 then 100 gives DOWN, and
                // equal prices or a missing side give EVEN.
                if (!isNumber(preTradeClosePrice) || !isNumber(postTradeClosePrice)) {
                    // no parity
                    mode = RoundMode.EVEN;
                } else {
                    int compare = Double.compare(preTradeClosePrice,postTradeClosePrice);
                    if (compare<0) {
                        mode = RoundMode.UP;
                    } else if (compare>0) {
                        mode = RoundMode.DOWN;
                    } else {
                        mode = RoundMode.EVEN;
                    }
                }
                // apply parity now if set of values updated
                setParity(mode);
            }

            // notify change of value
            if (tradeChanged) {
                updateChange(updateSet);
            }

            // updateSides gets all three flags so it can tell which side moved.
            if (setChanged || bidChanged || askChanged) {
                // Bid/Ask sides
                updateSides(setChanged, bidChanged, askChanged, updateSet);
            }

            // read meta data if exists
            NamedDouble fd = item.getDecimalField("currency_factor");
            // Unlike applyMetadata, this check runs on every record outside the ThrottleBudget,
            // keeps the existing currency code and replaces only a differing non-NaN factor.
            if (fd != null)
            {
                double newFactor = fd.getValue();
                double oldFactor = getUnderlying().getCurrency().getAmount();
                if (!Double.isNaN(newFactor) && Double.compare(newFactor,oldFactor) != 0)
                {
                    Contract contract = getUnderlying();
                    Money money = contract.getCurrency();
                    contract.setCurrency(new Money(money.getCurrency(),newFactor));
                    refreshContract();
                }
            }

            StringPair secStatus = item.getIntField("security_status");
            // Security status is announced as "ss" whenever present, even if unchanged.
            if (secStatus != null)
            {
                // set new trading status
                setTradeInfo(TradingStatus.fromCode(secStatus.getSecond()));
                updateSet.addIfAbsent("ss");
            }

            // corporate action
            StringPair cAStr = item.getIntField("corporate_action");
            // The corporate action is announced only when it differs from the current adjustment.
            if (cAStr != null)
            {
                Adjustment newCA = Adjustment.fromCode(cAStr.getSecond());
                if (getAdjustment() != newCA)
                {
                    setAdjustment(newCA);
                    updateSet.addIfAbsent("ca");
                }
            }

            // update custom price fields
            ObjectListView labels = getDateValues();
            // Custom price names from getDateValues follow the same zero and negative rules as the
            // main price loop. Each field has its own try, so one failure does not stop the rest.
            for (int j=0; j<labels.size(); j++) {
                String wkey = (String) labels.get(j);
                namedNumber = item.getNumberField(wkey);
                if (namedNumber == null) {
                    continue;
                }
                try {
                    NumericCell field1 = getField(wkey);
                    if (field1 == null) {
                        continue;
                    } else {
                        double newValue = namedNumber.getWeight();
                        if (!Double.isNaN(newValue) && Double.compare(newValue,0) <= 0) {
                            if (Double.compare(newValue,0) == 0) {
                                if (!isTimestampAllowed(wkey)) {
                                    newValue = Double.NaN;
                                }
                            } else {
                                if (!isFieldAllowed(wkey)) {
                                    continue;
                                }
                            }
                        }
                        field1.setValue(newValue);
                        field1.setFlagF(fastMarket);
                        updateSet.addIfAbsent(wkey);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // update custom times fields
            labels = getSizeValues();
            // Custom timestamp names come from getSizeValues and are read as string timestamp
            // fields. Each has its own try block.
            for (int j=0; j<labels.size(); j++) {
                String wkey = (String) labels.get(j);
                namedTime = item.getStringField(wkey);
                if (namedTime == null) {
                    continue;
                }
                try {
                    TimeValue field1 = getTimestampField(wkey);
                    if (field1 != null) {
                        field1.setTimestamp(namedTime.getTimestamp());
                        updateSet.addIfAbsent(wkey);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // if not set initial timestamp then recalculate it
            TimeValue stamp = getTimestampField("ts");
            // When ts still holds the zeroLong() value, it becomes the latest non-zero timestamp,
            // skipping clsts and opsts. For example, bdts 1000 and lsts 1500 give 1500. If none
            // qualify, it is set to 0L.
            if (stamp != null && stamp.getTimestamp() == zeroLong()) {
                long zero = zeroLong();
                long newStamp = 0L;
                Set timestamps = timestampNames();
                for (Iterator names = timestamps.iterator(); names.hasNext();) {
                    String name = (String) names.next();
                    if (name == null || name == "clsts" || name == "opsts") {
                        continue;
                    }
                    TimeValue value = getTimestampField(name);
                    if (value != null && value.getTimestamp() != zero) {
                        newStamp = Math.max(newStamp,value.getTimestamp());
                    }
                }
                // reset field
                stamp.setTimestamp(newStamp);
                updateSet.addIfAbsent("ts");
            }

            // best
            NamedDouble2 bestValue = item.getNumberField("best");
            String bestType = null;
            // The best price type is read only when the record carries a best value.
            if (bestValue != null) {
                StringPair bestTypeField = item.getIntField("bst_prc_type");
                if (bestTypeField != null) {
                    bestType = bestTypeField.getSecond();
                }
            }
            // When ls or st changed, a missing best falls back to this record's ls (trade). If
            // that is absent or not a number, it falls back to st (settlement), which replaces
            // even a non-number explicit best.
            if (setChanged) {
                if (bestValue == null) {
                    bestValue = item.getNumberField("ls");
                    bestType = "bst_prc_trade";
                }
                if (bestValue == null || !isNumber(bestValue.getWeight())) {
                    bestValue = item.getNumberField("st");
                    bestType = "bst_prc_settlement";
                }
            }
            if (bestValue != null) {
                TypedQuote bestPrice = (TypedQuote) getField("best");
                if (bestPrice != null) {
                    bestPrice.setValue(bestValue.getWeight());
                    QuoteType bestFrom = null;
                    // open bid ask trade set
                    if (bestType == "bst_prc_ask") {
                        bestFrom = QuoteType.ASK;
                    } else if (bestType == "bst_prc_bid") {
                        bestFrom = QuoteType.BID;
                    } else if (bestType == "bst_prc_open") {
                        bestFrom = QuoteType.OPEN;
                    } else if (bestType == "bst_prc_settlement") {
                        bestFrom = QuoteType.SETTLEMENT;
                    } else if (bestType == "bst_prc_trade") {
                        bestFrom = QuoteType.TRADE;
                    }
                    bestPrice.setType(bestFrom);
                    updateSet.addIfAbsent("best");
                    // then refresh best delta
                    NumericCell dirty = getField("ncbest");
                    NumericCell prev = getField("ps");
                    // ncbest = best − ps, written only when both cells exist. For example, best
                    // 101.5 and ps 100.0 give 1.5.
                    if (prev != null && dirty != null) {
                        // do not update dirty if prev not provided
                        dirty.setValue(bestPrice.getValue()-prev.getValue());
                        updateSet.addIfAbsent("ncbest");
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"update");
        }}
    }

    /**
     * @return true if the session is trading, false if it is stopped, null if the status is unknown
     */
    protected Boolean parseSessionStatus(String answer)
    {
        // T, B, O and C mean trading (TRUE), S means stopped (FALSE), and anything else, including
        // null, gives null so the stored state is kept.
        if (answer != null) {
            boolean tradingSessionUp = answer.equals("T") || answer.equals("B") || answer.equals("O") || answer.equals("C");
            boolean sessionDown = answer.equals("S");
            if (tradingSessionUp) {
                return Boolean.TRUE;
            } else if (sessionDown) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    @Override
    public void onStopped(MarketDepthFeed field, DataSetFields recordBuffer)
    {
        // Forwarded to the watcher session's updater when one exists.
        SyncSession session = getWatcher();
        if (session != null) {
            ((QuoteUpdater) session.getSettings()).onStopped(field, recordBuffer);
            return;
        }
        if (recordBuffer == null) {
            return;
        }
        // try to use timestamp from quote if specified
        NamedTimestamp namedTime = recordBuffer.getStringField("ts");
        // The record's ts is used if present, else the contract's elapsed time.
        long timestamp = namedTime != null ? namedTime.getTimestamp() : getUnderlying().getElapsed();
        LabeledInt namedInt = recordBuffer.getTimeField("td");
        int sequence;
        // The sequence comes from td if present, else from getField(5) of the server CalendarClock
        // set to the timestamp. The calendar is then stored back with setServerCalendar.
        if (namedInt != null) {
            sequence = namedInt.getSize();
        } else {
            CalendarClock cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(timestamp);
            sequence = cal.getField(5);
            CalendarClock.setServerCalendar(cal);
        }
        // insert all updates
        Iterator iter = recordBuffer.booleanFieldIterator();
        if (iter != null) {
            while (iter.hasNext()) {
                NamedDouble2 object = (NamedDouble2) iter.next();
                notifyInserted(object.getName(), object.getWeight(), timestamp, sequence);
            }
        }
    }

    @Override
    public void onError(MarketDepthFeed field, DataSetFields recordBuffer)
    {
        // Same forwarding, timestamp and sequence rules as onStopped, but every entry goes to
        // notifyDeleted.
        SyncSession session = getWatcher();
        if (session != null) {
            ((QuoteUpdater) session.getSettings()).onError(field, recordBuffer);
            return;
        }
        if (recordBuffer == null) {
            return;
        }
        // try to use timestamp from quote if specified
        NamedTimestamp namedTime = recordBuffer.getStringField("ts");
        long timestamp = namedTime != null ? namedTime.getTimestamp() : getUnderlying().getElapsed();
        LabeledInt namedInt = recordBuffer.getTimeField("td");
        int sequence;
        if (namedInt != null) {
            sequence = namedInt.getSize();
        } else {
            CalendarClock cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(timestamp);
            sequence = cal.getField(5);
            CalendarClock.setServerCalendar(cal);
        }
        // delete all updates
        Iterator iter = recordBuffer.booleanFieldIterator();
        if (iter != null) {
            while (iter.hasNext()) {
                NamedDouble2 object = (NamedDouble2) iter.next();
                // Each entry from the record's booleanFieldIterator is reported as deleted with
                // its name and weight.
                notifyDeleted(object.getName(), object.getWeight(), timestamp, sequence);
            }
        }
    }

    @Override
    public void onUpdated(MarketDepthFeed field, DataSetFields newValue, DataSetFields oldValue)
    {
        SyncSession session = getWatcher();
        if (session != null) {
            ((QuoteUpdater) session.getSettings()).onUpdated(field, newValue, oldValue);
            return;
        }
        if (newValue == null) {
            return;
        }
        // With no old record, the new one stands in, so every replacement reports equal old and
        // new weights.
        if (oldValue == null) {
            oldValue = newValue;
        }
        // try to use timestamp from quote if specified
        NamedTimestamp namedTime = newValue.getStringField("ts");
        long timestamp = namedTime != null ? namedTime.getTimestamp() : getUnderlying().getElapsed();
        LabeledInt namedInt = newValue.getTimeField("td");
        int sequence;
        if (namedInt != null) {
            sequence = namedInt.getSize();
        } else {
            CalendarClock cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(timestamp);
            sequence = cal.getField(5);
            CalendarClock.setServerCalendar(cal);
        }
        // replace all updates
        Iterator iter = newValue.booleanFieldIterator();
        if (iter != null) {
            while (iter.hasNext()) {
                NamedDouble2 object = (NamedDouble2) iter.next();
                // The old weight is looked up by name in the old record, and a missing name falls
                // back to the new entry. For example, old 10 and new 12 give notifyReplaced(name,
                // 10, 12, ...).
                NamedDouble2 old = oldValue.getNumberField(object.getName());
                old = (old == null) ? object : old;
                notifyReplaced(object.getName(), old.getWeight(), object.getWeight(),
                    timestamp, sequence);
            }
        }
    }

    @Override
    public TimeWindow getBook()
    {
        // Null whenever no trade feed is attached.
        return (tradeFeed_ == null)? null : tradeFeed_.getThread();
    }

    void resetTrades() {
        if (tradeFeed_ != null) {
            // Halts the attached trade feed; it does nothing without one.
            tradeFeed_.halt();
        }
    }

    @Override
    public boolean isReloaded()
    {
        // Any attached trade feed makes this report true without asking the superclass.
        if (tradeFeed_ != null) {
            return true;
        }
        return super.isReloaded();
    }

    @Override
    public boolean updateParams()
    {
        boolean changed = super.updateParams();
        if (tradeFeed_ != null) {
            // The non-short-circuit |= makes sure both feeds are checked even after one reports a
            // change. Any change announces "ctr" through refreshContract.
            changed |= tradeFeed_.checkFormatChanged();
        }
        if (bidAskFeed_ != null) {
            changed |= bidAskFeed_.checkFormatChanged();
        }
        if (changed) {
            refreshContract();
        }
        return changed;
    }

}
