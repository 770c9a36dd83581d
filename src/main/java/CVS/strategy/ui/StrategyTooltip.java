/*
 * Builds and caches HTML tooltips that describe a strategy's bid and ask pricing formulas and its
 * fill progress. getTooltip looks up the cache by the descriptor's symbol. On a miss it calls
 * buildTooltip, stores the result and registers a TooltipListener on the strategy, so that
 * fill-size changes call onStrategyChanged, which rebuilds and replaces the cached text.
 * buildTooltip relies on buildFormula to rewrite formula variables into contract.price labels and
 * on contractPriceText for the row captions. reset and release both empty the cache and detach the
 * listener from every registered strategy; release also drops the listener.
 */
package CVS.strategy.ui;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.G.expression.Expression2;
import CVS.marketmaking.schedule.PriceKind;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Strategy tooltip management object
 */
public class StrategyTooltip extends LifecycleObject
{
    //
    // Declarations
    //
    // String cache
    private Hashtable cache;
    
    // List of registered strategies
    private ObjectList strategies;
    
    // Strategy listener
    private TooltipListener listener;
    
    //
    // Implementation
    //
    // Create manager
    public StrategyTooltip()
    {
        // One listener per manager is shared by all registered strategies and routes their events
        // back to this object.
        this.listener = new TooltipListener(this);
        this.strategies = new ObjectList();
        this.cache = new Hashtable();
    }
    
    // Release object
    @Override
    public void release()
    {
        // Guards against a repeat release, which would otherwise reach removeListeners after the
        // listener has been nulled.
        if (this.isReleased2()) { return; }
        // Destroy
        this.cache.clear();
        // Must run before the listener is nulled, because removeListeners hands this.listener to
        // each strategy's removeListener.
        this.removeListeners();
        this.listener = null;
        // Release base object
        super.release();
    }
    
    /**
     * Return tooltip
     */
    public String getTooltip(Strategy strategy)
    {
        // Find cached tooltip
        String key = strategy.getDescriptor().getSymbol();
        // The cache is keyed by symbol alone, so a second strategy with the same symbol gets the
        // first one's tooltip and is not registered for updates.
        String tooltip = (String)this.cache.get(key);
        if (tooltip == null) {
            tooltip = this.buildTooltip(strategy);
            this.cache.put(key, tooltip);
            // Register listener
            this.strategies.add(strategy);
            strategy.addListener(this.listener);
        }
        return tooltip;
    }
    
    /**
     * Create tooltip
     */
    private String buildTooltip(Strategy strategy)
    {
        // The builder comes from a shared pool and is handed back after toString, so the string
        // must be taken before recycle.
        StringBuilder buffer = StringBuilderPool.borrow();
        try {
            // Strategy contract
            Contract contract = strategy.getDescriptor().getBidQuote();
            // Retrieve descriptor
            StrategyDescriptor descriptor = strategy.getDescriptor().getSizing();
            // mode decides which rows appear. BIDS_AND_ASKS yields both bid and ask rows,
            // BIDS_ONLY or ASKS_ONLY yields one side, and any other mode leaves the table empty.
            QuoteMode mode = descriptor.getSide();
            // Validate side
            boolean bid = false;
            boolean ask = false;
            if ((mode == QuoteMode.BIDS_ONLY) || (mode == QuoteMode.BIDS_AND_ASKS)) { bid = true; }
            if ((mode == QuoteMode.ASKS_ONLY) || (mode == QuoteMode.BIDS_AND_ASKS)) { ask = true; }
            // Compile expression for bid / ask
            String formulaBid = this.buildFormula(strategy, PriceSide.BID);
            String formulaAsk = this.buildFormula(strategy, PriceSide.ASK);
            
            // HTML layout
            buffer.append("<html><body style=\"margin:5; padding:0\">");
            // Table
            buffer.append("<table width=\"100%\">");
            // Bids
            if (bid) {
                buffer.append("<tr>");
                buffer.append("<td style=\"text-align:left\">");
                // The row caption is the bid-quote contract's name plus .Bid, so a row reads like
                // <name>.Bid = followed by the bold rewritten formula.
                buffer.append(this.contractPriceText(contract, PriceSide.BID));
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("=");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("<strong>");
                buffer.append(formulaBid);
                buffer.append("</strong>");
                buffer.append("</td>");
                buffer.append("</tr>");
            }
            // Asks
            if (ask) {
                buffer.append("<tr>");
                buffer.append("<td style=\"text-align:left\">");
                buffer.append(this.contractPriceText(contract, PriceSide.ASK));
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("=");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("<strong>");
                buffer.append(formulaAsk);
                buffer.append("</strong>");
                buffer.append("</td>");
                buffer.append("</tr>");
            }
            // Fillings
            if (bid) {
                buffer.append("<tr>");
                buffer.append("<td style=\"text-align:left\">");
                buffer.append("Filled Bid Size");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("=");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("<strong>");
                // Shows the filled bid size and, when bid sizing is on, appends its limit; for
                // example, 3 filled against a limit of 10 shows as 3 of 10.
                buffer.append(strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE));
                // Size limit
                if (descriptor.isBidOn()) {
                    buffer.append(" of ");
                    buffer.append(descriptor.getBidTicks());
                }
                buffer.append("</strong>");
                buffer.append("</td>");
                buffer.append("</tr>"); 
            }
            // Fillings
            if (ask) {
                buffer.append("<tr>");
                buffer.append("<td style=\"text-align:left\">");
                buffer.append("Filled Ask Size");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("=");
                buffer.append("</td>");
                buffer.append("<td>");
                buffer.append("<strong>");
                buffer.append(strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE));
                // Size limit
                if (descriptor.isAskOn()) {
                    buffer.append(" of ");
                    buffer.append(descriptor.getAskTicks());
                }
                buffer.append("</strong>");
                buffer.append("</td>");
                buffer.append("</tr>"); 
            }
            // End of it
            buffer.append("</table>");
            buffer.append("</body></html>");
        }
        catch (Throwable err) {
            // On failure, the HTML built so far, possibly unclosed, is still returned and cached.
            ErrorReporter.report(err, this.getClass(), "MM - create tooltip for stategy");
        }
        // Return string
        String str = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return str;
    }
    
    /**
     * Replace formula variables by contract.price labels
     */
    private String buildFormula(Strategy strategy, PriceSide side)
    {
        // If anything fails, the caller receives the raw formula text if it had been read, or null
        // otherwise.
        String formula = null;
        try {
            // Retrieve descriptor
            StrategyDescriptor descriptor = strategy.getDescriptor().getSizing();
            if (side == PriceSide.ASK) { formula = descriptor.getAskFormula(); }
            else { formula = descriptor.getBidFormula(); }
            // Parsing the formula exposes its variable names; the expression is released once
            // rewriting is done.
            Expression2 orgExpression = new Expression2(formula);
            Hashtable keys = new Hashtable(2);
            // Names are gathered first and renamed in a second loop, so the expression is not
            // changed while its names are enumerated. A name whose label comes back null is left
            // as written.
            for (Enumeration values = orgExpression.getNames();values.hasMoreElements();) 
            {
                // Retrieve variable name
                String iname = (String)values.nextElement();
                String cname = null;
                // Replace by full names
                if (iname.equalsIgnoreCase("x")) {
                    cname = this.contractPriceLabel(strategy.getDescriptor().getAskQuote(), strategy.getDescriptor().getEntryRule());
                }
                // Replace by full names
                else if (iname.equalsIgnoreCase("y")) {
                    cname = this.contractPriceLabel(strategy.getDescriptor().getLastQuote(), strategy.getDescriptor().getExitRule());
                }
                // Replace by full names
                else if (iname.equalsIgnoreCase("z")) {
                    cname = this.contractPriceLabel(strategy.getDescriptor().getHighQuote(), strategy.getDescriptor().getStopRule());
                }
                // Replace by full names
                else if (iname.equalsIgnoreCase("w")) {
                    cname = this.contractPriceLabel(strategy.getDescriptor().getLowQuote(), strategy.getDescriptor().getTargetRule());
                }
                // Name successfully resolved
                if (cname != null) { keys.put(iname, cname); }
            }
            // Rebuild the formula
            for (Map.Entry etr : (Set<Map.Entry>)keys.entrySet()) {
                String key = (String)etr.getKey();
                String value = (String)etr.getValue();
                // For example, x with an entry rule of BID becomes <name>.Bid inside the formula
                // text.
                orgExpression.renameVariable(key, value);
            }
            formula = orgExpression.toString();
            // Destroy variables
            keys.clear();
            orgExpression.release();
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "MM - create formula for tooltip");
        }
        // Return string
        return formula;
    }
    
    /**
     * Return contract.price label
     */
    private String contractPriceText(Contract contract, PriceSide side)
    {
        String label = null;
        try {
            // Resolve contract
            ContractFactory factory = ContractFactory.getInstance();
            // A null side yields just the contract name. A null contract yields null, which
            // buildTooltip appends as the text null.
            if (factory.canResolve(contract)) {
                Contract full = factory.normalize(contract);
                if (full != null) { contract = full; }
            }
            // Construct string
            if ((contract != null) && (side != null)) {
                // Any side other than BID is labelled Ask.
                String s = (side == PriceSide.BID) ? "Bid" : "Ask";
                label = contract.getName() + "." + s;
            }
            else if (contract != null) {
                label = contract.getName();
            }
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "MM - create contract.price for tooltip");
        }
        // Return label
        return label;
    }
    
    /**
     * Return contract.price label
     */
    private String contractPriceLabel(Contract contract, PriceKind kind)
    {
        String label = null;
        try {
            // Resolve contract
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.canResolve(contract)) {
                Contract full = factory.normalize(contract);
                if (full != null) { contract = full; }
            }
            // Construct string
            if ((contract != null) && (kind != null)) {
                // Any kind other than BID or ASK falls back to Last, giving <name>.Last; a null
                // kind gives the bare name.
                String s = "Last";
                if (kind == PriceKind.BID) { s = "Bid"; }
                else if (kind == PriceKind.ASK) { s = "Ask"; }
                label = contract.getName() + "." + s;
            }
            else if (contract != null) {
                label = contract.getName();
            }
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "MM - create contract.price for tooltip");
        }
        // Return label
        return label;
    }
    
    /**
     * Reset manager
     */
    public void reset()
    {
        // Unlike release, this keeps the listener object, so the manager goes on working and
        // registers strategies again on the next cache misses.
        this.cache.clear();
        this.removeListeners();
    }
    
    /**
     * Remove strategy listeners
     */
    private void removeListeners()
    {
        try {
            // Remove listener
            for (int i = 0;i < this.strategies.size();i++) {
                Strategy str = (Strategy)this.strategies.get(i);
                str.removeListener(this.listener);
            }
            // Clear strategies list
            this.strategies.clear();
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "MM - remove listeners for the strategies");
        }
    }
    
    /**
     * Event - strategy value has changed (fillings)
     */
    final void onStrategyChanged(Strategy strategy) 
    {
        // Called by TooltipListener on fill changes. The tooltip is rebuilt from current sizes and
        // replaces the cached entry for the symbol, without registering the strategy again.
        try {
            // Rebuild tooltip
            String key = strategy.getDescriptor().getSymbol();
            String tooltip = this.buildTooltip(strategy);
            this.cache.remove(key);
            this.cache.put(key, tooltip);
        }
        catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "MM - update tooltip if strategy changed");
        }
    }
    
}
