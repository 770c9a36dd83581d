package CVS.account.risk.monitor;

import CVS.i18n.Messages;

/**
 * Column type based upon the return values of
 * their expressions.
 */
public enum ColumnType
{


   // values
   NUMERICAL(Messages.getMessage("Properties", "id_numerical")),
   PERCENTAGE(Messages.getMessage("Properties", "Percentage")),
   MONETARY(Messages.getMessage("Properties", "id_monetary"));


   // fields
   private String label;


   // constructor
   /**
    * Initializes a new instance of ColumnType.
    */
   ColumnType(String value)
   {
      this.label = value;
   } // ColumnType(String)


   /**
    * Gets the label of this column type.
    */
   @Override
   public String toString()
   {
      return this.label;
   } // toString()


   /**
    * Creates a column type from its label.
    */
   public static ColumnType fromLabel(String label)
   {
      // Matches the localized label; returns null when no label matches.
      for(ColumnType type : ColumnType.values())
         if(type.toString().equals(label))
            return type;
      return null;

   } // fromLabel(String)


   /**
    * Gets the constant name of this column type.
    */
   public String getName()
   {
      // Enum.toString is called here because toString is overridden, which yields the constant
      // name without locale.
      return super.toString();
   } // getName()


   /**
    * Creates a column type from its name.
    */
   public static ColumnType fromName(String label)
   {
      // Returns null for an unknown or null name.
      for(ColumnType type : ColumnType.values())
         if(type.getName().equals(label))
            return type;
      return null;

   } // fromName(String)

} // enum ColumnType
