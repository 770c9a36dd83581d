/*
 * Computes account money figures from per-contract profit engines: start-of-day open trade equity,
 * unrealized P/L, market value of option and stock positions, reference value of working buy
 * orders, the ending balance and the number of fills. Each public method asks the
 * PositionLedgerEngine for the account's ContractProfitEngine array, filters each engine's orders
 * by feed source, order kind and contract type, and sums a per-contract figure. It scales that
 * figure to a money value and passes it through convertCurrency into the target currency,
 * optionally appending a readable breakdown to a StringBuffer. The settlement price cache and the
 * quote session are built once in the constructor and shared by all calls until release(). Loops
 * over getOrders() lock the engine first and then its order list, where they lock the engine at
 * all.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.order.entry3.ContractUtil;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.r.order.MessageView;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.ValuationMethod;
import CVS.order.text.OrderEntryUtilities;
import CVS.pricing2.ComputerCache;
import CVS.pricing2.TheoreticalComputer;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.LogCategory;
import CVS.util.LogManager2;

/**
 * Lifecycle-managed so that release() can tear down the cache and the quote session exactly once.
 */
public class AccountBalanceCalculator extends LifecycleObject {

    /**
     * Account currency used when the ContingencyContainer gives none; the balance methods reuse
     * this instance when the account is in USD instead of allocating a new Money.
     */
    private static final Money DEFAULT_CURRENCY = new Money(CurrencyCode.USD);

    /**
     * Not final because release() clears it; computeOptionValue and computeStockValue return NaN
     * once it is null.
     */
    private PositionLedgerEngine positionSource;
    /**
     * Supplies the previous settlement prices that computeSodOte values unoffset positions at.
     */
    private final SettlementPriceCache rateCache;
    /**
     * Top-of-book quote session used to price working market orders in the two reference-value
     * methods.
     */
    private final QuoteSession statusComp;

    public AccountBalanceCalculator(PositionLedgerEngine positionSource) {
        this.positionSource = positionSource;
        final Provisioning provisioning = Provisioning.getInstance();
        // The result of this provisioning feature check is handed to the settlement price cache
        // unchanged; this class does not read it otherwise.
        final boolean feature = provisioning.hasFeature(8L);
        rateCache = new SettlementPriceCache(feature);
        statusComp = new QuoteSession("AccStatusComp", BidAskMode.TOP_BID_ASK);
    }

    /**
     * The isReleased2 guard makes a second call a no-op, so the cache and the quote session are
     * released once before the superclass is told.
     */
    @Override
    public void release() {
        if(isReleased2()) return;
        rateCache.release();
        positionSource = null;
        statusComp.release();
        super.release();
    }

    /*-----------------------------*
     |                             |
     |       Profit Engines        |
     |                             |
     *-----------------------------*/

    private double positionAdjustment(OrderEntry order, CurrencyCode currencyCode) {
        // Always returns zero, so the commission subtracted per order in computeBasicBalance is
        // zero and its log never shows the "commission=" part.
        return 0.0;
    }

    /**
     * Passes the amount through unchanged when the two currency codes are the same reference;
     * otherwise CurrencyConverter converts it, with the account's message view as context. Callers
     * drop a NaN result rather than adding it.
     */
    private double convertCurrency(MessageView order, CurrencyCode fromPLCurrency, double pnlFromContracts, CurrencyCode toPLCurrency) {
        double rs = pnlFromContracts;
        if(fromPLCurrency != toPLCurrency)  //need to convert to PL Currency
            rs = CurrencyConverter.convertAmount(order, fromPLCurrency, rs, toPLCurrency);
        return rs;
    }

    /**
     * Start-of-day open trade equity: P/L of the unoffset positions of the given source,
     * valued at the previous settlement price and converted to the P/L currency.
     */
    public double computeSodOte(FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) throws AccountException {
        // Totals start at zero, so an account with no engines, or whose engines have no matching
        // orders, yields 0.0 rather than NaN.
        double rs = 0;
        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
        if(engines != null) {
            for(int i = 0; i < engines.length; ++i) {
                final ContractProfitEngine ce = engines[i];
                // A null slot in the engine array is logged and skipped; it does not abort the
                // total.
                if(ce==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ", SOD OTE - no contract engine");
                    continue;
                }
                double earnings = 0.0;
                Contract contract = ce.getContract();
                // Equity is decided per contract, so for an equity contract every order below is
                // skipped and the engine adds only a converted zero.
                boolean isEquity = ContractFactory.getInstance().isEquity(contract);
                Money money = (contract != null) ? contract.getCurrency() : null;

                // Locks the engine and then its order list, so neither can change while unoffset
                // quantities and profits are read; the same engine-then-list order is used by the
                // P/L and balance loops below.
                synchronized(ce) {
                    ObjectListView addedOrdersList = ce.getOrders();
                    synchronized(addedOrdersList.getList()) {
                        for(int j = 0; j < addedOrdersList.size(); ++j) {
                            OrderEntry order = (OrderEntry)addedOrdersList.get(j);
                            if(order == null) {
                                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                                        + ad + ", SOD OTE - no position for " + ce.getContract());
                                continue;
                            }
                            // only non-fill, non-option, non-equity orders of this source
                            if (order.getContract().getAccount() != source ||
                            	order.getOrderKind() == OrderKind.FILL ||
                            	order.isLiveAndNotExercised() ||
                            	isEquity)
                            	continue;
                            // temp stays NaN when the unoffset quantity is zero, so a fully offset
                            // order adds nothing and writes no log line.
                            double temp = Double.NaN;
                            double price = Double.NaN;  //previous settlement price
                            int quan = ce.getUnoffsetQuantity(order);
                            if(quan != 0) {
                            	// The settlement price is looked up by the contract returned from
                            	// the order's getPrice(). A missing price (NaN) throws and aborts
                            	// the whole total, rather than valuing the account with a gap.
                            	price = getRate(order.getPrice());
                            	if(!Double.isNaN(price)) {
                            		// Profit of the unoffset quantity against the previous
                            		// settlement price; the boolean tells the engine whether the
                            		// order was a buy.
                            		temp = ce.calcProfit(order.getSide() == Side.BUY, quan, order.getQuantity(), price);
                            	} else {
                            		throw new AccountException("Prev. Settlement not available for "+contract);
                            	}
                            }
                            if(!Double.isNaN(temp)) earnings += temp;
                            if (log != null && !Double.isNaN(temp)) {
                            	log.append("\n\t");
                            	if (money != null) {
                            		// The log line shows the money value as the raw profit times
                            		// the currency amount. For example, 2.5 with an amount of 50
                            		// prints the formatted 125.
                            		log.append(money.format(temp * money.getAmount())).append(" = ").append(temp).append(" * ").append(money).append(" -> ");
                            	}
                            	log.append(order);
                            	log.append("; previousSettlement=").append(price);
                            }
                        }
                    }
                }
                // An engine without a contract adds nothing; otherwise its earnings are turned
                // into a P/L value and converted from the contract currency to codePL.
                if (contract != null) {
                    //contract to PL profit/loss value:
                    double cv = ContractUtil.profitLossValue(contract, earnings);
                    //summary all profit/loss for each contract converted to PL currency:
                    double temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), cv, codePL);
                    if(!Double.isNaN(temp)) rs += temp;
                }
            }
        }
        if (log != null) {
        	log.append("\n");
        }
        return rs;
    }

    /**
     * Returns the cached previous settlement price for the contract; the caller treats NaN as "not
     * available".
     */
    private double getRate(Contract contract) {
		return rateCache.getSettlementPrice(contract);
	}


    /**
     * Unrealized P/L of the non-option, non-equity positions of the given source,
     * converted to the P/L currency.
     */
    public double computeUnrealizedPnl(FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) {
        // Unlike computeSodOte, this never throws: orders whose unrealized profit is NaN are
        // skipped and not logged.
        double rs = 0;
        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
        if (log != null) {
        	log.append("\n\t");
        	log.append("Unrealized P/L for futures");
        }
        if(engines != null) {
            for(int i = 0; i < engines.length; ++i) {
                final ContractProfitEngine ce = engines[i];
                if(ce==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ", MTM OTE - no contract engine");
                    continue;
                }
                double earnings = 0.0;
                Contract contract = ce.getContract();
                boolean isEquity = ContractFactory.getInstance().isEquity(contract);
                Money money = (contract != null) ? contract.getCurrency() : null;
                // For TAS contracts the underlying's Money replaces the contract's, so the log
                // format and the conversion source currency both come from the underlying.
                if (ContractFactory.getInstance().isTasContract(contract)) {
                	money = ContractUtil.getUnderlying(contract);
                }

                synchronized(ce) {
                    ObjectListView addedOrdersList = ce.getOrders();
                    synchronized(addedOrdersList.getList()) {
                        for(int j = 0; j < addedOrdersList.size(); ++j) {
                        	OrderEntry order = (OrderEntry)addedOrdersList.get(j);
                        	if(order == null) {
                                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                                        + ad + ", MTM OTE - no position for " + ce.getContract());
                                continue;
                            }
                        	// Fills are included here, unlike in computeSodOte;
                        	// live-and-not-exercised orders and equity contracts are excluded.
                        	if (order.getContract().getAccount() == source && !order.isLiveAndNotExercised() && !isEquity) {
	                    		double temp = ce.getUnrealizedProfit(order);
	                    		if (log != null && !Double.isNaN(temp)) {
	                    			log.append("\n\t");
	                    			if (money != null) {
	                    				double profitLossValue = ContractUtil.profitLossValue(contract, temp);
	                    				log.append(money.format(profitLossValue)).append(" = ").append(temp).append(" * ").append(money);
	                    				// TAS log lines also show the tick ratio factor when
	                    				// ContractUtil formats one that is not empty.
	                    				if (ContractFactory.getInstance().isTasContract(contract)) {
	                    					String tickRatio = ContractUtil.formatTickRatio(contract);
	                    					if (tickRatio != null && tickRatio.length() > 0) {
		                              			log.append(" * ").append(tickRatio);
		                                	}
	                    				}
	                    				log.append(" -> ");
	                    			}
	                    			log.append(order);
	                    			String status = describePriceStatus(order);
	                    			if (status != null) { log.append("; "); log.append(status); }
	                    		}
	                    		// NaN profits are dropped so one unpriced order does not turn the
	                    		// whole contract total into NaN.
	                    		if(!Double.isNaN(temp)) earnings += temp;
	                    	}
                        }
                    }
                }
                if (contract != null) {
                    //contract to PL profit/loss value:
                    double cv = ContractUtil.profitLossValue(contract, earnings);
                    //summary all profit/loss for each contract converted to PL currency:
                    double temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), cv, codePL);
                    if(!Double.isNaN(temp)) rs += temp;
                }
            }
            // The closing newline is written only when an engine array came back, so with no
            // engines the log ends right after the header.
            if (log != null) {
            	log.append("\n");
            }
        }
        return rs;
    }

    /**
     * Market value of the long or short option positions of the given source.
     */
    public double computeOptionValue(FeedSource source, AccountDescription ad, Side side, CurrencyCode codePL, StringBuffer log) throws AccountException {
        double rs = 0;
        // Reads the field once into a local so the null check and the engine lookup use the same
        // reference even if release() runs meanwhile.
        final PositionLedgerEngine positionSource = this.positionSource;
        // NaN means the calculator was released; 0.0 on the next line means the account has no
        // engines.
        if(positionSource == null)  return Double.NaN;

        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
        if(engines==null) return 0.0;

        // last tick unless fair value is configured
        boolean use = !((String)OrderEntrySettings.getInstance().getValue("For the Option Value Calculation")).equals("Use Fair Value");
        // Unlike the P/L methods, this loop over refreshed offset positions takes neither the
        // engine lock nor the list lock.
        for(int i = 0; i < engines.length; ++i) {
            final ContractProfitEngine ce = engines[i];
            if(ce==null) {
                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                        + ad + ", " + ((side == Side.BUY) ? "long" : "short") + " option value - no contract engine");
                continue;
            }
            Contract contract = ce.getContract();
            Money money = (contract != null) ? contract.getCurrency() : null;
            double earnings = 0.0;

            double temp;
            // The contract P/L price is the first choice. If it is NaN the market price is fetched
            // once and kept in price, so later positions of the same engine reuse it rather than
            // calling getMarketPrice again.
            double price = ce.getContractPL();
            ObjectListView addedOrdersList = ce.getRefreshedOffsetPositions();
            for(int j = 0; j < addedOrdersList.size(); ++j) {
                OrderEntryItem oei = (OrderEntryItem) addedOrdersList.get(j);
                if(oei==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ", " + ((side == Side.BUY) ? "long" : "short") + " option value - no position for " + ce.getContract());
                    continue;
                }
                OrderEntry order = oei.getOrder();
                int quantity = oei.getQuantity();
                if(order==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ", " + ((side == Side.BUY) ? "long" : "short") + " option value - no position for " + ce.getContract());
                    continue;
                }

                // do not compute for other source
                if (order.getContract().getAccount() != source)
                    continue;

                // Only live-and-not-exercised positions of the requested side are valued, which
                // picks out the open long (BUY) or short (SELL) option positions.
                if(!order.isLiveAndNotExercised()) continue;
                if(order.getSide() != side) continue;

                double getRate = Double.NaN;
                temp = Double.NaN;
                // The last-price path throws when neither the contract P/L nor the market price is
                // known, so an unpriced option aborts the whole total.
                if(use) {
                    if(Double.isNaN(price)) {
                        price = OrderEntryAPI.getInstance().getMarketPrice(contract, true);
                    }
                    if(!Double.isNaN(price)) {
                        getRate = price;
                    } else {
                        throw new AccountException("Last Tick not available for "+contract);
                    }
                } else {
                    // The fair value path needs a TheoreticalComputer for the contract and a
                    // non-NaN theoretical value; either missing throws an AccountException naming
                    // the contract.
                    final TheoreticalComputer tc = ComputerCache.getInstance().getComputer(contract);
                    if(tc != null) {
                        temp = tc.getTheoreticalValue();

                        if(!Double.isNaN(temp)) {
                            getRate = temp;
                        } else {
                            throw new AccountException("Fair value not available for "+contract);
                        }
                    } else {
                        throw new AccountException("Fair value cannot be computed for "+contract);
                    }
                }

                if(order.getSide() == side) {
                    final double value = quantity * getRate;
                    //contract to PL profit/loss value:
                    if(!Double.isNaN(getRate)) earnings += value;
                    if (log != null) {
                        log.append("\n\t");
                        if (money != null) {
                            double profitLossValue = money.getAmount() * value;
                            log.append(money.format(profitLossValue)).append(" = ").append("(").append(quantity).append(" * ").append(getRate).append(")");
                            log.append(" * ").append(money).append(" -> ");
                        }
                        log.append(OrderText.describeOrderByMode(oei));
                        String status = describePriceStatus(order);
                        if (status != null) { log.append("; "); log.append(status); }
                    }
                }
            }

            // Here the money value is earnings times the currency amount directly, not
            // ContractUtil.profitLossValue as in the P/L methods.
            if(contract != null) {
                //contract to PL profit/loss value:
                final double cv = earnings * money.getAmount();
                //summary all profit/loss for each contract converted to PL currency:
                temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), cv, codePL);
                if(!Double.isNaN(temp)) rs += temp;
            }
        }

        if (log != null) { log.append("\n"); }
        return rs;
    }

    /**
     * Market value of the stock positions of the given source.
     */
    public double computeStockValue(FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) throws AccountException {
        // Values equity positions at the contract P/L price, or else at the market price; unlike
        // computeOptionValue there is no fair value option.
        double rs = 0;
        final PositionLedgerEngine positionSource = this.positionSource;
        if(positionSource == null)  return Double.NaN;

        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
        if(engines==null) return 0.0;

        boolean use = true;
        for(int i = 0; i < engines.length; ++i) {
            final ContractProfitEngine ce = engines[i];
            if(ce==null) {
                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                        + ad + ",  stocks market value - no contract engine");
                continue;
            }
            Contract contract = ce.getContract();
            // Non-equity engines are skipped before any price is fetched, so futures and options
            // never trigger the missing-price exception here.
            if(!ContractFactory.getInstance().isEquity(contract)) continue;
            Money money = (contract != null) ? contract.getCurrency() : null;
            double earnings = 0.0;

            double temp;
            // The price is resolved per engine before its positions are read, so a missing price
            // throws even when the engine has no positions for this source.
            double price = ce.getContractPL();
            double getRate = Double.NaN;
            if(use) {
                if(Double.isNaN(price)) {
                    price = OrderEntryAPI.getInstance().getMarketPrice(contract, true);
                }
                if(Double.isNaN(price)) {
                    throw new AccountException("Last Tick not available for "+contract);
                }
                getRate = price;
            }
            ObjectListView addedOrdersList = ce.getRefreshedOffsetPositions();

            for(int j = 0; j < addedOrdersList.size(); ++j) {
                OrderEntryItem oei = (OrderEntryItem) addedOrdersList.get(j);
                if(oei==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ",  stocks market value - no position for " + ce.getContract());
                    continue;
                }
                OrderEntry order = oei.getOrder();
                int quantity = oei.getQuantity();
                if(order==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ",  stocks market value - no position for " + ce.getContract());
                    continue;
                }

                // do not compute for other source
                if (order.getContract() != null && order.getContract().getAccount() != source)
                    continue;

                {
                    // Every remaining position is valued whatever its side. The sum uses only
                    // positions with a price, although getRate is never NaN here because the NaN
                    // case already threw.
                    final double value = quantity * getRate;
                    //contract to PL profit/loss value:
                    if(!Double.isNaN(getRate)) earnings += value;
                    if (log != null) {
                        log.append("\n\t");
                        if (money != null) {
                            double profitLossValue = money.getAmount() * value;
                            log.append(money.format(profitLossValue)).append(" = ").append("(").append(quantity).append(" * ").append(getRate).append(")");
                            log.append(" * ").append(money).append(" -> ");
                        }
                        log.append(OrderText.describeOrderByMode(oei));
                        String status = describePriceStatus(order);
                        if (status != null) { log.append("; "); log.append(status); }
                    }
                }
            }

            if(contract != null) {
                //contract to PL profit/loss value:
                final double cv = earnings * money.getAmount();
                //summary all profit/loss for each contract converted to PL currency:
                temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), cv, codePL);
                if(!Double.isNaN(temp)) rs += temp;
            }
        }

        if (log != null) { log.append("\n"); }
        return rs;
    }

    /**
     * Reference value of the working buy orders for simple options.
     */
    public double computeOptionReferenceValue(FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) throws AccountException {
        // Values each working buy order for a simple option at its remaining quantity times a
        // reference price. The source parameter is not used for filtering; orders come from the
        // API's working order list for the account.
        double rs = 0;
        // A null account yields 0, while a missing OrderEntryAPI yields NaN so callers can tell
        // "nothing to value" from "cannot compute".
        if(ad == null) return 0;

        final OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api==null) return Double.NaN;

        final MessageView orderView = ad.getDescriptor();
        // The descriptor's order, when there is a descriptor, is passed to narrow the working
        // order lookup; otherwise null is passed.
        ObjectListView orderList = api.getWorkingOrders(ad, (orderView!=null)?orderView.getOrder():null);
        if(orderList==null || orderList.size()==0) return 0;

        final ContractFactory contractFactory = ContractFactory.getInstance();

        // Locks the working order list so it cannot change while the loop iterates it.
        synchronized(orderList.getList()) {
            for( CVSOrder cvsOrder: (Iterable<CVSOrder>) orderList) {
                if(!OrderStatusHelper.isWorking(cvsOrder)) continue;
                // only buy orders
                if (cvsOrder.getBuySell() != Side.BUY)
                    continue;
                Contract contract = cvsOrder.getContract();
                // Skips orders with no contract and contracts that are not both simple and
                // options, for example spreads or futures.
                if (contract == null || !contractFactory.isSimpleContract(contract) || !contractFactory.isOption(contract)) {
                    continue;
                }

                final int remainingQuantity = cvsOrder.getRemainingQty();
                // Orders with nothing left to fill contribute nothing and are skipped before any
                // price lookup.
                if(remainingQuantity==0) continue;

                Money money = contract.getCurrency();

                String priceSource = "";
                double temp = Double.NaN, getRate = Double.NaN;
                final OrderType orderType = cvsOrder.getExchange();
                if(OrderEntryUtilities.isLimitType(orderType)) { //limit order
                    getRate = cvsOrder.getPrice();
                    if(OrderEntryUtilities.isStopWithLimitType(orderType)) {
                        getRate = cvsOrder.getStopPrice();
                    }
                    priceSource = "price";
                } else {  //market order
                    // Market orders take the quote field for their side, the ask for a buy. If the
                    // quote is missing or that field is NaN, the last market price is used and the
                    // log reports "last".
                    QuoteModel status = statusComp.getQuote(contract);
                    String stringDate = null;
                    if(status != null) {
                        if(cvsOrder.getBuySell() == Side.BUY) {
                            temp = status.getValueFor("ak");
                            stringDate = "Ask Price";
                            priceSource = "ask";
                        } else {
                            temp = status.getValueFor("bd");
                            stringDate = "Bid Price";
                            priceSource = "bid";
                        }
                    }
                    if(Double.isNaN(temp)) {
                        temp = OrderEntryAPI.getInstance().getMarketPrice(contract, true);
                        priceSource = "last";
                    }
                    if(!Double.isNaN(temp)) {
                        getRate = temp;
                    } else {
                        // Thrown only for market orders with neither a quote value nor a last
                        // price. The message adds the bid or ask label only when a quote object
                        // existed.
                        throw new AccountException("Last Tick"+(stringDate!=null?" and "+stringDate:"")+" not available for "+contract);
                    }
                }

                // Reference value in contract units. For example, 4 remaining at a price of 1.25
                // gives 5.0, and with a currency amount of 100 that becomes 500 before conversion.
                final double value = remainingQuantity * getRate;
                if (log != null) {
                    log.append("\n\t");
                    if (money != null) {
                        final double profitCurrency = money.getAmount() * value;
                        log.append(money.format(profitCurrency)).append(" = ").append("(").append(remainingQuantity).append(" * ").append(getRate).append(")");
                        log.append(" * ").append(money).append(" -> ");
                    }
                    log.append(cvsOrder);
                    log.append(" reference=").append(priceSource).append("=").append(getRate);
                }
                // A NaN value, such as from a limit order with no price, contributes 0 rather than
                // poisoning the sum.
                double profitCurrency = 0.0;
                if (!Double.isNaN(value)) {
                    profitCurrency = value * money.getAmount();
                }
                // Conversion is done per order into codePL, not per contract as in the position
                // methods.
                if(money != null) {
                    //summary all profit/loss for each contract converted to PL currency:
                    temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), profitCurrency, codePL);
                    if(!Double.isNaN(temp)) rs += temp;
                }
            }
        }
        if (log != null) { log.append("\n"); }
        return rs;
    }

    /**
     * Values each working buy order for an equity contract at its remaining quantity times its
     * limit or stop price, or for market orders the ask, falling back to the last price. It
     * follows the same steps and returns the same 0 and NaN results as
     * computeOptionReferenceValue.
     */
    public double computeStockReferenceValue(FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) throws AccountException {
        double rs = 0;
        if(ad == null) return 0;

        final OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api==null) return Double.NaN;

        final MessageView orderView = ad.getDescriptor();
        ObjectListView orderList = api.getWorkingOrders(ad, (orderView!=null)?orderView.getOrder():null);
        if(orderList==null || orderList.size()==0) return 0;

        final ContractFactory contractFactory = ContractFactory.getInstance();

        synchronized(orderList.getList()) {
            for( CVSOrder cvsOrder: (Iterable<CVSOrder>) orderList) {
                if(!OrderStatusHelper.isWorking(cvsOrder)) continue;
                // only buy orders
                if (cvsOrder.getBuySell() != Side.BUY)
                    continue;
                Contract contract = cvsOrder.getContract();
                // Only equity contracts pass; the simple-contract check used for options does not
                // apply here.
                if (contract == null || !contractFactory.isEquity(contract)) {
                    continue;
                }

                final int remainingQuantity = cvsOrder.getRemainingQty();
                if(remainingQuantity==0) continue;

                Money money = contract.getCurrency();

                String priceSource = "";
                double temp = Double.NaN, getRate = Double.NaN;
                final OrderType orderType = cvsOrder.getExchange();
                // Limit and stop-limit orders are priced from the order itself, so no quote is
                // needed for them.
                if(OrderEntryUtilities.isLimitType(orderType)) { //limit order
                    getRate = cvsOrder.getPrice();
                    if(OrderEntryUtilities.isStopWithLimitType(orderType)) {
                        getRate = cvsOrder.getStopPrice();
                    }
                    priceSource = "price";
                } else {  //market order
                    QuoteModel status = statusComp.getQuote(contract);
                    String stringDate = null;
                    if(status != null) {
                        if(cvsOrder.getBuySell() == Side.BUY) {
                            temp = status.getValueFor("ak");
                            stringDate = "Ask Price";
                            priceSource = "ask";
                        } else {
                            temp = status.getValueFor("bd");
                            stringDate = "Bid Price";
                            priceSource = "bid";
                        }
                    }
                    // The last market price replaces a missing ask, and the log records "last" as
                    // the reference.
                    if(Double.isNaN(temp)) {
                        temp = OrderEntryAPI.getInstance().getMarketPrice(contract, true);
                        priceSource = "last";
                    }
                    if(!Double.isNaN(temp)) {
                        getRate = temp;
                    } else {
                        throw new AccountException("Last Tick"+(stringDate!=null?" and "+stringDate:"")+" not available for "+contract);
                    }
                }

                final double value = remainingQuantity * getRate;
                if (log != null) {
                    log.append("\n\t");
                    if (money != null) {
                        final double profitCurrency = money.getAmount() * value;
                        log.append(money.format(profitCurrency)).append(" = ").append("(").append(remainingQuantity).append(" * ").append(getRate).append(")");
                        log.append(" * ").append(money).append(" -> ");
                    }
                    log.append(cvsOrder);
                    log.append(" reference=").append(priceSource).append("=").append(getRate);
                }
                // Falls back to zero when the value is NaN, so the sum stays a number.
                double profitCurrency = 0.0;
                if (!Double.isNaN(value)) {
                    profitCurrency = value * money.getAmount();
                }
                if(money != null) {
                    //summary all profit/loss for each contract converted to PL currency:
                    temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), profitCurrency, codePL);
                    if(!Double.isNaN(temp)) rs += temp;
                }
            }
        }
        if (log != null) { log.append("\n"); }
        return rs;
    }

    /**
     * Ending balance: SOD ending balance, plus realized futures P/L, intraday commissions,
     * intraday fees and net cash operations, minus bought and plus sold option and stock fills.
     * Falls back to {@link #computeBasicBalance} when the intraday values are not available.
     */
    public double computeAccountBalance(FeedSource source, AccountDescription ad, double balanceEOD, ContingencyContainer info, StringBuffer log) {
    	// The intraday breakdown is used only for sources with intraday commissions and only when
    	// a ContingencyContainer is given; every other case goes to computeBasicBalance.
    	if (usesIntradayCommissions(source) && info != null) {
    		double intradayCommissionsApplied = info.getAccountValue(source, AccountField.INTRADAY_COMMISSIONS_APPLIED);
    		double intradayFeesApplied = info.getAccountValue(source, AccountField.INTRADAY_FEES_APPLIED);
    		double netCashOperations = info.getAccountValue(source, AccountField.NET_CASH_OPERATIONS);
    		// All three intraday figures must be known; if any one is NaN the whole balance falls
    		// back to the basic calculation.
    		boolean ok = (!Double.isNaN(intradayCommissionsApplied) && !Double.isNaN(intradayFeesApplied) && !Double.isNaN(netCashOperations));
    		if (!ok) {
    			return computeBasicBalance(source, ad, balanceEOD, info, log);
    		}
    		// The account currency comes from the container when it reports one; otherwise USD. A
    		// new Money is built only when it differs from USD.
    		CurrencyCode currencyAccount = DEFAULT_CURRENCY.getCurrency();
    		if (info != null && info.getCurrency() != null) {
    			currencyAccount = info.getCurrency();
    		}
    		Money moneyAccount = DEFAULT_CURRENCY;
    		if (currencyAccount != DEFAULT_CURRENCY.getCurrency()) {
    			moneyAccount = new Money(currencyAccount);
    		}
    		double rs = 0.0;
    	    // A NaN start-of-day balance is left out, so the total starts at zero rather than NaN.
    	    if(!Double.isNaN(balanceEOD)) {
    	    	rs += balanceEOD;
    	    	if (log != null) {
    	    		log.append("\n\t").append("+ SOD_ENDING_BALANCE = ").append(moneyAccount.format(balanceEOD));
    	    	}
    	    }
    	    // The engine array is fetched once and reused by the option and stock fill helpers
    	    // below, so all parts of the balance see the same engines.
    	    final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
    	    if (log != null) {
    	    	log.append("\n\t").append("+ Realized P/L of Futures:");
    	    }
    	    //futures
    	    double grossFuturesProfitLoss = 0.0;
    	    if(engines != null) {
    	        for(int i = 0; i < engines.length; ++i) {
    	            final ContractProfitEngine ce = engines[i];
    	            if(ce==null) {
    	                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
    	                        + ad + ", MTM EB - no contract engine");
    	                continue;
    	            }
	                final Contract contract = ce.getContract();
	                boolean isEquity = ContractFactory.getInstance().isEquity(contract);
	                Money contractMoney = (contract != null) ? contract.getCurrency() : null;

	                // TAS contracts convert from the underlying's currency, as in
	                // computeUnrealizedPnl.
	                if (ContractFactory.getInstance().isTasContract(contract)) {
	                	contractMoney = ContractUtil.getUnderlying(contract);
	                }

	                double rate = 0.0;
	                synchronized(ce) {
	                    ObjectListView addedOrdersList = ce.getOrders();
	                    synchronized(addedOrdersList.getList()) {
	                        for(int j = 0; j < addedOrdersList.size(); ++j) {
	                        	OrderEntry order = (OrderEntry)addedOrdersList.get(j);
	                        	if(order == null) {
	                                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
	                                        + ad + ", MTM EB - no position for " + ce.getContract());
	                                continue;
	                            }
	                            // Realized profit counts fills as well as other orders, but never
	                            // live-and-not-exercised orders or equity contracts.
	                            if (order.getContract().getAccount() != source || order.isLiveAndNotExercised() || isEquity) {
	                            	continue;
	                            }
	                            final double realizedDailyPL = ce.getRealizedProfit(order);
	                            if(log != null && !Double.isNaN(realizedDailyPL)) {
	                                log.append("\n\t");
	                                if (contractMoney != null) {
                                        double profitLossValue = ContractUtil.profitLossValue(contract, realizedDailyPL);
	                                    log.append(contractMoney.format(profitLossValue));
	                                    log.append(" -> ");
	                                }
	                                log.append(order);
	                                String status = describePriceStatus(order);
	                                if (status != null) { log.append("; "); log.append(status); }
	                            }
	                            if (!Double.isNaN(realizedDailyPL))
	                            	rate += realizedDailyPL;
	                        }
	                    }
	                } // synchronized
	                // Each contract's realized P/L is turned into a money value and converted into
	                // the account currency; non-NaN results go into both the balance and the gross
	                // futures figure.
	                if(contract != null) {
	                    //contract to PL profit/loss value:
                        double profitLossValue = ContractUtil.profitLossValue(contract, rate);
        				//summary all profit/loss for each contract converted to PL currency:
	                    double realizedProfit = convertCurrency(ad.getDescriptor(), contractMoney.getCurrency(),
	                    		profitLossValue, moneyAccount.getCurrency());
	                    if(!Double.isNaN(realizedProfit)) {
	                    	rs += realizedProfit;
	                    	grossFuturesProfitLoss += realizedProfit;
	                    }
	                }
    	        }
    	    }

           	info.setAccountValue(source, AccountField.GROSS_FUTURES_PROFIT_LOSS, grossFuturesProfitLoss);

    	    if (log != null) {
    	    	log.append("\n\t").append("+ Intraday Commission Applied: ").append(moneyAccount.format(intradayCommissionsApplied));
    	    	log.append("\n\t").append("+ Intraday Fees Applied: ").append(moneyAccount.format(intradayFeesApplied));
    	    	log.append("\n\t").append("+ Net Cash Operations: ").append(moneyAccount.format(netCashOperations));
    	    }
    	    // The three intraday figures are added as given, so any sign for commissions, fees or
    	    // withdrawals must already be in the values.
    	    rs += (netCashOperations + intradayCommissionsApplied + intradayFeesApplied);

    	    if (log != null) {
    	    	log.append("\n\t").append("- Bought Fills of Options:");
    	    }

    	    // Bought option fills are negated because premium paid lowers the balance. For
    	    // example, bought fills worth 500 add -500, and the stored long premium is -500.
    	    double longOptionPremium = -1.0 * computeOptionFills(Side.BUY, engines, source, ad, currencyAccount, log);
        	info.setAccountValue(source, AccountField.LONG_OPTION_PREMIUM, longOptionPremium);
    	    rs += longOptionPremium;

    	    if (log != null) {
    	    	log.append("\n\t").append("+ Sold Fills of Options:");
    	    }
    	    //EquityOptionSold
    	    double shortOptionPremium = computeOptionFills(Side.SELL, engines, source, ad, currencyAccount, log);
        	info.setAccountValue(source, AccountField.SHORT_OPTION_PREMIUM, shortOptionPremium);
    	    rs += shortOptionPremium;
    	    double netOptionPremium = 0.0;
    	    if(!Double.isNaN(shortOptionPremium))   {
    	    	netOptionPremium = shortOptionPremium;
    	    }
    	    if(!Double.isNaN(longOptionPremium)) {
    	    	netOptionPremium += longOptionPremium;
    	    }
    	    info.setAccountValue(source, AccountField.NET_OPTION_PREMIUM, netOptionPremium);

    	    if (log != null) {
    	    	log.append("\n\t").append("- Bought Fills of Stocks:");
    	    }
    	    //EquityStockBought
    	    double equitiesPurchase = -1.0 * computeStockFills(Side.BUY, engines, source, ad, currencyAccount, log);
        	info.setAccountValue(source, AccountField.EQUITIES_PURCHASE, equitiesPurchase);
    	    rs += equitiesPurchase;

    	    if (log != null) {
    	    	log.append("\n\t").append("+ Sold Fills of Stocks:");
    	    }
    	    //EquityStockSold
    	    double equitiesSale = computeStockFills(Side.SELL, engines, source, ad, currencyAccount, log);
        	info.setAccountValue(source, AccountField.EQUITIES_SALE, equitiesSale);
    	    rs += equitiesSale;
    	    double netStockPurchaseSale = 0.0;
    	    if(!Double.isNaN(equitiesSale))   {
    	    	netStockPurchaseSale = equitiesSale;
    	    }
    	    if(!Double.isNaN(equitiesPurchase)) {
    	    	netStockPurchaseSale += equitiesPurchase;
    	    }
    	    info.setAccountValue(source, AccountField.EQUITIES_PURCHASE_SALE, netStockPurchaseSale);

    	    if (log != null) { log.append("\n"); }
            return rs;
        }
        // Sources without intraday commissions, or calls without a container, use the basic
        // balance.
        return computeBasicBalance(source, ad, balanceEOD, info, log);
    }

    /**
     * Basic balance: start-of-day balance plus realized futures P/L minus a per-order commission,
     * minus bought and plus sold option fills. Container values are written only when the source
     * uses intraday commissions and a container is given.
     */
    public double computeBasicBalance(FeedSource source, AccountDescription ad, double balanceEOD, ContingencyContainer info, StringBuffer log) {
        double rs = 0;
        // The same condition that picks the intraday path in computeAccountBalance; here it only
        // controls whether results are written back to the container.
        boolean hasContigencyInfo = usesIntradayCommissions(source) && info != null;
        CurrencyCode currencyAccount = DEFAULT_CURRENCY.getCurrency();
		if (info != null && info.getCurrency() != null) {
			currencyAccount = info.getCurrency();
		}
		Money moneyAccount = DEFAULT_CURRENCY;
		if (currencyAccount != DEFAULT_CURRENCY.getCurrency()) {
			moneyAccount = new Money(currencyAccount);
		}
        if(!Double.isNaN(balanceEOD)) {
        	rs += balanceEOD;
            // SOD_ENDING_BALANCE
        	if (log != null) {
        		log.append("\n\t").append("+ SOD_ENDING_BALANCE = ").append(moneyAccount.format(balanceEOD));
        	}
        }
        // Engines are fetched without a null check on the field, unlike computeOptionValue.
        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
	    if (log != null) {
	    	log.append("\n\t").append("+ Realized P/L of Futures [-commission]:");
	    }
        //futures
	    double grossFuturesProfitLoss = 0.0;
	    if(engines != null) {
	        for(int i = 0; i < engines.length; ++i) {
	        	final ContractProfitEngine ce = engines[i];
	            if(ce==null) {
	                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
	                        + ad + ", MTM EB - no contract engine");
	                continue;
	            }
                final Contract contract = ce.getContract();
                boolean isEquity = ContractFactory.getInstance().isEquity(contract);
                Money contractMoney = (contract != null) ? contract.getCurrency() : null;

                if (ContractFactory.getInstance().isTasContract(contract)) {
                	contractMoney = ContractUtil.getUnderlying(contract);
                }

                double rate = 0.0;
                synchronized(ce) {
                    ObjectListView addedOrdersList = ce.getOrders();
                    synchronized(addedOrdersList.getList()) {
                        for(int j = 0; j < addedOrdersList.size(); ++j) {
                        	OrderEntry order = (OrderEntry)addedOrdersList.get(j);
                            if(order == null) {
                                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                                        + ad + ", MTM EB - no position for " + ce.getContract());
                                continue;
                            }
                            if (order.getContract().getAccount() != source || order.isLiveAndNotExercised() || isEquity) {
                            	continue;
                            }
                            final double realizedDailyPL = ce.getRealizedProfit(order);
                            // The commission comes from positionAdjustment and is subtracted from
                            // realized profit in contract units before scaling.
                            double commission = positionAdjustment(order, currencyAccount);
                            if(log != null && !Double.isNaN(realizedDailyPL)) {
                                log.append("\n\t");
                                if (contractMoney != null) {
                                    double profitLossValue = ContractUtil.profitLossValue(contract, realizedDailyPL);
                                    double commissionDailyPL = ContractUtil.profitLossValue(contract, commission);
                                    // The log shows the net figure first, then the gross profit
                                    // and the commission that produced it, each scaled to money.
                                    log.append(contractMoney.format(ContractUtil.profitLossValue(contract, realizedDailyPL - commission)));
                                    log.append(" = ");
                                    log.append(contractMoney.format(profitLossValue));
                                    log.append(" - ");
                                    log.append(contractMoney.format(commissionDailyPL));
                                    log.append(" -> ");
                                }
                                log.append(order);
                                if (commission != 0.0) {
                                	log.append("; ");
                                	log.append("commission=");
                                	log.append(commission);
                                }
                                String status = describePriceStatus(order);
                                if (status != null) { log.append("; "); log.append(status); }
                            }
                            if (!Double.isNaN(realizedDailyPL))
                            	rate += realizedDailyPL - commission;
                        }
                    }
                } // synch
                if(contract != null) {
                    //contract to PL profit/loss value:
                    double profitLossValue = ContractUtil.profitLossValue(contract, rate);
                    //summary all profit/loss for each contract converted to PL currency:
                    double realizedProfit = convertCurrency(ad.getDescriptor(), contractMoney.getCurrency(),
                    		profitLossValue, moneyAccount.getCurrency());
                    if(!Double.isNaN(realizedProfit)) {
                    	rs += realizedProfit;
                    	grossFuturesProfitLoss += realizedProfit;
                    }
                }
	        }
	    }
	    // The gross futures P/L is stored only when the container should be updated; otherwise it
	    // is computed but not kept.
	    if (hasContigencyInfo) {
	       	info.setAccountValue(source, AccountField.GROSS_FUTURES_PROFIT_LOSS, grossFuturesProfitLoss);
	    }

	    if (log != null) {
	    	log.append("\n\t").append("- Bought Fills of Options:");
	    }

	    //EquityOptionBought
	    double longOptionPremium = -1.0 * computeOptionFills(Side.BUY, engines, source, ad, currencyAccount, log);

 	    // The negated bought option premium is added to the balance whether or not the container
 	    // is updated.
 	    rs += longOptionPremium;
       	if (hasContigencyInfo) {
    	   	info.setAccountValue(source, AccountField.LONG_OPTION_PREMIUM, longOptionPremium);
    	}

	    if (log != null) {
	    	log.append("\n\t").append("+ Sold Fills of Options:");
	    }
	    //EquityOptionSold
	    double shortOptionPremium = computeOptionFills(Side.SELL, engines, source, ad, currencyAccount, log);
	    // Sold option premium always counts toward the balance; the short and net premium values
	    // are stored only with contingency info.
	    rs += shortOptionPremium;
       	if (hasContigencyInfo) {
    	   	info.setAccountValue(source, AccountField.SHORT_OPTION_PREMIUM, shortOptionPremium);

    	    double netOptionPremium = 0.0;
    	    if(!Double.isNaN(shortOptionPremium))   {
    	    	netOptionPremium = shortOptionPremium;
    	    }
    	    if(!Double.isNaN(longOptionPremium)) {
    	    	netOptionPremium += longOptionPremium;
    	    }
    	    info.setAccountValue(source, AccountField.NET_OPTION_PREMIUM, netOptionPremium);
    	}

	    if (log != null) { log.append("\n"); }
        return rs;
    }

    /**
     * Sums the money value of option fills on one side for one source, converted into codePL. Each
     * matching order contributes its order quantity times its quantity, and only orders that are
     * both live-and-not-exercised and of kind FILL count. The result is a positive total; callers
     * negate the BUY side.
     */
    private double computeOptionFills(Side side, ContractProfitEngine[] engines, FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) {
    	double rate = 0.0;
    	if(engines != null) {
	        for(int i = 0; i < engines.length; ++i) {
	        	final ContractProfitEngine ce = engines[i];
	            if(ce==null) {
	                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
	                        + ad + ", MTM EB - no contract engine");
	                continue;
	            }
	            final Contract contract = ce.getContract();
	            Money contractMoney = (contract != null) ? contract.getCurrency() : null;

	            double temp;
	            double earnings = 0.0;
	            {
	                // Only the order list is locked here, not the engine.
	                ObjectListView addedOrdersList = ce.getOrders();
	                synchronized(addedOrdersList.getList()) {
	                    for(int j = 0; j < addedOrdersList.size(); ++j) {
	                        OrderEntry order = (OrderEntry)addedOrdersList.get(j);
	                        if (order == null) {
	                        	LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
		                                + ad + ", MTM EB - no position for " + ce.getContract());
		                        continue;
	                        }
	                        // Orders on the other side or from another source are ignored before
	                        // the kind and status checks.
	                        if (order.getSide() == side  && order.getContract().getAccount() == source) {
	                            if(order.isLiveAndNotExercised() && order.getOrderKind() == OrderKind.FILL) {
	                                final double getRate = order.getOrderQuantity() * order.getQuantity();

	                                if(log != null) {
	                                    log.append("\n\t");
	                                    if (contractMoney != null) {
	                                    	double profitLossValue = contractMoney.getAmount() * getRate;
	                                    	log.append(contractMoney.format(profitLossValue)).append(" = ").append("(").append(order.getOrderQuantity()).append(" * ").append(order.getQuantity()).append(")");
	                                    	log.append(" * ").append(contractMoney).append(" -> ");
	                                    }
		                                log.append(order);
		                                String status = describePriceStatus(order);
		                                if (status != null) { log.append("; "); log.append(status); }
	                                }

	                                //contract to PL profit/loss value:
	                                if(!Double.isNaN(getRate)) earnings += getRate;
	                            }
	                        }
	                    }
	                }
	            } // synch
	            // Engines without a contract add nothing. Otherwise the contract-unit sum is
	            // multiplied by the currency amount and converted, and NaN conversions are dropped
	            // so the total starts at and stays a number.
	            if(contract != null) {
	                //contract to PL profit/loss value:
	                double profitLossValue = contractMoney.getAmount() * earnings;
	                // summary all profit/loss for each contract converted to PL currency:
	                temp = convertCurrency(ad.getDescriptor(), contractMoney.getCurrency(), profitLossValue, codePL);
	                if(!Double.isNaN(temp)) rate += temp;
	            }
	        }
	    }
    	return rate;
    }


    /**
     * Sums the money value of stock fills on one side for one source, converted into codePL. It
     * counts every FILL order in equity contracts regardless of live status, and orders with no
     * contract count as matching any source.
     */
    private double computeStockFills(Side side, ContractProfitEngine[] engines, FeedSource source, AccountDescription ad, CurrencyCode codePL, StringBuffer log) {
    	double rate = 0.0;
    	if(engines != null) {
	        for(int i = 0; i < engines.length; ++i) {
	        	final ContractProfitEngine ce = engines[i];
	            if(ce==null) {
	                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
	                        + ad + ", computeFillsOfStocks - no contract engine");
	                continue;
	            }
	            final Contract contract = ce.getContract();
	            // Non-equity engines are skipped before their orders are read, so options and
	            // futures never add to stock fills.
	            if (!ContractFactory.getInstance().isEquity(contract)) {
	            	continue;
	            }
	            Money money = (contract != null) ? contract.getCurrency() : null;

	            double temp;
	            double earnings = 0.0;
	            {
	                ObjectListView addedOrdersList = ce.getOrders();
	                synchronized(addedOrdersList.getList()) {
	                    for(int j = 0; j < addedOrdersList.size(); ++j) {
	                        OrderEntry order = (OrderEntry)addedOrdersList.get(j);
	                        if (order == null) {
	                        	LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
		                                + ad + ", computeFillsOfStocks - no position for " + ce.getContract());
		                        continue;
	                        }
	                        if (order.getSide() == side && (order.getContract() == null || order.getContract().getAccount() == source)) {
	                            // Unlike computeOptionFills, live status is not checked; every
	                            // fill of the side counts.
	                            if(order.getOrderKind() == OrderKind.FILL) {
	                                final double getRate = order.getOrderQuantity() * order.getQuantity();
	                                if(log != null) {
	                                    log.append("\n\t");
	                                    if (money != null) {
	                                    	double profitLossValue = money.getAmount() * getRate;
	                                    	log.append(money.format(profitLossValue)).append(" = ").append("(").append(order.getOrderQuantity()).append(" * ").append(order.getQuantity()).append(")");
	                                    	log.append(" * ").append(money).append(" -> ");
	                                    }
	                                    log.append(order);
		                                String status = describePriceStatus(order);
		                                if (status != null) { log.append("; "); log.append(status); }
	                                }

	                                //contract to PL profit/loss value:
	                                if(!Double.isNaN(getRate)) earnings += getRate;
	                            }
	                        }
	                    }
	                }
	            } // synch
	            // Converts the equity engine's summed fill value into codePL; engines without a
	            // contract are skipped.
	            if(contract != null) {
	                //contract to PL profit/loss value:
	                double profitLossValue = money.getAmount() * earnings;
	                // summary all profit/loss for each contract converted to PL currency:
	                temp = convertCurrency(ad.getDescriptor(), money.getCurrency(), profitLossValue, codePL);
	                if(!Double.isNaN(temp)) rate += temp;
	            }
	        }
	    }
    	return rate;
    }

    /**
     * Describes the reference price used for the order, depending on the configured valuation method.
     * @return the description, or null when none applies
     */
    private static String describePriceStatus(OrderEntry order) {
        // Builds the reference price note added to log lines, chosen by the configured mark
        // method. TAS contracts always get a fixed note, before any quote lookup.
        final ValuationMethod method = MarkSettings.getInstance().getMarkMethod();
        // The order's getPrice() returns a Contract, which is used here for both the TAS check and
        // the quote lookup.
        final Contract contract = order.getPrice();
        if (contract != null && ContractFactory.getInstance().isTasContract(contract)) {
            return "tas_ref=0.0";
        }
        final QuoteModel quote = OrderEntryAPI.getInstance().getQuote(contract, true);
        if (method == ValuationMethod.LAST_TRADE) {
            return "market=" + PriceResolver.getInstance().getPrice(quote);
        }
        // Under BID_ASK a buy is described with the "bid=" label and a sell with "ask="; any other
        // side gives no note.
        if (method == ValuationMethod.BID_ASK) {
            final Side side = order.getSide();
            if (side == Side.BUY) {
                return "bid=" + PriceResolver.getInstance().getPriceText(quote, side, false);
            }
            if (side == Side.SELL) {
                return "ask=" + PriceResolver.getInstance().getPriceText(quote, side, false);
            }
        }
        // Any mark method other than the three handled yields null, and callers then append
        // nothing.
        if (method == ValuationMethod.MARKED_TO_MARKET) {
            return "mtm";
        }
        return null;
    }

    /**
     * @param source product source
     * @param ad account to calculate for
     * @param log buffer to put the description, if not null
     * @return total filled quantity of the fills of the given source.
     */
    public int countFills(FeedSource source, AccountDescription ad, StringBuffer log) {
        // Sums getOrderQuantity over all FILL orders of the source. For example, fills of 3 and 2
        // in one contract and 1 in another give 6.
        int rs = 0;
        final ContractProfitEngine[] engines = positionSource.getContractEngines(ad);
        if(engines != null) {
            for(int i = 0; i < engines.length; ++i) {
                final ContractProfitEngine ce = engines[i];
                if(ce==null) {
                    LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                            + ad + ", No. of Fills - no contract engine");
                    continue;
                }
                int temp = 0;
                {
                    ObjectListView addedOrdersList = ce.getOrders();
                    synchronized(addedOrdersList.getList()) {
                        for(int j = 0; j < addedOrdersList.size(); ++j) {
                            OrderEntry order = (OrderEntry)addedOrdersList.get(j);
                            if(order==null) {
                                LogManager2.getInstance().getLog(LogCategory.OE).log("order_entry", "account="
                                        + ad + ", No. of Fills - no position for " + ce.getContract());
                                continue;
                            }
                            // Orders of other sources are skipped, so the count covers only the
                            // given feed.
                            if (order.getContract().getAccount() != source) {
                            	continue;
                            }
                            if(order.getOrderKind() == OrderKind.FILL) {
                                temp += order.getOrderQuantity();
                            }
                        }
                        // Each engine's subtotal is added while its list is still locked.
                        rs += temp;
                    }
                }
            }
        }
        // The total is always written to the log when a buffer is given, even when it is zero.
        if (log != null) {
        	log.append("Total No. of Fills: ").append(rs);
        	log.append("\n");
        }
        return rs;
    }

    /**
     * True for QST_FIX and QOR; PTS qualifies only when the product configuration is a development
     * or test build.
     */
    static boolean usesIntradayCommissions(FeedSource source) {
    	return (FeedSource.PTS == source && ProductConfig.isDevelOrTest())
    				|| FeedSource.QST_FIX == source || FeedSource.QOR == source;

    }
}
