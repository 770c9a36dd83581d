package CVS.chart;

import java.util.Objects;

/**
 * Option evaluator.
 *
 * Adapts series options into a common interface
 */
class OptionEvaluator implements ValueProvider{

    private SeriesOptions options;
    final AbstractIndicator series;
    /**
     * Create instance of option evaluator
     */
    public OptionEvaluator( AbstractIndicator series, SeriesOptions options ){
        // options may be null here. getValue reads options.name on every call, so a renamed option
        // takes effect on the next call.
        Objects.requireNonNull( series );
        this.series = series;
        this.options = options;
    }
    /**
     * Retrieve set of provided options
     *
     * @return requested options
     */
    public SeriesOptions getOptions(){
        return options;
    }

    @Override
    public double valueOf( Object index ){
        return series.getValueByName( options.name, index );
    }
}
