package CVS.orderentry3;

import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.i.order.OrderType;
import CVS.r.i.order.TreeNode2;

/**
 * Shows an order group as a branch of the order tree: its orders become OrderRowAdapter leaves
 * and its nested groups become branches of their own.
 */
class AncestorHandler implements TreeNode2
{
   /** the group */
   final OrderGroup group;

   AncestorHandler(OrderGroup group)
   {
      this.group = group;
   }

   @Override
   public TreeNode2 getChild(int index)
   {
      Object item = group.getItem(index);
      if (item instanceof OrderGroup)
         return (new AncestorHandler((OrderGroup) item));
      return (new OrderRowAdapter(this, (MultiLegOrder) item));
   }

   @Override
   public int getChildCount()
   {
      return (group.getItemCount());
   }

   @Override
   public MultiLegOrder getValue()
   {
      // A branch holds no order of its own, like the tree's own branch nodes.
      return (null);
   }

   @Override
   public OrderType getType()
   {
      // The group's contingency names the branch type; a group without one is a plain order.
      if (group.getDestination() == null)
         return (OrderType.ORDER);
      return (OrderType.valueOf(group.getDestination().name()));
   }
}
