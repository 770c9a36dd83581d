/*
 * Keeps, for one contract, a price-sorted list of volume buckets along with minimum and maximum
 * volume and trade counts. fetchVolumes replaces the whole list from a server "volume" request.
 * setQuote attaches a quote listener and calls updateFromQuote, which adds the quote's current
 * trade to its price level. PricesApi drives subscriber counting, the first fetch through the
 * pending flag, and checkOpenVolumes. Listeners are told after each change, and bucket changes are
 * synchronized on the bucket list.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * An updatable status of the current volume and trades status for a given 
 * contract.
 *
 */
public class VolumeTracker extends LifecycleObject {
    private Contract instrument;
    private int subscriberCount;
    /**
     * pending starts true and is cleared by any fetchVolumes call. loaded is set after any fetch
     * attempt, even a failed one. openChecked records that the open-time fetch has run.
     */
    private boolean pending, loaded, openChecked;
    private QuoteModel quote;
    private ObjectList listeners;
    
    /**
     * Holds the quote's trading state from the previous updateFromQuote call.
     */
    private boolean wasSuspended;

    private long maxVolume, maxTrades;
    private long minVolume, minTrades;

    private ObjectList buckets;

    private TrackerQuoteListener quoteListener;

    protected VolumeTracker(Contract instrument) {
        this.instrument = instrument;
        this.buckets = new ObjectList();
        this.listeners = new ObjectList(1);
        this.quoteListener = new TrackerQuoteListener(this);
        this.pending = true;
        }

    @Override
    protected void release() {
        if (isReleased2()) return;
        // Detaches the quote listener from the current quote before the fields are dropped.
        setQuote((QuoteModel) null);
        this.quoteListener = null;
        this.listeners.release();
        this.buckets.release();
        super.release();
        }

    public Contract getInstrument() { return instrument; }
    public ObjectListView getVolumeBuckets() { return buckets.getView(); }

    protected void addSubscriber() { subscriberCount++; }
    protected void removeSubscriber() { subscriberCount--; }
    protected boolean hasSubscribers() { return subscriberCount > 0; }

    /**
     * Runs synchronously. It sends a "volume" request for the display name, parses each child's
     * vol, n and t attributes into buckets, sorts them by price and swaps them in under the bucket
     * lock. Null or local-only instruments skip the request. Any parse or server failure is
     * reported and leaves the old buckets unchanged, since the list is cleared only after parsing.
     */
    protected void fetchVolumes() {
        pending = false;

        boolean refresh = false;
        ContractFactory h = ContractFactory.getInstance();
        if (instrument != null && !h.isLocalOnly(instrument))
            try {
                ConnectableQuoteSource api = getVolumeApi(instrument);
                XmlNode req = new XmlNode("volume");
                req.setAttribute("id", instrument.getDisplayName());

                XmlNode response = api.requestQuote(api.getName(), api.parseQuote(req));
                if (response != null && api.isQuoteValid(response)) {
                    XmlNode result = api.formatQuote(response);
                    if (result != null) {
                        Vector objects = result.getChildren();
                        if (objects != null) {
                            synchronized (buckets) {
                                ObjectList parsed = new ObjectList();
                                long maxV = 0, maxT = 0, minV = 0, minT = 0;

                                for (int i = 0; i < objects.size(); i++) {
                                    XmlNode n = (XmlNode) objects.elementAt(i);
                                    long volume = Long.parseLong(n.getAttribute("vol"));
                                    long trades = Long.parseLong(n.getAttribute("n"));
                                    double price = PriceCodec.parsePrice(n.getAttribute("t"));

                                    maxV = Math.max(maxV, volume);
                                    maxT = Math.max(maxT, trades);
                                    // 0 doubles as unset, so the first entry seeds each minimum;
                                    // volumes 5, 3, 8 give minimum 3 and maximum 8.
                                    minV = (minV == 0) ? volume : 
                                                Math.min(minV, volume);
                                    minT = (minT == 0) ? trades :
                                                Math.min(minT, trades);

                                    VolumeBucket entry = new VolumeBucket(this, price);
                                    entry.update(volume, trades);
                                    parsed.add(entry);
                                    }

                                PriceComparator comparator = 
                                new PriceComparator(this, instrument);

                                // Sorted order is required by the binary searches in
                                // updateFromQuote and findBucket.
                                Sorter.sort(parsed, comparator);

                                buckets.clear();
                                for (int i = 0; i < parsed.size(); i++)
                                    buckets.add(parsed.get(i));
                                maxVolume = maxV;
                                maxTrades = maxT;
                                minVolume = minV;
                                minTrades = minT;
                                }

                            refresh = true;
                            }
                        }
                    }
                }
            catch (Throwable e) { 
                ErrorReporter.report(e, getClass(), "PricesAPI: fetch volumes from server"); 
                }

        // Set even on failure, so loaded only means a fetch was tried.
        loaded = true;
        if (refresh) { 
            notifyListeners(); 
            // Dirty flags are cleared once the listeners have been notified.
            synchronized (buckets) {
                for (int i = 0; i < buckets.size(); i++) {
                    VolumeBucket entry = (VolumeBucket) buckets.get(i);
                    entry.clearDirty();
                    } 
                }
            }
        }

    public boolean isPending() { return pending; }
    public boolean isLoaded() { return loaded; }

    /**
     * Seeds the new quote's current trade before listening, passing both field keys so that
     * updateFromQuote takes its price branch.
     */
    protected void setQuote(QuoteModel quote) { 
        if (this.quote != null) 
            this.quote.removeListener(quoteListener); 

        this.quote = quote; 
        if (this.quote != null) {
            ObjectList qs = new ObjectList(2);
            qs.add("ls");
            qs.add("lssz");
            updateFromQuote(qs.getView());
            qs.release();

            this.quote.addListener(quoteListener);
            }
        }

    /**
     * qs lists the field keys that changed; a trade is recorded only when "ls" is among them.
     */
    void updateFromQuote(ObjectListView qs) {
        QuoteModel wrapper = quote;
        if (wrapper == null) return;

        // Buckets are dropped when the quote reports trading and the previous call did not.
        // Because the flag starts false, this also happens on the first trading update with
        // buckets present.
        if (wrapper.isTrading() && !wasSuspended && buckets.size() > 0) {
            synchronized (buckets) {
                buckets.clear();
                maxVolume = maxTrades = minVolume = minTrades = 0;
                }
            notifyListeners();
            }

        // Remember the trading state, so the buckets are cleared only when trading starts.
        wasSuspended = wrapper.isTrading();
        if (qs.indexOf("ls") < 0) return;
        // The price comes from "ls" and the size from "lssz"; a price that is not a number records
        // nothing.
        double price = wrapper.getValueFor("ls");
        if (!wrapper.isNumber(price)) return;
        long vol = wrapper.getRoundedLong("lssz");
        VolumeBucket entry = null;

        synchronized (buckets) {
            // Find volume entry for price specified, or create one if necessary
            int low = 0, high = buckets.size() - 1;
            // Binary search by the instrument's price comparison; on a miss, low ends at the
            // insertion point. For prices 1, 2, 4 and a new price 3: median 1 sets low 2, median 2
            // sets high 1, so 3 goes at index 2.
            while (low <= high) {
                int median = (low + high) >> 1;
                VolumeBucket candidate = (VolumeBucket) buckets.get(median);
                int comparison = instrument.compareValues(candidate.getPrice(), price);
                if (comparison > 0) high = median - 1;
                else if (comparison < 0) low = median + 1;
                else { entry = candidate; break; }
                }

            if ( entry == null ) {
                entry = new VolumeBucket(this, price);
                // Each branch equals low here, because low never exceeds the size and high is
                // negative only when low is 0.
                buckets.insert(entry, low >= buckets.size() ? buckets.size() : 
                                                             high < 0 ? 0 : low);
                }

            // Each trade adds its size to the volume and one to the trade count.
            entry.update(entry.getVolume() + vol, entry.getTrades() + 1);
            maxVolume = Math.max(maxVolume, entry.getVolume());
            maxTrades = Math.max(maxTrades, entry.getTrades());
            minVolume = minVolume == 0 ? entry.getVolume() :
                        Math.min(minVolume, entry.getVolume());
            minTrades = minTrades == 0 ? entry.getTrades() :
                        Math.min(minTrades, entry.getTrades());
            }

        // Listeners see the bucket still dirty; it is cleared right after they return.
        notifyListeners();
        entry.clearDirty();
        }

    /**
     * Same binary search as updateFromQuote, needing an exact match by the instrument's
     * comparison; null when no bucket has that price.
     */
    public VolumeBucket findBucket(double price) {
        synchronized (buckets) {
            int low = 0, high = buckets.size() - 1;
            while (low <= high) {
                int median = (low + high) >> 1;
                VolumeBucket candidate = (VolumeBucket) buckets.get(median);
                int comparison = instrument.compareValues(candidate.getPrice(), price);
                if (comparison > 0) high = median - 1;
                else if (comparison < 0) low = median + 1;
                else return candidate;
                }
            }

        return null;
        }

    /**
     * Equal when the class and instrument match, so a DerivedPrice never equals a plain tracker
     * for the same contract.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VolumeTracker that = (VolumeTracker) o;
        return Objects.equals(getInstrument(), that.getInstrument());
        }

    @Override
    public int hashCode() { return Objects.hashCode(getInstrument()); }

    public void addListener(ItemListener2 listener) { listeners.add(listener); }
    public void removeListener(ItemListener2 listener) { listeners.removeIdentity(listener); }
                
    /**
     * An Exception from one listener is reported and the loop continues, so the remaining
     * listeners are still told.
     */
    protected void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ItemListener2 l = (ItemListener2) listeners.get(i);
            try { l.handleItem(this); } 
            catch (Exception e) { 
                ErrorReporter.report(e, getClass(), "Server / CVSPricesSet - prices set Update"); 
                }
            }
        }

    public long getMaxVolume() { return maxVolume; }
    public long getMaxTrades() { return maxTrades; }
    public long getMinVolume() { return minVolume; }
    public long getMinTrades() { return minTrades; }

    /**
     * Every tracker sends its requests to the shared ServerAPI instance.
     */
    private ConnectableQuoteSource getVolumeApi(Contract contract) {
        return ServerAPI.getInstance();
        }

    /**
     * Called each reset period. The first call that finds the quote open within 10000 fetches
     * volumes once. openChecked blocks repeats until a call finds the quote outside that window,
     * which arms the next open.
     */
    void checkOpenVolumes() {
        try {
            if (OrderEntryUtilities.isOpenWithin(quote, 10000)) {
                if ( !openChecked ) {
                    openChecked = true;
                    fetchVolumes();
                    }
                }
            else if ( openChecked )
                openChecked = false;
            }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update the volume and trades at open time"); 
            }
        }
    }
