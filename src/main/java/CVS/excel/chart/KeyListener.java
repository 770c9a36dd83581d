package CVS.excel.chart;

import java.util.HashSet;

/**
 * A KeyListener implementers need to know about chart requests changes
 * 
 */
public interface KeyListener
{
  /**
   * Event fired when chart request keys changed
   * @param keys set of new chart requests
   */
  void onKeysChanged(HashSet keys);
}
