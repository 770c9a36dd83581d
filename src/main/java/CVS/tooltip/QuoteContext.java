/*
 * Holds the pricing state for one side of one quote, created on demand according to the kind of
 * the quote's underlying. getModel serves futures and resolvable contracts, getAltModel serves
 * options.
 */
package CVS.tooltip;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.volatility.EstimationState;
import CVS.volatility.PricingContext;

/**
 * Holds the lazily created pricing state used to estimate one side of a quote.
 */
public class QuoteContext {
    private Side side;
    private EstimationSource quote;
    
    private PricingContext model;
    private EstimationState altModel;

    public QuoteContext(EstimationSource quote, Side side) {
        this.quote=quote;
        this.side=side;
    }
    
    public Side getSide() { return side; }
    
    /**
     * Returns null for an underlying that is neither resolvable nor a future. While it is null,
     * the test is repeated on each call.
     */
    public PricingContext getModel() {
        if (model==null) {
            Contract u=quote.getUnderlying();
            ContractFactory factory=ContractFactory.getInstance();
            if (factory.canResolve(u) || factory.isFuture(u)) {
                model=new PricingContext();
            }
        }
        return model;
    }
    
    /**
     * Returns null unless the underlying is an option.
     */
    public EstimationState getAltModel() {
        if (altModel==null) {
            Contract u=quote.getUnderlying();
            if (ContractFactory.getInstance().isOption(u)) {
                altModel=new EstimationState();
            }
        }
        return altModel;
    }
    
}
