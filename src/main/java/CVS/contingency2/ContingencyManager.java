/*
 * Decides, for an order type on an exchange, whether the order needs an interactive user
 * confirmation, is restricted, or may run market-dependent automation. One shared instance comes
 * from a ContingencyManagerPool, and four lists are built lazily on first use and then reused: all
 * four commodity exchanges (CME, CBOT, COMEX, NYMEX), the subset of those whose Provisioning
 * feature is present, the trailing and automated order types, and the spread order types. Each
 * check has the same shape: the exchange is among the four and is not in the provisioned subset,
 * and for the order checks the type is also in the relevant type list. disable makes every check
 * return its default answer, and releaseAll frees whichever lists were built.
 */
package CVS.contingency2;

import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Exchange;
import CVS.contract.AssetClass;
import CVS.contract.ExchangesData;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.util.ErrorReporter;

public class ContingencyManager {

	// static data
	
	private static ContingencyManagerPool pool;
	
	static {
		// Created once when the class loads; getInstance asks it for the cached manager, which
		// ContingencyManagerPool.create builds when none is held.
		pool = new ContingencyManagerPool();
	}
		
	// access
	
	public static ContingencyManager getInstance() {
		return (ContingencyManager) pool.getOrCreate();
	}

	// flags
	
	private boolean released;
	/**
	 * When false, every check returns its default without touching the lists: false for
	 * requiresInteraction and isRestricted, true for isAutomationBlocked.
	 */
	private boolean enabled;
	
	// data
	
   private ObjectList gatedMarkets = null; 

   /**
    * Built by getGatedMarkets and holds only those of the four exchanges whose Provisioning
    * feature is present; the gatedMarkets field above is built by getMarketList and holds all
    * four.
    */
   private ObjectList marketList = null;
     
   /**
    * Built by getTrailingTypes; the order types whose use can call for an interactive
    * confirmation.
    */
   private ObjectList trailingTypes = null;
   
   /**
    * Built by getSpreadTypes; the order types checked by isRestricted.
    */
   private ObjectList spreadTypes = null;

   //--------------------------------------------------------------------
	//	
	// constructors
	//
	//--------------------------------------------------------------------	
	
	ContingencyManager () {

		// Every list starts null and is created by its getter on first use; the manager starts
		// enabled.
		released = false;
		
		gatedMarkets = null;
		marketList = null;
		trailingTypes = null;
		spreadTypes = null;

		enabled = true;
	}
		
	//--------------------------------------------------------------------
	//
	// pool management
	//
	//--------------------------------------------------------------------	
	
	final void releaseAll() {
		
		// The flag makes a second releaseAll a no-op, and lists that were never built are still
		// null and are skipped.
		if (released)  return;		
		released = true;
		
		if (marketList != null)  marketList.release();
	   if (gatedMarkets != null)  gatedMarkets.release();
		if (trailingTypes != null)  trailingTypes.release();
		if (spreadTypes != null)  spreadTypes.release();
	}
	
	//--------------------------------------------------------------------
	//	
	// access
	//
	//--------------------------------------------------------------------	

	 public boolean requiresInteraction(AbstractOrder order) {
	   
	   // A null order, or one without a contract, needs no interaction; otherwise the exchange is
	   // looked up from the contract's instrument.
	   if (order != null) {
	      final OrderType orderType = order.getOrderType();
         Contract contract = order.getContract();
         if (contract != null) {
            Exchange exchange = ExchangesData.getInstance().determineExchange(contract.getInstrument());
            return requiresInteraction(orderType, exchange);
            
         }
      }
      
      return false;
	 }
	 
    /**
     * Judges the order's type against the given contract rather than the order's own contract;
     * either argument being null yields false.
     */
    public boolean requiresInteraction(AbstractOrder order, Contract contract) {
       
       if (order != null && contract != null) {
          final OrderType orderType = order.getOrderType();
          Exchange exchange = ExchangesData.getInstance().determineExchange(contract.getInstrument());
          return requiresInteraction(orderType, exchange);
       }
       
       return false;
    }    
	
	/**
	 * Example: a TRAILING_STOP order on NYMEX with NYMEX's feature absent is in getTrailingTypes,
	 * in getMarketList and not in getGatedMarkets, so the answer is true; with the feature present
	 * the last test fails and the answer is false.
	 */
	public boolean requiresInteraction(OrderType orderType, Exchange exchange) {
	   final boolean defaultFlag = false;
	   
	   if (! enabled)  return defaultFlag;
	   if (orderType == null)  return defaultFlag;
	   if (exchange == null)  return defaultFlag;
	   
	   // Any failure while building or searching the lists is reported and answered with false.
	   try {
	      ObjectListView trailingTypes = getTrailingTypes();
            ObjectListView markets = getMarketList();
            ObjectListView gates = getGatedMarkets();
            
	      return (trailingTypes.indexOf(orderType) >= 0) &&
	             (markets.indexOf(exchange) >= 0) &&
	             (gates.indexOf(exchange) < 0); 
	   } catch (Throwable e) {
            ErrorReporter.report(e, ContingencyManager.class, 
                  "CONT - check if the contingency requires interaction");            
         }
	   	   
	   return defaultFlag;
	}

	
	/**
	 * Delegates with the order's own contract; a null order is never restricted.
	 */
	public boolean isRestricted(AbstractOrder order) {
      
      if (order != null) {
         return isRestricted(order, order.getContract());
      }
      
      return false;
   }
	
   public boolean isRestricted(AbstractOrder order, Contract contract) {
      final boolean defaultFlag = false;
      
      if (! enabled)  return defaultFlag;
      if (order == null)  return defaultFlag;
      if (contract == null)  return defaultFlag;
      
      // The exchange is looked up before the try block, so a failure in determineExchange reaches
      // the caller instead of being reported here.
      OrderType orderType = order.getOrderType();
      Exchange exchange = ExchangesData.getInstance().determineExchange(contract.getInstrument());
      
      try {
         ObjectListView spreadTypes = getSpreadTypes();
               
         ObjectListView markets = getMarketList();
         ObjectListView gates = getGatedMarkets();
               
         // Same test as requiresInteraction with getSpreadTypes in place of getTrailingTypes, so
         // it is true only for a SPREAD_LEGGER order on one of the four exchanges whose feature is
         // absent.
         return (spreadTypes.indexOf(orderType) >= 0) &&
                (markets.indexOf(exchange) >= 0) &&
                (gates.indexOf(exchange) < 0);
      } catch (Throwable e) {
         ErrorReporter.report(e, ContingencyManager.class, 
               "CONT - check if the contingency is restricted");            
      }
              
      return defaultFlag;
   }

   /**
    * A null contract answers false here, whereas the overload answers true for a null exchange.
    */
   public boolean isAutomationBlocked(Contract contract) {
      
      if (contract != null) {
         return isAutomationBlocked(ExchangesData.getInstance().determineExchange(contract.getInstrument()));
      }
      
      return false;
   }
   
   public boolean isAutomationBlocked(Exchange exchange) {
      // Despite its name, this answers true where automation is allowed (as WebApiHandler and
      // MarketMakingPanel read it), so a disabled manager, an unknown market or a failure allows it.
      final boolean defaultFlag = true;
      
      if (! enabled)  return defaultFlag;
      if (exchange == null)  return defaultFlag;
      
      try {
                
         // Example: CBOT with its feature absent is in the market list and not gated, so the inner
         // test holds and the method returns false; an exchange outside the four returns true.
         ObjectListView markets = getMarketList();
         ObjectListView gates = getGatedMarkets();
               
         // Automation is refused only on one of the four markets that is not in getGatedMarkets.
         return !((markets.indexOf(exchange) >= 0) &&
                   (gates.indexOf(exchange) < 0));
      } catch (Throwable e) {
         // A failure is reported and falls back to the default, true.
         ErrorReporter.report(e, ContingencyManager.class, 
               "CONT - check if the market dependent algorithms are enabled for: " + exchange);            
      }
              
      return defaultFlag;

   }

   //--------------------------------------------------------------------
	//
	// markets and order types
	//
	//--------------------------------------------------------------------	
	
	public ObjectListView getGatedMarkets() {

	   
      // Built once under the instance lock, with a second null check inside so that callers racing
      // on the first use do not each build a list; later calls skip the lock.
      if (marketList == null) {
         synchronized (this) {
            if (marketList == null) {
               Provisioning provisioning = Provisioning.getInstance();
               
               ObjectList list = new ObjectList(4);
               
               ExchangesData exchData = ExchangesData.getInstance();               
               // Each exchange is added only when Provisioning reports its feature, so the list
               // ends up holding between none and all four of them.
               if(provisioning.hasFeature(-6917529027641081855L)){
                  Exchange exchange = exchData.findExchangeByType("CME",AssetClass.COM);
                  list.add(exchange);  
               }
               
               if(provisioning.hasFeature(-6917529027641081854L)){
                  Exchange exchange = exchData.findExchangeByType("CBOT",AssetClass.COM);
                  list.add(exchange);              
               }  
               
               if(provisioning.hasFeature(-6917529027641081848L)){
                  Exchange exchange = exchData.findExchangeByType("COMEX",AssetClass.COM);
                  list.add(exchange);              
               } 
               
               if(provisioning.hasFeature(-6917529027641081852L)){
                  Exchange exchange = exchData.findExchangeByType("NYMEX",AssetClass.COM);
                  list.add(exchange);              
               }               
               
               marketList = list;
            }
         }
      }
            
      // Returns the list's view, as every list getter here does.
      return marketList.getView();
	}


	public ObjectListView getMarketList() {
	   
	   // Holds the same four exchanges regardless of provisioning and uses the same lazy, locked
	   // build as getGatedMarkets.
	   if (gatedMarkets == null) {
         synchronized (this) {
            if (gatedMarkets == null) {
                               
               ObjectList list = new ObjectList(4);
               ExchangesData exchData = ExchangesData.getInstance();
               
               Exchange exchange = exchData.findExchangeByType("CME",AssetClass.COM);
               list.add(exchange);              
                  
               exchange = exchData.findExchangeByType("CBOT",AssetClass.COM);
               list.add(exchange);              
                
               exchange = exchData.findExchangeByType("COMEX",AssetClass.COM);
               list.add(exchange);              
                
               exchange = exchData.findExchangeByType("NYMEX",AssetClass.COM);
               list.add(exchange);              
 
               gatedMarkets = list;
            }
         }
      }
            
      return gatedMarkets.getView();
	}

	public ObjectListView getTrailingTypes() {
	   
	   if (trailingTypes == null) {
         synchronized (this) {
            if (trailingTypes == null) {
               // Eight types: the trailing limit and stop kinds, the two OCO trailing exits,
               // volume-weighted average price and the two automatic best-price types;
               // ContingentOrdersTable uses them as its rows.
               ObjectList list = new ObjectList(6);
               
               list.add(OrderType.TRAILING_LIMIT);
               list.add(OrderType.TRAILING_STOP);                //List of order types involved with this feature
               list.add(OrderType.TRAILING_STOP_EXIT);
               list.add(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT);
               list.add(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT);
               list.add(OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE);
               list.add(OrderType.AUTO_BEST_BID);
               list.add(OrderType.AUTO_BEST_ASK);
               
               trailingTypes = list;
            }
         }
      }
            
      return trailingTypes.getView();
	}

   public ObjectListView getSpreadTypes() {
      
      if (spreadTypes == null) {
         synchronized (this) {
            if (spreadTypes == null) {
               // SPREAD_LEGGER is the only type in this list, so isRestricted can only be true for
               // that type.
               ObjectList list = new ObjectList(1);
               list.add(OrderType.SPREAD_LEGGER);
               
               spreadTypes = list;
            }
         }
      }
            
      return spreadTypes.getView();
   }	
	
	//--------------------------------------------------------------------
	//
	// availability
	//
	//--------------------------------------------------------------------	
	
	public void disable() { 
		// Takes effect on the next check; lists already built are kept and are used again after
		// enable.
		enabled = false;
	}
	
	public void enable() { 
		enabled = true;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
}
