/*
 * Recipient selection modes, each paired with a display label.
 */
package CVS.alarms;

public enum EmailScope
{
   DEFAULT("Default"),
   SELECTED("Selected Emails"),
   ALL("All Emails");

   private final String label;

   private EmailScope(String label)
   {
      this.label = label;
   }

   public String getLabel()
   {
      return label;
   }
   
   static EmailScope fromLabel(String label)
   {     
      for (EmailScope scope : EmailScope.values())
      {
         if (scope.label.equals(label))
            return scope;
      }
      // Matching is exact and case-sensitive, so an unknown or null label yields null.
      return null;
   }
}
