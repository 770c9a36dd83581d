/*
 * Serves as the base for the bracket-exit scenarios and adds two builders that turn an entry order
 * and three absolute prices into an OcoSplitBracketExit descriptor. Both builders take the
 * account, contract, remaining quantity and opposite side from the order. They express the stop
 * and the two profit targets as whole-tick offsets from the order's price, and copy the common
 * fields onto the container and onto its stop-loss and split-profitable legs. The reversed builder
 * differs only in also setting reverse limit types on both legs. Scenarios call a builder after
 * placing, filling or replacing the entry and pass the result to attachContingency.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderEntryType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.contract.Contract;
import CVS.r.order.Security;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class SplitBracketExitScenario extends OrderContingencyTest {
   public SplitBracketExitScenario(String name) {
      // Every subclass is registered under the same group name, with its own scenario name.
      super("OCO Split Bracket Exit", name);
   }

   protected OcoSplitBracketExit createStandardDescriptor(CVSOrder order,
                                                          double stopPrice,
                                                          double profitPrice1,
                                                          double profitPrice2) {
      // The descriptor is created before the try, so it is returned even if a later step throws.
      // The method never returns null, but after a failure the descriptor may be only partly
      // filled in.
      OcoSplitBracketExit ocoSplitBracketExit = new OcoSplitBracketExit();

      try {
         Security acct = order.getAccount();
         Contract contract = order.getContract();
         // The exit closes the position, so it takes the side opposite the entry: a SELL entry
         // gives BUY exits.
         Side buySell = order.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
         // The exit uses the unfilled remainder rather than the original size; for example, 20
         // ordered with 2 filled gives 18.
         int qty = order.getRemainingQty();

         StopLossExitDescriptor stopLossExitDescriptor = ocoSplitBracketExit.getStopLoss();
         // This is the signed tick distance from the entry price to the stop. Rounding absorbs
         // floating-point error in the division: (50.20 - 50.00) / 0.01 may come out as 19.999...,
         // and rounding still yields 20.
         int offset = (int) Math.round((stopPrice - order.getPrice()) / contract.getTickSize());
         stopLossExitDescriptor.setField(OrderParameter.OFFSET, offset);
         stopLossExitDescriptor.setOrderType(OrderType.STOP);

         SplitProfitableExitDescriptor splitProfitableExitDescriptor = ocoSplitBracketExit.getSplitProfitable();
         // Profit offsets are measured the other way, as entry price minus target, so targets
         // below a sell entry give positive values. For example, price 50.00, tick 0.01 and target
         // 49.00 give 100.
         int offset1 = (int) Math.round((order.getPrice() - profitPrice1) / order.getContract().getTickSize());
         int offset2 = (int) Math.round((order.getPrice() - profitPrice2) / order.getContract().getTickSize());
         splitProfitableExitDescriptor.setOffset1(offset1);
         splitProfitableExitDescriptor.setOffset2(offset2);
         // Sets the split share to 33; the descriptor decides how that percentage divides the
         // quantity between the two targets.
         splitProfitableExitDescriptor.setPercentQuantity(33);

         // The same account, contract, side and quantity are written three times, once on the
         // container and once on each leg type, so each leg carries them itself.
         ocoSplitBracketExit.setField(OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(OrderParameter.QUANTITY, qty);

         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, qty);

         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.QUANTITY, qty);

      } catch (Throwable ignored) {
         ErrorReporter.report(ignored, getClass(), "CONT - create standard descriptor");
      }

      return ocoSplitBracketExit;
   }

   /**
    * Builds the same descriptor as createStandardDescriptor, with identical offsets, side,
    * quantity and split share. It also marks the stop leg REVERSE_STOP and the profit leg
    * REVERSE_LIMIT.
    */
   protected OcoSplitBracketExit createReversedDescriptor(CVSOrder order,
                                                          double stopPrice,
                                                          double profitPrice1,
                                                          double profitPrice2) {
      OcoSplitBracketExit ocoSplitBracketExit = new OcoSplitBracketExit();

      try {
         Security acct = order.getAccount();
         Contract contract = order.getContract();
         Side buySell = order.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
         int qty = order.getRemainingQty();

         StopLossExitDescriptor stopLossExitDescriptor = ocoSplitBracketExit.getStopLoss();
         int offset = (int) Math.round((stopPrice - order.getPrice()) / contract.getTickSize());
         stopLossExitDescriptor.setField(OrderParameter.OFFSET, offset);
         stopLossExitDescriptor.setOrderType(OrderType.STOP);
         stopLossExitDescriptor.setLimitType(OrderEntryType.REVERSE_STOP);

         SplitProfitableExitDescriptor splitProfitableExitDescriptor = ocoSplitBracketExit.getSplitProfitable();
         int offset1 = (int) Math.round((order.getPrice() - profitPrice1) / order.getContract().getTickSize());
         int offset2 = (int) Math.round((order.getPrice() - profitPrice2) / order.getContract().getTickSize());
         splitProfitableExitDescriptor.setOffset1(offset1);
         splitProfitableExitDescriptor.setOffset2(offset2);
         splitProfitableExitDescriptor.setPercentQuantity(33);
         splitProfitableExitDescriptor.setLimitType(OrderEntryType.REVERSE_LIMIT);

         ocoSplitBracketExit.setField(OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(OrderParameter.QUANTITY, qty);

         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, OrderParameter.QUANTITY, qty);

         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.ACCOUNT, acct);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.CONTRACT, contract);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.BUY_SELL, buySell);
         ocoSplitBracketExit.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, OrderParameter.QUANTITY, qty);

      } catch (Throwable ignored) {
         ErrorReporter.report(ignored, getClass(), "CONT - create reversed descriptor");
      }

      return ocoSplitBracketExit;
   }
}
