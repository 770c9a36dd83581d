/*
 * Wraps an int for filter expressions, using Integer.MIN_VALUE as the marker for "no value", which
 * toString renders as an empty string. Its display text and hash are cached on first use and
 * cleared by setValue. Comparisons go through IntegerValueComparator, which rejects the empty
 * marker for every operator.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.OperatorEvaluator;

class IntegerValue implements EvaluatorProvider{

    private int value;
    private String formatted;

    /**
     * Copy constructor.
     *
     * @param source data source for the new instance.
     */
    public IntegerValue(final IntegerValue source){
        if(source != null){
            this.value = source.value;
            this.formatted = source.formatted;
            // The cached hash is copied along with the value, so the copy does not recompute it;
            // Integer.MAX_VALUE in that field means "not computed yet".
            this.hash = source.hash;
        }else{
            reset();
        }
    }

    public IntegerValue(){
        reset();
    }

    private void reset(){
        // Integer.MIN_VALUE marks an empty value; formatted and hash keep their defaults (null and
        // Integer.MAX_VALUE), so both are built on demand.
        this.value = Integer.MIN_VALUE;
    }

    public IntegerValue(int value) {
		this.value = value;
    }

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		// Returning early on an unchanged value keeps the cached text and hash.
		if(this.value == value){
			return;
		}
		
		this.value = value;
		this.formatted = null;
        this.hash = Integer.MAX_VALUE;
	}

	@Override
	public String toString() {
    	if(formatted == null){
    		if(value == Integer.MIN_VALUE)
    			formatted = "";
    		else
    			formatted = String.valueOf(value);
      }
    	return formatted;
    }

    @Override
    public int hashCode(){
    	// Computed once and cached, for example value 5 gives 31 * 1 + 5 = 36.
    	if(hash == Integer.MAX_VALUE){
    		final int prime = 31;
    		int result = 1;
    		result = prime * result + value;
    		this.hash = result;
    	}

        return hash;
    }

    private int hash = Integer.MAX_VALUE;

    @Override
    public boolean equals(Object obj){
        if(obj==null)
            return false;
        if(this == obj)
            return true;

        // Only value is compared, since formatted and hash are derived from it.
        if((obj instanceof IntegerValue)){
        	IntegerValue lv = (IntegerValue)obj;
            return lv.value == this.value;
        }
        return false;
    }

	@Override
	public OperatorEvaluator getEvaluator() {
		return IntegerValueComparator.getInstance();
	}
}
