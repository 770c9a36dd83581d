/*
 * Decides, for each working order, whether the current price range of its contract would fill it,
 * and builds the fill records. fillOrders tries every order, and findFillPlan matches market,
 * limit or stop orders against the range from PriceRangeManager. tryFill turns a found price and
 * time into a filled copy of the order plus a FilledOrder stamped with the contract's time offset.
 * Market orders fill at the last price plus random slippage; limit and stop orders fill at their
 * own price or at the range's high or low.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.TimeOffsets;
import CVS.order.ExecutionStatus;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Random;

import qst.trading.params.ValueInt;

class FillSimulator extends LifecycleObject
   {
      private AlgoLogger         logger;
      private PriceRangeManager  priceRanges;
      /**
       * Upper bound, in ticks, of market-order slippage, read once from the Max Slippage
       * parameter.
       */
      private int                maxSlippage;
      private Random             random;


      public FillSimulator(AlgoLogger logger)
         {
            this.logger =  logger;
         }


      public void init(
         BacktestParams    settings,
         PriceRangeManager priceRanges)
         {
            this.priceRanges  =  priceRanges;
            // init must run before fillOrders. The lookup casts to ValueInt, so the setting has to
            // be an integer value.
            this.maxSlippage  =  ((ValueInt)settings.getValue(settings.findParam("Max Slippage"))).value();
            this.random       =  new Random();
         }


      @Override
      public void release()
         {
            if (isReleased())
               return;

            priceRanges =  null;
            logger      =  null;

            super.release();
         }


      public FillResult[] fillOrders(ObjectListView orders)
         {
            // Created only on the first fill, so a pass with no fills allocates nothing and
            // returns null.
            ObjectList     cached   =  null;

            for (CVSOrder order : (Iterable<CVSOrder>)orders)
               {
                  FillResult  result =  tryFill(order);

                  if (result == null)
                     continue;

                  if (cached == null)
                     cached   =  new ObjectList(1);

                  cached.add(result);
               }

            // Results come back in the order the orders were iterated.
            if (cached != null)
               {
                  FillResult[]    results  =  new FillResult[cached.size()];

                  for (int i = 0; i < cached.size(); i++)
                     results[i]   =  (FillResult)cached.get(i);

                  cached.release();

                  return results;
               }
             else
               return null;
         }


      private FillResult tryFill(CVSOrder order)
         {
            FillResult  result   =  null;

            // Any exception is reported and the order is treated as unfilled, so one failing order
            // does not stop the others in the same pass.
            try
               {
                  SimulatedFill     fill  =  findFillPlan(order);

                  if (fill != null)
                     {
                        //  Set the current working order after the fill.
                        CVSOrder    working  =  new CVSOrder(order);

                        // The copy becomes FILLED with its filled quantity set to the order's
                        // total, while the execution below carries only the remaining quantity.
                        // For an order of 10 with 4 already filled, the copy shows 10 filled and
                        // the execution 6.
                        working.setState(OrderStatus.FILLED);
                        working.setFilledQty(order.getTotalQty());

                        //  Set the details for the fill.
                        FilledOrder    trade =  new FilledOrder(order, 0);

                        trade.setFilledQuantity(order.getRemainingQty());
                        trade.setQuantity(fill.price);
                        trade.setStatus(ExecutionStatus.NEW);

                        // The simulated time is shifted by the contract's offset and stored in a
                        // Timestamp2 for that contract.
                        long           when  =  TimeOffsets.applyContractOffset(fill.time, order.getContract());
                        Timestamp2     stamp =  new Timestamp2(order.getContract());

                        stamp.setMillis(when);

                        trade.setTimestamp(stamp);

                        result   =  new FillResult(order, working, trade);
                     }
               }
            catch (Throwable t)
               {
                  ErrorReporter.report(t, getClass(), "TAG - fill working order: " + order);
               }

            return result;
         }


      private SimulatedFill findFillPlan(CVSOrder order)
         {
            SimulatedFill  result   =  null;
            PriceRangeManager ranges  =  priceRanges;

            if (ranges != null)
               {
                  PriceRange  range =  ranges.getRange(order.getContract());

                  if (range != null)
                     {
                        // Fills only when the range holds a price and its last update was not
                        // flagged as long side; PriceRangeManager sets that flag when the quote's
                        // isTrading returned false. Order kinds other than MKT, LIMIT and STOP
                        // never fill.
                        if (range.hasPrice() && !range.isLongSide())
                           {
                              if (order.getOrderKind() == OrderType.MKT)
                                 {
                                    result   =  fillMarket(order, range);
                                 }
                               else
                                 {
                                    if (order.getOrderKind() == OrderType.LIMIT)
                                       result   =  fillLimit(order, range);
                                     else
                                       if (order.getOrderKind() == OrderType.STOP)
                                          result   =  fillStop(order, range);
                                 }
                           }
                     }
               }

            return result;
         }


      private SimulatedFill fillMarket(CVSOrder order, PriceRange range)
         {
            SimulatedFill     result   =  null;

            //  Use the last price of the frame.
            double   value =  range.getLast();
            long     time  =  range.getLastTime();

            //  Apply a random slippage in ticks.
            if (order.getBuySell() == Side.BUY)
               value +=  order.getContract().getTickSize() * randomSlippage();
             else
               value -=  order.getContract().getTickSize() * randomSlippage();

            // Example: with last 100.00, tick size 0.25 and a slippage draw of 2, a buy fills at
            // 100.50 and a sell at 99.50; a draw of 0 fills at the last price.
            result   =  new SimulatedFill();

            result.price =  value;
            result.time  =  time;

            log("Frame ID[" + range.getOpenSeq() + " - " + range.getLastSeq() + "] TS[" + new DateTime(range.getOpenTime()) + " - " + new DateTime(range.getLastTime()) + "]");

            return result;
         }


      private SimulatedFill fillLimit(CVSOrder order, PriceRange range)
         {
            // Every limit and stop fill takes the range's last time, not the moment the price was
            // crossed.
            SimulatedFill     result   =  null;

            double   orderPrice  =  order.getPrice();

            // A buy limit below the low does not fill. Above the high it fills at the high,
            // otherwise at the limit. With low 100 and high 102, a limit of 103 fills at 102, 101
            // fills at 101, and 99 not at all.
            if (order.getBuySell() == Side.BUY)
               {
                  if (Double.compare(orderPrice, range.getLow()) >= 0)
                     {
                        if (Double.compare(orderPrice, range.getHigh()) > 0)
                           {
                              //  Limit above the frame's high: fill at the high.
                              result   =  new SimulatedFill();

                              result.price =  range.getHigh();
                              result.time  =  range.getLastTime();
                           }
                         else
                           {
                              result   =  new SimulatedFill();

                              result.price =  orderPrice;
                              result.time  =  range.getLastTime();
                           }
                     }
               }
             else
               {
                  // A sell limit below the low fills at the low, within the range at the limit,
                  // and above the high not at all. With low 100 and high 102, 99 fills at 100, 101
                  // at 101, and 103 gets no fill.
                  if (Double.compare(orderPrice, range.getLow()) < 0)
                     {
                        result   =  new SimulatedFill();

                        result.price =  range.getLow();
                        result.time  =  range.getLastTime();
                     }
                  else
                     if (Double.compare(orderPrice, range.getHigh()) <= 0)
                        {
                           result   =  new SimulatedFill();

                           result.price =  orderPrice;
                           result.time  =  range.getLastTime();
                        }
               }

            return result;
         }


      private SimulatedFill fillStop(CVSOrder order, PriceRange range)
         {
            SimulatedFill  result   =  null;

            double   orderPrice  =  order.getPrice();

            // A buy stop below the low fills at the low, within the range at the stop price, and
            // above the high not at all. With low 100 and high 102, a stop at 99 fills at 100 and
            // one at 103 gets no fill.
            if (order.getBuySell() == Side.BUY)
               {
                  if (Double.compare(orderPrice, range.getLow()) < 0)
                     {
                        //  Stop below the frame's low: fill at the low.
                        result   =  new SimulatedFill();

                        result.price =  range.getLow();
                        result.time  =  range.getLastTime();
                     }
                  else
                     if (Double.compare(orderPrice, range.getHigh()) <= 0)
                        {
                           result   =  new SimulatedFill();

                           result.price =  orderPrice;
                           result.time  =  range.getLastTime();
                        }
               }
             else
               {
                  // A sell stop at or above the low fills, at the high when the stop is above it.
                  // With low 100 and high 102, 103 fills at 102, 101 at 101, and 99 gets no fill.
                  if (Double.compare(orderPrice, range.getLow()) >= 0)
                     {
                        if (Double.compare(orderPrice, range.getHigh()) > 0)
                           {
                              //  Stop above the frame's high: fill at the high.
                              result   =  new SimulatedFill();

                              result.price =  range.getHigh();
                              result.time  =  range.getLastTime();
                           }
                         else
                           {
                              result   =  new SimulatedFill();

                              result.price =  orderPrice;
                              result.time  =  range.getLastTime();
                           }
                     }
               }

            return result;
         }


      private int randomSlippage()
         {
            // nextInt's bound is exclusive, so adding one allows 0 through maxSlippage; a
            // maxSlippage of 3 draws 0, 1, 2 or 3. A negative setting makes nextInt throw, which
            // tryFill reports as an unfilled order.
            return random.nextInt(maxSlippage + 1);
         }


      private void log(String msg)
         {
            AlgoLogger myLogger  =  logger;

            if (myLogger != null)
               myLogger.log(msg);
         }
   }
