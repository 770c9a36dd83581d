package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.contract.CurrencyCode;
import CVS.order.SelectionScope;
import CVS.orderentry2.AccountDescription;
import CVS.util.StringBuilderPool;

/**
 * Describes trade context for summary table. Context includes 
 * context type, account for which the trades belong to, owner 
 * that requested data and currency.
 */
public class TradeContext extends LifecycleObject {
    
    private SelectionScope contextType;
	private AccountDescription account;
	private TradesSummaryData summary;
	private String owner;
	private String description;
	
	/**
	 * Creates new context for the specified parameters.
	 */
	private TradeContext( SelectionScope contextType, AccountDescription account, String owner, CurrencyCode unit, FillSource panel) {
		super();
		
		this.contextType = contextType;
		this.owner = owner;
		this.account = account;
		// The context owns this summary data and releases it in release.
		this.summary = new TradesSummaryData(account, unit, panel);
		
		// The description is built once, so toString is fixed for the context's life and returns
		// null after release. The pooled builder is recycled only after toString has copied its
		// text.
		StringBuilder sb = StringBuilderPool.borrow();
		  sb.append("Context[Owner=").append(owner);
		  sb.append(" ContextType=").append(this.contextType);
		  sb.append(" Account=").append(account);
		  sb.append(" Currency=").append(unit);
		  sb.append("]");
		this.description = sb.toString();
		
		StringBuilderPool.recycle(sb);
	}
	
	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	public void release() {
		
		// Release is idempotent; repeated calls do nothing.
		if( super.isReleased2() ) {
			return;
		}
		
		this.contextType = null;
		this.owner = null;
		this.description = null;
		
		if(this.summary != null) {
		    this.summary.release();
		    this.summary = null;
		}
		
		this.account = null;
		
		super.release();
	}

    /**
     * Creates new trade context of the account type.
     */
    public static TradeContext forAccount( AccountDescription account, String owner, CurrencyCode unit) {
        // Account contexts get no panel; the OPM view and selection contexts receive one.
        return new TradeContext( SelectionScope.ACCOUNT, account, owner, unit, null);
    }
    
	/**
	 * Creates new trade context for the specified parameters.
	 */
	public static TradeContext forOpmView( AccountDescription account, String owner, CurrencyCode unit, FillSource panel) {
		return new TradeContext( SelectionScope.OPM_VIEW, account, owner, unit, panel);
	}

	/**
	 * Creates new trade context for the specified parameters.
	 */
	public static TradeContext forSelection( AccountDescription account, String owner, CurrencyCode unit, FillSource panel) {
		return new TradeContext( SelectionScope.OPM_SELECTION, account, owner, unit, panel);
	}

	/**
     * Returns context type 
     * @return the contextType
     */
    public SelectionScope getContextType() {
        return this.contextType;
    }

    /**
	 * Returns account for which trades are shown.
	 */
	public AccountDescription getAccount() {
		return this.account;
	}
	
	/**
	 * Returns owner of the trades.
	 */
	String getOwner() {
		return this.owner;
	}
	
	/**
	 * Returns summary data associated with this context.
	 */
	public TradesSummaryData getSummary() {
		return this.summary;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.description;
	}
	
}
