/*
 * Colors price bars by Heiken Ashi candles. HeikinAshiBars is built in recalculate from the four
 * raw price readers and derives each bar's open and close. The bar is then tinted with the
 * ascending or descending color depending on which of the two is higher. The study passes itself
 * in as the ValueStore, so HeikinAshiBars keeps its values in the study's own per-point store.
 * recalculate must run with a chart before values or colors are computed.
 */
package CVS.indicators;

import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HeikinAshiBars;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.properties.PropertyContainer;

import java.awt.Color;

public class HeikenAshiColorBar extends ColorBarStudy implements ValueStore{

	private BarFirstValue openSource;
	private HighPrice highSource;
	private LowPrice lowSource;
	private ClosePrice closeSource;
	private HeikinAshiBars heikenAshi;

	public HeikenAshiColorBar(){
		super();
		setShowAll(true);
		setCategory(IndicatorGroup.CUSTOM);
		setType("CB_HA");
		setDescription("Color Bar Heiken Ashi");
		addComponent("CB_HA","color bar dataview");
	}
	@Override
	protected void recalculate() {
		super.recalculate();
		AbstractChart firstChart = getDataSet();
		if (firstChart == null) return;
		SeriesAccessor dataSet = firstChart.getStartTime();
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		heikenAshi = new HeikinAshiBars(dataSet,openSource,highSource,lowSource,closeSource,this);
	}
	@Override
	public void dispose() {
		if(isDisposed()){
			return;
		}
		super.dispose();
	}
	@Override
	public void putValue(Object point, String key, double value) {
		super.putValue(point, key, value);

	}

	@Override
	public double getValue(Object point, String key) {
		return super.getValue(point,key);
	}
	@Override
	protected PlotItem createComponentRenderer(String componentName,
			String rendererType, DataSetProvider svp) {
		if (rendererType.equals("color bar dataview")){
			return new HeikenAshiColorView(this,"color bar dataview",svp);
		}else {
			return super.createComponentRenderer(componentName, rendererType, svp);
		}
	}
	@Override
	protected double computeComponentValue(String componentName, Object c) {
		// The plotted value is the Heiken Ashi close, not the raw close.
		return heikenAshi.getClose().value(c);
	}
	@Override
	public Color[] getColors() {
		// A hidden component reports no colors at all.
		if (!isVisible("CB_HA")) return new Color[0];
		try{
			Color[] colors = new Color[2];
			PropertyContainer props = getComponentProperties(0);
			colors[0] = (Color)props.getProperty("Ascending Color").getValue();
			colors[1] = (Color)props.getProperty("Descending Color").getValue();
			return colors;
		}catch(Throwable t){
			return super.getColors();
		}
	}
	@Override
	public boolean canAddComponents() {
		// The study keeps its single fixed component.
		return false;
	}
	@Override
	protected Color computeBarColor(String componentName, Object c) {
		if (isColorBarEnabled()){
			if ((PriceBar)c == null) return null;
			double openPrice = heikenAshi.getOpen().value(c);
			double closePrice = heikenAshi.getClose().value(c);
			if(!Double.isNaN(openPrice) && !Double.isNaN(closePrice)) {
				// For example, a Heiken Ashi open of 10.2 and close of 10.5 gives comp < 0, so the
				// bar is Ascending. An equal open and close, or either value NaN, leaves the bar
				// uncolored.
				int comp = Double.compare(openPrice,closePrice);
				if(comp == 0) {
					return null;
				}
				PropertyContainer props = getComponentProperties(0);
				return comp<0 ? (Color)props.getProperty("Ascending Color").getValue()
						: (Color)props.getProperty("Descending Color").getValue();
			}
			return null;
		}
		return null;
	}
	@Override
	protected boolean isColoredComponent(String componentName) {
		return componentName.equals("CB_HA");
	}

}
