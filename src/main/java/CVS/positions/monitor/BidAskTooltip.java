package CVS.positions.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.contract.Contract;
import CVS.contract.OptionContract;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Tooltip displaying the current bid and ask for the contract
 * of a cell within the orders grid.
 */
class BidAskTooltip extends PopupContent {
    
    int row;
    int column;
    /**
     * Written under contractLock; volatile because updateBidAsk and getContract read them without
     * the lock.
     */
    volatile QuoteModel quote;
    private volatile boolean quoteActive = false;
    volatile Contract contract = null;
    private final Object contractLock = new Object();
    
    /**The grid row this tooltip was created for*/
    TreeNode2 gridRow = null;
    
    /*Text for the bid and ask labels*/
    private String bidText = "BID : NaN";
    
    private String askText = "ASK : NaN";
    
    private String optionValue = null;
    
    /**
     * Timer group running the quote update task
     */
    private TimerGroup quoteUpdater;
    
    /**
     * Timer group running the periodic unregister task
     */
    private TimerGroup unregisterTimer;
    
    /**
     * Task used to push Quote updates to this tooltip. Corresponds to 
     * contract specified by {@link BidAskTooltip#contract contract}
     */
    private HighlightRules quoteTask;
    
    private ContractUnregisterTask unregisterTask;
    
    JLabel bidLabel;
    
    JLabel askLabel;
    
    JLabel valueLabel;
    
    final BidAskTooltipController owner;
    
    /**
     * Creates a new {@link BidAskTooltip} for the specified
     * grid cell.
     * @param row grid row
     * @param column grid column
     */
    BidAskTooltip(BidAskTooltipController owner, int row, int column) {
        super();
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
        
        bidLabel = new JLabel("BID : N/A");
        askLabel = new JLabel("ASK : N/A");
        bidLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        askLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        valueLabel = new JLabel();
        valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(bidLabel);
        this.add(askLabel);
        this.validate();
        this.onAction();
        
        this.row = row;
        this.column = column;
        this.contract = null;
        this.quoteActive = false;
        // Reads the row node through owner.table, so the controller's table must already be set.
        this.gridRow = this.owner.table.getGroupingModel().getItemAt(row);
        
        //Initialize quote update timer
        quoteUpdater = TimerRegistry.getInstance().getGroup("[OPM] BidAskTooltip QuoteUpdate");
        unregisterTimer = TimerRegistry.getInstance().getGroup("[OPM] BidAskTooltip Unregister");
        unregisterTask = new ContractUnregisterTask(this);
        // The unregister task repeats every 5 s, first after 5 s, until dispose unschedules it.
        unregisterTimer.scheduleRepeating(unregisterTask, 5000L, 5000L);
    }
    
    /**
     * Sets the contract which this tooltip will
     * display a current bid and ask for.
     * @param contract orders contract
     */
    public void setContract(Contract contract) {
        registerContract(contract);
    }
    
    /**
     * Subscribes to the quote of the contract which this tooltip will
     * display a current bid and ask for.
     * @param contract orders contract
     */
    private void registerContract(Contract contract) {
        // Null or the current contract is a no-op. The old contract is unsubscribed before the new
        // one subscribes, so one subscription is held at a time.
        try {
            synchronized (contractLock) {
                if (contract == null) {
                    return;
                }
                if (contract.equals(this.contract)) {
                    return;
                }
                unregisterContract(this.contract);
                quote = ServerAPI.getInstance().getQuoteHandler().subscribe(contract, BidAskMode.TOP_BID_ASK);
                if (quote != null) {
                    // contract and quoteActive are set before updateBidAsk, which formats only
                    // while quoteActive is true and the quote is the current one.
                    this.contract = contract;
                    this.quoteActive = true;
                    //Update bid & ask
                    updateBidAsk(quote);
                    updateOptionValue();
                    //Update for new contract with existing schedulable task
                    if (quoteTask != null) {
                        // A later contract repoints the existing 500 ms task rather than
                        // scheduling a second one.
                        quoteTask.setQuote(quote);
                    } else {
                        //Schedule automatic update of bid/ask
                        quoteTask = new HighlightRules(this, quote);
                        quoteUpdater.scheduleRepeating(quoteTask, 500L, 500L);
                    }
                } else {
                    // No quote: the contract is cleared and both labels fall back to "N/A".
                    this.contract = null;
                    this.quoteActive = false;
                    updateBidAsk((QuoteModel)null);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception while registering contracts");
        }
    }
    
    /**
     * Unsubscribes the given contract if it is the one currently displayed
     * @param contract The contract to unregister
     */
    final void unregisterContract(Contract contract) {
        // Acts only on the currently displayed contract; any other, or null, leaves the
        // subscription alone.
        if (contract == null) {
            return;
        }
        try {
            synchronized (contractLock) {
                if (!contract.equals(this.contract)) {
                    return;
                }
                if (quote != null) {
                    quote.removeListener(quoteTask);
                    quote = null;
                }
                ServerAPI.getInstance().getQuoteHandler().unsubscribe(contract, BidAskMode.TOP_BID_ASK);
                this.contract = null;
                this.quoteActive = false;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
    
    /**
     * Rebuilds the bid/ask texts from the given quote if it is the current one,
     * otherwise resets them
     * @param quote2 The {@link QuoteModel quote} the update is for
     */
    final void updateBidAsk(QuoteModel quote2) {
        try {
            // One local copy of the volatile quote keeps the checks and the formatting on the same
            // object.
            QuoteModel quote = this.quote;
            if (quote != null && quoteActive && quote2 == quote) {
                StringBuilder tmpAsk = new StringBuilder();
                StringBuilder tmpBid = new StringBuilder();
                
                if (quote == null || Double.isNaN(quote.getValueFor("ak"))) {
                    // A NaN value shows "N/A"; otherwise the text reads "ASK : price(size)" with
                    // the size rounded.
                    tmpAsk.append("ASK : N/A");
                } else {
                    tmpAsk.append("ASK : ");
                    tmpAsk.append(PriceConverter.formatQuotePrice("ak", quote));
                    tmpAsk.append("(");
                    tmpAsk.append(quote.getRoundedLong("aksz"));
                    tmpAsk.append(")");
                }
                
                askText = tmpAsk.toString();
                
                if (quote == null || Double.isNaN(quote.getValueFor("bd"))) {
                    tmpBid.append("BID : N/A");
                } else {
                    tmpBid.append("BID : ");
                    tmpBid.append(PriceConverter.formatQuotePrice("bd", quote));
                    tmpBid.append("(");
                    tmpBid.append(quote.getRoundedLong("bdsz"));
                    tmpBid.append(")");
                }
                
                bidText = tmpBid.toString();
            } else {
                // Not the current quote - reset the texts
                askText = "ASK : N/A";
                bidText = "BID : N/A";
                // optionValue is cleared here, but the option label is only redrawn by
                // updateOptionValue.
                optionValue = null;
            }
            // Label text is handed to the event thread, so this may run on any thread.
            setLabels(bidText, askText);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception while building tooltip content - bid/ask");
            askText = "ASK : N/A";
            bidText = "BID : N/A";
            setLabels(bidText, askText);
        }
    }
    
    private void setLabels(final String bidText, final String askText) {
        SwingUtils.invokeLater(new BidAskTextUpdater(this, bidText, askText));
    }
    
    
    final void updateOptionValue() {
        try {
            // An option value shows only for an OptionContract on a PositionItem row while the
            // owner has a group; otherwise it is cleared.
            if (contract instanceof OptionContract && gridRow instanceof PositionItem && owner.group != null) {
                optionValue = gridRow.getOptionValue(owner.group);
            } else {
                //Clear any option text
                optionValue = null;
            }
            setOptionLabel(optionValue);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception while building tooltip content for Bid/Ask - option value");
            optionValue = null;
            setOptionLabel(optionValue);
        }
    }
    
    private void setOptionLabel(String contractText) {
        SwingUtils.invokeLater(new ContractTextUpdater(this, contractText));
    }
    
    public Contract getContract() {
        return contract;
    }
    
    public int getRow() {
        return row;
    }
    
    public int getColumn() {
        return column;
    }
    
    @Override
    public Dimension getSize() {
        // positionTooltip measures with getSize; the preferred size gives the laid-out dimensions
        // before the popup has been placed on screen.
        return getPreferredSize();
    }
    
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        
        // Order: hide, stop the 500 ms quote task and the 5 s unregister task, then start a
        // LoadThread if a contract is still held.
        owner.hideTooltip();
        if (quoteTask != null) {
            quoteUpdater.unscheduleTask(quoteTask);
            quoteTask.cancelSafely();
            quoteTask = null;
        }
        quoteUpdater = null;
        if (unregisterTask != null) {
            unregisterTimer.unscheduleTask(unregisterTask);
        }
        unregisterTask = null;
        unregisterTimer = null;
        if (contract != null) {
            LoadThread thread = new LoadThread(this, "[OPM] release tooltip");
            thread.start();
        }
        quote = null;
    }
    
}
