package CVS.excel.chart;

import CVS.collections.ObjectList;

/**
 * A ValueListener implementers need to know about chart request values changes
 * 
 * 
 */
public interface ValueListener
{
  /**
   * Event fired when chart request values changed
   * @param changed set of changed chart requests
   */
  void onTopicsChanged(ObjectList changed);
}
