/*
 * Builds and interprets a popup list of tradable contracts for a typed product id. findItems
 * resolves the text, which may carry a trailing '.exchange' part, through ExchangesData.
 * buildItems turns each trading month from ServerAPI's contracts handler into an option,
 * cash-product or calendar item, and may add a calendar strip item that holds the whole row. When
 * several exchanges list the same code, their rows are separated by PlaceholderItem entries.
 * getSelectedContracts and fireShown later map the chosen items back to Contract objects; both
 * widen the choice to more items when a calendar strip item is among the selected ones.
 */
package CVS.contract;

import javax.swing.text.JTextComponent;

import CVS.ComponentsV2.Alignment2;
import CVS.quotes.ServerAPI;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.order.entry3.ContractUtil;

public class AbstractQuoteHandler extends ItemsPopup {

  /**
   * When true, buildItems appends a calendar strip item after each row that has more than one
   * item.
   */
  private boolean calendarStrip;
  private boolean multiSelect;

  public AbstractQuoteHandler(String name, ProductCategory category, JTextComponent field,
                              PopupSelectionMode selectionMode, boolean calendarStrip,
                              boolean multiSelect, Alignment2 alignment)
  {
    super(name, category, field, selectionMode, alignment);
    this.calendarStrip = calendarStrip;
    this.multiSelect = multiSelect;
  }

  @Override
  public void release() {
    // Guard so a second release call returns early instead of releasing the parent again.
    if (isReleased2())
      return;
    super.release();
  }

  /**
   * Yields null for a null item, for an item that is not a ContractProvider, and when getContract
   * throws; the throwable is reported, not propagated.
   */
  private Contract toContract(PopupItem item) {
    try {
      if (item == null)
        return null;
      if (!(item instanceof ContractProvider))
        return null;
      return ((ContractProvider)item).getContract();
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "trading months popup - from item to contract");
    }
    return null;
  }

  /**
   * Converts through toContract, so each item's getContract result is used; for calendar items
   * that is the outright future, not the leg contract that fireShown uses. Items that yield null
   * are dropped, and on any failure the contracts gathered so far are returned.
   */
  public ObjectList getSelectedContracts() {
    ObjectList items = getSelectedItems();
    ObjectList contracts = new ObjectList(items.size());
    try {
      PopupItem calStrip = null;
      // Only the first selected strip item counts; finding one switches to the all-items branch.
      for (int i = 0; i < items.size(); ++i) {
        PopupItem item = (PopupItem)items.get(i);
        if (item instanceof CalendarStripItem) {
          calStrip = item;
          break;
        }
      }
      if (calStrip != null) {
        // Use all calendar items, not selected ones
        ObjectList allItems = getAllItems();
        // Removal is by identity, not equals, which matters because CalendarStripItem.equals is
        // true for any other strip item.
        allItems.removeIdentity(calStrip);
        contracts.ensureCapacity(allItems.size());
        for (int i = 0; i < allItems.size(); ++i) {
          PopupItem item = (PopupItem)allItems.get(i);
          Contract contract = null;
          contract = toContract(item);
          if (contract != null)
            contracts.add(contract);
        }
        // allItems is released once converted; the returned contracts list is a new list.
        allItems.release();
      }
      else {
        contracts.ensureCapacity(items.size());
        for (int i = 0; i < items.size(); ++i) {
          PopupItem item = (PopupItem)items.get(i);
          Contract contract = toContract(item);
          if (contract != null)
            contracts.add(contract);
        }
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "contracts popup - get selected contracts");
    }
    return contracts;
  }

  /**
   * Like getSelectedContracts, but a selected strip item makes it use that strip's own row rather
   * than every popup item, and calendar items map to their leg contract. In the strip branch only
   * calendar and option items are converted; outside it, product items are converted too.
   * Contracts are added as returned, even null, and the selected-items list is released before
   * returning.
   */
  public ObjectList fireShown() {
    ObjectList items = getSelectedItems();
    ObjectList contracts = new ObjectList(items.size());
    try {
      PopupItem calStrip = null;
      for (int i = 0; i < items.size(); ++i) {
        PopupItem item = (PopupItem)items.get(i);
        if (item instanceof CalendarStripItem) {
          calStrip = item;
          break;
        }
      }
      if (calStrip != null) {
        CalendarStripItem strip = (CalendarStripItem)calStrip;
        ObjectListView stripItems = strip.getStrips();
        contracts.ensureCapacity(stripItems.size());
        for (int i = 0; i < stripItems.size(); ++i) {
          PopupItem item = (PopupItem)stripItems.get(i);
          if (item instanceof CalendarContractItem) {
            CalendarContractItem calItem = (CalendarContractItem)item;
            Contract contract = calItem.getLegContract();
            contracts.add(contract);
          }
          else if (item instanceof OptionContractItem) {
            OptionContractItem optItem = (OptionContractItem)item;
            Contract contract = optItem.getContract();
            contracts.add(contract);
          }
        }
      }
      else {
        contracts.ensureCapacity(items.size());
        for (int i = 0; i < items.size(); ++i) {
          PopupItem item = (PopupItem)items.get(i);
          if (item instanceof CalendarContractItem) {
            CalendarContractItem calItem = (CalendarContractItem)item;
            Contract contract = calItem.getLegContract();
            contracts.add(contract);
          }
          else if (item instanceof OptionContractItem) {
            OptionContractItem optItem = (OptionContractItem)item;
            Contract contract = optItem.getContract();
            contracts.add(contract);
          }
          else if (item instanceof ProductContractItem) {
            ProductContractItem prodItem = (ProductContractItem)item;
            Contract contract = prodItem.getContract();
            contracts.add(contract);
          }
        }
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "contracts popup - get selected contracts");
    }
    items.release();
    return contracts;
  }

  /**
   * Orders items by their Orderable sortOrder through ItemComparator2.
   */
  @Override
  protected ObjectComparator createComparator() {
    return new ItemComparator2(this);
  }

  /**
   * Splits the text at its last '.' when that dot is not the first character: "A.B.C" gives
   * product id "A.B" and exchange type "C", while ".C" is looked up whole as a product id. An
   * unknown product, or no match for it on the named exchange, gives an empty list, never null.
   */
  @Override
  protected ObjectList findItems(String text) {
    ExchangesData exchData = null;
    Security product = null;
    Exchange exchange = null;

    exchData = ExchangesData.getInstance();

    int index = text.lastIndexOf('.');
    if (index > 0) {
      String prod = text.substring(0, index);
      product = exchData.getProductById(prod);

      String exch = text.substring(index + 1);
      exchange = exchData.findExchangeByType(exch, AssetClass.COM);
    }
    else {
      product = exchData.getProductById(text);
    }

    if (product == null) {
      ObjectList items = new ObjectList(0);
      return items;
    }

    if (exchange != null) {
      Security prod = exchData.getProductByCode(exchange, product.getSymbolCode());
      if (prod != null)
        return buildItems(0, prod);
      else {
        ObjectList items = new ObjectList(0);
        return items;  // return items list size = 0, not null
      }
    }
    else {
      // Without an exchange part, every exchange listing the code is consulted; a single listing
      // yields one row for the resolved product.
      ObjectList exchanges = exchData.getProductsForCode(text);
      if ((exchanges == null) || (exchanges.size() == 0)) {
        ObjectList items = new ObjectList(0);
        return items;  // return items list size = 0, not null
      }
      else if (exchanges.size() == 1) {
        return buildItems(0, product);
      }
      else  {
        // The first row is the resolved product, numbered from 0. Each other exchange whose
        // product has a different short code adds a placeholder, then its own row numbered after
        // it: if the first row has 3 items at 0 to 2, the placeholder sits at position 3 and the
        // next row starts at 4.
        ObjectList items = new ObjectList();
        ObjectList row = buildItems(items.size(), product);
        items.addAll(row.getView());
        row.release();

        for (int i = 0; i < exchanges.size(); ++i) {
          Exchange ex = (Exchange)exchanges.get(i);
          Security prod = exchData.getProductByCode(ex, text);
          if (prod == null)
            continue;
          // Skips the exchange already covered by the first row.
          if (prod.getShortCode().equals(product.getShortCode()))
            continue;

          items.add(new PlaceholderItem(this));
          row = buildItems(items.size(), prod);
          items.addAll(row.getView());
          row.release();
        }
        return items;
      }
    }
  }

  /**
   * Items are numbered from index without gaps. Null contracts and contracts without pricing are
   * skipped.
   */
  private ObjectList buildItems(int index, Security product) {
    // Item indices count only built items, but legIndex below is the 1-based position in the
    // handler's list, skipped entries included: with [c0, null, c2] and index 5, the items get 5
    // and 6 and leg indices 1 and 3.
    ObjectListView contracts = ServerAPI.getInstance().getContractsHandler().getTradingMonths(product);
    ExchangesData exchData = ExchangesData.getInstance();

    ObjectList items = new ObjectList(contracts.size());
    for (int i = 0; i < contracts.size(); ++i) {
      IndexedItem item = null;
      Contract contract = (Contract)contracts.get(i);
      if (contract == null)
        continue;
        
      FutureMonthCode code = null;
      code = contract.getPricing();
      if (code != null) {
        YearCode series = contract.getSettings();

        Maturity option = ContractUtil.getSeries(contract);
        // An option series takes precedence over the cash check; only when both fail is a calendar
        // item built, using the contract's YearCode settings.
        if (option != null) {
          item = new OptionContractItem(
                        this,
                        index + items.size(),
                        product,
                        option);
        }
        else if (FutureMonthCode.isCashCode(code.getCode())) {
          // Cash codes use the product resolved from the symbol code, not the product passed in.
          Security cashProduct = exchData.resolveProduct(product.getSymbolCode());
          item = new ProductContractItem(
                        this,
                        index + items.size(),
                        cashProduct,
                        code);
        }
        else {
          item = new CalendarContractItem(
                        this,
                        index + items.size(),
                        product,
                        code,
                        series,
                        (i + 1));
        }
        items.add(item);
      }
    } // for (int i = 0; i < contracts.size(); ++i)

    // The strip gets the next index and a slice of every item in the row. The slice is taken
    // before the strip is appended, so it never contains itself; a row of one item gets no strip.
    if (this.calendarStrip && (items.size() > 1)) {
      CalendarStripItem item = new CalendarStripItem(this, index + items.size(),
                                                     items.slice(0, items.size()));
      items.add(item);
    }
    return items;
  }

  /**
   * True only for an id that resolves to a product whose trading type is TRADING_MONTHS.
   */
  @Override
  public boolean isAccepted(String text) {
    Security product = ExchangesData.getInstance().getProductById(text);
    if (product == null)
      return false;
    if (ContractConverter.tradingTypeOf(product) == ContractType2.TRADING_MONTHS)
      return true;
    return false;
  }

  /**
   * Both assignments need a non-null product, so the result is true exactly when the id resolves
   * to a product; the trading-type test cannot change it.
   */
  @Override
  public boolean canSelect(String text) {
    boolean allow = false;
    Security product = ExchangesData.getInstance().getProductById(text);
    if (product != null)
      allow = true;
    if ((product != null) && (ContractConverter.tradingTypeOf(product) == ContractType2.TRADING_MONTHS))
      allow = true;
    return allow;
  }

}
