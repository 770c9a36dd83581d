package CVS.r.order;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.order.StopTrigger;
import CVS.quotes.QuoteModel;
import CVS.util.BitFlags;

/** Holds the contract, optional quote source, stop trigger and account used to submit an order. */
public class OrderRequest {

    /** Construct the request with the given context and stop trigger.
     * 
     * @param context Specifies the Contract the order is either for or against
     * @param trigger optionally specifies the value to hook the stop to 
     */
    public OrderRequest(Contract context, StopTrigger trigger) {
        ContractFactory cf = ContractFactory.getInstance();
        // A contract the factory can resolve is replaced by one resolved with these flags.
        // Otherwise it is kept exactly as given.
        if (cf.canResolve(context)) {
            context = cf.resolveWithFlags(context, BitFlags.clearFlags(31L, 2L));
        }
        this.context = context;
        this.trigger = trigger;
    }
    
    /** Construct the request with the given quote and stop trigger.
     * 
     * @param src contains the context and may be used to trigger stops
     * @param trigger optionally specifies the value to hook the stop to 
     */
    public OrderRequest(QuoteModel src, StopTrigger trigger) {
        // The contract comes from the quote's underlying, and the quote itself is kept as the
        // source.
        this(src.getUnderlying(), trigger);
        source = src;
    }
    
    public OrderRequest(Contract context) {
        this(context, null);
    }
    
    public OrderRequest(QuoteModel q) {
        this(q.getUnderlying(), null);
        source = q;
    }
    
    public Contract getContext() { return context; }
    /* Determines the account to use when submitting the order to the execution API.  
     * 
     */
    
    public void setOrder(AccountDescription ref) { order = ref; }
    
    /** Looks up the account from the OE and stores it in the request.
     * 
     * @param ref
     */
    public void setOrderFrom(MessageView ref) {
        // A null ref leaves any account already set unchanged.
        if (ref == null) return;
        order = OrderEntryAPI.getInstance().getAccountForRef(ref);
    }
    
    /**
     * Returns the account set by setOrder or setOrderFrom, or null if neither has run.
     */
    public AccountDescription createHandler() { return order; }
    
    private Contract context;
    private StopTrigger trigger;
    private AccountDescription order;
    private QuoteModel source;
}
