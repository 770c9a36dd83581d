package CVS.chartmonitor;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesDescriptor;
import CVS.chart.SeriesType;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

/**
 * Monitors compound criteria in order to automatically fire events when
 * such criteria is met.
 */
public class Element2 extends LifecycleObject {
	private ChartRegistry registry;
    /** The registration status of the monitored contract. */
    private ComponentsContingency state;

    /** A mapping of contexts by their conditions. */
    NullSafeHashtable contexts;

    /** A mapping of rules by their conditions. */
    private NullSafeHashtable rules;

    /** A mapping of listeners by their conditions. */
    private NullSafeHashtable listeners;

    /**
     * Creates a new empty monitor.
     */
    public Element2() {
        registry  = new ChartRegistry();
        // contexts is package-visible so that Account can look up its chart context by condition
        // on every update.
        contexts  = new NullSafeHashtable();
        rules     = new NullSafeHashtable();
        listeners = new NullSafeHashtable();
        state     = ComponentsContingency.NOT_REGISTERED;
    }


    public void release() {
        // Idempotent: once released, further calls return at once.
        if (isReleased2()) {
            return;
        }

        registry.release();
        contexts.clear();
        rules.clear();
        listeners.clear();
        super.release();
    }

    /**
     * Locates all of the underling series referenced in the simple and
     * compound comparisons in the logical expression.
     *
     * @param node the logical expression to traverse
     * @param list collected list of series used in the expression
     */
    private void collectSeries(RuleNode node, ObjectList list) {
        // if it is a simple operation, get the operands
        if (node.getType() == RuleKind.SINGLE) {
            Comparison comparison = node.getSingle();

            // Only DottedName operands refer to series. Each head is added once, with duplicates
            // found by equality.
            if (comparison.getLeft() instanceof DottedName) {
                DottedName series = (DottedName) comparison.getLeft();
                if (list.indexOfEqual(series.getHead()) < 0) {
                    list.add(series.getHead());
                }
            }

            if (comparison.getRight() instanceof DottedName) {
                DottedName series = (DottedName) comparison.getRight();
                if (list.indexOfEqual(series.getHead()) < 0) {
                    list.add(series.getHead());
                }
            }
        }

        // if it is a compound operation, explore each side
        if (node.getType() == RuleKind.COMPOUND) {
            // Any other node kind contributes no series.
            collectSeries(node.getLeft(), list);
            collectSeries(node.getRight(), list);
        }
    }

    /**
     * Registers a trigger for monitoring, if the chart requested for monitoring
     * is available.
     *
     * @param condition the trigger that is to be registered
     * @param callback the listener for notification of condition changes
     */
    public void register(FileUtils condition, ContingencyField callback) {
        // The label names both the chart and the owner of its indicators. unregister passes the
        // same label, so a condition must keep it unchanged.
        String label = condition.getLabel();

        // register the chart for this rule
        AbstractChart chart = registry.registerChart(label);

        ChartContext chartContext = new ChartContext();
        chartContext.setChart(chart);
        // With no chart, nothing is stored for this condition, so a later unregister finds no
        // context and returns early.
        if (chart == null) {
            state = ComponentsContingency.NOT_AVAILABLE;
            return;
        } else {
            // state is a single field shared by all conditions, so it reflects only the most
            // recent registration.
            updateStatus(chart.getSymbolInfo());
        }
        
        // register each of the indicators for
        // this rule
        ObjectList seriesList = new ObjectList();
        collectSeries(condition.getRule(), seriesList);

        // The series list is de-duplicated, so each series is registered once per condition, even
        // when it appears on both sides.
        for (String series : (Iterable<String>) seriesList) {
            chartContext.putIndicator(series,
                registry.registerIndicator(label, series));
        }

        // compile the rule
        Rule rule = ConditionCompiler.buildRule(chartContext,
                condition.getRule());

        // creates and register the listener
        Account listener = new Account(this, condition, rule, callback);
        listeners.put(condition, listener);
        // The listener is attached before its context is stored. Until contexts.put runs, Account
        // finds no context and skips updates.
        chart.addModule(listener);

        // store the compiled rule and chart context
        contexts.put(condition, chartContext);
        rules.put(condition, rule);
    }
    

    /**
     * Removes an existing trigger from further monitoring.
     *
     * @param condition the trigger that is to be removed
     * @param callback the listener for notification of condition changes
     */
    public void unregister(FileUtils condition, ContingencyField callback) {
        String label = condition.getLabel();
        
        // Lookup relies on FileUtils equality, which compares string forms, so an equal but
        // distinct condition also unregisters.
        rules.remove(condition);
        Account listener = (Account) listeners.remove(condition);
        ChartContext chartContext = (ChartContext) contexts.remove(condition);

        // No context means the condition was never stored or was already removed. The chart and
        // indicators are then left untouched.
        if (chartContext == null) {
            return;
        }

        AbstractChart chart = chartContext.getChart();
        if (chart != null) {
            chart.removeModule(listener);
        }

        if (chart != null) {
            registry.unregisterChart(label);
        }

        ObjectList seriesList = new ObjectList();
        collectSeries(condition.getRule(), seriesList);

        for (String series : (Iterable<String>) seriesList) {
            // Only series that received an indicator at registration are unregistered.
            if (chartContext.getIndicator(series) != null) {
                registry.unregisterIndicator(label, series);
            }
        }
        // The state of the whole monitor is reset, even when other conditions remain registered.
        state = ComponentsContingency.NOT_REGISTERED;

        chartContext.release();
    }

    /**
     * Status of the registration of the attached contract.
     * 
     * @return the contract status
     */
    public ComponentsContingency getState() {
        return state;
    }
    
    /**
     * Updates this object's notion of the status of its underlying contract.
     * 
     * @param info the series information for the underling contracts
     */
    private void updateStatus(SeriesDescriptor info) {
        // NOT_AVAILABLE is set when there is no symbol or quote, EXPIRED when the quote is stale,
        // and REGISTERED otherwise. An exception is reported and leaves state unchanged.
        final QuotesApi server = ServiceLocator.getInstance().
            getQuoteHandler();
        String symbol = null;
        try {
            if (info.getType().equals(SeriesType.REGULAR)) {
                symbol = info.getChartDescriptor().getName();
            } else if (info.getType().equals(SeriesType.PF)) {
                symbol = info.getPfDescriptor().getName();
            } else if (info.getType().equals(SeriesType.SPREAD)) {
            	// Every leg needs a symbol and a fresh quote, and the first failing leg decides
            	// the state. A spread with zero legs ends as REGISTERED.
            	int n= info.getSpreadDescriptor().getLegCount();
            	
                for ( int i=0; i<n; i++) {
                	symbol = info.getSpreadDescriptor().getLeg(i).getSymbolName();
                if (symbol == null) {
                    state = ComponentsContingency.NOT_AVAILABLE;
                    return;
                }
                
                QuoteModel latest = server.snapshotQuote(
                    ContractFactory.getInstance().findContract(symbol),
                    BidAskMode.NO_BID_ASK);
                
                
                if(latest==null){
                	state = ComponentsContingency.NOT_AVAILABLE;
                	return;
                }
                else if ( OrderEntryUtilities.isStale(latest)){
                	state = ComponentsContingency.EXPIRED;
                	return;
                }
            }
            state = ComponentsContingency.REGISTERED;
           return;
            }
					
            // Reached only for REGULAR and PF series. Any other type leaves symbol null and ends
            // as NOT_AVAILABLE.
            if (symbol == null) {
                state = ComponentsContingency.NOT_AVAILABLE;
                return;
            }
        
            QuoteModel latest = server.snapshotQuote(
                ContractFactory.getInstance().findContract(symbol),
                BidAskMode.NO_BID_ASK);
            
            if (latest==null) {
                state = ComponentsContingency.NOT_AVAILABLE;
            } else if (OrderEntryUtilities.isStale(latest)) {
                state = ComponentsContingency.EXPIRED;
            } else {
                state = ComponentsContingency.REGISTERED;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CVSDataMonitor -> setContractStatus() ");
        }
    }
}
