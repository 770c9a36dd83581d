/*
 * Builds the fixed menu entries: PRICE first, then one entry per CurrencyCode whose key and shown
 * text are both its code, returned as a view over the list.
 */
package CVS.chart.currency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;

import java.util.Arrays;

class CurrencyOptionsFactory {
  public static ObjectListView createOptions() {
    CurrencyCode[] codes = CurrencyCode.values();
    ObjectList items = new ObjectList(codes.length + 1);
    items.add(CurrencyOption.PRICE);

    Arrays.asList(codes).stream().forEach(currency -> {
      String code = currency.getCode();
      CurrencyOption item = new CurrencyOption(code, code);
      items.add(item);
    });
    return items.getView();
  }
}
