/*
 * Sends every chart event of one ChartEntry to its pushValues, so any add, update, removal or
 * general change announces that entry's requests again. onBarReplaced first refreshes the entry's
 * indicators with the replaced bar, so the values pushed next already reflect it.
 */
package CVS.excel.chart;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Objects;
import java.util.Vector;

class EntryListener implements DataSetListener
{
  final ChartEntry owner;


  EntryListener(ChartEntry owner)
  {
    super();

    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void onChanged()
  {
    owner.pushValues();
  }


  @Override
  public void onBarReplaced(PriceBar source)
  {
    owner.indicatorSet.updateIndicators(source);
    owner.pushValues();
  }


  @Override
  public void onBarUpdated(PriceBar source)
  {
    owner.pushValues();
  }


  @Override
  public void onBarRemoved(PriceBar source)
  {
    owner.pushValues();
  }


  @Override
  public void onBarsRemoved(Vector dates)
  {
    owner.pushValues();
  }


  @Override
  public void onBarsAdded(Vector source)
  {
    owner.pushValues();
  }


  @Override
  public void onBarsUpdated(Vector dates)
  {
    owner.pushValues();
  }


  @Override
  public void onBarAdded(PriceBar source)
  {
    owner.pushValues();
  }
}
