package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.G.expression.Expression2;

/**
 * Custom columns that hold a formula to add, subtract,
 * multiply and divide the values of other columns.
 */
class CustomColumn extends LifecycleObject
                          implements Cloneable


{


   // fields
   private String name;
   private String description;
   private ColumnType type;
   private Expression2 formula;


   // Constructor, destructor
   /**
    * Initializes a new instance of CustomColumn.
    */
   CustomColumn(String name,
                String description,
                ColumnType type,
                Expression2 formula)
   {

      // fields
      this.name = name;
      this.description = description;
      this.type = type;
      this.formula = formula;

   } // CustomColumn(String, String, ColumnType, Expression2)


   /**
    * Finalize this object for removal by the garbage collector.
    */
   @Override
   protected void release()
   {

      // inherited
      if(this.isReleased2()) return;
      super.release();

      // lose references
      this.name = null;
      this.description = null;
      this.type = null;
      if(this.formula != null)
      {
         // The formula is released together with this column. Copies made by copy() hold their own
         // Expression2, so they are not affected.
         this.formula.release();
         this.formula = null;
      }

   } // release()


   // methods
   /**
    * Updates the description, type and formula of this custom column.
    */
   public void update(String description, ColumnType type, Expression2 formula)
   {
      this.description = description;
      this.type = type;
      this.formula = formula;
   } // update(String, ColumnType, Expression2);


   /**
    * Gets the name of this custom column.
    */
   public String getName()
   {
      return this.name;
   } // getName()


   /**
    * Gets the description of this custom column.
    */
   public String getDescription()
   {
      return this.description;
   } // getDescription()


   /**
    * Gets the value ColumnType of this custom column.
    */
   public ColumnType getType()
   {
      return this.type;
   } // getType()


   /**
    * Gets the formula for this custom column.
    */
   public Expression2 getFormula()
   {
      return this.formula;
   } // getFormula()


   /**
    * Returns a copy of this custom column.
    */
   public CustomColumn copy()
   {

      // initialization
      Expression2 formula =
         new Expression2(this.formula.getCanonicalForm());

      // finished
      return new CustomColumn(this.name,
                              this.description,
                              this.type,
                              formula);

   } // copy()


   // cloneable interface
   /**
    * Returns a clone of this instance.
    */
   @Override
   public Object clone()
   {
      // Delegates to copy(), so the formula is duplicated rather than shared.
      return this.copy();
   } // clone()

} // class CustomColumn
