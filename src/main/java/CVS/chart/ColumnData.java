/*
 * A price bar for one column, carrying a direction, a price range, a price that is NaN until set,
 * and a lazily built list of key and value entries keyed by point index.
 */
package CVS.chart;

import java.util.Vector;

public class ColumnData extends PriceBar {
  private byte direction;
  
  private PriceRange range;
  
  private Vector entries;
  
  public double price;
  
  public ColumnData(byte direction, PriceRange range) {
    this.price = Double.NaN;
    this.direction = 0;
    // Any direction other than 1 is stored as 0.
    if (direction == 1)
      this.direction = (byte)1; 
    this.range = range;
    this.entries = null;
  }
  
  public byte getDirection() {
    return this.direction;
  }
  
  public PriceRange getRange() {
    return this.range;
  }
  
  public void addEntry(int pointIndex, double value) {
    if (Double.isNaN(value))
      return; 
    // NaN values are dropped, and the list is created on the first real entry, so size reports 0
    // until then.
    if (this.entries == null)
      this.entries = new Vector<>(1); 
    ColumnEntry entry = new ColumnEntry();
    entry.key = pointIndex;
    entry.value = value;
    this.entries.addElement(entry);
  }
  
  public int size() {
    return (this.entries == null) ? 0 : this.entries.size();
  }
  
  public int getEntryKey(int index) {
    // A missing list or an index out of range gives -1 instead of an exception.
    try {
      ColumnEntry en = (ColumnEntry)this.entries.elementAt(index);
      return en.key;
    } catch (Throwable x) {
      return -1;
    } 
  }
  
  public double getValueForKey(int emaIndex) {
    if (this.entries == null)
      return Double.NaN; 
    // Linear search; with duplicate keys the first entry added wins, and an absent key gives NaN.
    for (int i = 0; i < this.entries.size(); i++) {
      ColumnEntry en = (ColumnEntry)this.entries.elementAt(i);
      if (en.key == emaIndex)
        return en.value; 
    } 
    return Double.NaN;
  }
}
