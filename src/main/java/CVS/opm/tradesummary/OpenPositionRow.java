/*
 * Gathers all open orders for one contract into a table row and derives quantity, average price,
 * last price and profit figures from them, each as a number and as display text. The constructor
 * and addFill only store orders and mark the row stale. ensureComputed recomputes every figure the
 * next time getValue or getDoubleValue is called. The last price is read from the quote session
 * once, when the row is created, so every later profit uses that snapshot.
 */
package CVS.opm.tradesummary;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.orderentry2.CurrencyConverter;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.util.ErrorReporter;

class OpenPositionRow
    extends RowData
{

      /**
       * Display strings built by ensureComputed: buys and sells are empty when their total is
       * exactly zero, the averages, last and profit are empty when their number is NaN, and netPos
       * is always formatted.
       */
      private String contractText;

      private String quotedInstrument;

      private String buys;

      private String sells;

      private String netPos;

      private String avgBuys;

      private String avgSells;

      private String last;

      private String profit;

      /**
       * Numbers served by getDoubleValue: quantities divided by the contract's quantity factor,
       * and averages and last price as raw values, NaN when undefined.
       */
      private double netPosition;

      private double buysQty;

      private double sellsQty;

      private double avgBuyPrice;

      private double avgSellPrice;

      private double lastPrice;

      private double profitValue;

      /**
       * Set by the constructor and addFill and cleared at the start of ensureComputed, so an
       * exception during a recompute is not retried until another fill arrives.
       */
      private boolean needsCompute;

      /**
       * The first element supplies the contract, price format and contract currency for the whole
       * row.
       */
      private ObjectList fills;

      private CurrencyCode currency;

      /**
       * Decimal places for the average texts; 0 until setPrecision is called.
       */
      private int precision;

      public OpenPositionRow(OpenOrder order, QuoteSession quoteSession,
                             CurrencyCode currency)
      {
            fills = new ObjectList(1);
            fills.add(order);
            needsCompute = true;
            // Must run after the first order is stored, because computeLastPrice finds the
            // contract through getInstrument.
            lastPrice = computeLastPrice(quoteSession);
            this.currency = currency;
      }

      public void addFill(OpenOrder order)
      {
            fills.add(order);
            needsCompute = true;
      }

      /**
       * Takes the contract from the first order's getPrice(); returns null when the row holds no
       * orders.
       */
      public Contract getInstrument()
      {
            OpenOrder first = (OpenOrder) fills.first();
            return ((first == null) ? null : first.getPrice());
      }

      @Override
      public Object getValue(String s)
      {
            // Stale figures are rebuilt first, so the returned text covers every added fill;
            // unknown keys, and any exception after it is reported, give null.
            ensureComputed();
            try {
                // Keys are compared with ==, so only the same String instance as the literal, such
                // as another use of that literal, matches.
                if (s == "Contract") {
                    return this.getInstrument();
                } else if (s == "Quoted Instrument") {
                        return quotedInstrument;
                } else if (s == "Net Pos") {
                            return netPos;
                } else if (s == "Buys") {
                             return buys;

                } else if (s == "Sells") {
                                return sells;

                } else if (s == "Avg Buys") {
                                  return avgBuys;

                } else if (s == "Avg Sells") {
                             return avgSells;

                } else if (s == "Last") {
                                  return last;

                } else if (s == "Profit") {
                                   return profit;

                } else {
                       return null;
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - open position row data value");
            }
            return null;
      }

      @Override
      public double getDoubleValue(String s)
      {
            ensureComputed();
            // Unknown keys, including Contract and Quoted Instrument, fall through to this NaN.
            Double result = Double.NaN;
            try {
               if (s == "Net Pos") {
                           return netPosition;
               } else if (s == "Buys") {
                                return buysQty;

               } else if (s == "Sells") {
                                   return sellsQty;

               } else if (s == "Avg Buys") {
                                     return avgBuyPrice;

               } else if (s == "Avg Sells") {
                                return avgSellPrice;

               } else if (s == "Last") {
                                     return lastPrice;

               } else if (s == "Profit") {
                                 return profitValue;
           }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - open position row data numerical value");
            }
            return result;
      }

      private void ensureComputed()
      {
            if (!needsCompute) {
                    return;
            }
            // Cleared before any work, so a failure part way leaves later fields with their
            // previous values.
            needsCompute = false;

            try {
                    OpenOrder first = (OpenOrder) fills.first();
                    // With no first order, every field keeps its previous value.
                    if (first == null) {
                        return;
                    }
                    Contract contract = first.getPrice();
                    contractText = representContract(contract);
                    quotedInstrument = QuoteFormatter.quoteText(contract);
                    double buyScaled = 0.0;
                    double sellScaled = 0.0;
                    double buyRaw = 0.0;
                    double sellRaw = 0.0;
                    double buyWeighted = 0.0;
                    double sellWeighted = 0.0;

                    // Quantities are divided by this factor for display and totals, while averages
                    // and profit use the raw quantities; for example, orders of 200 and 100 with a
                    // factor of 100 show as 2 and 1.
                    double quantityFactor =
                        OrderEntryUtilities.getQuantityFactor(contract);

                    // For each order, getQuantity() is weighted by getOrderQuantity() into the
                    // side's sum, and any side other than BUY counts as a sell.
                    for (int i = 0; i < fills.size(); i++) {
                        OrderEntry fill = (OrderEntry) fills.get(i);
                        double quantity = fill.getOrderQuantity();
                        double scaledQty = quantity / quantityFactor;

                        if (fill.getSide() == Side.BUY) {
                            buyScaled += scaledQty;
                            buyRaw += quantity;
                            buyWeighted += (quantity * fill.getQuantity());

                        } else {
                            sellScaled += scaledQty;
                            sellRaw += quantity;
                            sellWeighted += (quantity * fill.getQuantity());
                        }
                    }

                    buysQty = buyScaled;
                    sellsQty = sellScaled;
                    netPosition = buyScaled - sellScaled;

                    // The price format comes from the first order. When PriceCodec knows a unit
                    // for it, getDecimalPfi switches it to a decimal format. That format is then
                    // used for the averages and the last price.
                    char priceFormat = first.getTypeCode();
                    double unit = PriceCodec.getUnit(priceFormat);
                    if (!Double.isNaN(unit)) {
                        priceFormat = PriceConverter.getDecimalPfi(priceFormat,
                                unit);
                    }

                    double avgBuy = Double.NaN;
                    // An average stays NaN when that side has no positive raw quantity, which
                    // blanks its text and drops that side from the profit. Example: buys of 2 at
                    // 100 and 1 at 103 give (200 + 103) / 3 = 101.
                    if (Double.compare(buyRaw, 0.0) > 0) {
                        avgBuy = buyWeighted / buyRaw;
                    }
                    avgBuyPrice = avgBuy;
                    double avgSell = Double.NaN;
                    if (Double.compare(sellRaw, 0.0) > 0) {
                        avgSell = sellWeighted / sellRaw;
                    }
                    avgSellPrice = avgSell;

                    if (Double.compare(buyScaled, 0.0) == 0) {
                        buys = "";
                    } else {
                        buys = OrderEntryUtilities.representQuantity(buyScaled);
                    }

                    if (Double.compare(sellScaled, 0.0) == 0) {
                        sells = "";
                    } else {
                        sells = OrderEntryUtilities.representQuantity(
                            sellScaled);
                    }

                    // Only a positive net position gets an explicit plus sign. For example, buys
                    // of 3 and sells of 1 give "+" followed by the text for 2. Zero and negative
                    // values are shown as representQuantity returns them.
                    if (Double.compare(netPosition, 0.0) > 0) {
                        netPos = "+" +
                                 OrderEntryUtilities.representQuantity(
                                     netPosition);
                    } else {
                        netPos = OrderEntryUtilities.representQuantity(
                            netPosition);
                    }

                    if (Double.isNaN(avgBuy)) {
                        avgBuys = "";
                    } else {
                        avgBuys = representAverage(priceFormat, avgBuy, precision);
                    }

                    if (Double.isNaN(avgSell)) {
                        avgSells = "";
                    } else {
                        avgSells = representAverage(priceFormat, avgSell,
                                                    precision);
                    }

                    if (Double.isNaN(lastPrice)) {
                        last = "";
                    } else {
                        last = PriceConverter.formatValue(lastPrice,
                                priceFormat);
                    }

                    // Profit uses the raw, unscaled quantities and the last price fixed at
                    // construction.
                    profitValue = computeProfit(buyRaw, avgBuy, sellRaw,
                            avgSell, lastPrice);
                    if (Double.isNaN(profitValue)) {
                        profit = "";
                    } else {
                        Money contractCurrency =
                            first.getPrice().getCurrency();
                        // When the contract has no currency, the profit text is left as it was.
                        if (contractCurrency != null) {
                            Money m;
                            double profitAmount = profitValue;

                            // shown in the account currency when it differs from the contract's
                            if (contractCurrency.getCurrency() !=
                                currency) {
                                // The Money from CurrencyConverter both multiplies and formats the
                                // profit. For example, a profitValue of 2.5 with an amount of 50
                                // is formatted as 125 in that Money's terms.
                                m = CurrencyConverter.convert(first.getContract(),
                                    contractCurrency, currency);
                                profit = m.format(profitAmount * m.getAmount());
                            } else {
                                profit = contractCurrency.format(profitAmount *
                                        contractCurrency.getAmount());
                            }
                        }

                    }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - assure data in open position row");
            }

      }

      /**
       * Looks up the contract's quote in the session and lets PriceResolver pick one price from
       * it; gives NaN when there is no contract or the lookup throws, which is reported.
       */
      private double computeLastPrice(QuoteSession quoteSession)
      {
            double result = Double.NaN;
            try {
                Contract contract = this.getInstrument();
                if (contract != null) {
                    QuoteModel quote = quoteSession.getQuote(contract);
                    result = PriceResolver.getInstance().getPrice(quote);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - last price");
            }
            return result;
      }

      /**
       * Sells contribute sellQty × (sellAvg − last) and buys contribute buyQty × (last − buyAvg).
       * A side that comes out NaN is skipped, and the result is NaN only when both sides are, as
       * with a NaN last price. Example: sold 1 at 104, bought 3 at 101, last 102 gives 1 × 2 + 3 ×
       * 1 = 5.
       */
      private double computeProfit(double buyQty, double buyAvg,
                             double sellQty, double sellAvg,
                             double last)
      {
            double profit = Double.NaN;
            try {
                double sellPnl = sellQty * (sellAvg - last);
                if (!Double.isNaN(sellPnl)) {
                    profit = sellPnl;
                }

                double buyPnl = buyQty * (last - buyAvg);
                if (!Double.isNaN(buyPnl)) {
                    if (Double.isNaN(profit)) {
                        profit = buyPnl;
                    } else {
                        profit += buyPnl;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - compute profit");

            }
            return profit;
      }

      /**
       * Only affects text built by the next recompute; it does not mark the row stale.
       */
      public void setPrecision(int precision)
      {
          this.precision = precision;
      }
}
