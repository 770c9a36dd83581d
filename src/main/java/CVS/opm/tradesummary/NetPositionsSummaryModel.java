/*
 * Keeps the totals row for the net positions table: it registers itself with a NetPositionsModel
 * and is refreshed after each rebuild of that model. Each refresh drops the cached totals and
 * tells every SummaryListener3. Listeners then call getSummary, which rebuilds the totals from the
 * model's current rows only when no cached value exists. Buys, sells and profit are summed across
 * all rows, and profits are converted into the model's currency.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.LifecycleObject;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Money;
import CVS.util.DoubleStrings;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.order.text.QuantityScaling;

/**
 * Maintains the totals of the net positions and notifies listeners when they change.
 */

class NetPositionsSummaryModel extends LifecycleObject implements Refreshable
{

    /** Model of the net positions */
    private NetPositionsModel model;
    /** Summary information */
    private TradeTotals summary;
    private ObjectList listeners;

    public NetPositionsSummaryModel(NetPositionsModel model)
    {
        this.model = model;
        this.listeners = new ObjectList(1);
        // Registering here makes each rebuild of the model clear the cached totals through
        // refresh.
        model.addListener(this);
    }//~constructor

    @Override
    public void release()
    {
        if (isReleased2()) return;
        // remove local from source and dependents
        this.model.removeListener(this);
        this.listeners.release();
        this.model = null;

        super.release();
    }//~method release

    /**
     * Drops the cached summary and notifies the listeners.
     */
    @Override
    public void refresh()
    {
        // Setting this to null makes the next getSummary rebuild the totals from the model's new
        // rows, so the listeners notified next never read stale totals.
        this.summary = null; // to be refreshed
        this.notifyListeners();
    }//~method refresh

    /**
     * Adds a listener for summary changes.
     */
    public void addListener(SummaryListener3 listener)
    {
        this.listeners.add(listener);
    }//~method addListener

    public void removeListener(SummaryListener3 listener)
    {
        this.listeners.removeIdentity(listener);
    }//~method removeListener

    private void notifyListeners()
    {
        try {
            for(int i = 0; i < this.listeners.size(); i++) {
                SummaryListener3 listener = (SummaryListener3) this.listeners.get(i);
                listener.summaryChanged();
            }
        } catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "OPM - trades summary - notify listeners that summary has changed");
        }
    }//~method notifyListeners

    /**
     * Returns the totals; they are built on demand and cached.
     */
    public TradeTotals getSummary()
    {
        // The summary can still be null after this call, because buildSummary returns null when
        // there is nothing to total or when it fails.
        if (this.summary == null) {
            this.summary = this.buildSummary();
        };
        return this.summary;
    }//~method getSummary

    private TradeTotals buildSummary()
    /**
     * Sum the total of profit and quantities.
     * Profits in another currency are converted into the currency of the summary.
     */
    {
        TradeTotals retval = null;
        try
        {
        NetPositionsModel model2 = this.model;
        
        if (model2 != null)
          {double buys = 0.0;
          double sells = 0.0;
          // Profit starts as NaN, not zero, so that a table where no row has a usable profit still
          // reports no profit rather than a profit of zero.
          double profit = Double.NaN;
          Money p = new Money(model2.getContext());

          int qdecimals = 0;
          boolean rateShift = QuantityScaling.getInstance().isEnabled();
          boolean hasRate = false;

          // calculate the total avoiding non-numbers values (as possible)
          for (int i = 0; i < model2.getCount(); i++)
            {RowData row = model2.getRow(i);
            
            if (row != null)
              {
              Contract contract = ((NetPositionRow)row).getContract();
              ContractFactory cf = ContractFactory.getInstance();
              // One rate contract among the rows is enough to switch the quantity totals to two
              // decimal digits further down.
              if(cf.isRate(contract) && hasRate == false)
                {
                hasRate = true;
                };
              double quantity = row.getDoubleValue("Buys");
              
              if (! (Double.isNaN(quantity))) buys += quantity;
            
              quantity = row.getDoubleValue("Sells");
              
              if (! (Double.isNaN(quantity))) sells += quantity;
              quantity = row.getDoubleValue("Profit");
              
              if (! (Double.isNaN(quantity)))
                {Money currency = contract.getCurrency();
              // For contracts that isTasContract accepts, the profit currency comes from
              // ContractUtil.getUnderlying instead of the contract's own currency, matching how
              // SummaryRow2 formats that row's profit.
              if(cf.isTasContract(contract))
                {
                  currency = ContractUtil.getUnderlying(contract);
                }
                // The continue skips only this row's profit; its buys and sells have already been
                // added to the totals.
                if (currency == null) continue;
              
                // Profit moves from NaN to zero only when the first row with a numeric profit and
                // a known currency is reached.
                if (Double.isNaN(profit)) profit = 0.0;
              
                double convertoMonek = quantity;
                // When the row's currency differs from the summary currency, the profit is
                // converted with the account descriptor if the model is bound to an account, and
                // without it otherwise.
                if(p.getCurrency() != currency.getCurrency())
                  {
                      if(model2.getSource() != null)
                      {
                   convertoMonek = ContractUtil.profitValue(contract,quantity,model2.getSource().getDescriptor(),p.getCurrency());
                      }
                      else
                      {
                          convertoMonek = ContractUtil.profitValue(contract,quantity,p.getCurrency());
                      }

                  }
                else 
                  {
                      convertoMonek = ContractUtil.profitLossValue(contract,quantity);
                  }
                
                profit += convertoMonek;
                }
              };
            };
// Total buys and sells.
          if ((rateShift) && (hasRate))
          {qdecimals = 2;
          };

          // The totals are formatted with qdecimals digits and parsed back. This gives 0 digits
          // normally, or 2 when quantity scaling is enabled and a rate contract was seen.
          buys = DoubleStrings.parseMixedNumber(DoubleStrings.formatDecimal(buys,qdecimals));
          sells = DoubleStrings.parseMixedNumber(DoubleStrings.formatDecimal(sells,qdecimals));
  
          // With no buys, no sells and a NaN profit, no totals object is created and getSummary
          // returns null.
          if ((buys > 0.0) || (sells > 0.0) || (! (Double.isNaN(profit))))
          {
          Money pp = new Money(p.getCurrency(), profit);
              retval = new TradeTotals(buys,sells,qdecimals,pp);
            };
          };
        }
        catch (Throwable exc)
        {
            ErrorReporter.report(exc, this.getClass(), "OPM - trades summary - build the summary for net positions");
        }
        return retval;
    }//~method buildSummary

}//~NetPositionsSummaryModel
