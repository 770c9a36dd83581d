package CVS.account.risk.monitor;

import CVS.ComponentsV2.editors.EditorField;
import CVS.util.ErrorReporter;
import CVS.G.expression.Expression2;

import java.util.Enumeration;

/**
 * Formula (or custom column reference) text field.
 */
public class FormulaField extends EditorField
{


   // fields
   private ColumnFormulaValidator resolver;


   // constructor
   /**
    * Initializes a new instance of FormulaField.
    */
   public FormulaField(String value, ColumnFormulaValidator resolver)
   {

      // inherited
      super(value);

      // fields
      this.resolver = resolver;

   } // FormulaField(String, ColumnFormulaValidator)


   /**
    * Finalizes this object for removal by the garbage collector.
    */
   @Override
   public void dispose()
   {

      // inherited
      if(this.isDisposed()) return;
      // Guarded so that a second dispose does nothing.
      super.dispose();

      // Lose Pointers
      this.resolver = null;
      this.removeAll();

   } // dispose()


   // methods
   /**
    * Checks whether the formula in this field is valid.
    */
   public String evaluate(String name,
                          String identifier)
   {

      String formula;

      // initialization
      if(this.resolver == null) return "";

      // evaluate
      formula = this.getText();
      return this.resolver.validateFormula(name, identifier, formula);

   } // evaluate()


   /**
    * Parses the given formula, replacing the quoted column names
    * by their locale independent keys.
    */
   private Expression2 parseFormula(String formulaText)
   {

      Expression2 formula;
      Enumeration names;
      String name;
      String key;

      // initialization
      try
      {

         // parse
         formula = new Expression2(formulaText);
         for(names = formula.getNames(); names.hasMoreElements();)
         {
            name = (String) names.nextElement();
            // Names of three or more characters have their first and last characters (the quotes)
            // stripped before lookup. Names that do not resolve to a key keep their text.
            if(name.length() > 2)
            {
               key = this.resolver.getColumnKey(name.substring(1, name.length() - 1));
               if(key != null)
                  formula.renameVariable(name, key);
            }
         }
         return formula;

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass());
         // A formula that fails to parse yields null, which getFormula passes on to isAcceptable.
         return null;
      }

   } // parseFormula(String)


   /**
    * Gets the formula specified as expression including column
    * names. In case the formula contains an error, null will
    * be returned.
    */
   public Expression2 getFormula(String name,
                                 String identifier)
   {

      String formulaText;
      Expression2 formula;

      // initialization
      try
      {

         // formula text
         formulaText = this.getText();
         // Null is returned for empty text, for a field without a resolver, and for formulas the
         // resolver rejects.
         if(formulaText == null || this.resolver == null
            || formulaText.length() < 1) return null;

         // parse formula
         formula = this.parseFormula(formulaText);
         if(this.resolver.isAcceptable(name, identifier, formula))
         {
            return formula;
         }
         else return null;

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Get formula");
         return null;
      }

   } // getFormula()


   /**
    * Sets the specified formula.
    */
   public void setFormula(Expression2 formula)
   {

      Expression2 expression;
      Enumeration names;
      String name;
      String key;

      // initialization
      if(formula == null)
      {
         this.setText("");
         return;
      }
      try
      {

         // create clone
         expression = new Expression2(formula.toString());

         // replace key with column name
         for(names = formula.getNames(); names.hasMoreElements();)
         {
            name = (String) names.nextElement();
            // This is the inverse of parseFormula: each key becomes its display name in quotes.
            key = "\"" + this.resolver.getDisplayName(name) + "\"";
            if(name != null)
            {
               expression.renameVariable(name, key);
            }
         }
         this.setText(expression.getCanonicalForm());
         // The copy is released once its text has been taken.
         expression.release();

      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, this.getClass(), "Restore formula");
         // On failure the field is left empty rather than holding a partly converted formula.
         this.setText("");
      }

   } // setFormula()

} // class FormulaField
