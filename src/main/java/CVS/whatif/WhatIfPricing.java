package CVS.whatif;

import CVS.LifecycleObject;
import whatif.PricingKind;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.OptionRoot;
import CVS.contract.ContractDetails;
import CVS.volatility.PriceSide;
import CVS.volatility.PricingEngine;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServiceLocator;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;

import java.util.Hashtable;

/**
 * 定价来源<br>
 * 
 * 这个类充当what-if应用程序中的定价服务提供者。它接收作为what-if模拟基础的数据的更新，并使用它来提供所有必要的定价数据。
 */
class WhatIfPricing extends LifecycleObject implements whatif.PricingModel {
	/** 持有所有期权定价记录的散列表 */
	private Hashtable entries;
	
	/** 用于描述缓存的上一个条目 */
	private Entry lastEntry;
	
    /** 缓存what-if模拟的仓位 */
    private ObjectList simulationData;
    
	/** what-if模拟页 */
	private WhatIfOptions scenario;
	
	/** 报价数据来源 */
	private QuoteSession provider;
	
	/**
	 * 构造器
	 * 
	 * @param provider 报价服务提供者
	 */
	public WhatIfPricing(QuoteSession provider) {
	    this.provider = provider;
	    
	    // Keyed by security and filled by update(); entries are reused across updates and only
	    // cleared on release.
	    this.entries = new Hashtable(1);
        
        this.simulationData = new ObjectList(1);
	}

	/**
	 * 资源回收
	 */
	@Override
	public void release() {
		// Repeat calls return here, so release is safe to call twice.
		if (isReleased2()) {
			return;
		}
        
        this.simulationData.release();
		this.entries.clear();
		this.lastEntry = null;
		this.provider = null;
		super.release();
	}
	
	/**
	 * @see whatif.PricingModel#getUnderlyingPrice(Contract)
	 */
	@Override
	public double getUnderlyingPrice(Contract key) {
		Entry e = findEntry(key);
		if (e != null) {
			return e.price;
		}
		
		// NaN, not zero, marks a contract never seen in update().
		return Double.NaN ;
	}
	
	/**
	 * 返回给定合约指定报价类型的价格
	 * 
	 * @param type 报价类型
	 * @param key 合约
	 * @return 价格，出错时返回Double.NaN
	 */
	public double priceFor(PricingKind type, Contract key) {
		// Never throws: any failure is reported and turned into NaN.
		try {
			return priceOfType(key, type);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "What If - price " + type + " for " + key);
		}
		return Double.NaN;
	}
	
	/**
	 * @see whatif.PricingModel#getOptionPrice(ContractDetails)
	 */
	@Override
	public double getOptionPrice(ContractDetails key) {
		PricedEntry e = findPricedEntry(key);
		if (e != null) {
			return e.underlyingPrice;
		}
		
		return Double.NaN;
	}
	
	/**
	 * @see whatif.PricingModel#getVolatility(ContractDetails)
	 */
	@Override
	public double getVolatility(ContractDetails key) {
		PricedEntry e = findPricedEntry(key);
		if (e != null) {
			return e.whatIfPrice;
		}
		
		return Double.NaN;
	}
		
	/**
	 * @see whatif.PricingModel#getRate(ContractDetails)
	 */
	@Override
	public double getRate(ContractDetails key) {
		PricedEntry e = findPricedEntry(key);
		if (e != null) {
			return e.roi;
		}
		
		return Double.NaN;
	}
	
	/**
	 * 返回合约到期天数
	 * 
	 * @param key 期权合约的关键字
	 * 
	 * @return 到期天数
	 */
	@Override
	public double getTimeToExpiry(ContractDetails key) {
		PricedEntry e = findPricedEntry(key);
		if (e != null) {
			return e.dte;
		}
		
		// Unlike the price getters, a missing entry gives 0 days rather than NaN.
		return 0.0d;
	}
	
	/**
	 * @see whatif.PricingModel#getModel(ContractDetails)
	 */
	@Override
	public PricingModel getKind(ContractDetails key) {
		PricedEntry e = findPricedEntry(key);
		if (e != null) {
			return e.model;
		}
		
		return null;
	}
	
	/**
	 * 返回给定合约的表项
	 * 
	 * @param key 合约的关键字
	 * 
	 * @return 期权定价表项
	 */
	private Entry findEntry(Contract key) {
		// The one-entry cache and the table are guarded by the same lock. Repeated lookups of one
		// contract skip the hashtable.
		synchronized (entries) {
			// check the last entry
			Entry e = lastEntry;
			if (e != null && e.key != null && e.key.equals(key)) {
				return e;
			}
			
			// find it in the hashtable	
			e = (Entry) entries.get(key);
			
			if (e != null) {
				// Only hits are cached, so a miss is looked up again on every call.
				lastEntry = e;
			}
			
			return e;
		}
	}
	
	/**
	 * 返回给定期权合约的表项
	 * 
	 * @param key 期权合约的关键字
	 * 
	 * @return 期权定价表项
	 */
	private PricedEntry findPricedEntry(ContractDetails key) {
		// Only option securities get a PricedEntry in update(), so this cast holds for keys that
		// were classified as options there.
		Entry e = findEntry((Contract) key);
		if (e != null) {
			// type has already been verified
			return (PricedEntry) e;
		}
		
		return null;
	}
	
	/**
	 * 更新what-if计算中所用数据
	 * 
	 * @param u 标的合约
	 * @param s 标的合约的设置
	 * @param type 计算基础
	 * @param where 计算的时间
	 * @param config 模拟数据的定义
	 * @param data 模拟中使用的仓位
	 */
	public void update(Contract u, OptionRoot s, FutureMonthCode type, YearCode where, WhatIfConfig config, ObjectListView data) {
		try {
			// Empty or null input returns before the cache is cleared, so the previous simulation
			// data stays in place.
			if (data == null || data.size() == 0) {
				return;
			}
			
			// cache the data
            this.simulationData.clear();
            this.simulationData.addAll(data);
			
			// reset the last entry
			this.lastEntry = null;
			
			ContractFactory factory = ContractFactory.getInstance();
			for (int i = 0; i < data.size(); i++) {
				WhatIfPosition po = (WhatIfPosition) data.get(i);
				
				// ensure we have price information for the option
				Entry e = null;
				synchronized (entries) {
					e = (Entry) entries.get(po.getSecurity());
					if (e == null) {
						// create new entry
						if (factory.isOption(po.getSecurity())) {
							e = new PricedEntry(this);
						}
						else {
							e = new Entry(this);
						}
						
						// save it
						entries.put(po.getSecurity(), e);
					}
				}
				
				// update the entry
				fillEntry(u, s, type, where, config, po, e);
			}
		}
		catch (Throwable e) {
			// Errors stop the remaining positions but are reported, not thrown.
			ErrorReporter.report(e, getClass(), "What-If - update the simulation data");
		}
	}
	
	/**
	 * 更新给定仓位的表项
	 * 
	 * @param u 标的合约
	 * @param s 标的合约的设置
	 * @param type 计算基础
	 * @param where 计算的时间
	 * @param config 模拟数据的定义
	 * @param po 用于what-if的仓位
	 * @param e 表项
	 */
	private void fillEntry(Contract u, OptionRoot s, FutureMonthCode type, YearCode where, WhatIfConfig config, WhatIfPosition po, Entry e) {
		// update type
		e.key = po.getSecurity();
		
		// grab necessary information
		ContractFactory factory = ContractFactory.getInstance();
		if (factory.isOption(po.getSecurity())) {
			ContractDetails o = factory.asOption(po.getSecurity());
			PricedEntry pe = (PricedEntry) e;
			PricingKind pt = selectPriceType(o, po.getAccount(), config);
			
			// actual option price
			pe.whatIfPrice = priceOfType((Contract) o, pt);
			
			// underlying price
			if (pt == PricingKind.ST) {
				pe.underlyingPrice = priceOfType(o.getUnderlying(), PricingKind.ST);
			}
			else {
				pe.underlyingPrice = defaultPrice(o.getUnderlying(), u);
			}
			
			// find the ROI for this option
			pe.roi = roi(o, u, s, type, where);
			pe.dte = daysToExpiry(o);
			
			// determine the computing model
			pe.model = computingModel(o, u, s);
		}
		
		// the entry price is the last traded price
		e.price = priceOfType(e.key, PricingKind.LS);
	}
	
    /**
     * 选择合约报价类型
     * 
     * @param o 期权合约
     * @param account 仓位的买卖方向
     * @param config 模拟数据的定义
     * @return 报价类型
     */
    private PricingKind selectPriceType(ContractDetails o, Side account, WhatIfConfig config) {
        // Settlement is used when configured or when the quote is not trading. Otherwise buy
        // positions use the bid and sell positions use the ask.
        if (config.getOptionsType() == OptionsPriceType.USE_SETTLEMENT_PRICE) {
            return PricingKind.ST;
        }
        else {
            QuoteModel r = findRecord((Contract) o);
            if (r != null && !r.isTrading()) {
                return PricingKind.ST;
            }
            
            if (account == Side.BUY) {
                return PricingKind.BD;
            }
            else {
                return PricingKind.AK;
            }
        }
    }
   
	/**
	 * 查找给定合约的默认价格
	 * 
	 * 默认的价格基于最新的报价记录。如果报价已经暂停，则返回结算价格。 
	 * 
	 * 如果报价处于交易状态，则返回上一个交易价格。
	 * 
	 * @param o 用于查找价格的期权合约
	 * @param u 标的合约
	 * @return 合约的默认价格
	 */
	private double defaultPrice(Contract o, Contract u) {
		double price = Double.NaN ;
		// With no quote record the result stays NaN.
		QuoteModel r = findRecord(o);
		if (r != null) {
			// check to see if the underlying is trading
			if (!r.isTrading()) {
				// we use the settlement price
				price = priceOfType(o, PricingKind.ST);
			}
			else {
				// we use the last traded price
				price = priceOfType(o, PricingKind.LS);
			}
		}
		return price;
	}

	/**
	 * 返回给定合约指定报价类型的报价
	 * 
	 * @param o 合约
	 * @param type 报价类型
	 * @return 报价，如果没有则返回Double.NaN
	 */
	private double priceOfType(Contract o, PricingKind type) {
		// Fallback order when trading: the requested bid or ask quote, then the engine price, then
		// last, settlement and previous settlement. Settlement requests and halted quotes use
		// settlement, then previous settlement.
		double value = Double.NaN ;
		QuoteModel r = findRecord(o);
		if (r != null) {
			if (type == PricingKind.ST || !r.isTrading()) {
				value = r.getValueFor("st");
				if (!r.isNumber(value)) {
					value = r.getValueFor("ps");
				}
			}
			else {
				if (type == PricingKind.BD) {
					value = r.getValueFor("bd");
				}
				else if (type == PricingKind.AK) {
					value = r.getValueFor("ak");
				}

				// if the quote is not a number, compute it with the pricing engine
				if (!r.isNumber(value)) {
					// Only BD and AK get an engine price. Other kinds, such as LS, fall through to
					// the next field.
					value = marketPrice(o, type);
				}
				
				if (!r.isNumber(value)) {
					value = r.getValueFor("ls");
				}
				
				if (!r.isNumber(value)) {
					value = r.getValueFor("st");
				}
				
				if (!r.isNumber(value)) {
					value = r.getValueFor("ps");
				}
			}
		}
		return value;
	}
	
	/**
	 * 寻找指定期权合约的市场报价
	 * 
	 * @param key 期权的关键字
	 * @param type 报价类型
	 * @return 如果报价是一个数字则返回该报价，否则返回Double.NaN
	 */
	private double marketPrice(Contract key, PricingKind type) {
		double value = Double.NaN ;
		// Non-option contracts always give NaN.
		if (key instanceof ContractDetails) {
			if (type == PricingKind.BD) {
				value = PricingEngine.getInstance().computePrice((ContractDetails) key, PriceSide.BID, null);
			}
			else if (type == PricingKind.AK) {
				value = PricingEngine.getInstance().computePrice((ContractDetails) key, PriceSide.ASK, null);
			}
		}
		return value;
	}
	
	/**
	 * 查找给定合约对应的报价模型
	 * 
	 * @param o 合约关键字
	 * 
	 * @return 该合约对应的报价模型，如存在的话
	 */
	private QuoteModel findRecord(Contract o) {
		return provider.getQuote(o);
	}
	
	/**
	 * 返回给定期权所用的计算模型
	 * 
	 * @param o 期权合约
	 * @param u 标的合约
	 * @param s 设置
	 * @return 给定合约对应的计算模型，如果没有则返回null
	 */
	private PricingModel computingModel(ContractDetails o, Contract u, OptionRoot s) {
		PricingModel model = null;
		
		try {
			// determine the contract for which we should use the pricing model
			Contract pricingContract = o.getUnderlying(); 
			
			// determine the pricing model
			if (model == null) {
				OptionRoot ss = o.getSettlement();
				// find a pricing model that matches the criteria
				PricingModelSource pc = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getParamsFor(pricingContract, ss);
				if (pc != null) {
					model = PricingModel.of(pc.getPricingModel());
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "What-If - determine the computing model for " + o);
		}
		
		return model;
	}
	
	/**
	 * 确定给定合约的到期天数
	 * 
	 * @param o 期权合约
	 * 
	 * @return 该期权合约的到期天数
	 */
	private double daysToExpiry(ContractDetails o) {
		double dte = 0.0d;
		try {
			// With no scenario set, plain trade days are used. With a scenario, the forward-dated,
			// trade-based and settlement-based flags pick one of six day counts.
			WhatIfOptions page = this.scenario;
			QuoteModel r = findRecord((Contract) o);
			// No quote record leaves the result at 0.
			if (r != null) {
				if (page == null) {
					dte = r.getSeries().tradingDaysExcludingBreaks();
				}
				else {
					if (page.isForwardDated()) {
						if (page.isTradeBased()) {
							if (page.isSettlementBased()) {
								dte = r.getSeries().tradingDaysWithBreaks();
							}
							else {
								dte = r.getSeries().tradingDaysExcludingBreaks();
							}
						}
						else {
							if (page.isSettlementBased()) {
								dte = r.getSeries().businessDays();
							}
							else {
								dte = r.getSeries().calendarAdjustedDays();
							}
						}
					}
					else {
						if (page.isSettlementBased()) {
							dte = r.getSeries().daysToExpiryNow();
						}
						else {
							dte = r.getDaysUntilClose();
						}
					}
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "What-If - determine the DTE for " + o);
		}
		
		return dte;
	}
	
	/**
	 * 设置使用的what-if模拟页
	 * 
	 * @param page what-if模拟页
	 */
	public void setScenario(WhatIfOptions page) {
	    this.scenario = page;
	}
	
	/**
	 * 返回合约的ROI
	 * 
	 * @param o 期权合约
	 * @param u 标的合约
	 * @param s 设置
	 * @param type 计算基础
	 * @param where 当前基础
	 * @return 给定合约的ROI
	 */
	private double roi(ContractDetails o, Contract u, OptionRoot s, FutureMonthCode type, YearCode where) {
		double answer = 0.0;
		try {			
	        answer = QuotePriceCalculator.getInstance().getPrice(o) ;
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "What-If - determine ROI for " + o);
		}
		
		return answer;
	}
}
