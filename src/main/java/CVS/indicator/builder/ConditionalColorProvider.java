/*
 * Colors objects by delegating to a stored graphics state, but only while the stored series
 * options have showLine set.
 */
package CVS.indicator.builder;

import CVS.chart.GraphicsState;
import CVS.chart.ColorProvider;
import CVS.chart.SeriesOptions;

import java.awt.Color;

class ConditionalColorProvider implements ColorProvider {
    private SeriesOptions options;
    private GraphicsState chartElement;

    public ConditionalColorProvider(CustomIndicator customIndicator, SeriesOptions options, GraphicsState element) {
        this.options = options;
        this.chartElement = element;
    }

    @Override
    public Color colorFor(Object obj) {
        // With the line hidden it returns null instead of a color.
        if (!options.showLine)
            return null;
        return chartElement.colorFor(obj);
    }
}
