/*
 * Read access to one plotted series: plot model, style, items by index or at either end, and
 * per-key field values as plain, raw, point or screen-point results, with a validity test.
 * getPoint returns null unless it is overridden.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public interface SeriesAccessor
{
    public ObjectListView getPlotModel();
        
    public Object getValue(Object key, int field);
 
    public Object getRawValue(Object key, int field);
  
    public ObjectListView toPoint(Object key, int field);    
    
    public ObjectListView toScreenPoint(Object key, int field);    
    
    public ObjectListView getPointFor(Object key);            
 
    public boolean isValid(Object key);       
    
    public Object getFirst();
    
    public Object getLast();
    
    public int size();
    
    public Object itemAt(int index);
    
    public ChartView getStyle();    

    // The point the series is positioned on. Nothing in this build sets it.
    default Object getPoint() {
        return null;
    }
}
