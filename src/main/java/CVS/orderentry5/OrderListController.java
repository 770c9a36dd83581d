package CVS.orderentry5;

import CVS.collections.ObjectListView;

/**
 * Shows a list of orders; RefreshTask2 hands it a new list on the event thread.
 */
interface OrderListController {

  /**
   * Shows the orders; with refresh set, the display is rebuilt rather than updated in place.
   */
  void applyView(ObjectListView orders, boolean refresh);
}
