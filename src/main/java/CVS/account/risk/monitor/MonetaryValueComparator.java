/*
 * Evaluates filter operators on MonetaryValue operands through one shared instance. The
 * value-to-value form orders the amounts with special rules for blank (NaN) amounts, and the
 * Number form compares raw doubles. The text form first tries to parse the text as a
 * MonetaryValue, then as a plain double, and finally compares strings. Currency is ignored in
 * every form; only amounts or text are compared.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorEvaluator;

/**
 * The implementation of OperatorEvaluator for MonetaryValue objects.
 */


public class MonetaryValueComparator implements OperatorEvaluator {
    private MonetaryValueComparator(){
    }

	private static MonetaryValueComparator instance = null;
	
	public static OperatorEvaluator getInstance(){
		if(instance == null){
			instance = new MonetaryValueComparator();
		}
		
		return instance;
	}
	
    @Override
    public boolean apply(final Operator operator, final EvaluatorProvider left, final EvaluatorProvider right) {
        if( !(left instanceof MonetaryValue) || !(right instanceof MonetaryValue)){
            return false;
        }
        
        Double a = ((MonetaryValue)left).getAmount();
        Double b = ((MonetaryValue)right).getAmount();
        
        // Two blanks count as equal: EQUALS, LESS_EQUAL and GREATER_EQUAL are true and NOT_EQUALS
        // false. GREATER and LESS fall through to compareTo, which reports NaN equal to NaN, so
        // both give false.
        if(Double.isNaN(a) && Double.isNaN(b)){
            if(operator == Operator.NOT_EQUALS){
                return false;
            }else if(operator == Operator.EQUALS || operator == Operator.LESS_EQUAL ||
                    operator == Operator.GREATER_EQUAL){
                return true;
            }
        }else if((Double.isNaN(a) && !Double.isNaN(b)) || (!Double.isNaN(a) && Double.isNaN(b))){
            if(operator == Operator.NOT_EQUALS){
                return true;
            }else{
                return false;
            }
        }
        
        // Double.compareTo is used here, so -0.0 orders below 0.0, unlike the raw comparison in
        // the Number form.
        int v = a.compareTo(b);

        if(operator == Operator.GREATER)
            return v > 0;
        else if(operator == Operator.LESS)
            return v < 0;
        else if(operator == Operator.EQUALS)
            return v == 0;
        else if(operator == Operator.GREATER_EQUAL)
            return v >= 0;
        else if(operator == Operator.LESS_EQUAL)
            return v <= 0;
        else if(operator == Operator.NOT_EQUALS)
            return v != 0;
        
        return false;
    }

    @Override
    public boolean apply(Operator operator, EvaluatorProvider provider, Number number) {
        if(!(provider instanceof MonetaryValue)){
            return false;
        }
        // This raw double comparison makes a NaN amount false for every operator except
        // NOT_EQUALS.
        double a = ((MonetaryValue)provider).getAmount();
        double b = number.doubleValue();

        if(operator == Operator.GREATER)
            return a > b;
        else if(operator == Operator.LESS)
            return a < b;
        else if(operator == Operator.EQUALS)
            return a == b;
        else if(operator == Operator.GREATER_EQUAL)
            return a >= b;
        else if(operator == Operator.LESS_EQUAL)
            return a <= b;
        else if(operator == Operator.NOT_EQUALS)
            return a != b;
        return false;
    }

    @Override
    public boolean apply(Operator operator, EvaluatorProvider provider, String text) {
        // Text that parses as a monetary value is compared as one, so its rounding and blank rules
        // apply; " " parses to the blank value.
        MonetaryValue value = MonetaryValue.parse(text);
        if(value != null){
            return apply(operator, provider, value);
        }
        
        String left = provider.toString();
        
        if(provider instanceof MonetaryValue){
            MonetaryValue v = (MonetaryValue)provider;
            // For a MonetaryValue the text match uses the amount in %f form with six decimals
            // under the default locale, for example 1250.5 becomes "1250.500000", not the
            // currency-formatted display text.
            left = String.format("%f", v.getAmount());
        }
        
        if(operator == Operator.STARTS_WITH) {
            return left.startsWith(text);
        } else if(operator == Operator.CONTAINS) {
            return left.contains(text);
        } else {
        	try{
                // Text that parses as a double is compared numerically. Otherwise the strings are
                // compared lexicographically, where "9" is greater than "10".
                return apply(operator, provider, Double.valueOf(text));
            }catch(Throwable t){
                //do nothing
            }
            int v = left.compareTo(text);

            if(operator == Operator.GREATER)
                return v > 0;
            else if(operator == Operator.LESS)
                return v < 0;
            else if(operator == Operator.EQUALS)
                return v == 0;
            else if(operator == Operator.GREATER_EQUAL)
                return v >= 0;
            else if(operator == Operator.LESS_EQUAL)
                return v <= 0;
            else if(operator == Operator.NOT_EQUALS)
                return v != 0;
        }
        // Reached only for operators other than the eight handled above.
        return false;
    }
}
