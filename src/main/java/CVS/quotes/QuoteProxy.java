/*
 * Presents a QuoteModel whose data and events come from a swappable delegate model. Each query
 * override returns the delegate's answer when one is set and falls back to the inherited
 * QuoteModel behaviour otherwise. The proxy registers itself as a listener on the delegate and
 * re-fires its update, insert, delete and replace events as its own notifications. setDelegate
 * switches models and announces every attribute name as updated, using a QuoteCollector to catch
 * updates that arrive while the switch is in progress.
 */
package CVS.quotes;

import java.util.Set;

/**
 * Proxy quote wrapper that delegates to an underlying {@link QuoteModel}.
 */
public class QuoteProxy extends QuoteModel implements SyntheticQuoteListener {

    /**
     * Null until setDelegate is called; while it is null, every override uses the inherited
     * implementation.
     */
    private QuoteModel delegate;

    public QuoteProxy(CVS.contract.Contract underlying) {
        // The contract is only used by the inherited behaviour; getUnderlying returns the
        // delegate's contract once a delegate is set.
        super(underlying);
    }

    @Override
    public void release() {
        // A second release returns here, so the listener is removed once; the delegate reference
        // itself is kept.
        if (isReleased2()) {
            return;
        }
        if (delegate != null) {
            delegate.removeListener(this);
        }
        super.release();
    }

    public void setDelegate(QuoteModel delegate) {
        // Setting the same model again, including null twice, does nothing and fires no update.
        if (this.delegate == delegate) {
            return;
        }

        // source becomes the model whose attribute names are announced: the new delegate when
        // there is one, otherwise the old delegate, so detaching still tells listeners that every
        // attribute changed. With neither, nothing is announced.
        QuoteModel source = null;
        if (this.delegate != null) {
            source = this.delegate;
            // Detaching first stops the old model's events from reaching this proxy's listeners
            // after the switch.
            this.delegate.removeListener(this);
        }
        this.delegate = delegate;

        QuoteCollector collector = null;
        if (delegate != null) {
            source = delegate;
            // The collector starts listening to the new model before the names are read, so
            // updates it reports before this proxy is attached are recorded rather than missed.
            collector = new QuoteCollector(this, delegate);
        }

        if (source != null) {
            // Names from the field, timestamp, size, date and entry sets of source are
            // concatenated into one temporary list.
            CVS.collections.ObjectList symbols = new CVS.collections.ObjectList();
            // Collect every attribute name of the model.
            for (String name : (Set<String>) source.fieldNames()) {
                symbols.add(name);
            }
            for (String name : (Set<String>) source.timestampNames()) {
                symbols.add(name);
            }
            for (String name : (Set<String>) source.sizeNames()) {
                symbols.add(name);
            }
            for (String name : (Set<String>) source.dateNames()) {
                symbols.add(name);
            }
            for (String name : (Set<String>) source.entryNames()) {
                symbols.add(name);
            }
            // ss is always announced; ca only when getAdjustment returns non-null, which by now
            // asks the new delegate, or the inherited value when the delegate was cleared.
            symbols.add("ss");
            if (this.getAdjustment() != null) {
                symbols.add("ca");
            }
            // This class's onUnderlyingUpdated ignores its source argument, so passing a null
            // delegate here only reaches notifyUpdated.
            onUnderlyingUpdated(delegate, symbols.getView());
            // The temporary list is released once listeners have been notified.
            symbols.release();
        }

        if (delegate != null) {
             // Attached only after the full announcement, so from here on updates arrive directly
             // through the listener methods.
             delegate.addListener(this);
        }

        if (collector != null) {
            CVS.collections.ObjectListView symbols = collector.snapshot();
            // A second notification is sent only if the collector saw updates during the switch;
            // for example, a delegate update of [bid] in that gap is replayed as [bid].
            if (symbols.size() > 0) {
                onUnderlyingUpdated(delegate, symbols);
            }
            // Releasing the collector removes it from the delegate, so it stops gathering names.
            collector.release();
            collector = null;
        }
    }

    public QuoteModel getDelegate() {
        return delegate;
    }

    // @see SyntheticQuoteListener

    @Override
    public void onUnderlyingUpdated(QuoteModel source, CVS.collections.ObjectListView groupNames) {
        // Each listener callback ignores its source argument and re-fires the event from this
        // proxy with the same values.
        notifyUpdated(groupNames);
    }

    @Override
    public void onFieldDeleted(QuoteModel source, String name, double oldValue, long timestamp, int index) {
        notifyDeleted(name, oldValue, timestamp, index);
    }

    @Override
    public void onFieldInserted(QuoteModel source, String name, double oldValue, long timestamp, int index) {
        notifyInserted(name, oldValue, timestamp, index);
    }

    @Override
    public void onFieldReplaced(QuoteModel source, String name, double oldValue, double newValue, long timestamp, int index) {
        notifyReplaced(name, oldValue, newValue, timestamp, index);
    }

    // @override

    @Override
    public CVS.contract.Contract getUnderlying() {
        // The delegating accessors below share one rule: the delegate's result when one is set,
        // otherwise the inherited QuoteModel result.
        return delegate == null ? super.getUnderlying() : delegate.getUnderlying();
    }

    @Override
    public char getFormatChar() {
        return delegate == null ? super.getFormatChar() : delegate.getFormatChar();
    }

    @Override
    public double getFormatScale() {
        return delegate == null ? super.getFormatScale() : delegate.getFormatScale();
    }

    @Override
    public CVS.util.DateTime getExpiry() {
        return delegate == null ? super.getExpiry() : delegate.getExpiry();
    }

    @Override
    public TradingStatus getTradeInfo() {
        return delegate == null ? super.getTradeInfo() : delegate.getTradeInfo();
    }

    @Override
    public Adjustment getAdjustment() {
        return delegate == null ? super.getAdjustment() : delegate.getAdjustment();
    }

    @Override
    public TimeWindow getBook() {
        return delegate == null ? super.getBook() : delegate.getBook();
    }

    @Override
    protected BidAskMode getPreferredLevel() {
        return delegate == null ? super.getPreferredLevel() : delegate.getPreferredLevel();
    }

    @Override
    public BidAskMode getLevel() {
        return delegate == null ? super.getLevel() : delegate.getLevel();
    }

    @Override
    public RoundMode getCellFormat() {
        return delegate == null ? super.getCellFormat() : delegate.getCellFormat();
    }

    @Override
    public boolean isActive() {
        return delegate == null ? super.isActive() : delegate.isActive();
    }

    @Override
    public boolean isTrading() {
        return delegate == null ? super.isTrading() : delegate.isTrading();
    }

    @Override
    public String toString() {
        return delegate == null ? super.toString() : delegate.toString();
    }

    @Override
    protected QuoteModel copy() {
        // The copy is built from getUnderlying, which is the delegate's contract when one is set,
        // and then shares the same delegate, so both proxies listen to and mirror one model.
        QuoteProxy root = new QuoteProxy(this.getUnderlying());
        if (delegate != null) {
            // setDelegate on the fresh copy fires the full attribute announcement to the copy's
            // listeners.
            root.setDelegate(delegate);
        }
        return root;
    }

    @Override
    public boolean isUpdatable() {
        return delegate == null ? super.isUpdatable() : delegate.isUpdatable();
    }

    @Override
    public CVS.collections.ObjectList createList(long start, long limit) {
        return delegate == null ? super.createList(start, limit) : delegate.createList(start, limit);
    }

    @Override
    protected boolean isSupported(CVS.contract.Contract underlying) {
        return delegate == null ? super.isSupported(underlying) : delegate.isSupported(underlying);
    }

    @Override
    protected boolean isValid() {
        return delegate == null ? super.isValid() : delegate.isValid();
    }

    @Override
    public boolean isFlagSet(String name) {
        return delegate == null ? super.isFlagSet(name) : delegate.isFlagSet(name);
    }

    @Override
    public final boolean isFlagEnabled(String name) {
        // Final here, so subclasses cannot change how this check is delegated.
        return delegate == null ? super.isFlagEnabled(name) : delegate.isFlagEnabled(name);
    }

    @Override
    public double getValueFor(String name) {
        return delegate == null ? super.getValueFor(name) : delegate.getValueFor(name);
    }

    @Override
    public NumericCell getField(String name) {
        return delegate == null ? super.getField(name) : delegate.getField(name);
    }

    @Override
    public String getText(String name) {
        return delegate == null ? super.getText(name) : delegate.getText(name);
    }

    @Override
    protected final Set fieldNames() {
        // Final as well; setDelegate reads these name sets from the model itself rather than
        // through the proxy.
        return delegate == null ? super.fieldNames() : delegate.fieldNames();
    }

    @Override
    protected boolean isFieldAllowed(String name) {
        return delegate == null ? super.isFieldAllowed(name) : delegate.isFieldAllowed(name);
    }

    @Override
    protected boolean isTimestampAllowed(String name) {
        return delegate == null ? super.isTimestampAllowed(name) : delegate.isTimestampAllowed(name);
    }

    @Override
    protected String formatPrice(double price) {
        return delegate == null ? super.formatPrice(price) : delegate.formatPrice(price);
    }

    @Override
    protected double parsePrice(String text) {
        return delegate == null ? super.parsePrice(text) : delegate.parsePrice(text);
    }

    @Override
    protected boolean isValidPrice(String value) {
        return delegate == null ? super.isValidPrice(value) : delegate.isValidPrice(value);
    }

    @Override
    public boolean hasField(String name) {
        return delegate == null ? super.hasField(name) : delegate.hasField(name);
    }

    @Override
    public long getTimestamp(String name) {
        // Routes through getTimestampIn with the EXCHANGE basis, so the delegation happens there
        // rather than in a delegate's getTimestamp.
        return getTimestampIn(name, CVS.contract.TimeBasis.EXCHANGE);
    }

    @Override
    public long getTimestampIn(String name, CVS.contract.TimeBasis basisType) {
        return delegate == null ? super.getTimestampIn(name, basisType) : delegate.getTimestampIn(name, basisType);
    }

    @Override
    public String getFormattedTimestamp(String name) {
        // Same pattern as getTimestamp: formats in the EXCHANGE basis via getFormattedTimestampIn.
        return getFormattedTimestampIn(name, CVS.contract.TimeBasis.EXCHANGE);
    }

    @Override
    public String getFormattedTimestampIn(String name, CVS.contract.TimeBasis basisType) {
        return delegate == null ? super.getFormattedTimestampIn(name, basisType) : delegate.getFormattedTimestampIn(name, basisType);
    }

    @Override
    protected Set timestampNames() {
        return delegate == null ? super.timestampNames() : delegate.timestampNames();
    }

    @Override
    public boolean hasTimestamp(String name) {
        return delegate == null ? super.hasTimestamp(name) : delegate.hasTimestamp(name);
    }

    @Override
    public int getInt(String name) {
        return delegate == null ? super.getInt(name) : delegate.getInt(name);
    }

    @Override
    public long getRoundedLong(String name) {
        return delegate == null ? super.getRoundedLong(name) : delegate.getRoundedLong(name);
    }

    @Override
    public double getNumber(String name) {
        return delegate == null ? super.getNumber(name) : delegate.getNumber(name);
    }

    @Override
    public String getSizeText(String name) {
        return delegate == null ? super.getSizeText(name) : delegate.getSizeText(name);
    }

    @Override
    protected Set sizeNames() {
        return delegate == null ? super.sizeNames() : delegate.sizeNames();
    }

    @Override
    public boolean hasSize(String name) {
        return delegate == null ? super.hasSize(name) : delegate.hasSize(name);
    }

    @Override
    public CVS.util.DateTime getDate(String name) {
        return delegate == null ? super.getDate(name) : delegate.getDate(name);
    }

    @Override
    public String getDateText(String name) {
        return delegate == null ? super.getDateText(name) : delegate.getDateText(name);
    }

    @Override
    protected Set dateNames() {
        return delegate == null ? super.dateNames() : delegate.dateNames();
    }

    @Override
    public String getEntryValue(String name) {
        return delegate == null ? super.getEntryValue(name) : delegate.getEntryValue(name);
    }

    @Override
    public String getEntryText(String name) {
        return delegate == null ? super.getEntryText(name) : delegate.getEntryText(name);
    }

    @Override
    protected Set entryNames() {
        return delegate == null ? super.entryNames() : delegate.entryNames();
    }

    @Override
    protected CVS.collections.BiMap getTimestampMap() {
        return delegate == null ? super.getTimestampMap() : delegate.getTimestampMap();
    }

    @Override
    public String getTimestampKey(String fieldName) {
        return delegate == null ? super.getTimestampKey(fieldName) : delegate.getTimestampKey(fieldName);
    }

    @Override
    public boolean isReloaded() {
        // Unlike the other accessors, this one has no inherited fallback: without a delegate, the
        // proxy never reports itself reloaded.
        return delegate != null && delegate.isReloaded();
    }
}
