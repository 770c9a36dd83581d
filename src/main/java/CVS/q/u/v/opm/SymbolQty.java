/*
 * Holds the running signed quantity of one contract, built from plain positions and from strategy
 * orders that have the contract as a leg. Callers add entries, then call updateTotalQty;
 * getTotalQty returns the value of the last update, so it stays 0 until the first one.
 */
package CVS.q.u.v.opm;

import CVS.LifecycleObject;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StrategyManager;
import CVS.order.Side;
import CVS.util.ErrorReporter;

class SymbolQty
  extends LifecycleObject
{
  private Contract  symbol;
  /**
   * Both lists are created lazily with room for 3 on first add, so null just means nothing was
   * added; release only releases the lists that exist.
   */
  private ObjectList  positions;
  private ObjectList  orders;

  // Output values
  private int totalQty;


  public SymbolQty (Contract symbol)
  {
    this.symbol = symbol;
    this.totalQty = 0;
  }


  @Override
  public void release ()
  {
    if (isReleased2()) return;
    if (positions != null)
      positions.release();
    if (orders != null)
      orders.release();
    super.release();
  }


  public Contract getSymbol ()
  {
    return symbol;
  }


  public void addPosition (OrderEntry position)
  {
    if (positions == null)
      positions = new ObjectList(3);
    positions.add(position);
  }


  public void addOrder (OrderEntry order)
  {
    if (orders == null)
      orders = new ObjectList(3);
    orders.add(order);
  }


  public int getTotalQty ()
  {
    return totalQty;
  }


  /**
   * For positions, a SELL subtracts its quantity and any other side adds it: BUY 5 and SELL 2 give
   * 3. For an order, the coefficients of the legs equal to this contract are summed and multiplied
   * by the order quantity. Legs A and B with coefficients 1 and -2, contract B, quantity 3 and
   * side SELL give -2 * 3 = -6, and subtracting that adds 6.
   */
  private int computeTotalQty ()
  {
    int totalQty = 0;

    // On any failure the error is reported and the sum built up to that point is returned, not the
    // last stored total.
    try
    {
      // Total Qty = Sum(Position Qty * Side) +
      //             Sum(Strategy Leg Qty * Order Qty * Side)

      if (positions != null)
      {
        for (int i = 0; i < positions.size(); i ++)
        {
          OrderEntry entry = (OrderEntry)positions.get(i);
          if (entry != null)
          {
            if (entry.getSide() == Side.SELL)
              totalQty -= entry.getOrderQuantity();
            else
              totalQty += entry.getOrderQuantity();
          }
        }
      }

      if (orders != null)
      {
        StrategyManager strategyManager =
          ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache();

        for (int i = 0; i < orders.size(); i ++)
        {
          OrderEntry entry = (OrderEntry)orders.get(i);
          if (entry != null)
          {
            // Entries added through addOrder are expected to carry a Strategy as their contract;
            // any other type fails the cast and ends the loop through the catch below.
            Strategy strategy = (Strategy)entry.getPrice();
            ResolvedExpression fm = strategyManager.getExerciseFormula(strategy);   
            // With no exercise formula for the strategy, the order adds nothing.
            if (fm != null)
            {
              // Sum up the quantities for this symbol

              // We need to match up the given symbol to the various
              // resolved args for the formula
              int symbolQty = 0;
              ObjectList legs = fm.resolveArgs(strategy);
              for (int ii = 0; ii < legs.size(); ii ++)
              {
                Contract leg = (Contract)legs.get(ii);

                // If this leg is the symbol of interest
                // update the quantity
                if (leg.equals(symbol))
                {
                  // Each coefficient is rounded on its own before it is summed, so 0.5 counts as 1
                  // and -0.5 counts as 0.
                  double coefficient = fm.getCoef(ii);

                  if (!Double.isNaN(coefficient))
                    symbolQty += (int)Math.round(coefficient);
                }
              }
              // The resolved legs list is released right after use.
              legs.release();

              // Factor in the order quantity
              symbolQty *= entry.getOrderQuantity();

              // Add into the total
              if (entry.getSide() == Side.SELL)
                totalQty -= symbolQty;
              else
                totalQty += symbolQty;
            }
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
         "OPM - total qty evaluator - compute for: " + symbol);
    }

    return totalQty;
  }


  public void updateTotalQty ()
  {
    totalQty = computeTotalQty();
  }

}
