/*
 * Shows a shortcuts bar with two groups of symbol sources, categories and exchanges, and turns the
 * chosen entry into a product list from ExchangesData. The ContractState filter decides which
 * groups appear and which entries each one lists. exchange and category hold the current value of
 * each group, with "All" meaning every product. A SymbolGroupBarListener is registered on the bar,
 * and onBarChanged relabels the bar and calls each SymbolGroupListener, which then reads
 * getSelectedSymbols. selectGroup and updateFromContracts set those values from outside without
 * notifying listeners.
 */
package CVS.contract.lookup;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.Iterator;

class SymbolGroupPanel extends ComponentPanel
{
  private ShortcutsBar bar;
  private String exchange;
  private String category;
  private ContractState filter;
  /**
   * Holds the registered SymbolGroupListener objects, not symbols.
   */
  private ObjectList selectedSymbols;
  private SymbolGroupBarListener barListener;

  public SymbolGroupPanel(ContractState filter)
  {
    this.filter = filter;
    FontMetrics metrics = getFontMetrics(FontFactory
        .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    this.selectedSymbols = new ObjectList(1);
    this.bar = new ShortcutsBar();
    // The bar is seven 'W' widths of the plain default font wide.
    this.bar.getSettings().getProperty("Bar Width")
        .setValue(Integer.valueOf(metrics.stringWidth("W") * 7));
    this.bar.getSettings().getProperty("Icons Style").setValue("Large Icons");
    this.bar.getSettings().getProperty("Bar Type").setValue("Expanded");
    this.bar.getSettings().getProperty("Show Shortcuts Text").setValue(Boolean.TRUE);
    this.bar.getSettings().getProperty("Show Categories Text").setValue(Boolean.TRUE);
    this.bar.getSettings().getProperty("Show Categories Icon").setValue(Boolean.FALSE);
    this.bar.setBarEnabled(false);
    setLayout(new BorderLayout());
    add(this.bar, "Center");
    // buildItems runs before exchange and category are set. Its selectGroup call stores a value
    // that the next two lines overwrite with "All".
    buildItems(filter);
    this.exchange = "All";
    this.category = "All";
    // The same build flag picks the group that buildItems showed first, so the label matches the
    // visible group.
    if (FeatureGate.isBuildCode51())
      this.bar.setCategoryLabel("Exchanges", this.exchange);
    else
      this.bar.setCategoryLabel("Categories", this.category);
    this.barListener = new SymbolGroupBarListener(this);
    this.bar.addSelectionListener(this.barListener);
    this.bar.setAllCategoriesShown(true);
  }

  @Override
  public void destroy()
  {
    if (isDestroyed())
      return;
    this.bar.removeSelectionListener(this.barListener);
    this.barListener = null;
    this.bar.destroy();
    this.selectedSymbols.release();
    super.destroy();
  }

  /**
   * A null filter shows both groups with an "All" entry and every known category and exchange.
   */
  private void buildItems(ContractState filter)
  {
    ExchangesData exchangesData = ExchangesData.getInstance();
    if ((filter == null) || (filter.showsCategories()))
    {
      this.bar.addCategory("Categories", null, Messages.getMessage("General",
          "id_categories"), Messages.getMessage("General",
          "id_show_categories"), true);
      String[] cats = filter == null ? null : filter.getCategories();
      // The "All" entry exists only when the filter names no categories.
      if ((cats == null) || (cats.length == 0))
        this.bar.updateCategory("All", "Categories", IconLoader
            .loadIcon("All Categories"), IconLoader
            .loadIcon("All Categories"), Messages.getMessage("General",
            "id_all"), Messages.getMessage("General", "id_all"));
      Iterator iterator = exchangesData.iterateCategories();
      if (iterator != null)
      {
        while (iterator.hasNext())
        {
          String category = (String) iterator.next();
          boolean add = true;
          // Any non-null list, even an empty one, limits entries to the names in it, so an empty
          // array leaves only "All". Exchanges below treat an empty array as no limit.
          if (cats != null)
          {
            add = false;
            for (int x = 0; x < cats.length; x++)
              if ((cats[x] != null) && (category.equals(cats[x])))
              {
                add = true;
                break;
              }
          }
          if (add)
            this.bar
                .updateCategory(
                    category,
                    "Categories",
                    exchangesData.getCategoryIcon(category),
                    exchangesData.getCategoryIcon(category),
                    Messages.getMessage("General", category),
                    Messages.getMessage("General", category));
        }
      }
    }
    if ((filter == null) || (filter.showsExchanges()))
    {
      this.bar.addCategory("Exchanges", null, Messages.getMessage("General",
          "id_exchanges"), Messages.getMessage("General",
          "id_show_exchanges"), true);
      String[] excs = filter == null ? null : filter.getExchanges();
      if ((excs == null) || (excs.length == 0))
        this.bar.updateCategory("All", "Exchanges", IconLoader
            .loadIcon("All Categories"), IconLoader
            .loadIcon("All Categories"), Messages.getMessage("General",
            "id_all"), Messages.getMessage("General", "id_all"));
      Iterator iterator = exchangesData.iterateExchanges();
      if (iterator != null)
      {
        while (iterator.hasNext())
        {
          String exchange = (String) iterator.next();
          boolean add = true;
          if ((excs != null) && (excs.length > 0))
          {
            add = false;
            for (int x = 0; x < excs.length; x++)
              if ((excs[x] != null) && (exchange.equals(excs[x])))
              {
                add = true;
                break;
              }
          }
          if (add)
          {
            // The description is found through the exchange's type. When no exchange is found, the
            // code name is used as the title.
            Exchange exc = exchangesData.findExchangeByType(exchange,
                exchangesData.findExchangeType(exchange));
            String title = exc == null ? exchange : exc.getDescription();
            this.bar.updateCategory(exchange, "Exchanges",
                exchangesData.getExchangeIcon(exchange), exchangesData
                    .getExchangeIcon(exchange), exchange, title);
          }
        }
      }
    }
    if (FeatureGate.isBuildCode51())
      selectGroup("Exchanges", "All");
    else
      selectGroup("Categories", "All");
  }

  public String getSelectedType()
  {
    return this.bar.getSelectedCategoryName();
  }

  public String getSelectedValue()
  {
    return this.bar.getSelectedCategoryKey();
  }

  /**
   * Products come from the stored value of the group the bar shows, not from the bar's key. Any
   * other or absent group gives an empty list.
   */
  public ObjectList getSelectedSymbols()
  {
    String groupType = this.bar.getSelectedCategoryName();
    if ((groupType != null) && (groupType.equals("Exchanges")))
    {
      ExchangesData exchangesData = ExchangesData.getInstance();
      // A filter naming exchanges forces its first exchange, overwriting the stored value on every
      // call.
      if ((this.filter != null) && (this.filter.getExchanges() != null))
      {
        String[] exchs = this.filter.getExchanges();
        if (exchs.length > 0)
          this.exchange = exchs[0];
      }
      if ((this.exchange != null) && (this.exchange.equals("All")))
        return allSymbols();
      ObjectList products = exchangesData
          .getProductsByExchange(this.exchange);
      // A product list that ExchangesData cannot supply becomes an empty list rather than null.
      if (products == null)
        products = new ObjectList(0);
      return products;
    }
    if ((groupType != null) && (groupType.equals("Categories")))
    {
      ExchangesData exchangesData = ExchangesData.getInstance();
      if ((this.category != null) && (this.category.equals("All")))
        return allSymbols();
      ObjectList products = exchangesData
          .getProductsOf(this.category);
      if (products == null)
        products = new ObjectList(0);
      return products;
    }
    return new ObjectList(0);
  }

  /**
   * Moves each stored value to what the given securities share: their exchange name and their
   * exchange code. A field becomes "All" when the securities differ, and a field already "All" is
   * left alone. Example: two securities on exchange X with codes A and B give exchange X and
   * category "All". Null entries are skipped, so a list of only nulls stores null in any field
   * that was not "All".
   */
  public void updateFromContracts(ObjectListView contracts)
  {
    if ((contracts == null) || (contracts.size() == 0))
      return;
    // Nothing to narrow when both fields hold the "All" literal.
    if ((this.exchange == "All") && (this.category == "All"))
      return;
    String exchange_ = null;
    String category_ = null;
    for (int i = 0; i < contracts.size(); i++)
    {
      Security symbol = (Security) contracts.get(i);
      if (symbol == null)
        continue;
      if (exchange_ == null)
        exchange_ = symbol.getExchangeName();
      else if ((exchange_ != "All") && (!exchange_.equals(symbol.getExchangeName())))
        exchange_ = "All";
      if (category_ == null)
        category_ = symbol.getExchangeCode();
      else if ((category_ != "All") && (!category_
          .equals(symbol.getExchangeCode())))
        category_ = "All";
    }
    if (this.exchange != "All")
      this.exchange = exchange_;
    if (this.category != "All")
      this.category = category_;
    syncBar();
  }

  /**
   * Shows the group first, then stores the value. Unknown types only change the visible group.
   * Listeners are not notified.
   */
  public void selectGroup(String type, String value)
  {
    this.bar.showCategory(type);
    if (type.equals("Exchanges"))
      this.exchange = value;
    else if (type.equals("Categories"))
      this.category = value;
    syncBar();
  }

  /**
   * Only the visible group's label is updated; the other group's value is kept for when it is
   * shown.
   */
  private void syncBar()
  {
    String type = this.bar.getSelectedCategoryName();
    if (type == null)
      return;
    if ((type.equals("Exchanges")) && (this.exchange != null))
      this.bar.setCategoryLabel("Exchanges", this.exchange);
    if ((type.equals("Categories")) && (this.category != null))
      this.bar.setCategoryLabel("Categories", this.category);
  }

  /**
   * If iteration fails, the error is reported and whatever was collected is still sorted and
   * returned.
   */
  private ObjectList allSymbols()
  {
    ObjectList products = new ObjectList();
    try
    {
      Iterator iterator = ExchangesData
          .getInstance().iterateProducts();
      if (iterator != null)
        products.addAll(iterator);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "create a vector with all symbols");
    }
    Sorter.sort(products);
    return products;
  }

  public void addGroupListener(SymbolGroupListener l)
  {
    this.selectedSymbols.add(l);
  }

  public void removeGroupListener(SymbolGroupListener l)
  {
    this.selectedSymbols.removeIdentity(l);
  }

  /**
   * The bar is disabled during the callbacks and re-enabled afterwards, even when a listener
   * throws, because the error is caught first. A throwing listener stops the ones after it.
   */
  private void notifyListeners()
  {
    this.bar.setEnabled(false);
    try
    {
      for (int i = 0; i < this.selectedSymbols.size(); i++)
        ((SymbolGroupListener) this.selectedSymbols.get(i)).onGroupSelected();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "symbols group selected");
    }
    this.bar.setEnabled(true);
  }

  final void onBarChanged(String category)
  {
    syncBar();
    notifyListeners();
  }

  private void applyGroupSelection(String groupType, String value)
  {
    if ((groupType != null) && (value != null))
    {
      if (groupType.equals("Exchanges"))
        this.exchange = value;
      if (groupType.equals("Categories"))
        this.category = value;
    }
    notifyListeners();
  }
}
