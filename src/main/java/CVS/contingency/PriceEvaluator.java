/*
 * Computes one price from live quotes for the contract that an EvaluationContext supplies. A plain
 * contract reads one field from source 0. A FormulaInstrument reads one field per leg from the
 * source at the same index, stores each value on its leg, and lets the formula combine them. A
 * missing field value raises ContingencyException. A missing context, contract or quote, or any
 * unexpected error, yields NaN, and after release evaluate returns NaN.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;

public class PriceEvaluator extends LifecycleObject
{
    /**
     * evaluate reads this once into a local, so a concurrent release cannot null it in the middle
     * of an evaluation.
     */
    private EvaluationContext context;
    
    public PriceEvaluator(final EvaluationContext context) 
    {
        this.context = context;
    }
    
    @Override
    public void release() 
    {
        if (this.isReleased2()) 
        {
            return;
        }
        
        this.context = null;
        super.release();
    }
    
    public double evaluate() throws ContingencyException 
    {
        try 
        {
            double price = Double.NaN;
            QuoteModel quote;
            
            final EvaluationContext ec = this.context;
            if (ec == null) 
            {
                return price;
            }
            
            final Contract order = ec.getOrder();
            if (order == null) 
            {
                return price;
            }
            
            String fieldId;
            String fieldName;
            
            // Leg j is priced from getSource(j) and getFieldName(j), so the context's indexes must
            // follow the order of the view that loadPriceRecord returns.
            if (order instanceof FormulaInstrument) 
            {
                final ObjectListView view = ((FormulaInstrument)order).loadPriceRecord();
                try
                {
                for (int j = 0; j < view.size(); ++j) 
                {
                    final LegSlot leg = (LegSlot)view.get(j);
                    quote = ec.getSource(j);
                    // A missing quote ends the whole formula with NaN; the finally block still
                    // unlocks the legs.
                    if (quote == null) 
                    {
                        return Double.NaN;
                    }
                    
                    fieldId = ec.getFieldName(j);
                    price = quote.getValueFor(fieldId);
                    
                    // fall back from last to settlement, then to previous settlement
                    if (fieldId.equals("ls")) 
                    {
                        if (Double.isNaN(price)) 
                        {
                            price = quote.getValueFor("st");
                        }
                        if (Double.isNaN(price)) 
                        {
                            price = quote.getValueFor("ps");
                        }
                    }
                    
                    // Fields other than ls have no fallback, so a NaN bid or ask fails here at
                    // once; with ls, all three values must be NaN. For example, with ls, a NaN
                    // last and a settlement of 101.25, the leg gets 101.25.
                    if (Double.isNaN(price)) 
                    {
                        fieldName = this.toDisplayName(fieldId);
                        throw new ContingencyException(null, null, String.valueOf(fieldName) + " missing for " + leg.getSecurity());
                    }
                    
                    // The leg's weight carries the fetched price into the formula evaluation
                    // below.
                    leg.setWeight(price);
                }
                
                // Runs only after every leg has a price. The finally block unlocks the legs on
                // every exit path, including the early return and the exception.
                price = ((FormulaInstrument)order).evaluate(view);
                }
                finally
                {
                    ((FormulaInstrument)order).unlockLegs(view);
                }
                
                return price;
            }
            
            // Non-formula contracts use only index 0, with the same ls fallback that each leg
            // gets.
            quote = ec.getSource(0);
            if (quote == null) 
            {
                return Double.NaN;
            }
            
            fieldId = ec.getFieldName(0);
            price = quote.getValueFor(fieldId);
            if (fieldId.equals("ls")) 
            {
                if (Double.isNaN(price)) 
                {
                    price = quote.getValueFor("st");
                }
                if (Double.isNaN(price)) 
                {
                    price = quote.getValueFor("ps");
                }
            }
            
            if (Double.isNaN(price)) 
            {
                fieldName = this.toDisplayName(fieldId);
                throw new ContingencyException(null, null, String.valueOf(fieldName) + " missing for " + order);
            }
            
            return price;
        }
        catch (ContingencyException ce) 
        {
            // Rethrown so the missing-field message reaches the caller instead of being reported
            // and turned into NaN by the catch-all below, which also catches a null field name
            // failing at the equals check.
            throw ce;
        }
        catch (Throwable t) 
        {
            ErrorReporter.report(t, this.getClass());
            return Double.NaN;
        }
    }
    
    /**
     * Turns ak, bd and ls into Ask, Bid and Last for error messages; any other id is returned
     * unchanged, and null stays null.
     */
    private String toDisplayName(final String fieldId) 
    {
        if (fieldId == null) 
        {
            return null;
        }
        
        if (fieldId.equals("ak")) 
        {
            return "Ask";
        }
        
        if (fieldId.equals("bd")) 
        {
            return "Bid";
        }
        
        if (fieldId.equals("ls")) 
        {
            return "Last";
        }
        
        return fieldId;
    }
}
