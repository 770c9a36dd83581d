/*
 * Collects the label/value rows of the single-position tooltip in two parallel lists. addRow
 * always appends to both, so a given index reads a matching label and value. addRow stores null as
 * an empty string, so getLabel and getValue never return null. release frees both lists once and
 * ignores later calls.
 */
package CVS.orders.popup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

class TooltipRows
   extends LifecycleObject
{
   private ObjectList m_labels = new ObjectList(5);
   private ObjectList m_values = new ObjectList(5);
   
   public TooltipRows(PositionTooltip owner)
   {
      super();
      
      Objects.requireNonNull(owner);
   }
   
   @Override
   public void release()
   {
      if (isReleased2())
         return;
      
      m_labels.release();
      m_values.release();
      
      super.release();
   }
   
   public void addRow(String label, String value)
   {
      if (label == null)
         label = "";
      
      if (value == null)
         value = "";
      
      m_labels.add(label);
      m_values.add(value);
   }
   
   public int getRowCount()
   {
      return m_labels.size();
   }
   
   public String getLabel(int index)
   {
      return (String) m_labels.get(index);
   }
   
   public String getValue(int index)
   {
      return (String) m_values.get(index);
   }
}
