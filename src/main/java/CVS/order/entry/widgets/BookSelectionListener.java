/*
 * Forwards combo selection changes to a MarketPanel. putObject casts the value to a BookItem and
 * hands its book to setSelectedBook, which stores it and notifies the panel's listeners. String
 * and boolean puts are ignored.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class BookSelectionListener implements ValueListener
{
  final MarketPanel owner;
  
  
  BookSelectionListener(MarketPanel panel)
  {
    Objects.requireNonNull(panel);
    owner = panel;
  }


  public void bookChanged(String label, BookItem book)
  {
    owner.setSelectedBook(book.getBook());
  }


  @Override
  public void putString(String key, String value)
  {
  }


  @Override
  public void putBoolean(String key, boolean value)
  {
  }


  @Override
  public void putObject(String key, Object value)
  {
    // The key is passed on as the label, but bookChanged does not use it.
    bookChanged(key, (BookItem)value);
  }
}
