/*
 * Specialises a NumberEditor to edit the quantity, taking its decimal count and lot size from the
 * owning OrderQuantityPanel. The arrow handlers move the value by the field's step for the
 * selected index, multiplied by the lot size. setValue2 then clamps the decimal count before
 * applyValue writes the value, brings back focus and fires. A "Field" action marks the value as
 * user-edited, and the owner reads this through hasListeners to stop rescaling.
 */
package CVS.orderentry;

import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.util.ErrorReporter;

class QuantitySpinner extends NumberEditor
{
   /**
    * Set on the first "Field" action and never cleared.
    */
   private boolean userEdited;

   /**
    * Constructor
    */
   public QuantitySpinner(final OrderQuantityPanel owner, String label)
   {
      super(label, 0.0);
      // owner is null until this line, so overrides that read it must not run during the
      // superclass constructor.
      this.owner = owner;
   }

   @Override
   protected void onAction(String cmdMessage)
   {
      try
      {
         // A null command throws here and is reported by the catch below.
         if (cmdMessage.equals("Field"))
         {
            this.userEdited = true;
            this.fire();
         }
         else
         {
            super.onAction(cmdMessage);
         }
      }
      catch (Throwable oops)
      {
         ErrorReporter.report(oops, this.getClass(), "SF - action performed: " + cmdMessage);
      }
   }

   /**
    * EVENTS on SPINNER
    *
    * Increases the value of the spinner
    */
   @Override
   protected void increaseValue()
   {
      try
      {
         int decimals = this.owner.getSelectedIndex();

         NumberTextField numTextField = this.getField();
         // Example: a step of 0.1 with lot size 5 moves the value by 0.5 per click.
         double incValue = numTextField.stepFor(decimals) * this.owner.lotSize;
         // CURRENT VALUE
         double value = numTextField.getValue();
         // CALCULATE NEXT VALUE
         double nextValue = Double.isNaN(value)? incValue : value + incValue;
         // UPDATE WIDGET
         this.setValue2(nextValue);
      }
      catch (Exception oops)
      {
         ErrorReporter.report(oops, this.getClass());
      }
   }

   /**
    * EVENTS on SPINNER
    *
    * Decreases the value of the spinner
    */
   @Override
   protected void decreaseValue()
   {
      try
      {
         int decimals = this.owner.getSelectedIndex();

         NumberTextField numTextField = this.getField();

         double decValue = numTextField.stepFor(decimals) * this.owner.lotSize;
         // ACTUAL VALUE
         double value = numTextField.getValue();
         // CALCULATE NEXT VALUE
         double nextValue;
         if (Double.isNaN(value))
         {
            nextValue = decValue;
         }
         else if (Double.compare(value, decValue) > 0)
         {
            nextValue = value - decValue;
         }
         else
         {
            return; // INVALID VALUE
         }
         // UPDATE WIDGET
         this.setValue2(nextValue);
      }
      catch (Exception oops)
      {
         ErrorReporter.report(oops, this.getClass());
      }
   }

   /**
    * True once the user has edited the field.
    */
   public boolean hasListeners()
   {
      return this.userEdited;
   }

   public double getValueFor( int decimals)
   {
      // The step for a decimal count serves as the unit scale in the owner's rescaling.
      return this.getField().stepFor(decimals);
   }

   public void setValue2(double value)
   {
      try
      {
         int decimals = this.owner.getSelectedIndex();

         // VALIDATE: decimals never minor that already OPENED decimals
         int openedDecimals = this.countDecimals(); // already opened
         int availableOptions = this.owner.getOptionCount();

         // Example: index 0 with text "1.25" opens 2 decimals, so 2 is used; a text with 4
         // decimals is capped at 2, the highest index.
         decimals = Math.min(Math.max(decimals, openedDecimals), availableOptions);
         this.applyValue(value, decimals);
      }
      catch (Throwable oops)
      {
         ErrorReporter.report(oops, this.getClass(), "SF - update value to: " + value);
      }
   }

   public void applyValue(double value, int index)
   {
      try
      {
         NumberTextField numTextField = this.getField();
         numTextField.setValue(value, index);
         // A disabled field takes the new value silently, with no refocus and no event.
         if( numTextField.isEnabled())
         {
            if( !numTextField.hasFocus())
            {
               numTextField.reselect();
               numTextField.requestFocus();
            }
            this.fire();
         }
      }
      catch (Throwable oops)
      {
         ErrorReporter.report(oops, this.getClass(), "SF - update value to: " + value);
      }
   }

   private int countDecimals()
   {
      int decimals = 0;
      try
      {
         // current decimals
         String text = getField().getText();
         // Counts every character after the first dot, so "12.500" gives 3 and text without a dot
         // gives 0.
         int dotIndex = text.indexOf('.');
         if (dotIndex >= 0)
         {
            decimals = (text.length() - dotIndex - 1);
         }
      }
      catch (Throwable oops)
      {
         ErrorReporter.report(oops, this.getClass(), "SF - determine decimals nr");
      }
      return decimals;
   }

   /**
    * Final, and set once in the constructor; the arrow handlers and setValue2 read the selection
    * and lot size through it.
    */
   final OrderQuantityPanel owner;
}
