/*
 * Converts any value to text with String.valueOf, so null becomes "null". The owner is only
 * checked for null and is not kept.
 */
package CVS.ComponentsV2.matching;

import java.util.Objects;
import java.util.function.Function;

class StringifyFunction implements Function{
    
    StringifyFunction(RangeTextPanel owner){
	Objects.requireNonNull(owner);
    }
    
    public String stringify(Object t){
	return String.valueOf(t);
    }
    
    @Override public Object apply(Object t){
	return stringify(t);
    }
}
