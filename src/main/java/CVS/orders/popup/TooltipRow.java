/*
 * A read-only row of the group tooltip, either a label/value pair or a spacer flag. Each
 * constructor sets only its own fields, so a spacer row has null label and value. Both
 * constructors reject a null model.
 */
package CVS.orders.popup;

import java.util.Objects;

public class TooltipRow
{
   private boolean  m_bSpacer;
   private String   m_Label;
   private String   m_Value;
   
   TooltipRow(TooltipModel model, String label, String value)
   {
      super();
      
      Objects.requireNonNull(model);
      
      m_Label = label;
      m_Value = value;
   }

   TooltipRow(TooltipModel model, boolean spacer)
   {
      super();
      
      Objects.requireNonNull(model);
      
      m_bSpacer = spacer;
   }
   
   public String getLabel()
   {
      return m_Label;
   }
   
   public String getValue()
   {
      return m_Value;
   }
   
   public boolean isSpacer()
   {
      return m_bSpacer;
   }

   public boolean isEmpty()
   {
      return m_Label == "" && m_Value == "";
   }
}
