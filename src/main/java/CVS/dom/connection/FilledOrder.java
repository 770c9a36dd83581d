/*
 * Fill record built in one of three ways: by copying another FilledOrder, from one side of a
 * CVSOrder, or from one leg of a quote through fromQuote. Beside the fields kept by OrderEntry, it
 * holds back-office values: give-up, contra, clearing, trigger and routing. toString and describe
 * each borrow a StringBuilder from StringBuilderPool, build a one-line text, copy it out and
 * recycle the buffer. The quantity multiplier scales the last quantity both in those texts and in
 * isUnderFilled. clone goes through the copy constructor, so a field reaches a clone only if that
 * constructor copies it.
 */
package CVS.dom.connection;

import CVS.util.StringBuilderPool;
import CVS.FeatureGate;
import CVS.orderentry2.Timestamp2;
import CVS.orderentry.SecurityCache;
import CVS.cqg.adapter.CqgFill;
import CVS.order.ExecutionStatus;
import CVS.order.OrderSource;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.Side;
import CVS.r.order.AccountKey;
import CVS.r.order.Market;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;

/**
 * Fill record.
 */
public class FilledOrder extends OrderEntry {

    // description
    /**
     * Instruemnt reference
     */
    private Timestamp2 instrumentRef;
    /**
     * Execution status
     */
    private ExecutionStatus status2;
    /**
     * Account name
     */
    private String account2;
    /**
     * Order ID
     */
    private String orderId2;

    public boolean pending = false;
    /**
     * Order type taken from the source order's exchange type in the CVSOrder constructor; it stays
     * null for fills built by fromQuote or the default constructor.
     */
    private OrderType routing = null;
    /**
     * time parameter
     */
    private TimeInForce timeInForce;
    /**
     * Timestamp
     */
    private long timestamp2;
    /**
     * Contract's route
     */
    protected String venue2;
    /**
     * Client reference if any
     */
    private String clientRef;
    private String replacedBy;
    /**
     * Filled from the CHAIN_ID tag of the source order when built from a CVSOrder.
     */
    private String clearingFirm;
    /**
     * Filled from the CARE_ID tag of the source order when built from a CVSOrder.
     */
    private String clearingAccount;
    /**
     * Takes the source order's isAccepted value in the CVSOrder constructor.
     */
    private boolean booked = false;
    /**
     * Indicating if order sent or not
     */
    protected boolean sent = false;
    /**
     * Flag changed only through setLocked; the copy constructor carries it into copies.
     */
    protected boolean locked = false;
    /**
     * Quantity multiplier
     */
    private int quantity13 = 1;
    
    /**
     * The copy constructor assigns this reference as is, so a copy and its source point at the
     * same parent object.
     */
    protected FilledOrder parentOrder = null;
    
    /**
     * Give-up values are printed by toString and describe whenever they are non-null, whatever the
     * trade type.
     */
    private String giveupAccount;
    private String giveupFirmId;
    
    /**
     * Contra values are printed only inside the EFP, EFR or ENLT group of toString and describe.
     */
    private String contraFirm;
    private String contraAccount;
    
    private String efpContractNo;
    private String enltClient;
    
    /**
     * Taken from the source order's platform in the CVSOrder constructor.
     */
    private OrderSource orderCategory;

    /**
     * Trigger values have no setters; only the CVSOrder constructor and the copy constructor
     * assign them.
     */
    private String trigger;
    private String triggerCondition;
    /**
     * Routing policy of the order behind the fill
     */
    private Market routingInfo = Market.DEFAULT;
    private boolean detached = false;

    /** Default constructor. */
    public FilledOrder() {
    }

    /**
     * Copy constructor.
     * 
     * @param rhs instance of FilledOrder to copy from.
     */
    public FilledOrder(final FilledOrder rhs) {
        // OrderEntry copies its own state first; the lines below then copy the fields this class
        // adds.
        super(rhs);

        setInstrumentRef(rhs.getInstrumentRef());
        setStatus2(rhs.getStatus2());
        setAccount2(rhs.getAccount2());
        setOrderId2(rhs.getOrderId2());
        // There is no setter for sent, so the value is copied straight from the getter.
        sent = rhs.getSent();
        this.venue2 = rhs.getVenue2();
        this.clientRef = rhs.getClientRef();
        this.timeInForce = rhs.getTimeInForce();
        this.timestamp2 = rhs.getTimestamp2();
        this.routing = rhs.getRouting();
        this.booked = rhs.getBooked();
        
        this.giveupAccount = rhs.getGiveupAccount();
        this.giveupFirmId = rhs.getGiveupFirmId();
        
        this.contraFirm = rhs.contraFirm;
        this.contraAccount = rhs.contraAccount;
        
        this.efpContractNo = rhs.efpContractNo;
        this.enltClient = rhs.enltClient;
        
        this.replacedBy = rhs.replacedBy;
        this.clearingFirm = rhs.clearingFirm;
        this.clearingAccount = rhs.clearingAccount;
        this.locked = rhs.locked;
        // Shared reference, not a copy of the parent.
        this.parentOrder = rhs.parentOrder;
        this.orderCategory = rhs.orderCategory;
        this.trigger = rhs.trigger;
        this.triggerCondition = rhs.triggerCondition;
        this.routingInfo = rhs.routingInfo;
        this.detached = rhs.detached;
    }

    /**
     * Constructor for the fill from CVS Order.
     * 
     * @param cvsOrder CVS Order
     * @param side side index
     */
    public FilledOrder(final CVSOrder cvsOrder, int side) {
        // The side index picks which per-side values are read from the source order: remaining and
        // total quantity, commodity, open/close, contract, chain type and buy/sell. The
        // order-level values below are read the same way for every side.
        setContract(cvsOrder.getAccount());
        setAccountName(cvsOrder.getThisOrderId());
        setInstrumentRef(cvsOrder.getSourceTime());
        // The order-level contract is used both for the timestamp and for the option check below.
        Contract contract = cvsOrder.getContract();
        setTimestamp(new Timestamp2(contract));
        // The remaining quantity of the chosen side feeds both the order quantity and the filled
        // quantity.
        int amount = cvsOrder.getRemainingQty(side);
        setOrderQuantity(amount);
        setFilledQuantity(amount);
        setLastQuantity(cvsOrder.getTotalQty(side));
        setVenue(cvsOrder.getOriginalCommodity(side));
        setSettlement(cvsOrder.getOpenClose(side));
        setPrice(cvsOrder.getContract(side));

        // The route is set only when the order's contract is an option; otherwise it keeps
        // whatever OrderEntry holds.
        if (ContractFactory.getInstance().isOption(contract)) {
            setRoute(cvsOrder.getChainType(side));
        }

        setAveragePrice(cvsOrder.getPrice());
        setQuantity(cvsOrder.getPrice());
        setSide(cvsOrder.getBuySell(side));
        setStatus(cvsOrder.getExecutionMode());
        // A fill built from an order always starts with status NEW, whatever state the source
        // order is in.
        setStatus2(ExecutionStatus.NEW);
        setClientRef(cvsOrder.getTag(OrderLinkType.SECONDARY_OID));
        setTimeInForce(cvsOrder.getDuration());
        setTimestamp2(cvsOrder.getGoodTill());
        setRouting(cvsOrder.getExchangeType());
        setBooked(cvsOrder.isAccepted());
        setOrderId2(cvsOrder.getOrderType());
        
        setGiveupAccount(cvsOrder.getGiveUpAccount());
        setGiveupFirmId(cvsOrder.getGiveUpFirmId());
        
        setContraFirm(cvsOrder.getContraFirm());
        setContraAccount(cvsOrder.getContraAccount());

        setEfpContractNo(cvsOrder.getEfpContractNo());
        setEnltClient(cvsOrder.getNltClientName());
        
        setClearingFirm(cvsOrder.getTag(OrderLinkType.CHAIN_ID));
        setClearingAccount(cvsOrder.getTag(OrderLinkType.CARE_ID));
        
        setOrderCategory(cvsOrder.getPlatform());

        // Assigned directly because these fields have no setters.
        this.trigger = cvsOrder.getTrigger();
        this.triggerCondition = cvsOrder.getTriggerCondition();
        this.routingInfo = cvsOrder.getOrderSource();
    }

    /**
     * Sets instrument reference.
     * 
     * @param instrumentRef_ Instrument Reference
     */
    public void setInstrumentRef(final Timestamp2 instrumentRef_) {
        this.instrumentRef = instrumentRef_;
    }

    /**
     * Gets instrument reference
     * 
     * @return instrument reference fields
     */
    public Timestamp2 getInstrumentRef() {
        return instrumentRef;
    }

    /**
     * Sets fill record status.
     * 
     * @param status_ fill's status
     */
    public void setStatus2(final ExecutionStatus status_) {
        this.status2 = status_;
    }

    /** Same as setStatus2: the fill status beside the trade type kept by setStatus(TradeType). */
    public void setStatus(final ExecutionStatus status_) {
        setStatus2(status_);
    }

    /**
     * Gets fill record status.
     * 
     * @return status of the fill
     */
    public ExecutionStatus getStatus2() {
        return status2;
    }

    /**
     * Sets account name.
     * 
     * @param account_ Account name
     */
    public void setAccount2(final String account_) {
        this.account2 = account_;
    }

    /**
     * Gets account
     * 
     * @return order account
     */
    public String getAccount2() {
        return account2;
    }

    /**
     * Sets orderId.
     * 
     * @param orderId2_ order ID
     */
    public void setOrderId2(final String orderId2_) {
        this.orderId2 = orderId2_;
    }

    /**
     * Gets orderId.
     * 
     * @return orderId
     */
    public String getOrderId2() {
        return orderId2;
    }

    /**
     * Gets fill description.
     * 
     * @return fill description
     */
    @Override
    public String toString() {
    	
    	// Example output for a buy with account A, order name 7, order quantity 2, last quantity 5
    	// and multiplier 3, traded electronically: "[acc#A; ord#7]Bought 2 of 15 <instrument>
    	// @<price> (e) on <timestamp>". If there is no account or order name, the brackets are
    	// printed empty.
    	StringBuilder buf = StringBuilderPool.borrow();
    	buf.append("[");
    	MessageView acct = getContract();
    	if(null != acct){
    		buf.append("acc#").append(acct.getDescription()).append("; ");
    	}
    	if(null != getAccountName()){
    		buf.append("ord#").append(getAccountName());
    	}
    	buf.append("]");
    	// Any side other than Side.BUY, null included, prints "Sold".
    	buf.append(getSide() == Side.BUY ? "Bought" : "Sold");
        buf.append(" ");
        buf.append(getOrderQuantity());
        buf.append(" of ");
        // The last quantity is scaled by the multiplier, so a multiplier of 1 prints it unchanged.
        buf.append(getLastQuantity() * this.quantity13);
        buf.append(" ");
        // A null instrument prints "Unsupported (venue)" so that the text stays readable.
        buf.append(getPrice() != null ? getPrice() : "Unsupported (" + getVenue() + ")");
        buf.append(" @").append(
        		PriceCodec.formatValue(getTypeCode(), getQuantity()));
        // Only in dev or debug builds, and only for CqgFill instances, the parsed value is
        // appended; NaN values are skipped.
        if (FeatureGate.isDevOrDebugBuild() && (this instanceof CqgFill)) {
        	double ptmmm = ((CqgFill)this).getParsedValue();
            if (!(Double.isNaN(ptmmm))) {
            	buf.append(" PTMMM=[").append(ptmmm).append("] ");
            }
        }
        
        // ELECTRONIC prints "(e)" and PIT_TRADED prints "(pit)". EFP, EFR and ENLT open a
        // parenthesised group that lists any non-null contra, EFP contract and client values. Any
        // other non-null type adds only a space.
        if(getStatus() != null){
        	buf.append(" ");
        	if(getStatus() == TradeType.ELECTRONIC){
        		buf.append("(e)");
        	}else if(getStatus() == TradeType.PIT_TRADED){
        		buf.append("(pit)");        		
        	}else if(getStatus() == TradeType.EFP || getStatus() == TradeType.EFR || getStatus() == TradeType.ENLT){
        		if(getStatus() == TradeType.EFP){
        			buf.append("(efp");
        		}else if(getStatus() == TradeType.EFR){
        			buf.append("(efr");
        		}else if(getStatus() == TradeType.ENLT){
        			buf.append("(eNLT");
        		}
        		if(contraFirm != null){
        			buf.append(" contraFirm=").append(contraFirm);
        		}
        		if(contraAccount != null){
        			buf.append(" contraAccount=").append(contraAccount);
        		}
        		if(efpContractNo != null){
        			buf.append(" efpContractNo=").append(efpContractNo);
        		}
        		if(enltClient != null){
        			buf.append(" eNLT_nameOrAccOfTPClient=").append(enltClient);
        		}
        		buf.append(")");
        	}
        }
        if(giveupFirmId != null){
        	buf.append(" giveupFirmId=").append(giveupFirmId);
        }
        if(giveupAccount != null){
        	buf.append(" giveupAccount=").append(giveupAccount);
        }
        buf.append(" on ");
        buf.append(this.getTimestamp());
        
        // The text is copied out before the buffer goes back to the pool; the buffer must not be
        // touched after recycle.
        String result = buf.toString();
    	
    	StringBuilderPool.recycle(buf);
    	return result;
    }

    /**
     * Gets fill description without the account.
     * 
     * @return fill description
     */
    @Override
    public String describe() {
    	
    	// Unlike toString, this text has no account, shows the order name in parentheses after the
    	// quantities, and prints no (e) or (pit) marker.
    	StringBuilder buf = StringBuilderPool.borrow();
    	buf.append(getSide() == Side.BUY ? "Bought" : "Sold");
        buf.append(" ");
        buf.append(getOrderQuantity());
        buf.append(" of ");
        buf.append(getLastQuantity() * this.quantity13);
        if(null != getAccountName()){
        	buf.append(" (");
        	buf.append("ord#").append(getAccountName());
        	buf.append(")");
        }
        buf.append(" ");
        buf.append(getPrice() != null ? getPrice() : "Unsupported (" + getVenue() + ")");
        buf.append(" @").append(
        		PriceCodec.formatValue(getTypeCode(), getQuantity()));
        if (FeatureGate.isDevOrDebugBuild() && (this instanceof CqgFill)) {
        	double ptmmm = ((CqgFill)this).getParsedValue();
            if (!(Double.isNaN(ptmmm))) {
            	buf.append(" PTMMM=[").append(ptmmm).append("] ");
            }
        }
        
        // Only the three exchange-for types add a group here, and it starts with its own leading
        // space because no separator space comes before it.
        if(getStatus() != null && (getStatus() == TradeType.EFP || getStatus() == TradeType.EFR || getStatus() == TradeType.ENLT )){
        	if(getStatus() == TradeType.EFP){
        		buf.append(" (efp");
        	}else if(getStatus() == TradeType.EFR){
        		buf.append(" (efr");
        	}else if(getStatus() == TradeType.ENLT){
        		buf.append(" (eNLT");
        	}
        	if(contraFirm != null){
        		buf.append(" contraFirm=").append(contraFirm);
        	}
        	if(contraAccount != null){
        		buf.append(" contraAccount=").append(contraAccount);
        	}
        	if(efpContractNo != null){
        		buf.append(" efpContractNo=").append(efpContractNo);
        	}
        	if(enltClient != null){
        		buf.append(" eNLT_nameOrAccOfTPClient=").append(enltClient);
        	}
        	buf.append(")");
        }
        if(giveupFirmId != null){
        	buf.append(" giveupFirmId=").append(giveupFirmId);
        }
        if(giveupAccount != null){
        	buf.append(" giveupAccount=").append(giveupAccount);
        }
        buf.append(" on ");
        buf.append(this.getTimestamp());
        
        String result = buf.toString();
    	
    	StringBuilderPool.recycle(buf);
    	return result;
    }

    /**
     * Kind.
     * 
     * @see OrderEntry#getOrderKind()
     */
    @Override
    public OrderKind getOrderKind() {
        // Identifies this entry as a fill to code that switches on OrderEntry kinds.
        return OrderKind.FILL;
    }

    /**
     * Clones the instance.
     * 
     * @return clone of the instance
     */
    @Override
    public Object clone() {
        // Returns a new instance through the copy constructor, so it holds only the fields that
        // constructor copies.
        return new FilledOrder(this);
    }

    /**
     * Constructs fill from quote.
     * 
     * @param quote Quote
     * @param side quote side
     * @param displayPrice price used when the quote has no usable price
     * @return new filled order
     */
    public static FilledOrder fromQuote(final MultiLegOrder quote,
    		final int side, final double displayPrice) {
        // Returns null when the quote is null, when the leg has no contract, when a known contract
        // does not resolve, or when the cache gives the contract a kind of 0.
        if (quote == null) {
            return null;
        }

        FilledOrder fillEntry = new FilledOrder();
        Contract contract = OrderCacheUtil.identity(quote.getLegSecurity(side));
        if (contract == null) {
            return null;
        }

        SecurityCache cache = SecurityCache.getInstance();
        // Only contracts the cache already knows are swapped for their resolved form; an unknown
        // contract is used as is.
        if (cache.isKnown(contract)) {
            contract = cache.resolve(contract);
            if (contract == null) {
                return null;
            }
        }

        if (cache.getKind(contract) == 0) {
            return null;
        }

        // The quote's own price is used only for limit routing and only when it is not NaN.
        // Example: a market quote at 101.5 with displayPrice 101.25 gives 101.25, and a limit
        // quote with a NaN price also gives displayPrice.
        double price = quote.getPrice();
        if (!(OrderEntryUtilities.isLimitType(quote.getRouting()))) {
            price = displayPrice;
        }

        if (Double.isNaN(price)) {
            price = displayPrice;
        }

        fillEntry.setTimestamp(new Timestamp2(contract));
        fillEntry.setSide(quote.getLegInstrument(side));
        // Order and last quantity both take the leg quantity, so with the default multiplier of 1
        // such a fill is not under-filled.
        fillEntry.setOrderQuantity(quote.getLegQuantity(side));
        fillEntry.setLastQuantity(quote.getLegQuantity(side));
        fillEntry.setPrice(contract);
        fillEntry.setSettlement(quote.getLegPrice(side));
        fillEntry.setQuantity(price);
        fillEntry.setStatus(OrderEntryUtilities.resolveSessionType(
                                quote.getCurrentLegSecurity()));
        // Like the CVSOrder constructor, this starts every quote fill at status NEW.
        fillEntry.setStatus2(ExecutionStatus.NEW);
        return fillEntry;
    }

    public FilledOrder getParentOrder() {
        return parentOrder;
    }

    /**
     * getLocked.
     * 
     * @return locked flag
     */
    public boolean getLocked() {
        return locked;
    }

    /**
     * setLocked.
     * 
     * @param locked_ locked flag
     */
    public void setLocked(final boolean locked_) {
        this.locked = locked_;
    }

    /**
     * Checks whether the instrument is a strategy.
     * 
     * @return true if the instrument is a strategy
     */
    public boolean isElectronic() {
        // Returns true only when the instrument is a Strategy; a null instrument gives false.
        boolean protectionType = false;
        if (getPrice() != null) {
            protectionType = (getPrice() instanceof Strategy);
        }
        return protectionType;
    }

    
    /**
     * Returns quantity multiplier associated with the fill
     * @return quantity multiplier
     */
    public int getQuantityMultiplier() {
        return quantity13;
    }

    /**
     * Set quantity multiplier
     * @param quantity_ quantity multiplier
     */
    public void setQuantityMultiplier(int quantity_) {
        this.quantity13 = quantity_;
    }

    /**
     * Checks if fill object is under-filled.
     * 
     * @return True if under filled
     */
    public boolean isUnderFilled() {
        // Example: order quantity 4, multiplier 2 and last quantity 3 give 4 < 6, so the fill is
        // under-filled; with order quantity 6 it is not.
        final boolean underFilled =
            getOrderQuantity() < (getQuantityMultiplier() * getLastQuantity());
        return underFilled;
    }
 
    /**
     * Contingency
     */
    private ContingentOrderInfo contingency;
    /**
     * Extra info
     */
    private String extraInfo;

    /**
     * Setter of contingency info.
     * @param contingencyInfo contigency info.
     */
    public void setContingency(final ContingentOrderInfo contingencyInfo) {
        // The object is stored by reference, and the copy constructor does not carry it into
        // copies.
        this.contingency = contingencyInfo;
    }

    public ContingentOrderInfo getContingency() {
        return contingency;
    }

    /**
     * getContingencyFill.
     * 
     * @return key of the contingency, or null
     */
    public AccountKey getContingencyFill() {
        // The contingency's descriptor must be an AccountKey, or the cast throws
        // ClassCastException; with no contingency the result is null.
        return (contingency != null) ?
            (AccountKey)contingency.getDescriptor() : null;
    }

    /**
     * getExtraInfo.
     * 
     * @return extra info
     */
    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * @return the sent
     */
    public boolean getSent() {
        return sent;
    }

    /**
     * @return the venue2
     */
    public String getVenue2() {
        return venue2;
    }

    /**
     * @return the routing
     */
    public OrderType getRouting() {
        return routing;
    }

    /**
     * @param routing the routing to set
     */
    public void setRouting(OrderType routing) {
        this.routing = routing;
    }

    /**
     * @return the clientRef
     */
    public String getClientRef() {
        return clientRef;
    }

    /**
     * @param clientRef the clientRef to set
     */
    public void setClientRef(String clientRef) {
        this.clientRef = clientRef;
    }

    /**
     * @return the timeInForce
     */
    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    /**
     * @param timeInForce the timeInForce to set
     */
    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp2() {
        return timestamp2;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp2(long timestamp) {
        this.timestamp2 = timestamp;
    }

    /**
     * Not shown in toString or describe; the copy constructor carries it.
     */
    public void setReplacedBy(String replacedBy_) {
        this.replacedBy = replacedBy_;
    }

    public String getReplacedBy() {
        return replacedBy;
    }
    
    public String getClearingFirm() {
		return clearingFirm;
	}
    public void setClearingFirm(final String clearingFirm) {
		this.clearingFirm = clearingFirm;
	}
	public String getClearingAccount() {
		return clearingAccount;
	}
	public void setClearingAccount(final String clearingAccount) {
		this.clearingAccount = clearingAccount;
	}

    public void setBooked(boolean isBooked) {
        this.booked = isBooked;
    }

    public boolean getBooked() {
        return booked;
    }
    // back office values
    public void setGiveupAccount(String giveupAccount_) {
        this.giveupAccount = giveupAccount_;
    }
    public String getGiveupAccount() {
    	return giveupAccount;
    }
    public void setGiveupFirmId(String giveupFirmId) {
		this.giveupFirmId = giveupFirmId;
	}
    public String getGiveupFirmId() {
		return giveupFirmId;
	}
    
    
    public String getContraFirm() {
		return contraFirm;
	}
    public void setContraFirm(final String contraFirm) {
		this.contraFirm = contraFirm;
	}
	public String getContraAccount() {
		return contraAccount;
	}
	public void setContraAccount(final String contraAccount) {
		this.contraAccount = contraAccount;
	}
    
	public String getEfpContractNo() {
		return efpContractNo;
	}
	public void setEfpContractNo(String efpContractNo) {
		this.efpContractNo = efpContractNo;
	}
	public String getEnltClient() {
		return enltClient;
	}
	public void setEnltClient(String enltClient) {
		this.enltClient = enltClient;
	}
	public void setOrderCategory(final OrderSource orderCategory_) {
		this.orderCategory = orderCategory_;
	}
	
	public OrderSource getOrderCategory() {
		return orderCategory;
	}

	public String getTrigger() {
		return trigger;
	}

	public String getTriggerCondition() {
		return triggerCondition;
	}

	public Market getRoutingInfo() {
		return routingInfo;
	}

	public boolean isDetached() {
		return detached;
	}

}
