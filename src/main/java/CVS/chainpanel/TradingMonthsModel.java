/*
 * Single-selection dropdown model offering how many trading months to show, kept in step with the
 * trading-months value in the QccbSettings filters. It loads items only while expanded, rebuilds
 * them in onLoadComplete for the current contract, and writes a newly selected count straight into
 * the filters.
 */
package CVS.chainpanel;

import CVS.chainpanel.model.DropdownItem2;
import CVS.chainpanel.model.DropdownModel;
import CVS.chainpanel.model.SelectionMode;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.util.HashMap;

class TradingMonthsModel extends DropdownModel {

  private Contract strategy;
  private QccbSettings settings;


  public TradingMonthsModel(QccbSettings settings) {
    super(Messages.getMessage("General", "id_trading_months"), SelectionMode.SINGLE);

    this.settings = settings;
  }


  @Override
  public void release() {
    if (isReleased2()) return;
    this.settings = null;
    super.release();
  }


  public void setContract(Contract strategy) {
    this.strategy = strategy;
    if (isExpanded()) {
      loadItems(strategy);
    }
  }


  @Override
  public void setExpanded(boolean expanded) {
    super.setExpanded(expanded);
    if (isExpanded()) {
      loadItems(this.strategy);
    }
  }


  @Override
  protected void onLoadComplete(Contract strategy) {
    // Drops results for a null or superseded contract, and drops loads while the settings are gone
    // or QCCB is not allowed.
    if ((strategy == null) || (strategy != this.strategy)) return;

    QccbSettings settings = this.settings;
    if ((settings == null) || (!settings.getAllowed())) return;

    try {
      QccbConfig config = settings.getFilters();

      ObjectList counts = fetchCounts();

      clearItems();
      TradingMonthItem count;
      boolean selected;
      for (int i = 0; i < counts.size(); i++) {
        count = (TradingMonthItem) counts.get(i);
        // An item is selected when its count equals the stored value: a stored 15 selects only the
        // 15 item, and a value that is not offered, such as 12, selects none.
        selected = count.getCount() == config.getTradingMonths();
        addItem(count, count.toString(), selected);
      }

      counts.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - trading months model - perform update");
    }
  }


  /**
   * Any failure is reported, and the choices built so far are returned.
   */
  private ObjectList fetchCounts() {
    ObjectList counts = new ObjectList();
    try {
      HashMap params = new HashMap(1);

      // Six fixed choices: 5 to 25 in steps of 5, then All. The same map is reused, and each
      // message is built before the next put replaces the count.
      params.put("count", String.valueOf(5) + "  ");
      counts.add(new TradingMonthItem(5, Messages.getMessage("General", "id_trading_months_count", params)));

      params.put("count", String.valueOf(10));
      counts.add(new TradingMonthItem(10, Messages.getMessage("General", "id_trading_months_count", params)));

      params.put("count", String.valueOf(15));
      counts.add(new TradingMonthItem(15, Messages.getMessage("General", "id_trading_months_count", params)));

      params.put("count", String.valueOf(20));
      counts.add(new TradingMonthItem(20, Messages.getMessage("General", "id_trading_months_count", params)));

      params.put("count", String.valueOf(25));
      counts.add(new TradingMonthItem(25, Messages.getMessage("General", "id_trading_months_count", params)));

      // a count of 0 stands for all months
      params.put("count", "All");
      counts.add(new TradingMonthItem(0, Messages.getMessage("General", "id_trading_months_count", params)));
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - trading months model - fetch counts");
    }
    return counts;
  }


  @Override
  public void onItemSelected(DropdownItem2 item) {
    super.onItemSelected(item);

    try {
      QccbSettings localSettings = this.settings;
      if (localSettings == null) return;

      QccbConfig config = localSettings.getFilters();
      TradingMonthItem count = (TradingMonthItem) item.getValue();
      // Only a selection is stored; deselecting an item leaves the stored count as it was.
      if (item.isSelected()) {
        config.setTradingMonths(count.getCount());
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - trading months model - selection changed");
    }
  }
}
