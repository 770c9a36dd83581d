/*
 * One key and value pair held by ColumnData, the key being a point index.
 */
package CVS.chart;

class ColumnEntry {
  public int key;
  
  public double value;
}
