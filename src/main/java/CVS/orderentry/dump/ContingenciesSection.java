/*
 * Adds a "Contingencies" banner and one debug line per order of the current account and trading
 * mode to a report buffer. Each listed order is cast to OrderContingency.
 */
package CVS.orderentry.dump;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;

public class ContingenciesSection implements ReportSection
{
   @Override
   public void appendTo(StringBuffer buffer)
   {
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      // Without an OrderEntryAPI instance nothing is appended, not even the banner.
      if (api == null)
         return;

      OrderEntryController oec = OrderEntryController.getInstance();
      AccountDescription curAccount = oec.getCurrentAccountState();
      TradingMode tm = oec.getTradingMode();
      ObjectListView orders = api.getOrdersForAccount(curAccount, tm);

      CacheDump.appendBanner("Contingencies", buffer);
      for (int i = 0; i < orders.size(); i++)
      {
         OrderContingency oc = (OrderContingency) orders.get(i);
         buffer.append(oc.toDebugString());
         buffer.append(CacheDump.lineSeparator());
      }
   }
}
