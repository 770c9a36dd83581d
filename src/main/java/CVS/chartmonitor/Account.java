package CVS.chartmonitor;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;
import java.util.Objects;
import java.util.Vector;

/**
 * Monitors a single rule and posts the condition if the trigger is satisifed.
 */
class Account implements DataSetListener {
    private FileUtils condition;
    private Rule rule;
    private ContingencyField callback;
    final Element2 owner;
    
        
    /**
     * Creates a new chart data monitor with the information needed to process
     * the rules.
     *
     * @param owner the manager for the rules environment
     * @param condition the monitoring rule
     * @param rule the compiled rule
     * @param callback the object to be notified when the condition is met
     */
    public Account(Element2 owner, FileUtils condition,
            Rule rule, ContingencyField callback) {
    	// owner must be non-null, since every update reads the chart context through it.
    	java.util.Objects.requireNonNull(owner);
    	this.owner = owner;
        this.condition   = condition;
        this.rule           = rule;
        this.callback       = callback;
    }

    /**
     * Checks the rule when a point of the chart is updated.
     *
     * @param point the bar recently updated
     */
    public void onBarUpdated(PriceBar point) {
    	// The context is looked up on each update, so notifications arriving after unregister, or
    	// before register stores the context, are ignored.
    	ChartContext context = (ChartContext) owner.contexts.get(condition);
        if ( context == null) {
            return;
        }
        // only handles updates to the last point (current price)
        PriceBar last = (PriceBar)context.getChart().getStartTime().
                getFirst();

        // Identity check: only the exact object that the chart returns here triggers evaluation,
        // not an equal copy.
        if (last != point) {
            return;
        }

        // if the rule has been fulfilled then fire the event
        if (rule.matches(last)) {
            // Requested only after a match. When the rule has no explanation, the callback
            // receives null instead of a message.
            String explanation = rule.explain(point);
            String explanation2 = null;
            if (explanation != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("Trigger Activated for condition: " +
                        condition.getLabel() + " " + condition.getRule());
                builder.append("(");
                builder.append(explanation);
                builder.append(")");
                builder.append("\n");

                explanation2 = builder.toString();
            }

            // Fires on every matching update, so repeated updates of one bar fire again unless the
            // rule suppresses them, as CrossUnderRule does.
            callback.onTriggered(condition, last, explanation2);
        }
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarsUpdated(Vector vector) {
    }

    /**
     * Ignored by this monitor.
     */
    public void onChanged() {
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarAdded(PriceBar last) {
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarRemoved(PriceBar point) {
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarReplaced(PriceBar bar) {
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarsAdded(Vector vector) {
    }

    /**
     * Ignored by this monitor.
     */
    public void onBarsRemoved(Vector vector) {
    }
}
