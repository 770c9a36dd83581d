/*
 * Static helpers that resolve and describe contracts, compute profit values and build rollover
 * strategies, mostly through the ContractFactory and ServerAPI singletons. The profit methods
 * share one rule: a TAS contract is valued through its underlying's currency amount scaled by the
 * tick ratio underlyingTick / tick, while any other contract uses its own currency amount.
 * Rollover lookup runs through getRolloverResult, which picks the target contract, asks
 * findRolloverContract for a strategy built from two-leg descriptors by buildStrategy, and accepts
 * it only when a quote snapshot for it reports reloaded. Many methods catch failures, report them
 * to ErrorReporter and fall back to null, NaN, false or an empty string.
 */
package CVS.order.entry3;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MessageView;
import CVS.order.OptionRight;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contract.ContractComparator;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Currencies;
import CVS.contract.CurrencyCode;
import CVS.contract.FutureMonthCode;
import CVS.contract.Maturity;
import CVS.contract.Money;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contract.Referenceable;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.UnderlyingResolver;
import CVS.contract.YearCode;
import CVS.quotes.BidAskMode;
import CVS.quotes.ContractsApi;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.orderentry.SecurityCache;
import CVS.orderentry2.CurrencyConverter;
import CVS.dom.connection.OrderEntry;
import CVS.uds.ui.LegSide;
import CVS.uds.ui.UdsTrade;
import CVS.uds.ui.StrategyLeg;
import CVS.uds.ui.UdsFactory;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;

/**
 * Static helpers for contracts, profit values and rollover strategies.
 */
public class ContractUtil
{

    /**
     * No instances are made; every member is static.
     */
    private ContractUtil()
    {
    }

    /**
     * Resolves the contract for the given option root, maturity, delivery
     * date, right and price.
     *
     * @param deliveryDate the delivery date, or 0 for none
     * @return the resolved contract, or the given contract if it cannot be
     * resolved
     */
    public static Contract priceOrder(Contract contract, OptionRoot position, Maturity target, long deliveryDate, OptionRight right, double price)
    {
        // A zero delivery date is passed on as a null DateTime.
        DateTime targetExpiration = null;
        if (deliveryDate != 0)
        {
            targetExpiration = new DateTime(deliveryDate);
        }
        return priceOrder(contract, position, target, targetExpiration, right, price);
    }

    /**
     * Resolves the contract for the given option root, maturity, delivery
     * date, right and price.
     *
     * @param deliveryDate the delivery date, or null for none
     * @return the resolved contract if the price is NaN; otherwise the created
     * position, or the given contract if it cannot be resolved
     */
    public static Contract priceOrder(Contract contract, OptionRoot position, Maturity target, DateTime deliveryDate, OptionRight right, double price)
    {
        ContractFactory contractFactory = ContractFactory.getInstance();

        // if price NaN just return the resolved contract.
        if (Double.isNaN(price))
        {
            return contractFactory.resolve(contract);
        }


        // This keeps the caller's original contract, not the normalized one, as the fallback for
        // when normalization yields null.
        Contract normalized = contract;
        // Any right other than PUT, including null, is treated as a call.
        OptionType optionType = right == OptionRight.PUT
           ? OptionType.P
           : OptionType.C;

        // An exception from normalize leaves the contract as given, and one from createPosition
        // leaves the normalized contract; either way it is reported and that contract is returned.
        try
        {
            // normalize only contracts the factory can resolve
            if (contractFactory.canResolve(contract))
            {
                contract = contractFactory.normalize(contract);
            }


            // normalization failed: return the contract as-is
            if (contract == null)
            {
                return normalized;
            }


            // When createPosition returns null, the normalized contract is kept and returned.
            Contract newContract = (Contract) UnderlyingResolver.createPosition(contract, position, target, deliveryDate, optionType, price);
            if (newContract != null)
            {
                contract = newContract;
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, ContractUtil.class);
        }
        if (contract == null)
        {
            return normalized;
        }
        return contract;
    }

    /**
     * Returns the strike or NaN if not an option.
     *
     * @return the strike for the option
     */
    public static double getStrike(Contract contract)
    {

        // The option check guards the cast to ContractDetails below.
        if (ContractFactory.getInstance().isOption(contract))
        {
            try
            {
                // The strike is parsed from getFullName. A parse failure is reported and NaN
                // returned.
                return PriceCodec.parsePrice(((ContractDetails) contract).getFullName());
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, ContractUtil.class);
            }
        }
        return Double.NaN;
    }

    public static OptionRight getOptionType(Contract contract)
    {

        // Only option type P maps to PUT; any other option type maps to CALL, and non-options give
        // null.
        if (ContractFactory.getInstance().isOption(contract))
        {
            if (((ContractDetails) contract).getOptionType() == OptionType.P)
            {
                return OptionRight.PUT;
            }
            return OptionRight.CALL;
        }
        return null;
    }

    // If the current date is beyond the tick date, this is a past contract
    public static boolean isContractExpired(Contract productContract)
    {
        // A null contract counts as not expired.
        if (productContract == null)
        {
            return false;
        }

        DateTime tickTable = null;
        try
        {
            // The contract's own tick table is used first; a quote snapshot is taken only when it
            // is null, and the quote's expiry is used instead.
            tickTable = productContract.getTickTable();
            if (tickTable == null)
            {
                QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().snapshotQuoteNow(productContract, BidAskMode.NO_BID_ASK);
                tickTable = quote != null
                   ? quote.getExpiry()
                   : null;
            }
            // With no expiry from either source the contract counts as not expired.
            if (tickTable == null)
            {
                return false;
            }
            // The reference date is built from the contract's getElapsed value, not from the
            // system clock.
            DateTime now = new DateTime(productContract.getElapsed());
            // Quick comparison by year, month, then day
            if (tickTable.getYear() < now.getYear())
            {
                return true;
            }
            if (tickTable.getYear() == now.getYear())
            {
                if (tickTable.getMonth() < now.getMonth())
                {
                    return true;
                }
                if (tickTable.getMonth() == now.getMonth())
                {
                    if (tickTable.getDay() < now.getDay())
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is reported and the contract is treated as not expired.
            ErrorReporter.report(ex, ContractUtil.class, "CVSContractTool.isContractExpired() for contract " + productContract);
            return false;
        }
        return false;
    }

    public static Contract resolveContract(OrderEntry order)
    {
        ContractFactory factory = ContractFactory.getInstance();
        Contract contract = null;
        // Only exercised orders whose price contract is an option are remapped; all others return
        // order.getPrice() unchanged.
        if (order.isExercised() && factory.isOption(order.getPrice()))
        {
            contract = order.getPrice();

            ServerAPI serverAPI = ServerAPI.getInstance();
            ContractsApi contractsApi = serverAPI.getContractsHandler();
            Contract mappedContract = contractsApi.getMappedContract((ContractDetails) contract);
            if (mappedContract == null)
            {
                // request a quote so the mapped contract becomes available
                QuotesApi quotesApi = serverAPI.getQuoteHandler();
                // A single snapshot is requested and the lookup is retried once; if the mapping is
                // still missing, null is returned for this order.
                quotesApi.snapshotQuote(contract, BidAskMode.NO_BID_ASK);
                mappedContract = contractsApi.getMappedContract((ContractDetails) contract);
            }

            contract = mappedContract;
        }
        else
        {
            contract = order.getPrice();
        }
        return contract;
    }

    /**
     * return the underlying currency for the TAS contract or null if not a TAS
     * contract or if cannot figure it out.
     */
    public static Money getUnderlying(Contract contract)
    {
        // A null contract gives null without touching the factory.
        if (contract == null)
        {
            return null;
        }
        try
        {
            ContractFactory factory = ContractFactory.getInstance();
            // Non-TAS contracts give null before any underlying lookup.
            if (!factory.isTasContract(contract))
            {
                return null;
            }
            Contract underlying = factory.getUnderlying(contract);
            if (underlying == null)
            {
                return null;
            }
            return underlying.getCurrency();
        }
        catch (Throwable t)
        {
            // Failures are reported and give null.
            ErrorReporter.report(t, ContractUtil.class, "CVSContractTool.getTASUnderlyingPCF() for " + contract);

        }
        return null;
    }

    /**
     * Builds a readable tick ratio text for a TAS contract; null, non-TAS, a missing underlying or
     * a ratio of exactly 1 all give an empty string.
     */
    public static String formatTickRatio(Contract contract)
    {
        if (contract == null)
        {
            return "";
        }
        try
        {
            ContractFactory fact = ContractFactory.getInstance();
            if (!fact.isTasContract(contract))
            {
                return "";
            }
            Contract underlying = fact.getUnderlying(contract);
            if (underlying == null)
            {
                return "";
            }
            double tick = contract.getTickSize();
            double underlyingTick = underlying.getTickSize();
            // The ratio stays 1 when either tick is NaN, the contract tick is zero or both ticks
            // are equal, so no division by zero takes place.
            double tickRatio = 1.00;
            if (!Double.isNaN(tick) && !Double.isNaN(underlyingTick))
            {
                if (Double.compare(tick, 0.0d) != 0 && Double.compare(tick, underlyingTick) != 0)
                {
                    // For example, a contract tick of 0.25 and an underlying tick of 0.5 give 2.0,
                    // formatted as 2.0000(tick[U]=0.5000/tick[C]=0.2500), with U and C standing
                    // for the underlying and contract names.
                    tickRatio = underlyingTick / tick;
                }
            }
            // A computed ratio that comes out exactly 1 is hidden the same way as the default.
            if (Double.compare(tickRatio, 1.0d) == 0)
            {
                return "";
            }
            // The builder is borrowed from a shared pool and must be recycled once its text has
            // been taken.
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(String.format("%.4f", tickRatio));
            sb.append("(tick[").append(underlying.getName()).append("]=").append(String.format("%.4f", underlyingTick));
            sb.append("/tick[").append(contract.getName()).append("]=").append(String.format("%.4f", tick)).append(")");
            String s = sb.toString();
            StringBuilderPool.recycle(sb);
            return s;
        }
        catch (Throwable t)
        {
            // Failures are printed rather than sent to ErrorReporter, and yield an empty string.
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Computes the profit/loss amount together with the currency it is
     * expressed in. TAS contracts use the underlying currency adjusted by the
     * tick ratio.
     *
     * @return the currency and amount, or null if it cannot be computed
     */
    private static Pair2 computeProfitLoss(Contract productContract, double profit)
    {
        // The Pair2 holds the Money first and the computed amount second; profitLossValue reads
        // the amount back through getValue.
        Pair2 value = null;
        if (productContract == null || Double.isNaN(profit))
        {
            return value;
        }

        try
        {
            ContractFactory contractFactory = ContractFactory.getInstance();
            if (contractFactory.isTasContract(productContract))
            {
                Contract underlying = contractFactory.getUnderlying(productContract);
                if (underlying == null)
                {
                    return value;
                }
                Money underlyingCurrency = underlying.getCurrency();
                // A missing underlying currency or a NaN amount gives a null result instead of a
                // NaN amount.
                if (underlyingCurrency == null || Double.isNaN(underlyingCurrency.getAmount()))
                {
                    return value;
                }
                // now adjust for tick ratio
                double tick = productContract.getTickSize();
                double underlyingTick = underlying.getTickSize();
                double tickRatio = 1.00;
                if (!Double.isNaN(tick) && !Double.isNaN(underlyingTick))
                {
                    if (Double.compare(tick, 0.0d) != 0 && Double.compare(tick, underlyingTick) != 0)
                    {
                        tickRatio = underlyingTick / tick;
                    }
                }
                // For example, a profit of 10 with a tick ratio of 2 and an underlying amount of
                // 50 gives 10 * 2 * 50 = 1000.
                double contractPL = profit * tickRatio;
                double amt = contractPL * underlyingCurrency.getAmount();
                value = new Pair2(underlyingCurrency, amt);
            }
            else
            {
                // Non-TAS contracts use their own currency amount with no tick adjustment.
                Money currency = productContract.getCurrency();
                double amt = profit * currency.getAmount();
                value = new Pair2(currency, amt);
            }
        }
        catch (Throwable t)
        {
            // Failures are reported and leave the result null.
            ErrorReporter.report(t, ContractUtil.class, "CVSContractTool.computeProfitLoss contract=" + productContract + " profit=" + profit);
        }
        return value;
    }

    /**
     * Returns only the amount part of computeProfitLoss, or NaN when the inputs are missing or no
     * pair or amount comes back.
     */
    public static double profitLossValue(Contract mi, double value)
    {
        if (mi == null || Double.isNaN(value))
        {
            return Double.NaN;
        }
        Pair2 result = computeProfitLoss(mi, value);
        if (result == null)
        {
            return Double.NaN;
        }
        if (result.getValue() == null)
        {
            return Double.NaN;
        }
        // The stored amount is unboxed from the pair's value.
        return (Double) result.getValue();
    }

    /**
     * The order's price contract is the one valued; without it, or with a NaN value, the result is
     * NaN.
     */
    public static double profitLossForPosition(OrderEntry entry, double value)
    {
        if (entry != null && entry.getPrice() != null && !Double.isNaN(value))
        {
            return profitLossValue(entry.getPrice(), value);
        }
        return Double.NaN;
    }

    /**
     * The entry's getContract() result is passed as the account for currency conversion, and its
     * price contract is the one valued.
     */
    public static double profitValueForPosition(OrderEntry entry, double value, CurrencyCode code)
    {
        if (entry != null && !Double.isNaN(value))
        {
            return profitValue(entry.getPrice(), value, entry.getContract(), code);
        }
        return Double.NaN;
    }

    /**
     * Without an account, any conversion uses the default ratio from Currencies.
     */
    public static double profitValue(Contract mi, double value, CurrencyCode code)
    {
        return profitValue(mi, value, null, code);
    }

    /**
     * Computes the profit value in the given currency type.
     *
     * @param productContract the contract to use to get the underlying
     * currency
     * @param profit The profit
     * @param account The account used for the currency conversion, may be null
     * @param currencyType The currency type to convert to
     * @return the amount, or NaN if it cannot be computed
     */
    public static double profitValue(Contract productContract, double profit, MessageView account, CurrencyCode currencyType)
    {
        if (productContract == null || Double.isNaN(profit))
        {
            return Double.NaN;
        }

        try
        {
            ContractFactory contractFactory = ContractFactory.getInstance();
            // Get the default currency for this contract
            Money currency = productContract.getCurrency();
            // Convert to the requested currency type
            if (currency != null && currencyType != null && currencyType != currency.getCurrency())
            {
                if (account != null)
                {
                    currency = CurrencyConverter.convert(account, currency, currencyType);
                }
                else
                {
                    // Convert currency on the default ratio
                    double amt = Currencies.convertAmount(currency.getCurrency(), currency.getAmount(), currencyType);
                    currency = new Money(currencyType, amt);
                }
            }
            // Check if TAS and if so use the underlying price
            if (contractFactory.isTasContract(productContract))
            {
                Contract underlying = contractFactory.getUnderlying(productContract);
                if (underlying == null)
                {
                    return Double.NaN;
                }
                Money underlyingCurrency = underlying.getCurrency();
                if (currencyType != null && underlyingCurrency != null && currencyType != underlyingCurrency.getCurrency())
                {
                    if (account != null)
                    {
                        underlyingCurrency = CurrencyConverter.convert(account, underlyingCurrency, currencyType);
                    }
                    else
                    {
                        // Convert currency on the default ratio
                        double amt = Currencies.convertAmount(underlyingCurrency.getCurrency(), underlyingCurrency.getAmount(), currencyType);
                        underlyingCurrency = new Money(currencyType, amt);
                    }
                }
                // An underlying currency that is missing or has a NaN amount after conversion
                // gives NaN.
                if (underlyingCurrency == null || Double.isNaN(underlyingCurrency.getAmount()))
                {
                    return Double.NaN;
                }
                // Now adjust for tick ratio
                double tick = productContract.getTickSize();
                double underlyingTick = underlying.getTickSize();
                double tickRatio = 1.00;
                if (!Double.isNaN(tick) && !Double.isNaN(underlyingTick))
                {
                    if (Double.compare(tick, 0.0d) != 0 && Double.compare(tick, underlyingTick) != 0)
                    {
                        tickRatio = underlyingTick / tick;
                    }
                }
                // Compute the amount by tick ratio and underlying amount.
                double amt = profit * tickRatio * underlyingCurrency.getAmount();
                return amt;
            }
            // Else compute the amount by the currency of the product
            double amt = profit * currency.getAmount();
            return amt;
        }
        catch (Throwable t)
        {
            // Failures are reported and give NaN.
            ErrorReporter.report(t, ContractUtil.class, "CVSContractTool.computeProfitValue contract=" + productContract + " profit=" + profit + " account=" + account + " type=" + currencyType);
        }
        return Double.NaN;
    }

    /**
     * A non-null destination names the target security in the SecurityCache; null selects the next
     * trading month after the position.
     */
    public static OrderLookupResult getRolloverResult(OrderEntry entry, String destination)
    {
        if (entry == null)
        {
            return null;
        }

        Contract position = entry.getPrice();

        if (position == null)
        {
            return null;
        }

        Contract rollover_contract = null;
        try
        {
            ServerAPI serverAPI = ServerAPI.getInstance();

            if (destination == null)
            {
                // the next trading month after the position becomes the rollover contract
                ObjectListView contracts = serverAPI.getContractsHandler().getTradingMonths(position.getInstrument(), true);
                // The handler's view is copied into a local list, so the sort by
                // ContractComparator works on the copy, which is released after use.
                ObjectList tradingMonths = new ObjectList();
                tradingMonths.addAll(contracts);
                Sorter.sort(tradingMonths, new ContractComparator());

                // When the position is the last month or is not in the list, rollover_contract
                // stays null and is still passed on to findRolloverContract.
                int index = tradingMonths.indexOf(position);
                if (index >= 0 && index < (tradingMonths.size() - 1))
                {
                    rollover_contract = (Contract) tradingMonths.get(index + 1);
                }

                tradingMonths.release();
            }
            else
            {
                rollover_contract = SecurityCache.getInstance().getSecurity(destination);
                // An unknown destination gives null rather than an error result.
                if (rollover_contract == null)
                {
                    return null;
                }
            }

            Strategy rollover_strategy = findRolloverContract(position, rollover_contract);

            QuotesApi quotesQueryCore = serverAPI.getQuoteHandler();
            QuoteModel quote = null;
            if (rollover_strategy != null)
            {
                quote = quotesQueryCore.snapshotQuote(rollover_strategy, BidAskMode.NO_BID_ASK);
            }
            // A strategy is accepted only when its quote snapshot exists and reports reloaded;
            // otherwise the result carries ERR_GET_STRATEGY and no strategy.
            if (quote == null || !quote.isReloaded())
            {
                return new OrderLookupResult(entry, null, LookupStatus.ERR_GET_STRATEGY);
            }
            return new OrderLookupResult(entry, rollover_strategy, LookupStatus.SUCCESS);
        }
        catch (Throwable t)
        {
            // Failures are reported and give null.
            ErrorReporter.report(t, ContractUtil.class, "get rollover contract for position " + entry.toString());
        }
        return null;
    }

    /**
     * Tries the position-then-rollover leg order first and falls back to the inverse order only
     * when that yields no strategy.
     */
    private static Strategy findRolloverContract(Contract position, Contract rollover_contract)
    {
        Strategy strategy = findRolloverContract(position, rollover_contract, false);
        if (strategy == null)
        {
            strategy = findRolloverContract(position, rollover_contract, true);
        }
        return strategy;
    }

    /**
     * Builds a buy-first and a sell-first descriptor and keeps a created strategy only when its
     * category is non-null and is not one for which StrategyType.hasMultipleLegs is true. When
     * both qualify, the sell strategy wins because it is checked last.
     */
    private static Strategy findRolloverContract(Contract position, Contract rollover_contract, boolean inverse)
    {
        UdsTrade strategyDescr_buy = buildStrategy(position, rollover_contract, Side.BUY, inverse);
        UdsTrade strategyDescr_sell = buildStrategy(position, rollover_contract, Side.SELL, inverse);

        Strategy strategy_buy = UdsFactory.createStrategy(strategyDescr_buy);
        Strategy strategy_sell = UdsFactory.createStrategy(strategyDescr_sell);

        Strategy base_strategy = null;

        if (strategy_buy != null)
        {
            StrategyType type = strategy_buy.getCategory();
            if (type != null && !StrategyType.hasMultipleLegs(type))
            {
                base_strategy = strategy_buy;
            }
        }
        if (strategy_sell != null)
        {
            StrategyType type = strategy_sell.getCategory();
            if (type != null && !StrategyType.hasMultipleLegs(type))
            {
                base_strategy = strategy_sell;
            }
        }
        return base_strategy;
    }

    /**
     * Applies the next-month rule (null destination) to each entry. Entries without a price
     * contract, and null results, are left out, so the output can be shorter than the input and
     * its indexes need not match.
     */
    public static ObjectList getRolloverResults(ObjectListView entries)
    {
        ObjectList results = new ObjectList();

        for (int i = 0; i < entries.size(); i++)
        {
            OrderEntry entry = (OrderEntry) entries.get(i);
            if (entry == null || entry.getPrice() == null)
            {
                continue;
            }

            OrderLookupResult result = getRolloverResult(entry, null);
            if (result != null)
            {
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Each descriptor gets two legs of quantity 1. BUY buys contract0 and sells contract1, SELL
     * flips the sides, and inverse swaps which contract comes first; for example, SELL with
     * inverse sells the rollover contract and buys the position.
     */
    private static UdsTrade buildStrategy(Contract position, Contract rollover_contract, Side buysell, boolean inverse)
    {
        UdsTrade descriptor = new UdsTrade();
        try
        {
            LegSide buy0 = LegSide.BUY;
            LegSide sell0 = LegSide.SELL;

            Contract contract0 = (inverse ? rollover_contract : position);
            Contract contract1 = (inverse ? position : rollover_contract);

            if (buysell == Side.BUY)
            {
                descriptor.addLeg(new StrategyLeg(buy0, 1, contract0));
                descriptor.addLeg(new StrategyLeg(sell0, 1, contract1));
            }
            else
            {
                descriptor.addLeg(new StrategyLeg(sell0, 1, contract0));
                descriptor.addLeg(new StrategyLeg(buy0, 1, contract1));
            }
        }
        catch (Throwable t)
        {
            // A failure is reported and the descriptor is returned with whatever legs were already
            // added.
            ErrorReporter.report(t, ContractUtil.class, "createStrategyDescriptor");
        }
        return descriptor;
    }

    /**
     * Orders contracts by year, then by month number, with null contracts, years or months sorting
     * after non-null ones; for example, the same year with months 3 and 6 gives -1.
     */
    public static int compareContracts(Contract contract1, Contract contract2)
    {
        if (contract1 == null && contract2 == null)
        {
            return 0;
        }
        if (contract1 == null)
        {
            return 1;
        }
        if (contract2 == null)
        {
            return -1;
        }

        YearCode year1 = contract1.getSettings();
        YearCode year2 = contract2.getSettings();
        // When both years are null, the months are not compared and the result is 0.
        if (year1 == null && year2 == null)
        {
            return 0;
        }
        if (year1 == null)
        {
            return 1;
        }
        if (year2 == null)
        {
            return -1;
        }

        if (year1.getYear() < year2.getYear())
        {
            return -1;
        }
        if (year1.getYear() > year2.getYear())
        {
            return 1;
        }

        FutureMonthCode month1 = contract1.getPricing();
        FutureMonthCode month2 = contract2.getPricing();

        if (month1 == null && month2 == null)
        {
            return 0;
        }
        if (month1 == null)
        {
            return 1;
        }
        if (month2 == null)
        {
            return -1;
        }

        if (month1.getMonthNumber() < month2.getMonthNumber())
        {
            return -1;
        }
        if (month1.getMonthNumber() > month2.getMonthNumber())
        {
            return 1;
        }

        return 0;
    }

    public static String describeContract(Contract c)
    {
        String description;
        try
        {
            ContractFactory fact = ContractFactory.getInstance();
            // Only contracts the factory can resolve are normalized before being described.
            if (fact.canResolve(c))
            {
                c = fact.normalize(c);
            }
            // contract2 contracts are described as root @ source display name; all others get a
            // name built from instrument, month, year and option details.
            if (c instanceof CVS.contract2.Contract)
            {
                CVS.contract2.Contract cp = (CVS.contract2.Contract) c;

                description = cp.getRoot() + " @ " + cp.getSource().getDisplayName();
            }
            else
            {
                String name = c.getInstrument().getName();
                // Only the marker is removed and the spaces around it stay, so a name like "Name
                // (Electronic)" becomes "Name " before the month is appended.
                name = name.contains("(Electronic)") ? name.replaceAll("\\(Electronic\\)", "") : name;
                FutureMonthCode month = c.getPricing();
                if (month != null)
                {
                    if (month.getCode() != "Y")
                    {
                        name += " " + month.getMonthName();
                    }
                }
                YearCode y = c.getSettings();
                if (y != null)
                {
                    name += " " + y.getYear();
                }

                if (c instanceof ContractDetails)
                {
                    ContractDetails cd = (ContractDetails) c;
                    // The settlement name is used when present; otherwise the name of the details
                    // from the instrument's default chain in the perpetual mapper, if any.
                    if (cd.getSettlement() != null)
                    {
                        name += " " + cd.getSettlement().getName();
                    }
                    else
                    {
                        OrderCodeEntry codeEntry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getDefaultChain(c.getInstrument());
                        OptionRoot position = codeEntry != null
                           ? codeEntry.getDetails()
                           : null;

                        if (position != null)
                        {
                            name += " " + position.getName();
                        }
                    }
                    // Contracts with an option type also get that type and their timestamp
                    // appended.
                    if (cd.getOptionType() != null)
                    {
                        name += " " + cd.getOptionType();
                        name += " " + cd.getTimestamp();
                    }
                }
                description = name;
            }
        }
        catch (Throwable t)
        {
            // Any failure falls back to toString of c, which may already be the normalized
            // contract.
            description = c.toString();
        }
        return description;
    }

    /**
     * Only Referenceable contracts carry a maturity reference; anything else, including null,
     * gives null.
     */
    public static Maturity getSeries(Contract contract)
    {
        if (contract == null)
        {
            return null;
        }
        if (contract instanceof Referenceable)
        {
            return ((Referenceable) contract).getReference();
        }
        return null;
    }

    /**
     * The same rule applies when the argument is a ContractDetails.
     */
    public static Maturity getSeries(ContractDetails details)
    {
        if (details == null)
        {
            return null;
        }
        if (details instanceof Referenceable)
        {
            return ((Referenceable) details).getReference();
        }
        return null;
    }
}
