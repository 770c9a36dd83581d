/*
 * Pairs an email address with a flag saying whether it receives a notification; equality and hash
 * code depend on the address alone.
 */
package CVS.alarms;

public class EmailRecipient
{
 
   private boolean selected;
   private String address;
   
   public EmailRecipient(boolean selected, String address)
   {
      this.selected = selected;
      this.address = address;
   }

   public boolean isSelected()
   {
      return selected;
   }

   public void setSelected(boolean selected)
   {
      this.selected = selected;
   }
   
   public String getAddress()
   {
      return address;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((address == null) ? 0 : address.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      try
      {
         String other = ((EmailRecipient)obj).getAddress();
         // Any exception, for example from a null argument, an argument of another type or a null
         // own address, prints its trace and falls back to identity comparison.
         return this.address.equals(other);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return super.equals(obj);
      }
   }



   @Override
   public String toString()
   {
      return address + " - " + selected;
   }
}
