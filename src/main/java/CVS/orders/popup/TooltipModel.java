/*
 * Holds the rows of the group tooltip: an optional header row kept apart from an ordered list of
 * label/value rows and separators. Each row is created with this model as its required owner.
 * release frees the list once and ignores later calls.
 */
package CVS.orders.popup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class TooltipModel
   extends LifecycleObject
{
   private TooltipRow  m_header;
   private ObjectList  m_items;

   public TooltipModel()
   {
      super();
      
      m_items = new ObjectList(2);
   }

   @Override
   public void release()
   {
      if (isReleased2())
	return;

      m_items.release();
      
      super.release();
   }
   
   public void addSeparator()
   {
      m_items.add
      (
	 new TooltipRow(this, true)
      );
   }
   
   public void addItem(String label, String value)
   {
      m_items.add(new TooltipRow(this, label, value));
   }
   
   public void setHeader(String label, String value)
   {
      // Calling this again replaces the previous header row.
      m_header = new TooltipRow(this, label, value);
   }
   
   public TooltipRow getHeader()
   {
      return m_header;
   }
   
   public int getItemCount()
   {
      return m_items.size();
   }
   
   public TooltipRow getItem(int index)
   {
      return (TooltipRow) m_items.get(index);
   }
}
