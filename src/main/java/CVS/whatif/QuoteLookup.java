package CVS.whatif;

import CVS.cache.ContractCode;
import CVS.contract.OptionType;

import java.util.Objects;

/*
 * Caches the last quote lookup of a page.
 */
class QuoteLookup
{  
	public ContractCode key;
	public OptionType side;
	public GreeksModel quote;

  
    /**
     * The parent is checked for null only and is not stored.
     */
    QuoteLookup(WhatIfPage parent)
    {
    	Objects.requireNonNull(parent);
    }
}
