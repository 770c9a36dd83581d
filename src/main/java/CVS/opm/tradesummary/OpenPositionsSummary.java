/*
 * Computes and caches totals over the rows of an OpenPositionsModel: bought and sold quantities,
 * and total profit in the model's currency. On each model change it drops the cache and notifies
 * its SummaryListeners, which then call getSummary to rebuild it on demand. release unhooks it
 * from the model.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.order.text.QuantityScaling;
import CVS.order.entry3.ContractUtil;
import CVS.r.order.MessageView;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

class OpenPositionsSummary
    extends LifecycleObject
    implements ModelChangeListener
{

      private ObjectList listeners;

      private OpenPositionsModel model;

      /**
       * Null means stale. buildSummary can also return null, and then every getSummary call
       * rebuilds.
       */
      private TradeTotals cachedSummary;

      public OpenPositionsSummary(OpenPositionsModel model)
      {
            this.model = model;
            listeners = new ObjectList(1);
            model.addListener(this);
      }

      @Override
      public void release()
      {
          if(isReleased2())
             return;
          model.removeListener(this);
          listeners.release();
          model = null;
          super.release();
      }

      @Override
      public void onModelChanged()
      {
            // Runs on the thread that rebuilt the model, and the listeners are called on that same
            // thread.
            cachedSummary = null;
            notifyListeners();
      }

      public void addListener(SummaryListener listener)
      {
            listeners.add(listener);
      }

      public void removeListener(SummaryListener listener)
      {
            listeners.removeIdentity(listener);
      }

      private void notifyListeners()
      {
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((SummaryListener) listeners.get(i)).summaryChanged();
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - notify listeners that summary has changed");
            }
      }

      public TradeTotals getSummary()
      {
            if (cachedSummary == null) {
                cachedSummary = buildSummary();
            }
            return cachedSummary;
      }

      private TradeTotals buildSummary()
      {
            TradeTotals summary = null;
            try {
                OpenPositionsModel model = this.model;
                // Null after release.
                if (model == null) {
                    return null;
                }
                double buys = 0;
                double sells = 0;
                String buysText;
                String sellsText;
                double profit = Double.NaN;
                // Totals are in the currency of the model's data context, so the model needs a
                // data source.
                Money baseCurrency = new Money(model.getContractInfo());
                int precision = 0; /* precision == decimals */

                boolean useFractions =
                    QuantityScaling.getInstance().isEnabled();
                boolean hasFraction = false;
                for (int i = 0; i < model.getRowCount(); i++) {
                    RowData row = model.getPosition(i);
                    if (row == null) {
                        continue;
                    }
                    Contract contract = ((OpenPositionRow) row).getInstrument();

                    // Records whether any row's contract is a rate; together with enabled quantity
                    // scaling, this raises the precision to 2 below.
                    if (ContractFactory.getInstance().isRate(contract)
                        && !hasFraction) {
                        hasFraction = true;
                    }
                    // These are the scaled per-row totals; NaN values are skipped.
                    double d = row.getDoubleValue("Buys");
                    if (!Double.isNaN(d)) {
                        buys += d;
                    }
                    d = row.getDoubleValue("Sells");
                    if (!Double.isNaN(d)) {
                        sells += d;
                    }
                    d = row.getDoubleValue("Profit");

                    // Profit stays NaN until the first row whose profit and contract currency are
                    // both known, so rows without either leave it NaN.
                    if (!Double.isNaN(d)) {
                        Money contractCurrency = contract.getCurrency();
                        if (contractCurrency != null) {
                            if (Double.isNaN(profit)) {
                                profit = 0;
                            }
                            double p = d;
                            double conv;

                            // Rows in another currency are converted by ContractUtil.profitValue,
                            // with the source's descriptor when a source is set; same-currency
                            // rows go through profitLossValue.
                            if (baseCurrency.getCurrency() != contractCurrency.
                                getCurrency()) {
                                if (model.getSource() != null) {
                                    MessageView applicationType = model.getSource().
                                        getDescriptor();
                                    conv = ContractUtil.profitValue(contract, d,
                                        applicationType, baseCurrency.
                                        getCurrency());
                                } else {
                                    conv = ContractUtil.profitValue(contract, d,
                                        baseCurrency.
                                        getCurrency());
                                }
                            } else {
                                conv = ContractUtil.
                                    profitLossValue(contract, d);
                            }
                            profit += conv;
                        }
                    }
                }
                if (useFractions && hasFraction) {
                    precision = 2;
                }
                // Totals are formatted at the chosen precision and parsed back, so the stored
                // numbers match the text shown.
                buysText = DoubleStrings.formatDecimal(buys, precision);

                sellsText = DoubleStrings.formatDecimal(sells, precision);
                buys = DoubleStrings.
                    parseMixedNumber(buysText);
                sells = DoubleStrings.
                    parseMixedNumber(sellsText);
                // With no bought or sold quantity and no profit, null is returned.
                if ((buys > 0) || (sells > 0) || (!Double.isNaN(profit))) {
                    Money profitMoney = new Money(baseCurrency.getCurrency(),
                        profit);
                    summary = new TradeTotals(buys, sells, precision,
                                              profitMoney);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - build the summary for open positions");
            }
            return summary;
      }

}
