/*
 * Wraps an order book type as a combo box entry whose display text is the book's value. The panel
 * argument is only null-checked and is not stored.
 */
package CVS.order.entry.widgets;

import CVS.contract.OrderStyle;

import java.util.Objects;

class BookItem
{
  private OrderStyle book;


  public BookItem(MarketPanel panel, OrderStyle book)
  {
    Objects.requireNonNull(panel);
    this.book = book;
  }


  public OrderStyle getBook()
  {
    return this.book;
  }


  @Override
  public String toString()
  {
    return this.book.getValue();
  }
}
