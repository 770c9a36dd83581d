package CVS.chart.table;

import CVS.util.RunnableTask;
import CVS.chart.AbstractChart;
import CVS.chart.CharMapper;
import CVS.chart.IndicatorsContainer;

/**
 * Holds the arguments for ChartClipboard.copySelectionToClipboard so the copy can run later as a
 * RunnableTask. All fields are final and set once in the constructor.
 */
class DialogLauncher extends RunnableTask{

    /**
     * The chart
     */
    final AbstractChart chart;

    /**
     * The indicators
     */
    final IndicatorsContainer indicators;

    /**
     * The char mapper
     */
    final CharMapper mapper;

    /**
     * TRUE if all items should be selected
     */
    final boolean selectAll;

    /**
     * Constructor
     * @param chart AbstractChart
     * @param indicators IndicatorsContainer
     * @param mapper CharMapper
     * @param selectAll boolean
     */
    DialogLauncher(AbstractChart chart, IndicatorsContainer indicators, CharMapper mapper,
                          boolean selectAll){
        this.chart = chart;
        this.indicators = indicators;
        this.mapper = mapper;
        this.selectAll = selectAll;
    }

    /**
     * Pass the stored arguments on to ChartClipboard
     */
    @Override
    protected void execute(){
        // Runs with the values captured at construction, not with the current state of the caller.
        ChartClipboard.copySelectionToClipboard(chart,indicators,mapper,selectAll);
    }
}
