/*
 * Bundles an account description, a multi-leg ticket, one order to leave out and a list of other
 * orders, which the crossing-orders dialog reads. On release it drops all four references.
 */
package CVS.order.action;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

class ActionContext extends LifecycleObject {
   AccountDescription order;
   MultiLegOrder ticket;
   CVSOrder position;
   ObjectListView fills;

   ActionContext(AccountDescription order, MultiLegOrder ticket, CVSOrder position, ObjectListView fills) {
      this.order = order;
      this.ticket = ticket;
      this.position = position;
      this.fills = fills;
   }

   @Override
   public void release() {
      // When isReleased2() reports true, this returns early, so super.release() and the nulling
      // run at most once per object.
      if (isReleased2()) {
         return;
      }
      super.release();
      this.order = null;
      this.ticket = null;
      this.position = null;
      this.fills = null;
   }
}
