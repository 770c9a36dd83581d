package CVS.chart.candle;

import CVS.chart.GraphicsState;

/**
 * Graphics state of a ColorChartDataview: the dataview renders into it, and the colors it hands
 * out for a point are those of the dataview's conditions.
 */
class ChartScale extends GraphicsState {

	ChartScale(ColorChartDataview owner) {
		owner.setGraphicsState(this);
		addColorRule(owner::getColor);
	}
}
