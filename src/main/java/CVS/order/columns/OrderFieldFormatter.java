/*
 * Turns one column of an order-table row into display text, for two kinds of row: OrderEntry
 * objects (fills, open orders, net positions) and CVSOrder server records addressed by leg index.
 * Each static entry point returns null early when the row or column is null. Otherwise it picks a
 * branch in an if/else chain keyed on OrderColumn; the branch reads getters, resolves contracts to
 * GUI forms where needed, and formats prices, quantities, dates or localized messages. A failure
 * that escapes a branch is reported through ErrorReporter and becomes null, so one bad cell does
 * not stop the table from rendering. The instance overloads add only the useLastTrade flag given
 * at construction; static helpers supply profit/loss, date conversion and product names.
 */
package CVS.order.columns;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.entry3.ContractFormatter;
import CVS.order.entry3.ContractUtil;
import CVS.clearing.firms.ClearingFirms;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.SpreadInfo;
import CVS.cqg.adapter.CqgFill;
import CVS.fix.orderentry.FixFill;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.InstrumentNames;
import CVS.contract.Money;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.contract.QuotePrices;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.contract.ValueFormatter;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.ExecutionStatus;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.HashMap;

/**
 * Formats order entry and order record values for display in order table columns.
 */
public class OrderFieldFormatter extends LifecycleObject {

   /**
    * Fixed at construction and passed by the instance overloads to the static formatters. There it
    * picks the market-data lookup mode for OPTION_VALUE and STOCKS_VALUE and the profit/loss mode
    * for the record LAST_TICK column.
    */
   private boolean useLastTrade;

   public OrderFieldFormatter(boolean useLastTrade) {
      this.useLastTrade = useLastTrade;
   }

   /**
    * @see LifecycleObject#release()
    */
   @Override
   public void release() {
      // Skips the superclass release when isReleased2 reports that the object is already released,
      // so a repeated release call returns without doing anything.
      if (this.isReleased2()) return;
      super.release();
   }

   /**
    * Defaults fillTab to false and then delegates through the next overload, which adds the stored
    * useLastTrade flag.
    */
   public String formatOrderField(NetPosition netPosition, OrderEntry currentOrderEntry,
                                  OrderColumn orderColumn) {
      return formatOrderField(netPosition, currentOrderEntry, orderColumn, false);
   }

   /**
    * Adds this instance's useLastTrade to the call; every other argument is passed on unchanged to
    * the static formatter.
    */
   public String formatOrderField(NetPosition netPosition, OrderEntry currentOrderEntry,
                                  OrderColumn orderColumn, boolean fillTab) {
      return formatOrderField(netPosition, currentOrderEntry, orderColumn, fillTab, useLastTrade);
   }

   /**
    * Creates a String value of the given order field for display in the order table.
    *
    * @param netPosition       Net position to use if available
    * @param currentOrderEntry Current order entry displayed in row
    * @param orderColumn       Field to return value for
    * @return The field value to display on the GUI of the table.
    */
   public static String formatOrderField(
         NetPosition netPosition,
         OrderEntry currentOrderEntry,
         OrderColumn orderColumn,
         boolean fillTab,
         boolean useLastTrade) {

      // These guards run before the try block, so by the time the catch at the end builds its
      // message, orderColumn is known to be non-null and getKey can be called on it.
      if (currentOrderEntry == null)
         return null; // Just in case

      if (orderColumn == null)
         return null; // Just in case
      try {
         // Read once, before dispatch, and shared by ACCOUNT_NR, ACCOUNT_NAME and SALES_CODE; each
         // of those branches yields null when the entry has no account.
         AccountDescription account = currentOrderEntry.getAccount();
         if (orderColumn == OrderColumn.ENTERED_BY) {
            return currentOrderEntry.getOrderTag();

         } else if (orderColumn == OrderColumn.EXCHANGE_ORDER_ID) {
            return currentOrderEntry.getOwnerId();

         } else if (orderColumn == OrderColumn.ORDER_NR) {
            // An exercised OpenOrder shows its order id ahead of every other rule. Otherwise a
            // parse failure shows the localized error text, a fill shows its account name, and any
            // other entry shows nothing.
            if (currentOrderEntry instanceof OpenOrder && currentOrderEntry.isExercised()) {
               return currentOrderEntry.getOrderId();
            }
            // Checked before the order kind, so an entry that failed to parse shows the error text
            // even when it is a fill.
            if (currentOrderEntry.hasParseFailed()) {
               return Messages.getMessage("General", "Error");

            } else if (currentOrderEntry.getOrderKind() == OrderKind.FILL) { // Teostused
               return currentOrderEntry.getAccountName();
            }
            return null; // ORDER

         } else if (orderColumn == OrderColumn.SECONDARY_ORDER_NR) {
            // Only FilledOrder entries carry a client reference; for every other entry type the
            // cell is left null.
            if (currentOrderEntry instanceof FilledOrder) {
               return ((FilledOrder)currentOrderEntry).getClientRef();
            }
            return null;

         } else if (orderColumn == OrderColumn.ACCOUNT_NR) {
            // Each of the three account columns reads a different AccountDescription getter (short
            // name, name, sales code) from the same account taken above.
            return (account != null) ? account.getShortName() : null;

         } else if (orderColumn == OrderColumn.ACCOUNT_NAME) {
            return (account != null) ? account.getName() : null;

         } else if (orderColumn == OrderColumn.SALES_CODE) {
            return (account != null) ? account.getSalesCode() : null;

         } else if (orderColumn == OrderColumn.ORDER_DATE) {
            if (currentOrderEntry instanceof FilledOrder) {

               // A fill without an instrument reference has no order date to show, so the cell
               // stays empty instead of going through the date comparison.
               if (((FilledOrder) currentOrderEntry).getInstrumentRef() == null)
                  return null;

               // Same day shows the time only
               DateTime dateTime1 = toDateTime(currentOrderEntry.getPrice());
               DateTime dateTime2 = toDateTime(((FilledOrder) currentOrderEntry).getInstrumentRef());
               // dateTime1 is never null because toDateTime(Contract) always builds a DateTime:
               // the current time, or the contract's elapsed time outside LOCAL mode. When both
               // fall on the same day, month and year, only the time is shown; for example, two
               // dates that are both the same calendar day give just the formatted time.
               if (dateTime2 != null && dateTime1.getDay() == dateTime2.getDay()
                     && dateTime1.getMonth() == dateTime2.getMonth()
                     && dateTime1.getYear() == dateTime2.getYear()) {
                  return DateFormatPool.getInstance().formatTime(dateTime2);

               } else {
                  return DateFormatPool.getInstance().formatDateTime(dateTime2);
               }
            }

            // Fallback
            return null;

         } else if (orderColumn == OrderColumn.FILL_DATE || orderColumn == OrderColumn.TIME) {
            // FILL_DATE and TIME share this branch, and both branches below read getTimestamp; a
            // missing timestamp returns null before any formatting.
            DateTime dateTime;
            if (currentOrderEntry instanceof FilledOrder) {
               if (((FilledOrder) currentOrderEntry).getTimestamp() == null)
                  return null; // Just in case
               dateTime = toDateTime(currentOrderEntry.getTimestamp());
            } else {
               if (currentOrderEntry.getTimestamp() == null)
                  return null; // Just in case
               dateTime = toDateTime(currentOrderEntry.getTimestamp());
            }
            // The column text depends on the entry type and not on which of the two columns was
            // asked for: fills show time of day, every other entry shows the date only.
            if (currentOrderEntry instanceof FilledOrder) {
               // Include time of day to fill
               return DateFormatPool.getInstance().formatTime(dateTime);
            } else {
               return DateFormatPool.getInstance().formatDate(dateTime);
            }

         } else if (orderColumn == OrderColumn.STATUS) {
            // The FILL branch casts to FilledOrder, so it relies on FILL-kind entries being
            // FilledOrder instances; any cast failure is turned into null by the outer catch.
            if (currentOrderEntry.hasParseFailed()) {
               return Messages.getMessage("General", "Error");

            } else if (currentOrderEntry.getOrderKind() == OrderKind.FILL) { // Fill details (Fills)
               // Both the execution status and the booked flag feed describeFillStatusWithCare;
               // without a status the cell is null, whatever the booked flag says.
               ExecutionStatus status = ((FilledOrder) currentOrderEntry).getStatus2();
               boolean booked = ((FilledOrder) currentOrderEntry).getBooked();
               return (status != null) ? OrderTextFormatter.describeFillStatusWithCare(status, booked) : null;
            }
            return null; // ORDER

         } else if (orderColumn == OrderColumn.REPORT_FILL) {
            return null;

         } else if (orderColumn == OrderColumn.SPECIAL_INSTRUCTIONS) {
            if (currentOrderEntry.hasParseFailed()) {
               return Messages.getMessage("General", "Error");

            } else if (currentOrderEntry.getOrderKind() == OrderKind.FILL) {
               // Newlines are replaced with spaces so multi-line instructions fit in one table
               // cell; for example, "A\nB" is shown as "A B".
               String instructions = ((FilledOrder) currentOrderEntry).getOrderId2();
               if (instructions != null) // Trim off multi-line occurrences
                  instructions = instructions.replaceAll("\n", " ");
               return instructions;
            }
            return null; // ORDER

         } else if (orderColumn == OrderColumn.SESSION) {
            // The TradeType here comes from getStatus and is turned into text by
            // describeTradeMethod; a null mode leaves the cell empty.
            TradeType executionMode = currentOrderEntry.getStatus();
            return (executionMode != null)
                  ? OrderTextFormatter.describeTradeMethod(executionMode)
                  : null;

         } else if (orderColumn == OrderColumn.EXCHANGE_ID) {
            return currentOrderEntry.getPriceSymbol();

         } else if (orderColumn == OrderColumn.SIDE) {
            if (currentOrderEntry.getSide() == null)
               return null;
            // The null side check comes first, so getBuySellDescription is only asked for text
            // when a side is set.
            return currentOrderEntry.getBuySellDescription();

         } else if (orderColumn == OrderColumn.QUANTITY) {
            // formatQty takes the contract along with the count, so quantity formatting can follow
            // the contract.
            return OrderEntryUtilities.formatQty(currentOrderEntry.getPrice(), currentOrderEntry.getOrderQuantity());

         } else if (orderColumn == OrderColumn.OUTRIGHT_QTY) {
            // OUTRIGHT_QTY and SPREAD_QTY split the same quantity: a locked or electronic fill
            // shows it only under SPREAD_QTY, and every other entry shows it only under
            // OUTRIGHT_QTY. A zero quantity is blank in both; for example, an unlocked,
            // non-electronic fill of 5 shows "5" as outright and "" as spread.
            if (currentOrderEntry.getOrderQuantity() != 0) {
               if (currentOrderEntry instanceof FilledOrder) {
                  FilledOrder fill = (FilledOrder) currentOrderEntry;
                  if (fill.getLocked() || fill.isElectronic()) {
                     return "";
                  }
               }
               return OrderEntryUtilities.formatQty(currentOrderEntry.getPrice(), currentOrderEntry.getOrderQuantity());
            }
            return "";

         } else if (orderColumn == OrderColumn.SPREAD_QTY) {
            // The mirror of the outright rule: a non-zero quantity appears here only for
            // FilledOrder entries that are locked or electronic.
            if (currentOrderEntry.getOrderQuantity() != 0 &&
                  currentOrderEntry instanceof FilledOrder) {
                  FilledOrder fill = (FilledOrder) currentOrderEntry;
                  if (fill.getLocked() || fill.isElectronic()) {
                     return OrderEntryUtilities.formatQty(currentOrderEntry.getPrice(), currentOrderEntry.getOrderQuantity());
                  }
               }

            return "";

         } else if (orderColumn == OrderColumn.TOTAL_QTY) {
            // Entries never fill the total column; it is always an empty string here, not null.
            return "";

         } else if (orderColumn == OrderColumn.CONTRACT) {
            // getConvertedPrice supplies the contract here, whereas most other columns use
            // getPrice. A Strategy is converted to its GUI form before its name is read.
            Contract contract = currentOrderEntry.getConvertedPrice();
            if (contract != null) {
               if (contract instanceof Strategy)
                  contract = ContractConverter.toGui(contract);
               return contract.getName();

            } else {
               // With no contract, the venue name is put into the parameterised
               // unsupported-contract message; if there is no venue either, the plain message is
               // used.
               String unsopportedContractName = currentOrderEntry.getVenue();
               if (unsopportedContractName != null) {
                  HashMap params = new HashMap(1);
                  params.put("contract", unsopportedContractName);
                  return Messages.getMessage("OrderEntry", "unsuported_contract_param", params);
               }
               return Messages.getMessage("OrderEntry", "Unsupported Contract");
            }

         } else if (orderColumn == OrderColumn.CURRENCY) {
            Money cash = null;
            // A failure while resolving the contract or its currency is swallowed on purpose, so
            // the cell shows an empty string instead of going through the outer error report.
            try {
               Contract c = currentOrderEntry.getPrice();
               cash = (c == null) ? null : c.getCurrency();
            } catch (Throwable t) {
               // Contract may not be resolvable
            }
            return (cash != null) ? cash.getCurrency().getCode() : "";

         } else if (orderColumn == OrderColumn.CONTRACT_DESCRIPTION) {
            Contract contract = currentOrderEntry.getPrice();
            String text = "";
            // Because contract is null inside this branch, the ternary below always picks one of
            // the two unsupported-contract messages: the parameterised one when a venue name
            // exists, the plain one otherwise.
            if (contract == null) {
               String unsopportedContractName = currentOrderEntry.getVenue();
               HashMap params = new HashMap(1);
               params.put("contract", unsopportedContractName);
               text = (contract != null)
                     ? contract.getName()
                     : (unsopportedContractName != null)
                     ? Messages.getMessage("OrderEntry", "unsuported_contract_param", params)
                     : Messages.getMessage("OrderEntry", "Unsupported Contract");

            } else {
               // Resolve to gui objects before describing
               if (contract instanceof OptionContract) {
                  // Option contracts are resolved through the server's contract resolver, and
                  // strategies are converted to GUI form, before ContractFactory.describe builds
                  // the text. If resolution returns null, the description is empty.
                  contract = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contract);

               } else if (contract instanceof Strategy) {
                  contract = ContractConverter.toGui(contract);
               }
               text = (contract != null) ? ContractFactory.describe(contract) : "";
            }
            return text;

         } else if (orderColumn == OrderColumn.PRODUCT) {
            // formatProduct catches and reports its own failures, so this column returns null
            // instead of reaching the outer catch.
            Contract contract = currentOrderEntry.getPrice();
            return formatProduct(contract);

         } else if (orderColumn == OrderColumn.EXCHANGE) {
            Contract contractI = currentOrderEntry.getPrice();
            Exchange exchange = null;
            if (contractI != null) {
               // The exchange is found by the instrument's short code together with the contract's
               // asset class; a null contract or no match gives null.
               String code = contractI.getInstrument().getShortCode();
               AssetClass assetClass = contractI.getExchange();
               exchange = ExchangesData.getInstance().findExchangeByType(code, assetClass);
            }
            return exchange != null ? exchange.getName() : null;

         } else if (orderColumn == OrderColumn.CHAIN) {
            Contract contract = currentOrderEntry.getPrice();
            // Only option contracts have a chain. The settlement root is read from the resolved
            // contract, so an option the resolver cannot find leaves the cell null.
            if (contract != null && contract instanceof OptionContract) {
               Contract contract2 = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contract);
               if (contract2 != null) {
                  OptionRoot settlement = ((OptionContract) contract2).getSettlement();
                  return (settlement != null) ? settlement.getName() : null;
               }
            }
            return null;

         } else if (orderColumn == OrderColumn.POSITION) {
            // An open/close value on the entry itself wins. Failing that, a FixFill describes its
            // per-leg open/close array; all other entries show nothing.
            if (currentOrderEntry.getSettlement() != null) {
               return OrderTextFormatter.describeOpenCloseLabel(currentOrderEntry.getSettlement());

            } else if (currentOrderEntry instanceof FixFill) {
               FixFill fill = (FixFill) currentOrderEntry;
               String openCloseLabel = OrderTextFormatter.describeOpenCloseArray(fill.getOpenCloseLegs());
               return openCloseLabel;
            }
            return null;

         } else if (orderColumn == OrderColumn.PUT_CALL) {
            // Put/call is shown only when the entry has a price feed and a numeric value from
            // getQuantityValue; if either is missing, or there is no quote info, the cell is null.
            if (!currentOrderEntry.hasPriceFeed())
               return null;
            if (Double.isNaN(currentOrderEntry.getQuantityValue()))
               return null; // Just in case
            if (currentOrderEntry.getQuoteInfo() != null)
               return OrderTextFormatter.describeOptionRightLabel(currentOrderEntry.getQuoteInfo());
            return null;

         } else if (orderColumn == OrderColumn.STRIKE) {
            if (!currentOrderEntry.hasPriceFeed())
               return null;
            // The strike comes from getQuantityValue; NaN means there is no strike to show.
            double price = currentOrderEntry.getQuantityValue();
            if (Double.isNaN(price))
               return null; // Just in case

            // The blank format character stays in use when the entry has no contract. Otherwise
            // the instrument's spread code is used, switched to its decimal form when the spread
            // value is a number.
            char pfi = ' ';
            if (currentOrderEntry.getPrice() != null) {
               pfi = currentOrderEntry.getPrice().getInstrument().getSpreadCode();
               double unit = currentOrderEntry.getPrice().getInstrument().getSpreadValue();
               if (!Double.isNaN(unit))
                  pfi = PriceConverter.getDecimalPfi(pfi, unit);
            }
            return PriceCodec.formatValue(pfi, price);

         } else if (orderColumn == OrderColumn.PRICE || orderColumn == OrderColumn.FILLED_PRICE) {
            // The price format character comes from the entry's type code and is switched to its
            // decimal form when PriceCodec reports a numeric unit for it.
            char priceFormatChar = currentOrderEntry.getTypeCode();
            double decimalUnit = PriceCodec.getUnit(priceFormatChar);
            if (!Double.isNaN(decimalUnit))
               priceFormatChar = PriceConverter.getDecimalPfi(priceFormatChar, decimalUnit);
            // A FilledOrder whose getSent flag is set shows the literal "EVEN" in both price
            // columns, before any number is read.
            if (currentOrderEntry instanceof FilledOrder && ((FilledOrder) currentOrderEntry).getSent()) {
               return "EVEN";

            } else if (!(currentOrderEntry instanceof FilledOrder) && orderColumn == OrderColumn.FILLED_PRICE) {
               // FILLED_PRICE applies only to fills; every other entry type gets null here, while
               // PRICE goes on to the formatting below.
               return null;
            }

            // Fill price
            double price = currentOrderEntry.getQuantity();
            // A NaN price is shown as the error text only for a NetPosition with positive
            // quantity, where a price is expected; in every other case the cell is blank.
            if (Double.isNaN(price)) {
               if (currentOrderEntry instanceof NetPosition &&
                     currentOrderEntry.getOrderQuantity() > 0) {
                  return Messages.getMessage("General", "Error");

               } else {
                  return null;
               }
            }
            // Expired entries bypass the format character and show the raw double text; for
            // example, 1.5 is shown as "1.5".
            if (currentOrderEntry.isExpired()) {
               return String.valueOf(currentOrderEntry.getQuantity());   

            } else {
               return PriceConverter.formatValue(price, priceFormatChar);
            }

         } else if (orderColumn == OrderColumn.INITIAL_ORDER_PRICE) {
            // The format character is derived from the contract's price symbol and tick size; with
            // no contract it stays blank, and a NaN average price gives null.
            char priceFormatChar = ' ';
            if (currentOrderEntry.getPrice() != null) {
               priceFormatChar = PriceConverter.getDecimalPfi(
                     currentOrderEntry.getPrice().getPriceSymbol(),
                     currentOrderEntry.getPrice().getTickSize()
               );
            }

            double price = currentOrderEntry.getAveragePrice();
            if (!Double.isNaN(price)) {
               return PriceConverter.formatValue(price, priceFormatChar);
            }
            return null;

         } else if (orderColumn == OrderColumn.MID_MARKET_MARK) {
            // Only CqgFill entries carry a parsed mid-market value; it is formatted with that
            // fill's own type code.
            if (currentOrderEntry instanceof CqgFill) {
               double value = ((CqgFill) currentOrderEntry).getParsedValue();
               if (!Double.isNaN(value)) {
                  return ValueFormatter.formatPrice(value, ((CqgFill) currentOrderEntry).getTypeCode());
               }
            }
            return null;

         } else if (orderColumn == OrderColumn.FUTURES_PROFIT_LOSS) {
            // FUTURES_PROFIT_LOSS and OPTIONS_PROFIT_LOSS take the two sides of
            // isLiveAndNotExercised: futures show realized P/L only when it is false, options only
            // when it is true. A parse failure blanks both.
            if (currentOrderEntry.hasParseFailed()) // Cannot trust quantities
               return null;
            if (currentOrderEntry.isLiveAndNotExercised())
               return null;
            return formatRealizedProfitLoss(netPosition, currentOrderEntry);

         } else if (orderColumn == OrderColumn.OPTIONS_PROFIT_LOSS) {
            if (currentOrderEntry.hasParseFailed()) // Cannot trust quantities
               return null;
            if (currentOrderEntry.isLiveAndNotExercised())
               return formatRealizedProfitLoss(netPosition, currentOrderEntry);
            return null;

         } else if (orderColumn == OrderColumn.STOCKS_PROFIT_LOSS) {
            if (currentOrderEntry.hasParseFailed()) // Cannot trust quantities
               return null;
            // Stock P/L is limited to equity contracts and uses the same realized-value helper as
            // the other P/L columns.
            if (ContractFactory.getInstance().isEquity(currentOrderEntry.getPrice()))
               return formatRealizedProfitLoss(netPosition, currentOrderEntry);
            return null;

         } else if (orderColumn == OrderColumn.TODAY_PROFIT_LOSS) {
            if (currentOrderEntry.hasParseFailed()) // Cannot trust quantities
               return null;
            // Today's P/L has no contract-type or live-state filter; only a parse failure
            // suppresses it.
            return formatTodayProfitLoss(netPosition, currentOrderEntry);

         } else if (orderColumn == OrderColumn.LAST_TICK) {
            Contract contract = currentOrderEntry.getPrice();
            // This lookup passes true in place of the instance's useLastTrade, so LAST_TICK and
            // SETTLEMENT for entries always use the same lookup mode.
            QuoteModel q = OrderEntryAPI.getInstance().findMarketData(contract, true);
            return OrderEntryUtilities.formatPriceSummary(q);

         } else if (orderColumn == OrderColumn.SETTLEMENT) {
            Contract contract = currentOrderEntry.getPrice();
            // Uses the same market-data lookup as LAST_TICK but formats it with formatStopOrPrice.
            QuoteModel q = OrderEntryAPI.getInstance().findMarketData(contract, true);
            return OrderEntryUtilities.formatStopOrPrice(q);

         } else if (orderColumn == OrderColumn.LIFETIME) {
            // Lifetime, list id, chain id and care id are shown only for FilledOrder entries,
            // which are the only entries carrying those fields.
            if (currentOrderEntry instanceof FilledOrder)
               return OrderTextFormatter.describeTimeInForce(
                     ((FilledOrder) currentOrderEntry).getTimeInForce());
            return null;

         } else if (orderColumn == OrderColumn.GOOD_TILL_DATE) {
            if (currentOrderEntry instanceof FilledOrder) {
               FilledOrder fill = (FilledOrder) currentOrderEntry;
               // A good-till date is shown only for GTD fills; every other time in force leaves
               // the cell null.
               if (TimeInForce.GTD == fill.getTimeInForce()) {
                  return ContractFormatter.formatContract(fill.getTimestamp2());
               }
            }
            return null;

         } else if (orderColumn == OrderColumn.ORDER_LIST_ID) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getReplacedBy();
            return null;

         } else if (orderColumn == OrderColumn.ORDER_CHAIN_ID) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getClearingFirm();
            return null;

         } else if (orderColumn == OrderColumn.CARE_ID) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getClearingAccount();
            return null;

         } else if (orderColumn == OrderColumn.EXPIRATION_DATE) {
            Contract contract = currentOrderEntry.getPrice();
            // When there is no contract or tick table, no return runs here, and control falls
            // through to the final null after the chain.
            if (contract != null && contract.getTickTable() != null)
               return contract.getTickTable().getDateString();

         } else if (orderColumn == OrderColumn.OPTION_VALUE) {
            // Only option contracts get a value. The quote comes from market data using this
            // call's useLastTrade flag; a missing quote or quote amount gives null.
            if (!ContractFactory.getInstance().isOption(currentOrderEntry.getPrice()))
               return null;
            QuoteModel q = OrderEntryAPI.getInstance().findMarketData(currentOrderEntry.getPrice(), useLastTrade);
            if (q == null)
               return null;

            Money value = QuotePrices.getQuoteAmount(q);
            if (value == null)
               return null;

            // Debet/credit
            int signum = 1;
            // Sells are negated: amount = quote amount × order quantity × sign. For example, a
            // quote amount of 2.5 on a sell of 10 shows -25.
            if (currentOrderEntry.getSide() == Side.SELL)
               signum = -1;

            // setAmount is called on the Money returned by getQuoteAmount before it is formatted,
            // so the displayed figure is the scaled one.
            value.setAmount(value.getAmount() * currentOrderEntry.getOrderQuantity() * signum);
            return value.format(value.getAmount());

         } else if (orderColumn == OrderColumn.STOCKS_VALUE) {
            // Stock value also needs an equity contract and a market quote, but the quote only
            // supplies the Money used for currency formatting.
            if (!ContractFactory.getInstance().isEquity(currentOrderEntry.getPrice()))
               return null;
            QuoteModel q = OrderEntryAPI.getInstance().findMarketData(currentOrderEntry.getPrice(), useLastTrade);
            if (q == null)
               return null;

            Money value = QuotePrices.getQuoteAmount(q);
            if (value == null)
               return null;

            // Debet/credit
            int signum = -1;
            // The signs are the reverse of OPTION_VALUE: buys are negative and sells positive.
            if (currentOrderEntry.getSide() == Side.SELL)
               signum = 1;

            // The amount is computed from the entry's getQuantity value times order quantity, not
            // from the quote's amount. For example, 100 × 5 on a buy gives -500.
            value.setAmount(currentOrderEntry.getQuantity() * currentOrderEntry.getOrderQuantity() * signum);
            return value.format(value.getAmount());

         } else if (orderColumn == OrderColumn.GIVEUP_ACCOUNT) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getGiveupAccount();
            return null; // Just in case

         } else if (orderColumn == OrderColumn.GIVEUP_FIRM) {
            if (currentOrderEntry instanceof FilledOrder) {
               FilledOrder fill = (FilledOrder) currentOrderEntry;
               // The firm is looked up by give-up firm id and the fill's contract; if no firm is
               // found, the raw id is shown.
               Firm firm = ClearingFirms.getInstance().findFirm(fill.getGiveupFirmId(), fill.getPrice());
               if (firm != null) {
                  return firm.toString();
               }
               return fill.getGiveupFirmId(); // Fall back to the firm id
            }
            return null;

         } else if (orderColumn == OrderColumn.CONTRA_FIRM) {
            // The contra-firm lookup goes through FirmCache with the fill account's settings,
            // which may be null when the fill has no account.
            if (currentOrderEntry instanceof FilledOrder && ((FilledOrder) currentOrderEntry).getContraFirm() != null) {
               AccountDescription fillAccount = ((FilledOrder) currentOrderEntry).getAccount();
               AccountSettings settings = (fillAccount != null) ? fillAccount.getSettings() : null;
               Firm firm = FirmCache.getInstance().findFirm(settings, ((FilledOrder) currentOrderEntry).getContraFirm());
               if (firm != null) {
                  return firm.toString();
               }
               return ((FilledOrder) currentOrderEntry).getContraFirm(); // Fall back to the firm id
            }
            return null;

         } else if (orderColumn == OrderColumn.CONTRA_ACCOUNT) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getContraAccount();
            return null;

         } else if (orderColumn == OrderColumn.CONTRACT_NR) {
            if (currentOrderEntry instanceof FilledOrder)
               return ((FilledOrder) currentOrderEntry).getEfpContractNo();
            return null;

         } else if (orderColumn == OrderColumn.FILLED_QTY) {
            // FILLED_QTY shows the same formatted order quantity as QUANTITY for entries.
            return OrderEntryUtilities.formatQty(currentOrderEntry.getPrice(), currentOrderEntry.getOrderQuantity());

         } else if (orderColumn == OrderColumn.CONTRACT_MONTH) {
            Contract contract = currentOrderEntry.getPrice();
            // The contract-month, quoted-instrument and short-instrument columns each give null
            // when the entry has no contract.
            return (contract != null) ? ContractFactory.describeExpiry(contract) : null;

         } else if (orderColumn == OrderColumn.QUOTED_INSTRUMENT) {
            Contract contract = currentOrderEntry.getPrice();
            return (contract != null) ? QuoteFormatter.quoteText(contract) : null;

         } else if (orderColumn == OrderColumn.SHORT_INSTRUMENT) {
            Contract contract = currentOrderEntry.getPrice();
            return (contract != null) ? InstrumentNames.shortName(contract) : null;

         } else if (orderColumn == OrderColumn.ORDER_SOURCE) {
            if (currentOrderEntry instanceof FilledOrder) {
               FilledOrder fill = (FilledOrder) currentOrderEntry;
               // Only FilledOrder entries have an order category; a null category shows nothing.
               OrderSource source = fill.getOrderCategory();
               if (source == null)
                  return null;
               return source.getLocalizedLabel();
            }
            return null;
         }

         // Columns not handled above, and branches that do not return (EXPIRATION_DATE without a
         // tick table), end here with null.
         return null;

      } catch (Throwable e) {
         // Reports the column key and the entry's string form so a failing cell can be traced; the
         // cell itself then shows null.
         ErrorReporter.report(e, OrderFieldFormatter.class,
               "Exception for field " + orderColumn.getKey() + " and position " + currentOrderEntry);
         return null;
      }
   }

   /**
    * Defaults fillTab to false; the overload below then chooses the leg index.
    */
   public String formatOrderRecordField(CVSOrder serverOrderRecord, OrderColumn orderColumn) {
      return formatOrderRecordField(serverOrderRecord, orderColumn, false);
   }

   public String formatOrderRecordField(CVSOrder serverOrderRecord, OrderColumn orderColumn, boolean fillTab) {
      // The record's own sequence is used as the leg index, which is the leg that the price and
      // last-tick columns treat as primary.
      return formatOrderRecordField(serverOrderRecord, serverOrderRecord.getSequence(), orderColumn, fillTab);
   }

   /**
    * Returns the rendered value to display for the given order record and legIndex.
    */
   public String formatOrderRecordField(CVSOrder serverOrderRecord, int legIndex, OrderColumn orderColumn, boolean fillTab) {
      // Adds the stored useLastTrade before delegating; that flag matters only for the LAST_TICK
      // column of records.
      return formatOrderRecordField(serverOrderRecord, legIndex, orderColumn, fillTab, useLastTrade);
   }

   /**
    * Returns the rendered value to display for the given order record and legIndex.
    */
   public static String formatOrderRecordField(
         CVSOrder serverOrderRecord,
         int legIndex,
         OrderColumn orderColumn,
         boolean fillTab,
         boolean useLastTrade) {

      // As with entries, these guards keep a null column away from getKey in the catch at the end.
      if (serverOrderRecord == null)
         return null; // Just in case, nothing to display
      if (orderColumn == null)
         return null; // Just in case, nothing to display
      try {
         // Several record columns are tag lookups keyed by OrderLinkType, so ENTERED_BY and
         // CANCELED_BY differ only in which link type they pass.
         if (orderColumn == OrderColumn.ENTERED_BY) {
            return serverOrderRecord.getTag(OrderLinkType.ENTERED_BY);

         } else if (orderColumn == OrderColumn.CANCELED_BY) {
            return serverOrderRecord.getTag(OrderLinkType.CANCELED_BY);

         } else if (orderColumn == OrderColumn.ACCOUNT_NR) {
            MessageView message = serverOrderRecord.getAccount();
            // A pooled builder is borrowed here and recycled only after toString has copied the
            // text. The result is description plus "@" and the route title when one exists; for
            // example, "ABC" with route "R1" gives "ABC@R1".
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append(message.getDescription());
            String route = message.getTitle();
            if (route != null) {
               buffer.append("@").append(route); // Append routing suffix
            }
            String value = buffer.toString();
            StringBuilderPool.recycle(buffer);
            return value;

         } else if (orderColumn == OrderColumn.ACCOUNT_NAME) {
            AccountDescription description = serverOrderRecord.getAccountRef();
            return (description != null) ? description.getName() : null;

         } else if (orderColumn == OrderColumn.SALES_CODE) {
            AccountDescription description = serverOrderRecord.getAccountRef();
            return (description != null) ? description.getSalesCode() : null;

         } else if (orderColumn == OrderColumn.EXCHANGE_ID) {
            // A contract that cannot be resolved is swallowed here. Control then leaves this
            // chain, matches nothing in the next one and returns null at the end.
            try {
               return serverOrderRecord.getContract().getInstrument().getShortCode();
            } catch (Throwable e) {
               // Contract may not be resolvable
            }

         } else if (orderColumn == OrderColumn.EXCHANGE_ORDER_ID) {
            return serverOrderRecord.getClientOrderId();

         } else if (orderColumn == OrderColumn.STATUS) {
            return OrderStatusHelper.describeOrderAdapter(serverOrderRecord);

         } else if (orderColumn == OrderColumn.REPORT_FILL) {
            // Report-fill values exist only for entries, not for order records.
            return null; // Only support reporting on fills
         }

         // A second if/else chain; it is reached only by columns the first chain did not return
         // for, including EXCHANGE_ID after a failed lookup.
         if (orderColumn == OrderColumn.SPECIAL_INSTRUCTIONS) {
            String instructions = serverOrderRecord.getOrderType();
            if (instructions != null) { // Trim off multi-line occurrences
               instructions = instructions.replaceAll("\n", " ");
            }
            return instructions;

         } else if (orderColumn == OrderColumn.ORDER_NR) {
            // Record order numbers come straight from getThisOrderId, unlike entries, which derive
            // ORDER_NR from state.
            return serverOrderRecord.getThisOrderId();

         } else if (orderColumn == OrderColumn.SECONDARY_ORDER_NR) {
            return serverOrderRecord.getTag(OrderLinkType.SECONDARY_OID);

         } else if (orderColumn == OrderColumn.ORDER_DATE) {
            // ORDER_DATE compares the source time, and TIME below the target time, against a
            // reference day from toDateTime(contract): the current time, or the contract's elapsed
            // time outside LOCAL mode.
            if (serverOrderRecord.getSourceTime() == null)
               return null;
            Contract contract = null;
            // A contract that cannot be resolved leaves contract null, which toDateTime turns into
            // the current time, so the same-day check still runs.
            try {
               contract = serverOrderRecord.getContract();

            } catch (Throwable e) {
               // Contract may not be resolvable
            }
            // Same day shows the time only
            DateTime dateTime1 = toDateTime(contract);
            DateTime dateTime2 = toDateTime(serverOrderRecord.getSourceTime());
            if (dateTime2 != null && dateTime1.getDay() == dateTime2.getDay()
                  && dateTime1.getMonth() == dateTime2.getMonth()
                  && dateTime1.getYear() == dateTime2.getYear()) {
               return DateFormatPool.getInstance().formatTime(dateTime2);

            } else {
               return DateFormatPool.getInstance().formatDateTime(dateTime2);
            }

         } else if (orderColumn == OrderColumn.TIME) {
            if (serverOrderRecord.getTargetTime() == null)
               return null;
            Contract contract = null;
            try {
               contract = serverOrderRecord.getContract();

            } catch (Throwable t) {
               // Contract may not be resolvable
            }
            // Same day shows the time only
            DateTime dateTime1 = toDateTime(contract);
            DateTime dateTime2 = toDateTime(serverOrderRecord.getTargetTime());
            if (dateTime2 != null && dateTime1.getDay() == dateTime2.getDay()
                  && dateTime1.getMonth() == dateTime2.getMonth()
                  && dateTime1.getYear() == dateTime2.getYear()) {
               return DateFormatPool.getInstance().formatTime(dateTime2);

            } else {
               return DateFormatPool.getInstance().formatDateTime(dateTime2);
            }

         } else if (orderColumn == OrderColumn.GOOD_TILL_DATE) {
            // The good-till date appears only for GTD orders and is formatted through
            // ContractFormatter.
            if (serverOrderRecord.getDuration() == TimeInForce.GTD) {
               return ContractFormatter.formatContract(serverOrderRecord.getGoodTill());
            }
            return null;

         } else if (orderColumn == OrderColumn.SIDE) {
            // The side is read for the requested leg; any failure, such as a leg index the record
            // does not have, shows as empty.
            try {
               if (serverOrderRecord.getBuySell(legIndex) != null) {
                  return OrderTextFormatter.describeSide(serverOrderRecord.getBuySell(legIndex));
               } else {
                  return null;
               }
            } catch (Throwable e2) {
               return null;
            }

         } else if (orderColumn == OrderColumn.QUANTITY || orderColumn == OrderColumn.OUTRIGHT_QTY ||
               orderColumn == OrderColumn.SPREAD_QTY) {
            // Only applies the correct quantity in the correct column
            if (serverOrderRecord.getContract() instanceof Strategy && (orderColumn == OrderColumn.OUTRIGHT_QTY)) {
               // Strategy orders show their quantity only under SPREAD_QTY and outright orders
               // only under OUTRIGHT_QTY, while QUANTITY shows it for both.
               return "";

            } else if (!(serverOrderRecord.getContract() instanceof Strategy) && orderColumn == OrderColumn.SPREAD_QTY) {
               // The mirror rule: a non-strategy contract leaves the spread column empty.
               return "";
            }

            // Any failure while building the quantity text, including a null setting value that
            // cannot be unboxed below, makes this cell null.
            try {
               // The remaining quantity comes first, computed as total minus filled for the leg.
               StringBuffer buffer = new StringBuffer();

               // Remaining qty (first)
               buffer.append(OrderEntryUtilities.formatQty(
                     serverOrderRecord.getContract(legIndex), serverOrderRecord.getTotalQty(legIndex) - serverOrderRecord.getFilledQty(legIndex)));

               // Original qty (second, if partially filled)
               boolean partiallyPilled = serverOrderRecord.getFilledQty(legIndex) > 0;
               // For a partial fill with this setting on, "/total" is appended; for example, total
               // 10 with 4 filled shows "6/10", and with the setting off it shows "6".
               boolean showTotalQuantityOnPartlyFills = (Boolean) OrderEntrySettings.getInstance().getValue("Show remaining/total quantities on partially filled orders");
               if (partiallyPilled && showTotalQuantityOnPartlyFills) {
                  buffer.append("/").append(OrderEntryUtilities.formatQty(
                        serverOrderRecord.getContract(legIndex), serverOrderRecord.getTotalQty(legIndex)));
               }

               // Add visible quantity
               if (serverOrderRecord.hasContingency(OrderFeature.ICEBERG)) {
                  // Iceberg, advanced iceberg and VTI orders append their visible-quantity
                  // description in parentheses. Only the first contingency that matches is
                  // applied.
                  buffer.append("(").append(serverOrderRecord.describeQuantity()).append(")");

               } else if (serverOrderRecord.hasContingency(OrderFeature.ADV_ICEBERG)) {
                  buffer.append("(").append(serverOrderRecord.describeQuantity()).append(")");

               } else if (serverOrderRecord.hasContingency(OrderFeature.VTI)) {
                  buffer.append("(").append(serverOrderRecord.describeQuantity()).append(")");

               } else if (serverOrderRecord.hasContingency(OrderFeature.QTS)) {
                  // QTS orders append their count, and FAK orders with a positive minimum quantity
                  // append that minimum; each returns at once instead of reaching the final
                  // return.
                  return buffer.toString() + "(" + serverOrderRecord.getQtsCount() + ")";

               } else if (serverOrderRecord.getDuration() == TimeInForce.FAK && serverOrderRecord.getMinQuantity() > 0) {
                  return buffer.toString() + "(" + serverOrderRecord.getMinQuantity() + ")";
               }
               return buffer.toString();

            } catch (Throwable e) {
               return null;
            }

         } else if (orderColumn == OrderColumn.TOTAL_QTY) {
            return null;

         } else if (orderColumn == OrderColumn.CONTRACT) {
            Contract cSpecific = null;
            String exchangeSpecific = null;
            // Resolution happens in order: option lookup first, then strategy-to-GUI conversion on
            // the result. A failure keeps whatever was resolved so far and skips reading the
            // original commodity name.
            try {
               cSpecific = serverOrderRecord.getContract(legIndex);
               ContractFactory factory = ContractFactory.getInstance();
               if (cSpecific != null) {
                  if (factory.isOption(cSpecific)) {
                     cSpecific = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(cSpecific);
                  }
                  if (factory.isStrategy(cSpecific)) {
                     cSpecific = ContractConverter.toGui(cSpecific);
                  }
               }
               // The exchange's original commodity name is kept only for the unsupported-contract
               // message, used when no contract could be resolved.
               exchangeSpecific = serverOrderRecord.getOriginalCommodity(legIndex);
            } catch (Throwable t) {
               // Contract may not be resolvable
            }

            String unsopportedContractName = exchangeSpecific;
            HashMap params = new HashMap(1);
            params.put("contract", unsopportedContractName);
            // Shows the resolved contract's name if there is one, otherwise the parameterised
            // message with the commodity name, otherwise the plain unsupported message.
            return (cSpecific != null) ? cSpecific.getName()
                  : (unsopportedContractName != null) ? Messages.getMessage("OrderEntry", "unsuported_contract_param", params) : Messages.getMessage("OrderEntry", "Unsupported Contract");

         } else if (orderColumn == OrderColumn.CURRENCY) {
            Money cash = null;
            try {
               // Currency follows the requested leg's contract; a failure or missing contract
               // gives an empty string, not null.
               Contract c = serverOrderRecord.getContract(legIndex);
               cash = (c == null) ? null : c.getCurrency();
            } catch (Throwable t) {
               // Contract may not be resolvable
            }
            return (cash != null) ? cash.getCurrency().getCode() : "";

         } else if (orderColumn == OrderColumn.CONTRACT_DESCRIPTION) {
            Contract contract = serverOrderRecord.getContract(legIndex);
            String text = "";
            // Here contract is null, so text is always one of the unsupported-contract messages,
            // chosen by whether the leg's original commodity name exists.
            if (contract == null) {
               String unsopportedContractName = serverOrderRecord.getOriginalCommodity(legIndex);
               HashMap params = new HashMap(1);
               params.put("contract", unsopportedContractName);
               text = (contract != null) ? contract.getName()
                     : (unsopportedContractName != null) ? Messages.getMessage("OrderEntry", "unsuported_contract_param", params) : Messages.getMessage("OrderEntry", "Unsupported Contract");

            } else {
               // Resolve to gui objects before describing
               if (contract instanceof OptionContract) {
                  // Resolving and converting before describe matches the entry path, so both row
                  // kinds describe contracts in the same form.
                  contract = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contract);

               } else if (contract instanceof Strategy) {
                  contract = ContractConverter.toGui(contract);
               }
               text = (contract != null) ? ContractFactory.describe(contract) : "";
            }
            return text;

         } else if (orderColumn == OrderColumn.PRODUCT) {
            Contract contract = serverOrderRecord.getContract(legIndex);
            // Product text is built per leg; formatProduct reports its own failures and returns
            // null.
            return formatProduct(contract);

         } else if (orderColumn == OrderColumn.EXCHANGE) {
            Contract contractI = serverOrderRecord.getContract(legIndex);
            Exchange exchange = null;

            // The exchange lookup uses the leg's instrument short code and asset class, the same
            // as for entries.
            if (contractI != null) {
               String code = contractI.getInstrument().getShortCode();
               AssetClass assetClass = contractI.getExchange();
               exchange = ExchangesData.getInstance().findExchangeByType(code, assetClass);
            }

            return exchange != null ? exchange.getName() : null;

         } else if (orderColumn == OrderColumn.CHAIN) {
            Contract contractI = serverOrderRecord.getContract();
            // The chain uses the record's main contract rather than the leg's, and needs the
            // resolver to return an OptionContract.
            if (contractI != null && contractI instanceof OptionContract) {
               Contract contractI2 = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contractI);
               if (contractI2 != null) {
                  OptionRoot settlement = ((OptionContract) contractI2).getSettlement();
                  return (settlement != null) ? settlement.getName() : null;
               }
            }
            return null;

         } else if (orderColumn == OrderColumn.PUT_CALL) {
            try {
               // getOptionType on the leg's contract decides put or call; a non-option or a
               // failure shows as empty.
               OptionRight right = OrderEntryUtilities.getOptionType(serverOrderRecord.getContract(legIndex));
               if (right != null) {
                  return OrderTextFormatter.describeOptionRightLabel(right);
               }
               return null;

            } catch (Throwable t) {
               return null;
            }

         } else if (orderColumn == OrderColumn.STRIKE) {
            try {
               // A NaN strike marks a non-option leg, so the cell stays empty.
               double strikePrice = OrderEntryUtilities.getOptionStrike(serverOrderRecord.getContract(legIndex));
               if (Double.isNaN(strikePrice)) {
                  return null; // Non-option not applicable
               }
               // The blank format character is kept if reading the leg instrument's spread code or
               // spread value fails; the strike is still formatted with it.
               char priceFormatChar = ' ';
               try {
                  if (serverOrderRecord.getContract() != null) {
                     priceFormatChar = serverOrderRecord.getContract(legIndex).getInstrument().getSpreadCode();
                     double decimalUnit = serverOrderRecord.getContract(legIndex).getInstrument().getSpreadValue();
                     if (!Double.isNaN(decimalUnit)) {
                        priceFormatChar = PriceConverter.getDecimalPfi(priceFormatChar, decimalUnit);
                     }
                  }
               } catch (Throwable t) {
                  // Keep the default format character
               }
               return PriceCodec.formatValue(priceFormatChar, strikePrice);

            } catch (Throwable t) {
               return null;
            }

         } else if (orderColumn == OrderColumn.POSITION) {
            try {
               // The leg's own open/close value is preferred; without one, the record's whole
               // open/close array is described.
               OpenClose openClose = serverOrderRecord.getOpenClose(legIndex);
               if (openClose != null) {
                  return OrderTextFormatter.describeOpenCloseLabel(openClose);
               }
               return OrderTextFormatter.describeOpenCloseArray(serverOrderRecord.getOpenCloseArray());

            } catch (Throwable t) {
               return null;
            }

         } else if (orderColumn == OrderColumn.PRICE) {
            boolean isLodhod = false;
            // For EFP, EFR and ENLT orders, isHodLodOrQorMoc decides whether the price is
            // described from the aux price; a NaN main price then takes that path at once.
            if (serverOrderRecord.hasContingency(OrderFeature.EFP)
                  || serverOrderRecord.hasContingency(OrderFeature.EFR)
                  || serverOrderRecord.hasContingency(OrderFeature.ENLT)) {
               isLodhod = OrderEntryUtilities.isHodLodOrQorMoc(serverOrderRecord.getExchange(), serverOrderRecord.getAccountRef());
               if (Double.isNaN(serverOrderRecord.getPrice()) && isLodhod) {
                  return OrderEntryUtilities.describeOrderPrice(
                        serverOrderRecord.getExchange(), serverOrderRecord.getContract(), serverOrderRecord.getAuxPrice());
               }
            }
            // The price is shown only on the record's sequence leg: "EVEN" for EVEN orders, and
            // otherwise a numeric price for limit types or for the order kinds flagged above.
            // Other legs are left empty.
            if (serverOrderRecord.getExchange() == OrderType.EVEN && serverOrderRecord.getSequence() == legIndex) {
               return "EVEN";
            } else if (!Double.isNaN(serverOrderRecord.getPrice()) && serverOrderRecord.getSequence() == legIndex) {
               if (OrderEntryUtilities.isLimitType(serverOrderRecord.getExchange()) || isLodhod) {
                  // The format character is switched to its decimal form when PriceCodec gives a
                  // numeric unit, as in the entry path.
                  char priceFormatChar = serverOrderRecord.getPriceFormatChar();
                  double decimalUnit = PriceCodec.getUnit(priceFormatChar);
                  if (!Double.isNaN(decimalUnit))
                     priceFormatChar = PriceConverter.getDecimalPfi(priceFormatChar, decimalUnit);
                  return PriceConverter.formatValue(serverOrderRecord.getPrice(), priceFormatChar);
               }
            }
            return null;

         } else if (orderColumn == OrderColumn.FILLED_PRICE) {
            return null;

         } else if (orderColumn == OrderColumn.INITIAL_ORDER_PRICE) {
            // Only when both the aux and main prices are numbers, the order has an EFP, EFR or
            // ENLT contingency, and the type check passes, is a description returned; otherwise
            // control falls through to the final null.
            if (!Double.isNaN(serverOrderRecord.getAuxPrice()) && !Double.isNaN(serverOrderRecord.getPrice())) {
               if ((serverOrderRecord.hasContingency(OrderFeature.EFP)
                     || serverOrderRecord.hasContingency(OrderFeature.EFR)
                     || serverOrderRecord.hasContingency(OrderFeature.ENLT))) {
                  boolean isLodhod = OrderEntryUtilities.isHodLodOrQorMoc(serverOrderRecord.getExchange(), serverOrderRecord.getAccountRef());
                  if (isLodhod) {
                     return OrderEntryUtilities.describeOrderPrice(
                           serverOrderRecord.getExchange(), serverOrderRecord.getContract(), serverOrderRecord.getAuxPrice());
                  }
               }
            }

         } else if (orderColumn == OrderColumn.MID_MARKET_MARK) {
            // The model price is shown in the record's own price format; NaN leaves the cell
            // empty.
            if (!Double.isNaN(serverOrderRecord.getModelPrice())) {
               return ValueFormatter.formatPrice(serverOrderRecord.getModelPrice(), serverOrderRecord.getPriceFormatChar());
            }
            return null;

         } else if (orderColumn == OrderColumn.ORDER_TYPE) {
            return OrderStatusHelper.getExecutionText(serverOrderRecord);

         } else if (orderColumn == OrderColumn.LIMIT) {
            // The limit column shows the stop price, and only for stop-with-limit order types,
            // formatted with the record's decimal-adjusted format character.
            if (Double.isNaN(serverOrderRecord.getStopPrice())) {
               return null;
            }
            if (!OrderEntryUtilities.isStopWithLimitType(serverOrderRecord.getExchange())) {
               return null;
            }
            char priceFormatChar = serverOrderRecord.getPriceFormatChar();
            double decimalUnit = PriceCodec.getUnit(priceFormatChar);
            if (!Double.isNaN(decimalUnit)) {
               priceFormatChar = PriceConverter.getDecimalPfi(priceFormatChar, decimalUnit);
            }
            return PriceConverter.formatValue(serverOrderRecord.getStopPrice(), priceFormatChar);

         } else if (orderColumn == OrderColumn.LIFETIME) {
            // Records always give a lifetime from their duration, unlike entries, where only fills
            // have one.
            return OrderTextFormatter.describeTimeInForce(serverOrderRecord.getDuration());

         } else if (orderColumn == OrderColumn.SESSION) {
            if (serverOrderRecord.getExecutionMode() == null) {
               return null;
            }
            return OrderTextFormatter.describeTradeMethod(serverOrderRecord.getExecutionMode());

         } else if (orderColumn == OrderColumn.LAST_TICK) {
            // On two-leg records the value belongs to the whole order, so it is shown only on the
            // sequence leg; the other leg shows nothing.
            if (serverOrderRecord.getLegCount() == 2 && legIndex != serverOrderRecord.getSequence()) {
               // Hides column per leg (value applies to both legs)
               return null;
            } else {
               String value = OrderEntryAPI.getInstance().formatProfitLoss(serverOrderRecord, useLastTrade);
               // The fill tab appends the contract suffix to the profit/loss text; with no
               // contract nothing is appended.
               if (fillTab) {
                  value += (serverOrderRecord.getContract() != null) ? serverOrderRecord.getContract().getSuffix() : "";
               }
               return value;
            }

         } else if (orderColumn == OrderColumn.SETTLEMENT) {
            return OrderEntryAPI.getInstance().formatSettlementValue(serverOrderRecord, false);

         } else if (orderColumn == OrderColumn.ORDER_LIST_ID) {
            // ENLT orders, by execution mode or by contingency, show the spread id from their
            // trade instructions; every other case, including missing instructions, shows the firm
            // id.
            if (serverOrderRecord.getExecutionMode() == TradeType.ENLT ||
                  serverOrderRecord.hasContingency(OrderFeature.ENLT)) {
               SpreadInfo trInstructions = serverOrderRecord.getTradeInstructions();
               if (trInstructions != null) {
                  return trInstructions.getSpreadId();
               }
            }
            return serverOrderRecord.getFirmId();


         } else if (orderColumn == OrderColumn.ORDER_CONTIGENCY_ID) {
            return serverOrderRecord.getTag(OrderLinkType.CONTINGENCY);

         } else if (orderColumn == OrderColumn.ORDER_CHAIN_ID) {
            return serverOrderRecord.getTag(OrderLinkType.CHAIN_ID);

         } else if (orderColumn == OrderColumn.CARE_ID) {
            return serverOrderRecord.getTag(OrderLinkType.CARE_ID);

         } else if (orderColumn == OrderColumn.EXPIRATION_DATE) {
            Contract contract = serverOrderRecord.getContract();
            if (contract != null && contract.getTickTable() != null) {
               return contract.getTickTable().getDateString();
            }

         } else if (orderColumn == OrderColumn.OPTION_VALUE) {
            return null;

         } else if (orderColumn == OrderColumn.STOCKS_VALUE) {
            return null;

         } else if (orderColumn == OrderColumn.GIVEUP_ACCOUNT) {
            return serverOrderRecord.getGiveUpAccount();

         } else if (orderColumn == OrderColumn.GIVEUP_FIRM) {
            // The give-up firm is resolved against the record's contract; if no firm is found, the
            // raw firm id is shown.
            Firm firm = ClearingFirms.getInstance().findFirm(serverOrderRecord.getGiveUpFirmId(), serverOrderRecord.getContract());
            if (firm != null) {
               return firm.toString();
            }
            return serverOrderRecord.getGiveUpFirmId(); // Fall back to the firm id

         } else if (orderColumn == OrderColumn.CONTRA_FIRM) {
            AccountDescription description = serverOrderRecord.getAccountRef();
            AccountSettings settings = (description != null) ? description.getSettings() : null;
            // The contra firm is found through the account's settings, or null settings when the
            // record has no account reference.
            Firm firm = FirmCache.getInstance().findFirm(settings, serverOrderRecord.getContraFirm());
            if (firm != null) {
               return firm.toString();
            }
            return serverOrderRecord.getContraFirm(); // Fall back to the firm id

         } else if (orderColumn == OrderColumn.CONTRA_ACCOUNT) {
            return serverOrderRecord.getContraAccount();

         } else if (orderColumn == OrderColumn.CONTRACT_NR) {
            return serverOrderRecord.getEfpContractNo();

         } else if (orderColumn == OrderColumn.FILLED_QTY) {
            try {
               // The filled quantity is read for the leg; a failure in reading or formatting is
               // swallowed and gives null.
               int qty = serverOrderRecord.getFilledQty(legIndex);
               return OrderEntryUtilities.formatQty(serverOrderRecord.getContract(), qty);
            } catch (Throwable t) {
               // Contract may not be resolvable
            }
            return null;

         } else if (orderColumn == OrderColumn.CONTRACT_MONTH) {
            Contract contract = serverOrderRecord.getContract();
            // Contract month, quoted instrument and short name each convert the record's contract
            // to GUI form first, while the entry path passes its contract directly.
            return (contract != null) ? ContractFactory.describeExpiry(ContractConverter.toGui(contract)) : null;

         } else if (orderColumn == OrderColumn.QUOTED_INSTRUMENT) {
            Contract contract = serverOrderRecord.getContract();
            return (contract != null) ? QuoteFormatter.quoteText(ContractConverter.toGui(contract)) : null;

         } else if (orderColumn == OrderColumn.SHORT_INSTRUMENT) {
            Contract contract = serverOrderRecord.getContract();
            return (contract != null) ? InstrumentNames.shortName(ContractConverter.toGui(contract)) : null;

         } else if (orderColumn == OrderColumn.ORDER_SOURCE) {
            // Record sources come from getPlatform and are shown by their localized label.
            OrderSource source = serverOrderRecord.getPlatform();
            if (source == null)
               return null;
            return source.getLocalizedLabel();
         }

         // Reached by columns not handled here and by branches that fall through without
         // returning, such as INITIAL_ORDER_PRICE and EXPIRATION_DATE.
         return null;

      } catch (Throwable e) {
         // Unlike the entry path, the report includes the record's full string form; the cell then
         // shows null.
         ErrorReporter.report(e, OrderFieldFormatter.class,
               "Exception for field " + orderColumn.getKey() + " for order: " + serverOrderRecord.toString());
         return null;
      }
   }

   /**
    * Formats realized P/L in the contract's currency. Any failure, including a null contract,
    * gives null instead of a number.
    */
   private static String formatRealizedProfitLoss(NetPosition netPosition, OrderEntry currentOrderEntry) {
      try {
         // Derive profit from the net position, or from the entry itself as fallback
         double realizedValue = Double.NaN;
         // Without a separate net position the entry is cast to NetPosition. If it is not one, the
         // cast failure is reported and the value stays NaN, which is then shown as zero.
         if (netPosition == null) {
            try {
               realizedValue = ((NetPosition) currentOrderEntry).getNetValue();
            } catch (Throwable e) {
               ErrorReporter.report(e, OrderFieldFormatter.class);
            }
         } else {
            // With a net position available, the value is asked of it for this particular entry.
            realizedValue = netPosition.getNetValueFor(currentOrderEntry);
         }
         // NaN becomes 0, so a missing value still shows as a formatted zero in the currency.
         if (Double.isNaN(realizedValue))
            realizedValue = 0;
         Money net = currentOrderEntry.getPrice().getCurrency();
         // TAS contracts format in the underlying's money instead of the contract's own currency.
         if (ContractFactory.getInstance().isTasContract(currentOrderEntry.getPrice()))
            net = ContractUtil.getUnderlying(currentOrderEntry.getPrice());
         // profitLossValue adjusts the raw value for the contract before the Money formats it.
         return net.format(ContractUtil.profitLossValue(currentOrderEntry.getPrice(), realizedValue));

      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Same structure as the realized helper, but it reads today's figure: getAverage on the entry,
    * or getValueFor on the net position.
    */
   private static String formatTodayProfitLoss(NetPosition netPosition, OrderEntry currentOrderEntry) {
      try {
         // Derive profit from the net position, or from the entry itself as fallback
         double realizedValue = Double.NaN;
         // The same fallback rule applies: a non-NetPosition entry without a net position is
         // reported and then shown as zero.
         if (netPosition == null) {
            try {
               realizedValue = ((NetPosition) currentOrderEntry).getAverage();
            } catch (Throwable e) {
               ErrorReporter.report(e, OrderFieldFormatter.class);
            }
         } else {
            realizedValue = netPosition.getValueFor(currentOrderEntry);
         }
         if (Double.isNaN(realizedValue))
            realizedValue = 0;

         // Currency choice and formatting follow the realized helper exactly, including the TAS
         // underlying switch.
         Money net = currentOrderEntry.getPrice().getCurrency();
         if (ContractFactory.getInstance().isTasContract(currentOrderEntry.getPrice()))
            net = ContractUtil.getUnderlying(currentOrderEntry.getPrice());
         return net.format(ContractUtil.profitLossValue(currentOrderEntry.getPrice(), realizedValue));

      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Converts a Timestamp2 to a DateTime for display; null gives null, which the same-day checks
    * test for.
    */
   public static DateTime toDateTime(Timestamp2 timestamp) {
      DateTime dateTime1 = null;
      if (timestamp != null) {
         final long time;
         // In LOCAL time-zone mode the raw milliseconds are used; in every other mode the
         // timestamp's local time is used.
         if (ContractTimeZone.getTimeZoneMode() == TimeBasis.LOCAL) {
            time = timestamp.getMillis();
         } else {
            time = timestamp.getLocalTime();
         }
         dateTime1 = new DateTime(time);
      }
      return dateTime1;
   }

   /**
    * Builds the reference day for same-day comparisons; it never returns null, so callers can read
    * its fields without a check.
    */
   private static DateTime toDateTime(Contract contract) {
      DateTime dateTime1 = null;
      // With no contract, or in LOCAL mode, the reference is the current time; otherwise it is the
      // contract's elapsed time.
      if (contract == null) {
         dateTime1 = new DateTime();
      } else {
         if (ContractTimeZone.getTimeZoneMode() == TimeBasis.LOCAL) {
            dateTime1 = new DateTime();
         } else {
            dateTime1 = new DateTime(contract.getElapsed());
         }
      }
      return dateTime1;
   }

   /**
    * Wrap text based on width.
    */
   public String wrapText(String text, int width, char delimeter) {
      // Breaks text into lines of at most width characters, ending a line just after the last
      // delimiter when one exists past index 0. Null text or any failure returns the input
      // unchanged.
      try {
         StringBuilder builder = new StringBuilder();
         int offset = 0;
         int lencount = 0;
         String nextstring = null;
         int length = text.length();
         lencount = length;
         // Text no longer than width is returned as is, with no line break added.
         if (length > width) {
            while (lencount > width) {
               if (offset == 0) {
                  nextstring = text.substring(offset, offset + width);
               } else {
                  nextstring = text.substring(offset, offset + width);
               }
               // For example, "aaa bbb ccc" with width 5 and a space delimiter cuts "aaa b" back
               // to "aaa ", then "bbb c" back to "bbb ", and leaves "ccc", giving "aaa \nbbb
               // \nccc".
               int pos = nextstring.lastIndexOf(delimeter);
               // A delimiter at index 0 or no delimiter keeps the hard cut at width characters, so
               // each pass still moves forward.
               if (pos > 0) {
                  nextstring = nextstring.substring(0, pos + 1);
               }
               // The remaining count and offset both advance by the chunk actually kept, so the
               // next substring starts right after it.
               lencount = lencount - nextstring.length();
               offset = offset + nextstring.length();
               //A line end must be writen when text is  spanning multiple rows
               builder.append(nextstring).append('\n');
            }
            // Once the remainder fits, it becomes the last line, which has no trailing newline.
            if (lencount <= width) {
               nextstring = text.substring(offset);
            }
         } else {
            nextstring = text;
         }
         builder.append(nextstring);
         return builder.toString();

      } catch (Throwable e) {
         return text; // Use original
      }
   }

   /**
    * Builds product text from the contract's instrument, or the underlying's for TAS contracts. A
    * null contract gives null, and a failure is reported and returns whatever result was set
    * before it.
    */
   private static String formatProduct(Contract contract) {
      String result = null;
      try {
         if (contract != null) {
            Security instrument = contract.getInstrument();
            ContractFactory factory = ContractFactory.getInstance();

            // Tas underlying instrument
            if (factory.isTasContract(contract)) {
               // If the underlying cannot be found, the contract's own instrument is used.
               Contract underlying = factory.getUnderlying(contract);
               if (underlying != null) {
                  instrument = underlying.getInstrument();
               }
            }

            // Collect distinct products of the strategy legs
            if (factory.isStrategy(contract)) {
               // indexOfEqual keeps each distinct leg instrument once, in leg order, so a strategy
               // with two legs on the same instrument lists it once.
               ObjectList csProds = new ObjectList(1);
               ObjectListView outrights = factory.asStrategy(contract).getOutrights();
               for (int i = 0; i < outrights.size(); i++) {
                  Contract leg = (Contract) outrights.get(i);
                  if (csProds.indexOfEqual(leg.getInstrument()) < 0) {
                     csProds.add(leg.getInstrument());
                  }
               }
               // Present collected distinct texts as comma delimited list for strategies
               StringBuilder builder = StringBuilderPool.borrow();
               // Each product is cut before its last '(' and joined with ", "; for example, "ES
               // (X)" and "NQ (X)" give "ES , NQ ", keeping the space before the bracket.
               for (int i = 0; i < csProds.size(); i++) {
                  Security instrumentX = (Security) csProds.get(i);
                  if (i > 0) {
                     builder.append(", ");
                  }
                  String prod = instrumentX.toString();
                  int pos = prod.lastIndexOf('(');
                  if (pos > 0) {
                     prod = prod.substring(0, pos);
                  }
                  builder.append(prod);
               }
               result = builder.toString();
               StringBuilderPool.recycle(builder);
               // The pooled builder is recycled after its text is copied out, and the temporary
               // list is released.
               csProds.release();
            } else {
               result = instrument.toString();
               // Cut off the trailing parenthesized part
               int pos = result.lastIndexOf('(');
               // A '(' at index 0 is not cut, so the whole text stays; otherwise everything from
               // the last '(' on is dropped.
               if (pos > 0) {
                  result = result.substring(0, pos);
               }
            }
         }

      } catch (Throwable ex) {
         ErrorReporter.report(ex, OrderFieldFormatter.class, "OPM - create product representation");
      }
      return result;
   }

}
