package CVS.orderentry3;

import CVS.r.order.MultiLegOrder;
import CVS.r.i.order.OrderType;
import CVS.r.i.order.TreeNode2;

/**
 * Adapter class to make a single order look like a holding item.
 *
 */
class OrderRowAdapter implements TreeNode2
{
   ///////////////////
   // Fields
   ///////////////////

   /** the order */
   final MultiLegOrder order;

   ///////////////////
   // Constructors
   ///////////////////

   OrderRowAdapter(AncestorHandler parent, MultiLegOrder order)
   {
      // Only the order is kept. The parent argument is not stored.
      this.order = order;
   }

   ///////////////////
   // Public Methods (TreeNode2 implementation)
   ///////////////////

   @Override
   public TreeNode2 getChild(int index)
   {
      // This is always a leaf, so every index returns null.
      return (null);
   }

   @Override
   public int getChildCount()
   {
      return (0);
   }

   @Override
   public MultiLegOrder getValue()
   {
      return (order);
   }

   @Override
   public OrderType getType()
   {
      return (OrderType.ORDER);
   }
}
