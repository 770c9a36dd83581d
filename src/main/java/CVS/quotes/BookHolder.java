/*
 * Wraps one DomBook with the time of its last access. Each touchBook call refreshes that time, and
 * DomProvider's cleanup compares it against one hour to drop idle books.
 */
package CVS.quotes;

class BookHolder
  {
    private DomBook book;
    private long lastAccess;

    public BookHolder(final DomProvider provider, DomBook book)
      {
        lastAccess = System.currentTimeMillis();
        this.book = book;
      }

    public DomBook touchBook()
      {
        lastAccess = System.currentTimeMillis();
        return book;
      }

    public long getLastAccess()
      {
        return lastAccess;
      }
  }
