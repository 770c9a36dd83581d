package CVS.r.order;

import CVS.FeatureGate;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeDirectory;
import CVS.order.AccountField;
import CVS.order.ContingencyType;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.theme.ThemeRules;
import CVS.util.ErrorReporter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Allows a trading adaptor to identify the capabilities it supports and 
 * index trading functions based on those capabilities
 * 
 */
public class AdapterFeatures extends AttributeMap
{
	//
	// ---------------------- static -------------------------
	//
	
	//
	// --------------------- AdapterFeatures keys ------------
	//
	
	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter has a backup quotes api
	 */
	public static final AttributeKey backupQuotesApiFlag = new AttributeKey("backupQuotesAPI", Boolean.class);
	
	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter has a broker workstation api
	 */
	public static final AttributeKey brokerWorkstationApiFlag = new AttributeKey("brokerWorkstationAPI", Boolean.class);
	
	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter has a depth of market support
	 */
	public static final AttributeKey depthOfMarketFlag = new AttributeKey("depthOfMarketSupport", Boolean.class);
	
	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter has a quote support
	 */
	public static final AttributeKey quotesSupportFlag = new AttributeKey("quotesSupport", Boolean.class);
	
	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter allows for a quantity update in the special instruction attribute
	 */
	public static final AttributeKey allowUpdateOnSpecialInstructionsFlag = new AttributeKey("allowUpdateOnSpecialInstructions", Boolean.class);

	/**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter allows opening or closing order position type for futures
	 */
	public static final AttributeKey allowOpenClosePosTypeForFuturesFlag = new AttributeKey("allowOpenClosePosTypeForFutures", Boolean.class);

    /**
	 * a boolean flag in the adapter features that indicates that
	 * the adapter allows opening or closing order position type for options
	 */
	public static final AttributeKey allowOpenClosePosTypeForOptionsFlag = new AttributeKey("allowOpenClosePosTypeForOptions", Boolean.class);

	
	//
	// ----------------------- member ------------------------
	//
		
	/**
	 * the list of exchange codes supported by this adapter
	 */
	private ObjectListView exchangeCodes = null;
	
	/**
	 * the list of account balances supported by this adapter
	 */
	private ObjectListView accountBalanceFields = null;

	/**
	 * the symbols supported by this adapter.  this is needed
	 * because some adapters place restrictions on the symbols 
	 * that are supported for trading.  if this list is empty
	 * then the adapter contains zero symbols.
	 */
	private ObjectListView symbols = null;
	
	/**
	 * this is the default set of time in force values supported by
	 * an adapter.  this is used to force the dropdown list of 
	 * lifetime options so that it only shows those options which can 
	 * be sent in order packets.
	 */
	private HashSet/*<TimeInForce>*/ defaultLifetimes = new HashSet();

	/**
	 * this is the default set of order types that are supported 
	 * by an adapter.  this is used to force the dropdown list of 
	 * the order type options so that it only shows those options 
	 * which can be sent in order packets.
	 */
	private HashSet/*<OrderType>*/ defaultOrderTypes = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * for a limit order.  this is used to force the dropdown list of 
	 * the order type options so that it only shows those options 
	 * which can be sent in order packets for a limit order.
	 */
	private HashSet/*<OrderType>*/ limitOrderTypes = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * for a market order.  this is used to force the dropdown list of 
	 * the order type options so that it only shows those options 
	 * which can be sent in order packets for a market order.
	 */
	private HashSet/*<OrderType>*/ marketOrderTypes = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * as overrides to the default order types.  the override should
	 * be used if this is not empty, otherwise the default should be used.
	 */
	private HashSet/*<OrderType>*/ overrideOrderTypes = new HashSet();

	/**
	 * this is the set of lifetimes that are supported by an adapter when 
	 * an order is originated from a broker order location.  this is used to force 
	 * the dropdown list of the time in force options so that it only shows 
	 * those options which can be sent in order packets for a broker order.
	 */
	private HashSet/*<TimeInForce>*/ brokerLifetimes = new HashSet();

	/**
	 * this is the set of location, special instruction pairs that are 
	 * supported by an adapter for broker trades.  this is used to support 
	 * the default special instructions for broker trades.   the override 
	 * should be used if this isn't empty, otherwise the default should be used.
	 */
	private HashSet/*<OrderLocationKey>*/ instructionOverrides = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * for futures trading.   this is used to provide overrides to the
	 * default order types or specific futures order types for futures.  the 
	 * specific order type should be used if this isn't empty, otherwise
	 * the default order type should be used.
	 */
	private HashSet/*<OrderType>*/ futuresOrderTypes = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * for option trading.   this is used to provide overrides to the
	 * default order types or specific order type for options.  the 
	 * option order type should be used if this isn't empty, otherwise
	 * the default order type should be used.
	 */
	private HashSet/*<OrderType>*/ optionOrderTypes = new HashSet();

	/**
	 * this is the set of lifetimes that are supported by an adapter when 
	 * an order is originated for a market order.  this is used to force the 
	 * dropdown list of the time in force options so that it only shows 
	 * those options which can be sent in order packets for a market order.
	 */
	private HashSet/*<TimeInForce>*/ marketLifetimes = new HashSet();

	/**
	 * this is the set of lifetimes that are supported by an adapter when 
	 * an order is originated for a limit order.  this is used to force the 
	 * dropdown list of the time in force options so that it only shows 
	 * those options which can be sent in order packets for a limit order.
	 */
	private HashSet/*<TimeInForce>*/ limitLifetimes = new HashSet();

	/**
	 * this is the set of order types that are supported by an adapter 
	 * for stop orders.   this is used to provide overrides to the
	 * default order types or specific order type for stops.  the 
	 * stop order type should be used if this isn't empty, otherwise
	 * the default order type should be used.
	 */
	private HashSet/*<OrderType>*/ stopOrderTypeOverrides = new HashSet();

	/**
	 * this is the set of lifetimes that are supported by an adapter when 
	 * an order is originated for a stop order.  this is used to force the 
	 * dropdown list of the time in force options so that it only shows 
	 * those options which can be sent in order packets for a stop order.
	 */
	private HashSet/*<TimeInForce>*/ stopLifetimes = new HashSet();

	/**
	 * this is the set of book type supported by the trading adapter.
	 * This tells us whether we show or not the book volume and indicator.
	 */
	private HashSet/*<ContingencyType>*/ bookTypes = new HashSet();

	/**
	 * this is the set of location, special instruction pairs that are 
	 * supported by an adapter.  this is used to support the default 
	 * special instruction pairs.   the override should be used if this 
	 * isn't empty, otherwise the default should be used.  
	 */
	private HashSet/*<OrderLocationKey>*/ instructionPairs = new HashSet();
	
	/**
	 * this is the set of default order origin, execution flag pairs that are
	 * supported by an adapter.  this is used to support the default execution 
	 * flag settings for order origins.  this won't show up in the execution panel,
	 * but defaults the execution flag to what should be the default behavior for 
	 * a particular order location based on the adapter. the override should be
	 * used if this isn't empty, otherwise the default should be used
	 */
	private NullSafeHashtable/*<OrderOrigin,Boolean>*/ defaultExecutionFlags = new NullSafeHashtable();

	/**
	 * this is the set of default order origin and execution flag pairs that are
	 * supported by an adapter.  this is used to provide overrides to the default 
	 * execution flag settings for order origins.  this won't show up in the execution 
	 * panel, but defaults the execution flag to what should be the default behavior for 
	 * a particular order location based on the adapter. the override should be used if 
	 * this isn't empty, otherwise the default should be used.
	 */
	private NullSafeHashtable/*<OrderOrigin,Boolean>*/ overrideExecutionFlags = new NullSafeHashtable();

	/**
	 * this is a set of additional execution instruction flags that can be set.
	 * this is used for when additional flags are needed that will not show 
	 * up in the execution panel.
	 */
	private HashSet/*<ExecutionFlag>*/ flags = new HashSet();

	/**
	 * whether orders of this adapter can be repriced. Nothing in this build sets it.
	 */
	private boolean repriceable = false;

	
	//
	// ----------------------- CVS -----------------------------
	//
	
	/**
	 * the default object creation constructor
	 */
	public AdapterFeatures()
	{
		super();
	}
	
	/**
	 * this method will setup the adapter features class with the
	 * list of exchange codes for this adapter
	 * @param exchangeCodes the list of exchange codes
	 */
	public void setExchangeCodes(ObjectListView exchangeCodes)
	{
		this.exchangeCodes = exchangeCodes;
	}
	
	/**
	 * setup the list of account balance fields supported by this adapter
	 * @param balances the list of supported balances
	 */
	public void setAccountBalanceFields(ObjectListView balances)
	{
		try
		{
			// Starts from a fresh list, so the caller's list is never changed by the filtering.
			ObjectList filtered = new ObjectList();
			if(balances != null)
			{
				// Both gates are read once per call, not once per element.
				boolean allowOptionValues = FeatureGate.isNotBuildCode50();
				boolean hasExtendedAccess = ThemeRules.hasExtendedAccess();
				for (Iterator i = balances.iterator(); i.hasNext(); )
				{
					AccountField b = (AccountField)i.next();
					// Keeps a field unless option values are disallowed and it is one of the
					// option fields, or extended access is missing and it is one of the equities
					// fields. All other fields pass unchanged.
					if(!(!allowOptionValues &&                     (
      					(b == AccountField.LONG_OPTION_VALUE)       || 
	      				(b == AccountField.SHORT_OPTION_VALUE)      || 
		      			(b == AccountField.NET_OPTION_VALUE)        || 
			     		(b == AccountField.LONG_OPTION_PREMIUM)     || 
				      	(b == AccountField.SHORT_OPTION_PREMIUM)    || 
   					    (b == AccountField.NET_OPTION_PREMIUM)      || 
	    				(b == AccountField.OAK_LONG_OPTION_VALUE_REALTIME)    || 
		    			(b == AccountField.OAK_LONG_OPTION_VALUE_SETTLE)      || 
			    		(b == AccountField.OAK_SHORT_OPTION_VALUE_REALTIME)   || 
				    	(b == AccountField.OAK_SHORT_OPTION_VALUE_SETTLE)     || 
  					  	(b == AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE)     )) 
  					 && !(!hasExtendedAccess && ((b == AccountField.EQUITIES_MARKET_VALUE)       || 
            					                 (b == AccountField.EQUITIES_PURCHASE) || 
            					                 (b == AccountField.EQUITIES_SALE)     || 
            					                 (b == AccountField.EQUITIES_PURCHASE_SALE) || 
            					                 (b == AccountField.EQUITIES_PURCHASING_POWER) )))

						filtered.add(b);	
				}
			}
			// A null argument leaves an empty view here, not null.
			accountBalanceFields = filtered.getView();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Exception for AdapterFeatures.setAccountBalanceFields()"); 
			// If filtering fails, the unfiltered list is kept, so no field is lost.
			accountBalanceFields = balances;	
		}
	}
	
	/**
	 * get the list of account balance fields supported by this adapter
	 * @return the set of adapter balance fields or null if none
	 */
	public ObjectListView getAccountBalanceFields()
	{
		// Null until setAccountBalanceFields has been called.
		return accountBalanceFields;
	}

	/**
	 * set the list of symbols supported by this adapter.  
	 * this is needed because some adapters place restrictions 
	 * on the symbols that are supported for trading.  if this 
	 * list is empty then the adapter contains zero symbols.
	 * @param symbols the set of symbols supported for trading on this adapter
	 * @see #isSymbolSupported(String)
	 */
	public void setSymbols(ObjectListView symbols)
	{
		// The list is kept by reference, not copied. A null list makes isSymbolSupported report no
		// symbol as supported.
		this.symbols = symbols;
	}
	
	/**
	 * add a time in force that is supported by an adapter
	 * @param timeInForce the time in force supported by the adapter order packet
	 */
	public void addDefaultLifetime(TimeInForce timeInForce)
	{
		defaultLifetimes.add(timeInForce);
	}
	
	/**
	 * this method will indicate whether or not the time in force is
	 * supported by the adapter
	 * @param contract the contract that lifetime is being checked for.  this 
	 *        is matched against the adapter configuration for limit and market 
	 *        order entry.  if this is null then the default configuration will 
	 *        be used.
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isLifetimeSupported(Contract contract, TimeInForce timeInForce)
	{
		try
		{
			// Without a contract, only the default lifetimes are consulted.
			if(contract == null)
			{
				return isDefaultLifetimeSupported(timeInForce);
			}
			else
			{
				ContractFactory cf = ContractFactory.getInstance();
				// Rates use broker lifetimes and spreads use stop lifetimes. Equities use limit
				// lifetimes when their symbol is enabled in the exchange directory, otherwise
				// market lifetimes. Every other kind uses the defaults. The factory is not
				// null-checked here, so an exception from it is reported and the method answers
				// false.
				if(cf.isRate(contract))
				{
					return isBrokerLifetimeSupported(timeInForce);
				}
				else if(cf.isEquity(contract))
				{
					if(isExchangeSupported(contract)) 
					{
						 return isLimitLifetimeSupported(timeInForce);
					}
					else
					{
						 return isMarketLifetimeSupported(timeInForce);
					}
				}
				else if(cf.isSpread(contract))
				{
					return isStopLifetimeSupported(timeInForce);
				}
				else
				{
					return isDefaultLifetimeSupported(timeInForce);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AdapterFeatures.isLifetimeSupported()");
		} 
		// Reached only after an exception has been reported.
		return false;
	}
	
	/**
	 * this method will indicate whether or not the time in force is
	 * supported by the adapter
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isDefaultLifetimeSupported(TimeInForce timeInForce)
	{
		return defaultLifetimes.contains(timeInForce);
	}
	
	/**
	 * add an order type that is supported by an adapter
	 * @param orderType the order type supported by the adapter order packet
	 */
	public void addDefaultOrderType(OrderType orderType)
	{
		defaultOrderTypes.add(orderType);
	}	
	
	/**
	 * this method will indicate whether or not the order type is
	 * supported by the adapter
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isDefaultOrderTypeSupported(OrderType orderType)
	{
		return defaultOrderTypes.contains(orderType);
	}	
	
	/**
	 * add a limit order type that is supported by an adapter
	 * @param orderType the limit order type supported by the adapter order packet
	 */
	public void addLimitOrderType(OrderType orderType)
	{
		limitOrderTypes.add(orderType);
	}
	
	/**
	 * this method will indicate whether or not the limit order type is
	 * supported by the adapter
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isLimitOrderTypeSupported(OrderType orderType)
	{
		return limitOrderTypes.contains(orderType);
	}
	
	/**
	 * add a market order type that is supported by an adapter
	 * @param orderType the market order type supported by the adapter order packet
	 */
	public void addMarketOrderType(OrderType orderType)
	{
		marketOrderTypes.add(orderType);
	}
	
	/**
	 * this method will indicate whether or not the market order type is
	 * supported by the adapter
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isMarketOrderTypeSupported(OrderType orderType)
	{
		return marketOrderTypes.contains(orderType);
	}
	
	/**
	 * add an order type override that is supported by an adapter
	 * @param orderType the order type override supported by the adapter order packet
	 */
	public void addOverrideOrderType(OrderType orderType)
	{
		overrideOrderTypes.add(orderType);
	}

	/**
	 * add a broker time in force that is supported by an adapter
	 * @param timeInForce the time in force supported by the adapter order packet for 
	 *        broker trades
	 */
	public void addBrokerLifetime(TimeInForce timeInForce)
	{
		brokerLifetimes.add(timeInForce);
	}

	/**
	 * add a broker order instruction override that is supported by an adapter
	 * @param order the order instruction supported by the adapter order packet for 
	 *        broker trades
	 * @param location the order location that these are supported for
	 */
	public void addInstructionOverride(OrderFeature order, OrderOrigin location)
	{
		OrderLocationKey olKey = new OrderLocationKey(order, location);
		instructionOverrides.add(olKey);
	}

	/**
	 * this method will indicate whether or not there is an order type override
	 * supported by the adapter.   if there isn't an override then the default
	 * should be used.  
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isOverrideOrderTypeSupported(OrderType orderType)
	{
		// An empty override set means no overrides are configured, so the default set decides.
		// Once a single override is added, only the override set counts and the defaults are
		// ignored.
		if(overrideOrderTypes.isEmpty())
		{
			return isDefaultOrderTypeSupported(orderType);
		}
		else
		{
			return overrideOrderTypes.contains(orderType);
		}
	}	
	
	/**
	 * this method will indicate whether or not the time in force is
	 * supported by the adapter
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isBrokerLifetimeSupported(TimeInForce timeInForce)
	{
		// Same fallback rule as the other override sets: an empty broker set defers to the default
		// lifetimes.
		if(brokerLifetimes.isEmpty())
		{
			return isDefaultLifetimeSupported(timeInForce);
		}
		else
		{
			return brokerLifetimes.contains(timeInForce);
		}
	}
	
	/**
	 * this method will indicate whether or not the order instruction for a specific
	 * location is supported by the adapter.
	 * @param order the order instruction being checked
	 * @param location the location that are supported for
	 * @return boolean true if an instruction is supported otherwise false
	 */
	public boolean isInstructionOverrideSupported(OrderFeature order, OrderOrigin location)
	{
		if(instructionOverrides.isEmpty())
		{
			// With no overrides configured, the plain instruction pairs decide.
			return isInstructionPairSupported(order, location);
		}
		else
		{
			// A new key is built for each lookup, so contains only matches if OrderLocationKey
			// compares its order and location by value.
			OrderLocationKey olKey = new OrderLocationKey(order, location);
			return instructionOverrides.contains(olKey);
		}
	}
	
	/**
	 * add a stop order type override that is supported by an adapter
	 * @param orderType the stop order type override supported by the adapter order packet
	 */
	public void addStopOrderTypeOverride(OrderType orderType)
	{
		stopOrderTypeOverrides.add(orderType);
	}

	/**
	 * add a stop order time in force that is supported by an adapter
	 * @param timeInForce the time in force supported by the adapter order packet for 
	 *        stop orders
	 */
	public void addStopLifetime(TimeInForce timeInForce)
	{
		stopLifetimes.add(timeInForce);
	}

	/**
	 * this method will indicate whether or not there is an order type for stops override
	 * supported by the adapter.   if there isn't an override then the default
	 * should be used.  
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isStopOrderTypeOverrideSupported(OrderType orderType)
	{
		// An empty stop override set defers to the default order types.
		if(stopOrderTypeOverrides.isEmpty())
		{
			return isDefaultOrderTypeSupported(orderType);
		}
		else
		{
			return stopOrderTypeOverrides.contains(orderType);
		}
	}	
	
	/**
	 * this method will indicate whether or not the stop order time in force is
	 * supported by the adapter
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isStopLifetimeSupported(TimeInForce timeInForce)
	{
		// An empty stop lifetime set defers to the default lifetimes.
		if(stopLifetimes.isEmpty())
		{
			return isDefaultLifetimeSupported(timeInForce);
		}
		else
		{
			return stopLifetimes.contains(timeInForce);
		}
	}

	/**
	 * add a futures order type override that is supported by an adapter
	 * @param orderType the futures order type override supported by the adapter order packet
	 */
	public void addFuturesOrderType(OrderType orderType)
	{
		futuresOrderTypes.add(orderType);
	}

	/**
	 * add a option exchange order type override that is supported by the adapter
	 * @param orderType the option exchange order type override supported by the adapter order packet
	 */
	public void addOptionOrderType(OrderType orderType)
	{
		optionOrderTypes.add(orderType);
	}

	/**
	 * add a market time in force that is supported by an adapter
	 * @param timeInForce the time in force supported by the adapter order packet for 
	 *        market orders
	 */
	public void addMarketLifetime(TimeInForce timeInForce)
	{
		marketLifetimes.add(timeInForce);
	}

	/**
	 * add a limit order time in force that is supported by an adapter
	 * @param timeInForce the time in force supported by the adapter order packet for 
	 *        limit orders
	 */
	public void addLimitLifetime(TimeInForce timeInForce)
	{
		limitLifetimes.add(timeInForce);
	}

	/**
	 * this method will indicate whether or not there is an order type override for 
	 * futures trades supported by the adapter.   if there isn't an override 
	 * then the default should be used.  
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isFuturesOrderTypeSupported(OrderType orderType)
	{
		// An empty futures set defers to the default order types.
		if(futuresOrderTypes.isEmpty())
		{
			return isDefaultOrderTypeSupported(orderType);
		}
		else
		{
			return futuresOrderTypes.contains(orderType);
		}
	}	
	
	/**
	 * this method will indicate whether or not there is an order type override for 
	 * option trades supported by the adapter.   if there isn't an override
	 * then the default should be used.  
	 * @param orderType the order type that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isOptionOrderTypeSupported(OrderType orderType)
	{
		// An empty option set defers to the default order types.
		if(optionOrderTypes.isEmpty())
		{
			return isDefaultOrderTypeSupported(orderType);
		}
		else
		{
			return optionOrderTypes.contains(orderType);
		}
	}	
	
	/**
	 * this method will indicate whether or not the market order time in force is
	 * supported by the adapter
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isMarketLifetimeSupported(TimeInForce timeInForce)
	{
		// An empty market lifetime set defers to the default lifetimes.
		if(marketLifetimes.isEmpty())
		{
			return isDefaultLifetimeSupported(timeInForce);
		}
		else
		{
			return marketLifetimes.contains(timeInForce);
		}
	}

	/**
	 * this method will indicate whether or not the limit order time in force is
	 * supported by the adapter
	 * @param timeInForce the time in force that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isLimitLifetimeSupported(TimeInForce timeInForce)
	{
		// An empty limit lifetime set defers to the default lifetimes.
		if(limitLifetimes.isEmpty())
		{
			return isDefaultLifetimeSupported(timeInForce);
		}
		else
		{
			return limitLifetimes.contains(timeInForce);
		}
	}

	/**
	 * this method will indicate whether or not the order type is
	 * supported by the order packet adapter for this kind of instrument
	 * @param orderType the order type that is being checked
	 * @param contract the contract that is being checked.
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isOrderTypeSupported(OrderType orderType, Contract contract)
	{
		try
		{
			if(contract == null)
			{
				// default locations and types are always supported
				return isDefaultOrderTypeSupported(orderType);
			}
			else
			{
				// otherwise look up in correct set
				ContractFactory cf = ContractFactory.getInstance();
				// A missing factory means the contract kind cannot be told apart, so no type is
				// reported as supported.
				if(cf == null)
				{
					return false;
				}
				else if(cf.isRate(contract))
				{
					return isOverrideOrderTypeSupported(orderType);
				}
				else if(cf.isEquity(contract))
				{
					// Equities whose symbol is enabled in the exchange directory check the option
					// order types, and all other equities check the futures types. Rates check the
					// override types, spreads the stop overrides, and anything else the defaults.
					if(isExchangeSupported(contract)) 
					{
						 return isOptionOrderTypeSupported(orderType);
					}
					else
					{
						 return isFuturesOrderTypeSupported(orderType);
					}
				}
				else if(cf.isSpread(contract))
				{
					return isStopOrderTypeOverrideSupported(orderType);
				}
				else
				{
					return isDefaultOrderTypeSupported(orderType);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AdapterFeatures.isOrderTypeSupported()");
		}
		// Reached only after an exception has been reported.
		return false;
	}
	
	/**
	 * add the book type that is supported by the adapter
	 * @param bookType the book type provided by the adapter
	 */
	public void addBook(ContingencyType bookType)
	{
		bookTypes.add(bookType);
	}
	
	/**
	 * indicate that this adapter features has books available
	 * @return true if there is at least one book type
	 */
	public boolean hasBooks()
	{
		// Duplicate book types count once because the storage is a set.
		return bookTypes.size() > 0;
	}

	/**
	 * add a order location, special instruction pair that is
	 * supported by an adapter.
	 * @param order the order instruction supported by the adapter order packet
	 * @param location the order location that these are supported for
	 */
	public void addInstructionPair(OrderFeature order, OrderOrigin location)
	{
		OrderLocationKey olKey = new OrderLocationKey(order, location);
		instructionPairs.add(olKey);
	}

	
	/**
	 * this method will indicate whether or not the order instruction for a specific
	 * location is supported by the adapter for this {@link CVS.contract.Contract type}.
	 * @param contract indicate that execution instruction support is being verified
	 *                 for this contract.  if this is null then this will only check
	 *                 for default instructions (not overrides).  this is 
	 *                 necessary to determine which instructions to look up.
	 * @param order the order instruction being checked
	 * @param location the location that are supported for
	 * @return boolean true if an instruction is supported otherwise false
	 */
	public boolean isExecutionInstructionSupported(Contract contract, OrderFeature order, OrderOrigin location)
	{
		try
		{
			if(contract == null)
			{
				return isInstructionPairSupported(order, location);
			}
			else
			{
				ContractFactory cf = ContractFactory.getInstance();
				// Rate, equity and spread contracts go through the override set, which itself
				// falls back to the pairs when it is empty. Other contracts check the pairs
				// directly.
				if(cf.isRate(contract) || cf.isEquity(contract) || cf.isSpread(contract))
				{
					return isInstructionOverrideSupported(order, location);
				}
				else
				{
					return isInstructionPairSupported(order, location);
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AdapterFeatures.isExecutionInstructionSupported()");
		}
		return false;
	}

	/**
	 * this method will indicate whether or not the order instruction for a specific
	 * location is supported by the adapter.
	 * @param order the order instruction being checked
	 * @param location the location that are supported for
	 * @return boolean true if an instruction is supported otherwise false
	 */
	public boolean isInstructionPairSupported(OrderFeature order, OrderOrigin location)
	{
		OrderLocationKey olKey = new OrderLocationKey(order, location);
		return instructionPairs.contains(olKey);
	}

	/**
	 * Same as isInstructionPairSupported.
	 */
	public boolean supports(OrderFeature order, OrderOrigin location)
	{
		return isInstructionPairSupported(order, location);
	}

	/**
	 * add a default order location, execution flag setting  that is
	 * supported by an adapter.
	 * @param location the order location that the flag setting is supported for
	 * @param flag the value of the execution flag setting supported for this location
	 */
	public void setDefaultExecutionFlag(OrderOrigin location, boolean flag)
	{
		// A second call for the same location replaces the earlier value.
		defaultExecutionFlags.put(location, Boolean.valueOf(flag));
	}
	
	/**
	 * get the default execution flag setting supported for a given order location
	 * @param location the order location that the flag setting is supported for
	 * @return the value of the execution flag setting supported for this location
	 */
	public boolean isDefaultExecutionFlag(OrderOrigin location)
	{
		Boolean b = (Boolean)defaultExecutionFlags.get(location);
		if(b != null)
		{
			return b.booleanValue();
		}
		// A location that was never configured reads as false.
		return false;
	}
	
	/**
	 * add a override order location, execution flag setting  that is
	 * supported by an adapter.
	 * @param location the order location that the flag setting is supported for
	 * @param flag the value of the execution flag setting supported for this location
	 */
	public void setOverrideExecutionFlag(OrderOrigin location, boolean flag)
	{
		overrideExecutionFlags.put(location, Boolean.valueOf(flag));
	}
	
	/**
	 * get the override execution flag setting supported for a given order location
	 * @param location the order location that the flag setting is supported for
	 * @return the value of the execution flag setting supported for this location
	 */
	public boolean isOverrideExecutionFlag(OrderOrigin location)
	{
		Boolean b = (Boolean)overrideExecutionFlags.get(location);
		if(b != null)
		{
			return b.booleanValue();
		}
		// A location that was never configured reads as false. The default flags are not consulted
		// here.
		return false;
	}
	
	
	/**
	 * add an execution instruction flag that is supported by the adapter
	 * @param flag the additional execution instruction flag supported by the adapter 
	 */
	public void addFlag(ExecutionMode flag)
	{
		flags.add(flag);
	}
	
	/**
	 * this method will indicate whether or not the execution instruction flag is 
	 * supported by the adapter packet.
	 * @param flag the execution instruction flag that is being checked
	 * @return boolean - true if supported otherwise false
	 */
	public boolean hasFlag(ExecutionMode flag)
	{
		return flags.contains(flag);
	}

	/**
	 * can orders of this adapter be repriced?
	 * @return boolean - true if supported otherwise false
	 */
	public boolean isRepriceable()
	{
		return repriceable;
	}
	

    /**
     * this method will indicate whether or not the provided symbol
     * is supported by the trading features
     * @param symbol the symbol being checked.  if found in the adapter 
     *        symbol list it is supported; without a symbol list no 
     *        symbol is reported as supported
     * @return boolean - true if supported otherwise false
     * @see #setSymbols(ObjectListView)
     */
    public boolean isSymbolSupported(String symbol)  
	{
    	// Returns false for a null symbol, a missing list or an empty list.
    	boolean supported = false;
    	if(symbols != null)
    	{
	        if(symbol != null)
	        {     
	        	supported = symbols.indexOfEqual(symbol) >= 0;
	        }
    	}
        return supported;
    }
    
    /**
     * this method will indicate whether or not the open-close position type 
     * feature is enabled for futures or options
     * @return boolean - true if supported otherwise false
     * @see #isSymbolSupported(String)
     */
    public boolean isOpenClosePositionTypeSupportedFor(Contract contract)  
    {
    	try
    	{
    		if(contract == null)
    			return false;
    
    		ContractFactory cf = ContractFactory.getInstance();
    		if(cf == null)
    			return false;
    
    		boolean enabled = false;
    		// Only futures and options read a flag. Every other contract kind stays disabled.
    		if(cf.isFuture(contract))
    		{
    			enabled = getBoolean(allowOpenClosePosTypeForFuturesFlag);
    		}
    		else if(cf.isOption(contract))
    		{
    			enabled = getBoolean(allowOpenClosePosTypeForOptionsFlag);
    		}
    
    		if(!enabled)
    		{
    			return false;
    		}
    		else if(symbols == null)
    		{
    			return true;
    		}
    		else if(contract.getInstrument() == null)
    		{
    			return false;
    		}
    		else
    		{
    			String symbol = contract.getInstrument().getSymbol();
    			if(symbol == null)
    			{
    				return false;
    			}
    			else
    			{
    				// When a list is present, the instrument symbol must appear in it.
    				int ix = symbols.indexOfEqual(symbol);
    				if(ix < 0)
    				{
    					return false;
    				}
    				else
    				{
    					return true;
    				}
    			}
    		}
    	}
    	catch(Throwable t)
    	{
    		ErrorReporter.report(t, getClass(), "AdapterFeatures.isOpenClosePositionTypeSupportedFor(CVSContract)"); 
    		// Any failure answers false after it has been reported.
    		return false;
    	}
    }
    
    /**
     * copy the settings from the source adapter features
     */
    public void copyFrom(AdapterFeatures src)
    {
    	// nothing to copy
    	if(src == null)
    	{
    		// A null source leaves this instance unchanged.
    		return;
    	}
    	
    	// first copy over all of the settings from the attribute map
    	super.putAll(src);
    	
    	// copy over exchange codes
    	if(src.exchangeCodes != null)
    	{
    		// This builds a new list holding the same elements, so later changes to the source
    		// list do not reach this instance.
    		ObjectList copy = new ObjectList();
    		for (Iterator i = src.exchangeCodes.iterator(); i.hasNext(); )
    		{
    			// Every exchange code must be a String. Any other element throws, and the copy
    			// stops partway through.
    			String code = (String)i.next();
    			copy.add(code);
    		}
    		exchangeCodes = copy.getView();
    	}
    	else
    	{
    		exchangeCodes = null;
    	}
    	
    	// copy over account balance fields
    	if(src.accountBalanceFields != null)
    	{
    		ObjectList copy = new ObjectList();
    		for (Iterator i = src.accountBalanceFields.iterator(); i.hasNext(); )
    		{
    			AccountField balance = (AccountField)i.next();
    			copy.add(balance);
    		}
    		accountBalanceFields = copy.getView();
    	}
    	else
    	{
    		accountBalanceFields = null;
    	}
    	
    	// copy the symbols
    	if(src.symbols != null)
    	{
    		// An empty source list is copied as an empty list. A missing source list is stored
    		// here as null.
    		ObjectList copy = new ObjectList(src.symbols.size());
    		copy.addAll(src.symbols);
    		symbols = copy.getView();
    	}
    	else
    	{
    		symbols = null;
    	}

    	// copy over default lifetimes
    	defaultLifetimes.clear();
    	// Each set is cleared first, so the result mirrors the source rather than merging with
    	// settings already held. Values are re-added through the add methods.
    	for (Iterator i = src.defaultLifetimes.iterator(); i.hasNext(); )
		{
			TimeInForce lifetime = (TimeInForce)i.next();
			addDefaultLifetime(lifetime);
		}

    	// copy over broker lifetimes
    	brokerLifetimes.clear();
    	for (Iterator i = src.brokerLifetimes.iterator(); i.hasNext(); )
		{
			TimeInForce lifetime = (TimeInForce)i.next();
			addBrokerLifetime(lifetime);
		}

    	// copy over market lifetimes
    	marketLifetimes.clear();
    	for (Iterator i = src.marketLifetimes.iterator(); i.hasNext(); )
		{
			TimeInForce lifetime = (TimeInForce)i.next();
			addMarketLifetime(lifetime);
		}

    	// copy over limit lifetimes
    	limitLifetimes.clear();
    	for (Iterator i = src.limitLifetimes.iterator(); i.hasNext(); )
		{
			TimeInForce lifetime = (TimeInForce)i.next();
			addLimitLifetime(lifetime);
		}

    	// copy over stop lifetimes
    	stopLifetimes.clear();
    	for (Iterator i = src.stopLifetimes.iterator(); i.hasNext(); )
		{
			TimeInForce lifetime = (TimeInForce)i.next();
			addStopLifetime(lifetime);
		}

    	// copy over default order types
    	defaultOrderTypes.clear();
    	for (Iterator i = src.defaultOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addDefaultOrderType(type);
		}
    	
    	// copy over limit order types
    	limitOrderTypes.clear();
    	for (Iterator i = src.limitOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addLimitOrderType(type);
		}

    	// copy over market order types
    	marketOrderTypes.clear();
    	for (Iterator i = src.marketOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addMarketOrderType(type);
		}

    	// copy over override order types
    	overrideOrderTypes.clear();
    	for (Iterator i = src.overrideOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addOverrideOrderType(type);
		}

    	// copy over futures order types
    	futuresOrderTypes.clear();
    	for (Iterator i = src.futuresOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addFuturesOrderType(type);
		}

    	// copy over option order types
    	optionOrderTypes.clear();
    	for (Iterator i = src.optionOrderTypes.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addOptionOrderType(type);
		}

    	// copy over stop order type overrides
    	stopOrderTypeOverrides.clear();
    	for (Iterator i = src.stopOrderTypeOverrides.iterator(); i.hasNext(); )
		{
			OrderType type = (OrderType)i.next();
			addStopOrderTypeOverride(type);
		}

    	// copy over book types
    	bookTypes.clear();
    	for (Iterator i = src.bookTypes.iterator(); i.hasNext(); )
		{
			ContingencyType book = (ContingencyType)i.next();
			addBook(book);
		}

    	// copy over instruction pairs
    	instructionPairs.clear();
    	for (Iterator i = src.instructionPairs.iterator(); i.hasNext(); )
		{
			OrderLocationKey pair = (OrderLocationKey)i.next();
			// Keys are rebuilt from their parts, so this instance holds its own key objects.
			addInstructionPair(pair.getOrder(), pair.getLocation());
		}

    	// copy over instruction overrides
    	instructionOverrides.clear();
    	for (Iterator i = src.instructionOverrides.iterator(); i.hasNext(); )
		{
			OrderLocationKey pair = (OrderLocationKey)i.next();
			addInstructionOverride(pair.getOrder(), pair.getLocation());
		}

		// copy over flags
    	flags.clear();
    	for (Iterator i = src.flags.iterator(); i.hasNext(); )
		{
			ExecutionMode flag = (ExecutionMode)i.next();
			addFlag(flag);
		}

    	// copy over default and override execution flags
    	defaultExecutionFlags.clear();
    	defaultExecutionFlags.putAll(src.defaultExecutionFlags);
    	overrideExecutionFlags.clear();
    	overrideExecutionFlags.putAll(src.overrideExecutionFlags);
	}

    /**
     * this is used to determine if the symbol of the specified contract's 
     * instrument is enabled in the exchange directory
     * @param contract the contract with an instrument that may have a 
     *        symbol to look up in the exchange directory
     * @return true if the symbol is enabled in the exchange directory, 
     *         false if it is not or the contract has no instrument
     */
    public boolean isExchangeSupported(Contract contract)
    {
    	boolean result = false;
    	// A null contract, or one without an instrument, is reported as not enabled without asking
    	// the directory.
    	if(contract != null && contract.getInstrument() != null)
    	{
    		String symbol = contract.getInstrument().getSymbol();
    		result = ExchangeDirectory.getInstance().isEnabled(symbol);
    	}
		return result;
	}


}
