package CVS.contract;

import java.util.Objects;

/**
 * Result filter settings derived from a Contract entry field.
 */ 
class DerivativesRule
        implements ResultFilter {

    final ContractTextField2 owner;

    DerivativesRule( ContractTextField2 owner ) {
        super(); Objects.requireNonNull( owner );
        this.owner = owner;
    }
    
    // ResultFilter
    
    @Override
    public boolean allowsExchanges() {
        // Re-evaluated on every call, so it follows changes to the owner's enabled categories.
        if( owner.isCategoryEnabled( ProductCategory.EQT_DERIVATIVES ) ) {
            return true;
        }
        
        return false;
    }
    
    // ResultFilter
    
    /* 
     * Returns the default setting of the owner's filter, or true if there is no filter.
     */
    @Override
    public boolean allowsSymbols() {
        // With no filter, symbols are always allowed. Otherwise the result follows the filter's
        // default flag.
        boolean result = true;
        
        ContractOptions filter = owner.getFilter();
        if( filter != null ) {
            result = filter.isDefault();
        }
        
        return result;
    }

}
