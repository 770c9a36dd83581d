package CVS.chartmonitor;

/**
 * Label of a rule watched on a chart: the chart name followed by the rule. Two labels are equal
 * when they name the same chart and the same rule. It is the key under which the chart monitor
 * (Element2) watches the rule, with the chart name as its label.
 */
public class ChartRuleLabel extends FileUtils {

    private String chartName;
    private RuleNode rule;

    /**
     * The text shown for this label; subclasses may rebuild it.
     */
    protected String displayText;

    public ChartRuleLabel(String chartName, RuleNode rule) {
        super(chartName, rule);
        this.chartName = chartName;
        this.rule = rule;
        this.displayText = getName();
    }

    public String getChartName() {
        return chartName;
    }

    public RuleNode getRule() {
        return rule;
    }

    public String getName() {
        return chartName + " " + rule;
    }

    @Override
    public String toString() {
        return displayText;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChartRuleLabel)) {
            return false;
        }
        ChartRuleLabel that = (ChartRuleLabel) obj;
        return String.valueOf(chartName).equals(String.valueOf(that.chartName))
                && String.valueOf(rule).equals(String.valueOf(that.rule));
    }
}
