package CVS.account.risk.monitor;

import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorEvaluator;

/**
 * Compares Percentage providers.
 */
public class DecimalValueComparator implements OperatorEvaluator {
    private DecimalValueComparator(){

    }

	private static DecimalValueComparator instance = null;
	
	public static OperatorEvaluator getInstance(){
		if(instance == null){
			instance = new DecimalValueComparator();
		}
		
		return instance;
	}
	
    @Override
    public boolean apply(final Operator operator, final EvaluatorProvider left, final EvaluatorProvider right) {
        if(!(left instanceof Percentage) || !(right instanceof Percentage)){
            return false;
        }
        
        // EQUALS matches early on equals or identical display text, before the NaN checks, so
        // values that display the same are equal even if their raw values differ.
        if(operator == Operator.EQUALS){
			if(left.equals(right)){
				return true;
			}else if(left.toString().equals(right.toString())){
				return true;
			}
		}
        
        Double a = ((Percentage)left).getValue();
        Double b = ((Percentage)right).getValue();
        
        // Both NaN: EQUALS, LESS_EQUAL and GREATER_EQUAL match; GREATER and LESS return false
        // here.
        if(Double.isNaN(a) && Double.isNaN(b)){
            if(operator == Operator.NOT_EQUALS){
                return false;
            }else if(operator == Operator.EQUALS || operator == Operator.LESS_EQUAL ||
                    operator == Operator.GREATER_EQUAL){
                return true;
            }
            return false;
        }else if((Double.isNaN(a) && !Double.isNaN(b)) || (!Double.isNaN(a) && Double.isNaN(b))){
            if(operator == Operator.NOT_EQUALS){
                return true;
            }else{
                return false;
            }
        }
        
        /*
         * In case if what displayed in the cell is not a value but text or formatted text,
         * which indicates the value, we will try to convert it to value and compare value to value.
         * Otherwise - just compare strings. 
         */
        try{
        // Reparses the displayed text so the comparison uses the value as shown. If parsing
        // throws, the raw values are compared.
        String left1 = ((Percentage)left).toString();
        String right1 = ((Percentage)right).toString();
        
        Percentage pleft = Percentage.parse(left1); 
        Percentage pright = Percentage.parse(right1);
        a = pleft.getValue();
        b = pright.getValue();
        }catch(Throwable t){
        	//if exception happens then it means we are not seeing something which is possible to parse to double
        }
        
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
        if(!(provider instanceof Percentage)){
            return false;
        }
        // Read before the try so the raw comparison below can use it.
        double a = ((Percentage)provider).getValue();
        double b = number.doubleValue();

        try{
        	// Wraps the number as a Percentage so display text and reparsing apply. Raw doubles
        	// are compared only if that construction throws.
        	return apply(operator, provider, new Percentage(b));
        }catch(Throwable t){
        	//exception here mean we cannot instantiate Percentage class based on double value, so
        	//we will compare value as raw values (double)
        }
        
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
        /*
         * In case these operators are used, we should use text-to-text comparison  
         */
    	if(operator == Operator.STARTS_WITH){
    		// Text operators match against the displayed text.
    		String txtValue = provider.toString();
    		return txtValue.startsWith(text);
    	}else if(operator == Operator.CONTAINS){
    		String txtValue = provider.toString();
    		return txtValue.contains(text);
    	}
    	
        // If parse returns null, the pair overload gives false, because null is not an instance of
        // Percentage.
        return apply(operator, provider, Percentage.parse(text));
    }
}
