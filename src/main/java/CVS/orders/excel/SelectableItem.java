/*
 * Pairs a multi-leg order with a label and a selected flag that starts true, so every loaded order
 * begins selected; toString shows the order's ticket description, not the label.
 */
package CVS.orders.excel;

import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;

class SelectableItem {
   private final String label;
   private boolean selected = true;
   private final MultiLegOrder item;

   public SelectableItem(final String label, final MultiLegOrder i)
   {
      this.label = label;
      item = i;
   }

   public String getLabel()
   {
      return label;
   }

   public void setSelected(final boolean selected)
   {
      this.selected = selected;
   }

   public boolean isSelected()
   {
      return selected;
   }

   public MultiLegOrder getItem()
   {
      return item;
   }

   @Override
   public String toString()
   {
      return OrderTextFormatter.describeTicketBySetting(item);
   }
}
