package CVS.charts.primitives;

import java.awt.Rectangle;

/**
 * The view that shows the primitives pad and hears of clicks on the chart's primitives.
 */
public interface ChartView {
	
	public void deleteSelected();
	
	public void deleteAll();
	
	/**
	 * The group is the chart's key and the label the primitive's id.
	 */
	public void select(String groupId, String labelId, boolean selected);
	
	public void showProperties(String groupId, String labelId);
	
	public void primitiveClicked(String key, String id, boolean flag);
	
	public void primitiveReleased(String key, String id);
	
	public void repaintArea(int x, int y, int w, int h);
	
	public Rectangle getChartBounds();
}
