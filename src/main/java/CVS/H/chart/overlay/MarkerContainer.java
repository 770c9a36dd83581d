/*
 * Holds the ordered list of BarMarker objects that a MarkerLayer paints and hit-tests; release
 * empties the list.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.q.c.layout.ChartHost;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class MarkerContainer 
	extends LifecycleObject
	{
	//markers
	private ObjectList markers;

	public MarkerContainer(){
		super();
		markers = new ObjectList();
	}

	@Override
	public void release(){
        // 方法作用: 释放容器中的标记集合。
        // 逻辑含义: 清空集合后调用基类释放流程，避免内存泄漏。
        if(isReleased()) return;
		markers.clear();
		super.release();
	}

	public void setContext( AbstractChart lyRgn ){
	}
	public void setHost( ChartHost lyHst ){
	}

	/**
	 * Callers get a view of the list instead of the list itself; markers are added only through
	 * addMarker.
	 */
	public ObjectListView getMarkers(){ return markers.getView(); }
	public void addMarker( BarMarker marker ){
		markers.add(marker);
	}

	
}
