/*
 * Supplies PriceEvaluator with the contract to price and, for each leg index, a quote source and
 * the field to read from it.
 */
package CVS.contingency;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

public interface EvaluationContext 
{
    Contract getOrder();
    
    QuoteModel getSource(int index);
    
    String getFieldName(int index);
}
