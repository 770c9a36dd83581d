/*
 * Compares IntegerValue operands for filter expressions through one shared instance. The
 * value-to-value and text forms both funnel into the Number form, which does the six-way
 * comparison. An empty IntegerValue (Integer.MIN_VALUE) fails every operator there, including
 * NOT_EQUALS, so an empty cell never passes a numeric filter.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorEvaluator;

/**
 * A class which implements <code>OperatorEvaluator</code>
 * interface and provides evaluator functionality for integer numbers.
 */

class IntegerValueComparator implements OperatorEvaluator {

	private static IntegerValueComparator instance = null;
	
	private IntegerValueComparator(){
		
	}
	
	public static IntegerValueComparator getInstance(){
		if(instance == null){
			instance = new IntegerValueComparator();
		}
		
		return instance;
	}
	
	@Override
	public boolean apply(final Operator operator, final EvaluatorProvider left, final EvaluatorProvider right) {
		if(left == null || right == null || operator == null){
			return false;
		}
		if((left instanceof IntegerValue) && (right instanceof IntegerValue)){
			// For EQUALS, equal values or equal display text return true at once; two empty values
			// both render "" and so match here, even though the Number form would reject them.
			if(operator == Operator.EQUALS){
				if(left.equals(right)){
					return true;
				}else if(left.toString().equals(right.toString())){
					return true;
				}
			}
			
			return this.apply(operator, left, ((IntegerValue)right).getValue());
		}else{
			return false;
		}		
	}

    @Override
    public boolean apply(final Operator operator, final EvaluatorProvider provider, final Number number) {
        if(provider == null || number == null || operator == null){
            return false;
        }
        
        // The provider must be an IntegerValue, because it is cast without a type check.
        int a = ((IntegerValue)provider).getValue();
        int b = number.intValue();

        // An empty value returns false for every operator.
        if(a == Integer.MIN_VALUE){
            return false;
        }
        
        // Operators other than these six, such as STARTS_WITH or CONTAINS, fall through to false.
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
    public boolean apply(final Operator operator, final EvaluatorProvider provider, final String text) {
        if(provider == null || text == null || operator == null){
            return false;
        }
        try{
        	// The text is parsed as a double and then truncated toward zero, so "3.9" compares as
        	// 3 and "-2.5" as -2. Text that cannot be parsed gives false.
        	double b = Double.parseDouble(text);
        	return apply(operator, provider, (int)b);
        }catch(Throwable t){
        	//exception here means, we cannot convert the string to double
        	return false;
        }        
    }

}
