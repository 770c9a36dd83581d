/*
 * Paints the markers of a shared MarkerContainer onto the chart's plot area. The host and region
 * arrive through setHost and setRegion; paint does nothing until both are set and the container is
 * still held. Each paint reads the visible bar range from the region and draws only markers whose
 * bar index lies in it. Hit testing asks every marker in turn.
 */
package CVS.H.chart.overlay;

import CVS.chart.LayoutRects;
import CVS.chart.AbstractChart;
import CVS.chart.RangeSelector;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.Placement;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * MarkerLayer: K线标记图层
 * <p>
 * 用于在指定K线或价格位置绘制标记、注释（如交易信号）。
 * </p>
 */
public class MarkerLayer extends PressableArea
	{
	private MarkerContainer container;
	private ChartHost host;
	private AbstractChart context;

	/**
	 * 构造函数
	 * <p>
	 * 用外部提供的MarkerContainer绑定到当前图层。
	 * </p>
	 * @param mc MarkerContainer
	 */
	public MarkerLayer(MarkerContainer mc) {
		container = mc;
		host = null;
		context = null;
	}

	@Override
	public void release() {
        // 方法作用: 释放图层持有的容器与上下文引用。
        // 逻辑含义: 将引用置空并调用基类释放逻辑，确保生命周期结束。
        if(isReleased()) return;
		container = null;
		host = null;
		context = null;
		super.release();
	}

	@Override
	public void setHost(ChartHost hostchart) {
		host = hostchart;
	}

	@Override
	public Placement getPlacement() {
		// Unlike the ChartOverlay default, this layer is placed on the chart itself rather than on
		// top of it.
		return Placement.ON_THE_CHART;
	}

	@Override
	public void setRegion(AbstractChart layoutRegion) {
		context = layoutRegion;
		container.setContext(layoutRegion);
	}

	// 依次对每个标记做命中测试，任一命中即返回 true
	@Override
	protected boolean hitTest(int xx, int yy) {
		boolean cx = false;
		if( container != null ) {
			ObjectListView view = container.getMarkers();
			for( int ii=0; ii<view.size(); ii++ ){
				// The or-assignment does not stop early, so every marker is asked even after one
				// has matched.
				cx |= ((BarMarker)view.get(ii)).hitTest(xx,yy);
			}
		}

		return cx;
	}

	/**
	 * MarkerLayer.paint
	 * <p>
	 * 遍历MarkerContainer中的每个Marker，只处理可见索引范围内的K线，
	 * 在chart主图区域通过Marker.paint完成箭头和标签的绘制。
	 * </p>
	 *
	 * @param g
	 */
	@Override
	public void paint(Graphics g) {
		if( host == null ) return;
		if( context == null ) return;
		if( container == null ) return;
		// The host is passed to the container on every paint, so it always holds the one in
		// current use.
		container.setHost(host);

		SizeProvider sp = host.getAxis();
		if( sp == null ) return;
		LayoutRects hly = host.getChart();
		if( hly == null ) return;
		// Markers get the plot bounds and skip themselves when their bar's x position falls
		// outside them horizontally.
		Rectangle mainBounds = hly.getPlotBounds();

        RangeSelector range = context.getChartData();
		int firstindex = range.getMin();
		int lastindex = range.getMax();
		int ii;
		ObjectListView view = container.getMarkers();
		for( ii=0; ii<view.size(); ii++ ){
			BarMarker bm = (BarMarker)view.get(ii);
			int index = bm.getBarData().index;
			// Range ends are inclusive: with min 100 and max 150, markers on bars 100 and 150 are
			// drawn and one on bar 151 is skipped.
			if( index < firstindex || index > lastindex ) continue;
			bm.paint(g,mainBounds,host,sp,container);
		}
	}

}
