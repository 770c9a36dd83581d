/*
 * Callback that receives a chart point carrying the order built for it.
 */
package CVS.ui.rules;

import CVS.r.order.MultiLegOrder;

public interface ChartPointListener {
  public void onChartPoint(String label, MultiLegOrder order, long time, int index);
}
