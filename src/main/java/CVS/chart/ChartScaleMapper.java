/*
 * Maps between pixel positions inside a ChartScaleArea's bounds and bar indices, times and prices.
 * The bar width, gap and left margin used for the mapping are set through setBarLayout. Each call
 * reads the area's bounds, model and price range afresh, so results follow the area's current
 * state. After release, or for sentinel input, the methods return Integer.MIN_VALUE or NaN. Bars
 * are placed left to right from the model's chart-data minimum index.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Rectangle;

class ChartScaleMapper extends LifecycleObject implements SizeProvider{

	// Chart Area to calculate dimension
	private ChartScaleArea chartArea = null;
	private int barWidth;
	private int barGap;
	private int leftMargin;
	
	/**
	 * Width 1, gap 0 and margin 0 give one pixel per bar until setBarLayout is called.
	 */
	public ChartScaleMapper(ChartScaleArea area) {
		this.chartArea = area;
		barWidth = 1;
		barGap = 0;
		leftMargin = 0;
	}
	
	@Override
	public void release() {
		if(isReleased2())
			return;
		this.chartArea = null;
		super.release();
	}
	
	/**
	 * Define the settings for the bar layout
	 * @param barWidth  -- the width of the bar
	 * @param barGap  -- the gap between two bars
	 * @param leftMargin  -- the offset from the left edge of the area
	 */
	public void setBarLayout(int barWidth, int barGap, int leftMargin){
		this.barWidth = barWidth;
		this.barGap = barGap;
		this.leftMargin = leftMargin;
	}
	
	@Override
	public int getLeftX() {
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			// Integer.MIN_VALUE stands for "no position" throughout, including once the area has
			// been released.
			return Integer.MIN_VALUE;
		}
		Rectangle rec = area.getBounds();
		return rec.x;
	}

	@Override
	public int getRightX() {
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
		Rectangle rec = area.getBounds();
		return rec.x + rec.width;
	}

	@Override
	public int getTopY() {
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
		Rectangle rec = area.getBounds();
		return rec.y;
	}

	@Override
	public int getBottomY() {
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
		Rectangle rec = area.getBounds();
		return rec.y + rec.height;
	}
	
	@Override
	public int timeToX(long jx) {
		if(jx == Long.MIN_VALUE)
			return Integer.MIN_VALUE;
		
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
		
		AbstractChart model = area.getModel();		
		if(model == null)
			return Integer.MIN_VALUE;
		
		// The time is first turned into a bar index by the model's drawer, then placed the same
		// way as in indexToX.
		int index = model.getChartDrawer().indexOf(jx);
		if(index < 0)
			return Integer.MIN_VALUE;
		
		int savedStartIndex = model.getChartData().getMin();
		if(savedStartIndex < 0)
			return Integer.MIN_VALUE;
		Rectangle rec = area.getBounds();
		// This gives the bar's centre. With x 10, margin 4, width 5, gap 1, start index 100 and
		// index 103, the result is 10+4+2+3*6 = 34.
		int offset = rec.x + this.leftMargin+(barWidth>>1) + (index - savedStartIndex) * (barGap + barWidth);
		return offset;
	}

	@Override
	public int xToIndex(int xp) {
		if(xp == Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
		
		AbstractChart model = area.getModel();
		if(model == null)
			return Integer.MIN_VALUE;
		
		int savedStartIndex = model.getChartData().getMin();
		if(savedStartIndex < 0)
			return Integer.MIN_VALUE;
		Rectangle rec = area.getBounds();
		xp = xp - (rec.x + this.leftMargin+(barWidth>>1));
		// Since + binds tighter than >>, half a bar step is added before dividing, which rounds to
		// the nearest bar. With the same layout, x=37 gives 37-16 = 21, then (21+3)/6 = 4, so
		// index 104.
		int index = savedStartIndex + (xp + (barGap + barWidth>>1)) / (barGap + barWidth);
		return index;
	}

	@Override
	public int indexToX(int ix) {
		if(ix == Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}
	
		AbstractChart model = area.getModel();
		if(model == null)
			return Integer.MIN_VALUE;
		
		int savedStartIndex = model.getChartData().getMin();
		if(savedStartIndex < 0)
			return Integer.MIN_VALUE;
		
		Rectangle rec = area.getBounds();
		int offset = rec.x + this.leftMargin+(barWidth>>1) + (ix - savedStartIndex) * (barGap + barWidth);
		return offset;
	}

	@Override
	public double yToPrice(int yp) {
		if(yp == Integer.MIN_VALUE)
			return Double.NaN;
		
		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Double.NaN;
		}
		
		RangeLimits range = area.getPriceRange();
		double minVal = range.min;
		double maxVal = range.max;

		Rectangle rec = area.getBounds();
		int y1 = rec.y;
		int y2 = rec.y + rec.height;
		
		if(y1 == y2)
			return Double.NaN;
		
		// The bottom edge maps to min and the top edge to max. For bounds y 0, height 200 and
		// range 100..120, y=50 gives 100+20*150/200 = 115.
		return minVal+(maxVal-minVal)*(y2-yp)/(y2-y1);
		
	}
	
	@Override
	public int priceToY(double price) {
		// Double.compare treats NaN as equal to NaN, so this catches NaN input where == would not.
		if (Double.compare(price, Double.NaN) == 0) {
			return Integer.MIN_VALUE;
		}

		ChartScaleArea area = this.chartArea;
		if (area == null) {
			return Integer.MIN_VALUE;
		}

		RangeLimits range = area.getPriceRange();
		double minVal = range.min;
		double maxVal = range.max;

		// A flat range would divide by zero below, so it gives no position.
		if(Double.compare(minVal, maxVal) == 0) {
			return Integer.MIN_VALUE;
		}

		Rectangle rec = area.getBounds();
		int y1 = rec.y;
		int y2 = rec.y + rec.height;

		// The scaled offset is truncated toward zero before it is taken from the bottom edge. For
		// example, price 115 in 100..120 over y 0..200 gives 200-150 = 50.
		return y2 - (int) (((y2-y1) * (price - minVal)) / (maxVal - minVal));
	}

}
