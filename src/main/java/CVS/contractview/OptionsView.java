/*
 * Holds the option chain table model for one underlying and expiry, one strike per row, with the
 * call to the left of the strike column and the put to the right. setSeries resets the grid and
 * starts a background fetch; refreshRows then sorts the options by strike, builds the strike rows
 * and lookup maps, and queues a quote registration on a task context named for this instance.
 * registerQuotes swaps the old quote subscriptions for new ones, and later quote changes reach
 * single cells through onUnderlyingUpdated. A subscription id guards this path: each request takes
 * a fresh id, stale requests return early, and live updates are skipped while an id is pending.
 */
package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.UnderlyingResolver;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.HashMap;

class OptionsView
    extends AlignedTableModel
    implements PriceModeListener, SyntheticQuoteListener
{

    // instance value
    private int instanceNumber;

    // table name
    private final String tableName;

    // underlying security
    private Contract underlying;

    // expiry contract
    private Contract expiry;
    
    // option quote models
    private HashMap registeredQuotes;

    // fetched keys for rows
    private ObjectList strikeRows;

    // rows by option quote
    private HashMap rowByOption;

    // calls by strike
    private HashMap callByStrike;

    // puts by strike
    private HashMap putByStrike;

    // has fetched options?
    private volatile boolean fetched;

    // active subscription request
    private ActiveKey subscription;

    // price mode
    private ColorRole priceMode;

    // owner
    final OptionChainPanel owner;

    
    public OptionsView(OptionChainPanel owner, ColorRole priceMode){
        super();
        
        // Each instance takes the next shared serial number, which gives it its own task context
        // name for quote registration.
        instanceNumber = OptionChainPanel.serialCounter++;
        tableName = "DS-OPT" + String.valueOf(instanceNumber);

        this.owner = owner;
        this.priceMode = priceMode;

        // The view listens for price format changes from here on; markDirty removes this listener.
        PriceConverter.getState().addListener(this);

        subscription = new ActiveKey();

        rowByOption = new HashMap();
        callByStrike = new HashMap();
        putByStrike = new HashMap();
        strikeRows = new ObjectList();

        // Starts with 25 placeholder rows; refreshRows only grows the row count and setSeries
        // trims it back to 25.
        setRowCount(25);

        // install column model
        ChainColumn[] columns = ChainColumn.values();
        setColumnIdentifiers(columns);
        setColumnCount(columns.length);
    } 
   
    // release quotes and listeners
    @Override
    public void markDirty(){
        
        // cancel if component is invalid
        if ( (owner.canClose())) return;

        // remove price format change listener
        PriceConverter.getState().removeListener(this);

        // remove quotes and cancel any on-going subscriptions
        String id = subscription.nextId();
        // Taking a fresh id makes any queued RegisterTask stale, and the direct call with null
        // options then only unsubscribes the current quotes.
        subscription.setValue(id);
        registerQuotes(id, null, priceMode);

        // reset state
        rowByOption.clear();
        callByStrike.clear();
        putByStrike.clear();
        strikeRows.release();

        super.markDirty();
    }

    // alignment
    @Override
    public CellAlignment getCellAlignment(int row, int column){
        if (column == ChainColumn.STRIKE.getIndex())
            return CellAlignment.CENTER;
        return CellAlignment.RIGHT;
    }

    // set series
    public void setSeries(Contract underlying, Contract expiry){
        // An equal underlying with an equal expiry returns here without a refetch.
        boolean sameExpiry = (this.expiry == null ? expiry == null : this.expiry.equals(expiry));
        // Same reference, or equal underlyings, with an equal expiry counts as no change; two null
        // underlyings match by reference.
        if (this.underlying == underlying && sameExpiry) return;
        if (this.underlying != null && underlying != null){
            if (this.underlying.equals(underlying) && sameExpiry) return;
        }

        // update series
        this.underlying = underlying;
        this.expiry = expiry;

        // reset table
        fetched = false;
        // Rows added for a previous series beyond the first 25 are dropped, and every remaining
        // cell shows "-" until the new fetch fills it.
        if (getRowCount() > 25)
            setRowCount(25);
        for (int i=0; i<getRowCount(); i++){
            for (int j=0; j<getColumnCount(); j++){
                setValueAt("-", i, j);
            }
        }

        // reset state
        rowByOption.clear();
        callByStrike.clear();
        putByStrike.clear();
        // The maps are emptied before the fetch starts, so lookups during the fetch find no
        // contracts instead of stale ones.
        strikeRows.clear();

        // launch fetch
        (new OptionsFetchThread(this)).start();
    }

    // fetch options for underlying
    private ObjectList fetchOptions(Contract underlying, Contract expiry){
        try {

            // check
            if (underlying == null || expiry == null) return null;

            // check underlying
            if (underlying instanceof BookedContract){
                
                // resolve details
                ContractDetails details =
                    ServerAPI.getInstance().getContractsHandler().getContractService().
                        resolveDetails((BookedContract)underlying);

                // synthesize underlying
                Maturity maturity = ContractUtil.getSeries(underlying);
                ContractDetails expCall = UnderlyingResolver.createPosition(
                    expiry, details.getSettlement(), maturity, details.getOptionType(),
                    details.getTimestamp());

                // fetch options
                ObjectListView options = ServerAPI.getInstance().getContractsHandler().
                    getContractService().getOptionList((Contract)expCall);
                if (options == null) return null;

                // collect matching options
                ObjectList expand = new ObjectList(options.size()/4);

                // keep options matching the underlying's pricing and settings
                int pricing = underlying.getPricing().getMonthNumber();
                int settings = underlying.getSettings().getYear();
                for (int i=0; i<options.size(); i++){
                    ContractDetails option = (ContractDetails)options.get(i);
                    Contract contract = (Contract)option;

                    // match settings and pricing
                    if (contract.getSettings().getYear() != settings)
                        continue;
                    if (contract.getPricing().getMonthNumber() != pricing)
                        continue;

                    // add option
                    expand.add(option);
                }
                return expand;
            }
                    
            // default behavior
            ObjectListView orgOptions = ServerAPI.getInstance().getContractsHandler().
                getContractService().getOptionsFor(underlying);
            if (orgOptions == null) return null;
            // Other underlyings use the service's option list unfiltered, copied into a list this
            // view can sort and release.
            ObjectList entries = new ObjectList(orgOptions.size());
            entries.addAll(orgOptions);
            return entries;
            
        }
        catch (Throwable ex){
            ErrorReporter.report(ex, getClass(), "DS - Options View - fetch options");
        }
        return null;
    }

    // refresh rows for series
    final void refreshRows(){

        // fetch options for series
        ObjectList entries = fetchOptions(underlying, expiry);
        // With no options, fetched is still set so indexOfStrike stops waiting.
        if (entries == null){
            fetched = true;
            return;
        }

        // sort by strike
        Sorter.sort(entries, new StrikeComparator(this));

        // reset state
        rowByOption.clear();
        callByStrike.clear();
        putByStrike.clear();
        strikeRows.clear();

        // iterate strikes
        long strike = Long.MAX_VALUE;
        for (int i=0; i<entries.size(); i++){
            ContractDetails option = (ContractDetails)entries.get(i);
            long newStrike = option.getTimestamp();
            if (newStrike != strike){

                // add new strike
                strike = newStrike;
                strikeRows.add(new StrikeKey(owner, option.getCode(), strike));
            }
        }

        // build option rows
        if (strikeRows.size() > getRowCount()){
            setRowCount(strikeRows.size());
        }

        // optIndex walks the sorted entries once in step with the strike rows, taking the
        // consecutive options whose timestamp equals the current strike.
        int optIndex = 0;
        for (int i=0; i<strikeRows.size(); i++){
            StrikeKey strikeKey = (StrikeKey)strikeRows.get(i);

            // find call and put of this strike
            ContractDetails callOpt = null;
            ContractDetails putOpt = null;
            while (optIndex < entries.size()){
                ContractDetails option = (ContractDetails)entries.get(optIndex);
                if (option.getTimestamp() != strikeKey.getStrike()) break;

                // check which one we have
                OptionType optionType = option.getOptionType();
                // Anything not of type C is placed as the put; if two options of one kind share a
                // strike, the later one replaces the earlier.
                if (optionType == OptionType.C){
                    callOpt = option;
                }
                else {
                    putOpt = option;
                }

                // advance index
                optIndex++;
            }

            Integer row = new Integer(i);

            // add option data
            if (callOpt != null){
                rowByOption.put(callOpt, row);
                // StrikeKey keeps Object equality, so these maps only find entries through the
                // same StrikeKey instances held in strikeRows.
                callByStrike.put(strikeKey, callOpt);
            }
            if (putOpt != null){
                rowByOption.put(putOpt, row);
                putByStrike.put(strikeKey, putOpt);
            }

            // add strike
            int strikeCol = ChainColumn.STRIKE.getIndex();
            setValueAt(strikeKey, row, strikeCol);

            // fill empty values
            for (int j=0; j<getColumnCount(); j++){
                // Every non-strike cell of the row is reset to "-" until quotes arrive.
                if (j == strikeCol) continue;
                setValueAt("-", row, j);
            }
        }

        // mark as loaded
        fetched = true;

        // make a copy
        ObjectList options = new ObjectList(entries.size());
        // The copy holds the options as Contract keys for the quote request, and the sorted source
        // list is released right after.
        for (int i=0; i<entries.size(); i++){
            options.add((Contract)(ContractDetails)entries.get(i));
        }
        entries.release();

        // register quotes
        String id = subscription.nextId();
        subscription.setValue(id);
        ContextRegistry.getOrCreateInstance().getContext(tableName).
            submit(new RegisterTask(this, id, options, priceMode));
    }

    // register quotes
    final void registerQuotes(String id, ObjectList options, ColorRole priceMode){
        try {

            // check
            if ((owner.canClose())) return;
            // A request whose id has been replaced by a newer one does nothing, apart from the
            // clear at the end, which only acts for the current id.
            if (!subscription.isCurrent(id)) return;

            // check if already registered
            if (registeredQuotes != null){

                // extract keys
                ObjectList keys = new ObjectList(registeredQuotes.size());
                keys.addAll(registeredQuotes.keySet().iterator());

                // remove listeners
                java.util.Iterator iter = registeredQuotes.values().iterator();
                while (iter.hasNext()){
                    ((QuoteModel)iter.next()).removeListener(this);
                }
                registeredQuotes.clear();
                registeredQuotes = null;

                // submit unsubscribe
                BidAskMode bidAskMode =
                    (this.priceMode == ColorRole.BACK ? BidAskMode.NO_BID_ASK : BidAskMode.TOP_BID_ASK);
                ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(keys.getView(), bidAskMode);
                keys.release();
            }

            // update price mode
            this.priceMode = priceMode;

            // register quotes
            if (options != null && subscription.isCurrent(id)){
                BidAskMode bidAskMode =
                    (this.priceMode == ColorRole.BACK ? BidAskMode.NO_BID_ASK : BidAskMode.TOP_BID_ASK);
                ObjectListView models =
                    ServerAPI.getInstance().getQuoteHandler().fetchQuotes(options.getView(), bidAskMode);
                if (models != null){

                    // build hash
                    HashMap quoteMap = new HashMap(models.size());
                    for (int i=0; i<models.size(); i++){
                        QuoteModel qm = (QuoteModel)models.get(i);

                        // add listener
                        qm.addListener(this);

                        // put
                        quoteMap.put(qm.getUnderlying(), qm);

                        // refresh
                        updateRow(qm);
                    }

                    // assign to map
                    registeredQuotes = quoteMap;
                }
                options.release();
            }
        }
        catch (Throwable ex){
            ErrorReporter.report(ex, getClass(), "DS - Options View - register");
        }
        // Clearing the id for the current request lets onUnderlyingUpdated apply live updates
        // again, including after a failure.
        subscription.clearIfCurrent(id);
    }

    // update row from quote model
    private void updateRow(QuoteModel quote){
        // Quotes for options that have no row in the current chain are ignored.
        Integer row = (Integer)rowByOption.get(quote.getUnderlying());
        if (row == null) return;

        updateLast(row.intValue(), quote);
        updateAsk(row.intValue(), quote);
        updateBid(row.intValue(), quote);
        updateHigh(row.intValue(), quote);
        updateLow(row.intValue(), quote);
        updateVolume(row.intValue(), quote);
    }
    
    // check type of option quote
    private boolean isCall(QuoteModel quote){
        // A failed cast or lookup counts as a put, so such a quote writes to the put columns.
        try {
            ContractDetails det = (ContractDetails)quote.getUnderlying();
            return (det.getOptionType() == OptionType.C);
        }
        catch (Throwable ex){
        }
        return false;
    }

    // update last
    private void updateLast(int row, QuoteModel quote){
        String value = null;
        // While trading, last uses "ls"; if that is empty it falls back to "ps" with a " P"
        // suffix, and a formatted last on an inactive quote gets a " D" suffix, so "12.5" becomes
        // "12.5 D". Otherwise settlement "st" is shown without a suffix.
        if (quote.isTrading()){

            // use last
            value = PriceConverter.formatQuotePrice("ls", quote);
            if (value == null || value.length()==0){
                value = PriceConverter.formatQuotePrice("ps", quote);
                if (value != null && value.length()>0)
                    value += " P";
            }
            else if (!quote.isActive()){
                value += " D";
            }
        }
        else {

            // use settlement
            value = PriceConverter.formatQuotePrice("st", quote);
        }

        // set last
        ChainColumn column = isCall(quote)
            ? ChainColumn.CALL_LAST : ChainColumn.PUT_LAST;
        setValueAt(value, row, column.getIndex());
    }

    // update ask
    private void updateAsk(int row, QuoteModel quote){

        // extract value
        String value = PriceConverter.formatQuotePrice("ak", quote);

        // update field
        ChainColumn priceCol = null, sizeCol = null;
        if (isCall(quote)){
            priceCol = ChainColumn.CALL_ASK_PRICE;
            sizeCol = ChainColumn.CALL_ASK_SIZE;
        }
        else {
            priceCol = ChainColumn.PUT_ASK_PRICE;
            sizeCol = ChainColumn.PUT_ASK_SIZE;
        }
        setValueAt(value, row, priceCol.getIndex());

        // set size
        value = quote.getSizeText("aksz");
        setValueAt(value, row, sizeCol.getIndex());
    }

    // update bid
    private void updateBid(int row, QuoteModel quote){

        // extract value
        String value = PriceConverter.formatQuotePrice("bd", quote);

        // update field
        ChainColumn priceCol = null, sizeCol = null;
        if (isCall(quote)){
            priceCol = ChainColumn.CALL_BID_PRICE;
            sizeCol = ChainColumn.CALL_BID_SIZE;
        }
        else {
            priceCol = ChainColumn.PUT_BID_PRICE;
            sizeCol = ChainColumn.PUT_BID_SIZE;
        }
        setValueAt(value, row, priceCol.getIndex());

        // set size
        value = quote.getSizeText("bdsz");
        setValueAt(value, row, sizeCol.getIndex());
    }

    // update high
    private void updateHigh(int row, QuoteModel quote){

        // extract value
        String value = PriceConverter.formatQuotePrice("hg", quote);

        // update field
        ChainColumn column =
            (isCall(quote) ? ChainColumn.CALL_HIGH : ChainColumn.PUT_HIGH);
        setValueAt(value, row, column.getIndex());
    }

    // update low
    private void updateLow(int row, QuoteModel quote){

        // extract value
        String value = PriceConverter.formatQuotePrice("lw", quote);

        // update field
        ChainColumn column =
            (isCall(quote) ? ChainColumn.CALL_LOW : ChainColumn.PUT_LOW);
        setValueAt(value, row, column.getIndex());
    }

    // update volume
    private void updateVolume(int row, QuoteModel quote){

        // extract value
        String value = quote.getSizeText("vl");

        // update field
        ChainColumn column =
            (isCall(quote) ? ChainColumn.CALL_VOLUME : ChainColumn.PUT_VOLUME);
        setValueAt(value, row, column.getIndex());
    }

    // retrieve call details for row
    public Contract getCallKey(int row){
        // A null entry for the row yields null; keys come from the maps filled by refreshRows.
        StrikeKey strike = (StrikeKey)strikeRows.get(row);
        if (strike == null) return null;
        return (Contract)(ContractDetails)callByStrike.get(strike);
    }

    // retrieve put details
    public Contract getPutKey(int row){
        StrikeKey strike = (StrikeKey)strikeRows.get(row);
        if (strike == null) return null;
        return (Contract)(ContractDetails)putByStrike.get(strike);
    }

    // determine contract at given cell
    public Contract getKeyAt(int row, int column){

        // get strike on given row
        StrikeKey strike = (StrikeKey)strikeRows.get(row);
        if (strike == null) return null;

        // check column
        int strikeColumn = ChainColumn.STRIKE.getIndex();
        // The strike column itself is neither side and yields null.
        boolean isCall = (column < strikeColumn);
        boolean isPut = (column > strikeColumn);
        
        // select side
        if (isCall){
            return getCallKey(row);
        }
        else if (isPut){
            return getPutKey(row);
        }
        return null;
    }

    // determine quote for call on row
    public QuoteModel getCallQuote(int row){

        // check
        if (registeredQuotes == null) return null;

        // get option descriptor
        Contract details = getCallKey(row);
        if (details == null) return null;

        // return quote
        return (QuoteModel)registeredQuotes.get(details);
    }

    // determine quote for put on row
    public QuoteModel getPutQuote(int row){

        // check
        if (registeredQuotes == null) return null;

        // get option descriptor
        Contract details = getPutKey(row);
        if (details == null) return null;

        // return quote
        return (QuoteModel)registeredQuotes.get(details);
    }

    // get bid for call
    public double getCallBid(int row){
        QuoteModel quote = getCallQuote(row);
        if (quote == null) return Double.NaN;
        return quote.getValueFor("bd");
    }

    // get bid for put
    public double getPutBid(int row){
        QuoteModel quote = getPutQuote(row);
        if (quote == null) return Double.NaN;
        return quote.getValueFor("bd");
    }

    // get ask for call
    public double getCallAsk(int row){
        QuoteModel quote = getCallQuote(row);
        if (quote == null) return Double.NaN;
        return quote.getValueFor("ak");
    }

    // get ask for put
    public double getPutAsk(int row){
        QuoteModel quote = getPutQuote(row);
        if (quote == null) return Double.NaN;
        return quote.getValueFor("ak");
    }

    // last for call
    public double getCallLast(int row){
        QuoteModel quote = getCallQuote(row);
        if (quote == null) return Double.NaN;
        double last = Double.NaN;
        // Mirrors updateLast numerically: last, else the "ps" value when last is not a number, or
        // settlement "st" when not trading, without the text suffixes.
        if (quote.isTrading()){
            last = quote.getValueFor("ls");
            if (!quote.isNumber(last))
                last = quote.getValueFor("ps");
        }
        else {
            last = quote.getValueFor("st");
        }
        return last;
    }

    // last for put
    public double getPutLast(int row){
        QuoteModel quote = getPutQuote(row);
        if (quote == null) return Double.NaN;
        double last = Double.NaN;
        if (quote.isTrading()){
            last = quote.getValueFor("ls");
            if (!quote.isNumber(last))
                last = quote.getValueFor("ps");
        }
        else {
            last = quote.getValueFor("st");
        }
        return last;
    }

    // find index of strike price
    public int indexOfStrike(double strike){

        // wait until list is loaded
        while (!fetched){
            try {
                Thread.sleep(10);
            }
            catch (Throwable ex){
                break;
            }
        }

        // perform binary search
        int left = 0, right = strikeRows.size()-1;
        int mid = 0;
        while (left <= right){

            // determine mid
            mid = (left + right)>>1;
            
            // compare at mid
            double midStrike = ((StrikeKey)strikeRows.get(mid)).getStrikeValue();
            int comparison = Double.compare(midStrike, strike);
            if (comparison == 0) return mid;
            else if (comparison < 0){
                left = (mid+1);
            }
            else {
                right = (mid-1);
            }
        }
        return right;
    }

    // synthetic quote updated
    @Override
    public void onUnderlyingUpdated(QuoteModel model, ObjectListView updates){

        // skip while a subscription value is set
        if (subscription.hasValue()) return;

        // find row of option
        Integer row = (Integer)rowByOption.get(model.getUnderlying());
        if (row == null) return;

        // update fields
        for (int i=0; i<updates.size(); i++){
            String field =(String)updates.get(i);
            // Each changed field refreshes only its own cells; "ls" and "st" both refresh last,
            // and other field names are ignored.
            if (field == "ak"){
                updateAsk(row.intValue(), model);
            }
            else if (field == "bd"){
                updateBid(row.intValue(), model);
            }
            else if (field == "ls" || field == "st"){
                updateLast(row.intValue(), model);
            }
            else if (field == "hg"){
                updateHigh(row.intValue(), model);
            }
            else if (field == "lw"){
                updateLow(row.intValue(), model);
            }
            else if (field == "vl"){
                updateVolume(row.intValue(), model);
            }
        }
    }
    
    @Override
    public void onFieldReplaced(QuoteModel model, String field, double oldvalue,
                                double newvalue, long timestamp, int serial){
    }
    
    @Override
    public void onFieldDeleted(QuoteModel model, String field, double oldvalue,
                               long timestamp, int serial){
    }
    
    @Override
    public void onFieldInserted(QuoteModel model, String field, double newvalue,
                                long timestamp, int serial){
    }

    // price format changed
    @Override
    public void modeChanged(boolean byDecimal){
        // A price format change reruns the whole fetch and rebuild on the notifying thread instead
        // of reformatting cells in place.
        try {

            // refresh rows
            refreshRows();
        }
        catch (Throwable ex){
            ErrorReporter.report(ex, getClass(), "DataSuite - OptionsView - use decimals changed");
        }
    }

    // set price mode
    public void setPriceMode(ColorRole priceMode){

        // create copy of registered quotes
        ObjectList options = null;
        // The currently registered option contracts are resubscribed under the new mode; with
        // nothing registered the task only stores the new mode.
        if (registeredQuotes != null){
            options = new ObjectList(registeredQuotes.size());
            options.addAll(registeredQuotes.keySet().iterator());
        }

        // register quotes with new price mode
        String id = subscription.nextId();
        subscription.setValue(id);
        ContextRegistry.getOrCreateInstance().getContext(tableName).
            submit(new RegisterTask(this, id, options, priceMode));
    }
    
}
