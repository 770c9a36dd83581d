/*
 * Collects symbols from ExchangesData into titled SymbolGroup objects and turns them into a
 * PrintPage. Each add method first empties the group list and then fills it, and insertGroup keeps
 * the groups ordered by title. setLayout must be called before buildPage, because buildPage reads
 * the sort key and the filter rules from the PrintSettings. buildPage sorts every group and
 * measures the widest symbol label. It then emits a title for each non-empty group, followed by
 * the rows that the filter accepts.
 */
package CVS.contract;

import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.util.Iterator;

/**
 * This class creates printable image of symbol elements on the page, by adding
 * (categories) groups of symbols, filtering and post processing them according
 * to the print settings.
 */
class PageBuilder {
  final SymbolPrintable printer;

  private ObjectList groups; // of symbolGroup objects
  private PrintSettings layout;
  private ExchangesData symbolSource;
  private String[] exchangeNames;

  public PageBuilder(SymbolPrintable parent, String[] exchanges) {
    printer = parent;

    groups = new ObjectList(1);
    exchangeNames = exchanges;
    symbolSource = ExchangesData.getInstance();
  }

  public void clear() {
    for (int i = 0; i < groups.size(); i++) {
      SymbolGroup group = (SymbolGroup) groups.get(i);
      group.clear();
    }

    // Each group is cleared before the list itself is released, and the data source and exchange
    // names are then dropped.
    groups.release();
    symbolSource = null;
    exchangeNames = null;
  }

  public void addExchange(String exchange) {
    groups.clear();
    insertGroup(exchangeGroup(exchange));
  }

  public void addCategory(String category) {
    groups.clear();
    insertGroup(categoryGroup(category));
  }

  public void addAllCategories() {
    String exchange;
    groups.clear();

    // Builds one group per configured exchange name through categoryGroup, and each group is
    // titled by that exchange name.
    for (int i = 0; i < exchangeNames.length; i++) {
      exchange = exchangeNames[i];
      insertGroup(categoryGroup(exchange));
    }
  }

  public void addAllExchanges() {
    String category;
    groups.clear();

    // Builds one group per category taken from the data source through exchangeGroup, so each
    // group gathers that category's products across all configured exchanges.
    for (Iterator it = symbolSource.iterateCategories(); it.hasNext();) {
      category = (String) it.next();
      insertGroup(exchangeGroup(category));
    }
  }

  public PrintPage buildPage(int pageWidth, int pageHeight, Graphics graphics) {
    applySort(layout.getSortKey());

    // init symbol filter
    SynthFilter filter = new SynthFilter(printer);
    filter.setRules(layout);

    // build the columns from groups and their symbols
    PrintPage page = new PrintPage(printer, pageWidth, pageHeight, graphics);

    // find the max symbol width
    int maxWidth = 0;
    int width;

    // The width pass covers every symbol, including ones the filter later rejects, so the symbol
    // column is as wide as the widest "SYMBOL - " label in any group; for example, labels 40 and
    // 55 pixels wide give maxWidth 55.
    for (int i = 0; i < groups.size(); i++) {
      SymbolGroup group = (SymbolGroup) groups.get(i);

      for (int s = 0; s < group.size(); s++) {
        Security c = group.getSymbol(s);
        width = graphics.getFontMetrics().stringWidth(c.getSymbol() + " - ");
        if (width > maxWidth)
          maxWidth = width;
      }
    }

    // now print the symbols - add a title before each non-empty group
    for (int i = 0; i < groups.size(); i++) {
      SymbolGroup group = (SymbolGroup) groups.get(i);
      // A group with symbols gets its title even when the filter rejects all of them; an empty
      // group gets no title.
      if (group.size() > 0)
        page.addTitle(group.getTitle());

      for (int s = 0; s < group.size(); s++) {
        Security c = group.getSymbol(s);

        if (!filter.accepts(c))
          continue;

        page.addRow(c.getSymbol(), c.getNameShort(), maxWidth);
      }
    }

    return page;
  }

  public void setLayout(PrintSettings parent) {
    layout = parent;
  }

  // keeps the groups sorted by title
  private void insertGroup(SymbolGroup g) {
    boolean done = false;
    SymbolGroup group;
    String title = g.getTitle();

    for (int i = 0; i < groups.size(); i++) {
      group = (SymbolGroup) groups.get(i);
      // Inserts before the first group whose title sorts after the new one, so equal titles keep
      // their insertion order; for example, with titles B and D, C goes in at index 1, while E
      // falls through and is added at the end.
      if (group.getTitle().compareTo(title) > 0) {
        done = true;
        groups.insert(g, i);
        break;
      }
    }

    if (!done)
      groups.add(g);
  }

  private SymbolGroup exchangeGroup(String category) {
    SymbolGroup group = new SymbolGroup(this, category);
    String exchange;
    ObjectList list;
    Security c;

    // Asks each configured exchange for the products of this category and skips exchanges that
    // return null; each returned list is released once its symbols are copied into the group.
    for (int i = 0; i < exchangeNames.length; i++) {
      exchange = exchangeNames[i];
      list = symbolSource.getProductsForExchange(category, exchange);
      if (list != null) {
        for (int s = 0; s < list.size(); s++) {
          c = (Security) list.get(s);
          group.addSymbol(c);
        }
        list.release();
      }
    }

    return group;
  }

  private SymbolGroup categoryGroup(String exchange) {
    SymbolGroup group = new SymbolGroup(this, exchange);
    // Uses a single lookup by exchange name; a null result leaves the group empty.
    ObjectList list = symbolSource.getProductsByExchange(exchange);

    if (list != null) {
      for (int s = 0; s < list.size(); s++) {
        Security c = (Security) list.get(s);
        group.addSymbol(c);
      }
      list.release();
    }

    return group;
  }

  private void applySort(ItemField key) {
    for (int i = 0; i < groups.size(); i++) {
      SymbolGroup group = (SymbolGroup) groups.get(i);
      // setSortOrder sorts the group at once, so this call reorders each group's symbols in place.
      group.setSortOrder(key);
    }
  }

}
