/*
 * Parses a comma-separated list of order styles into a BookTypeSet and keeps the last input and
 * result as a one-entry cache, which release clears.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

class BookTypeParser extends LifecycleObject
{

  private String lastInput;
  private BookTypeSet lastResult;

  public BookTypeParser() {
    this.lastInput = null;
    this.lastResult = null;
  }


  @Override
  public void release() {
    if (isReleased2())
      return;
    lastInput = null;
    lastResult = null;
    super.release();
  }

  /**
   * Parsing runs outside the lock, so concurrent calls may parse the same string, and the last
   * writer wins the cache. A failed parse caches null, but a cached null looks like a miss, so
   * that string is parsed again on the next call.
   */
  public BookTypeSet parse(String str) {
    BookTypeSet result = null;
    if (str == null)
      return result;

    synchronized (this) {
      if ((lastInput != null) && (lastInput.equals(str)))
        result = lastResult;
    }

    if (result == null) {
      try {
        int index = -1;
        // commas starts at 1 so it ends as the part count: "A,B" gives 2, and a trailing comma
        // adds an empty last part.
        int commas = 1;
        // Count number of commas
        index = 0;
        while (true) {
          index = str.indexOf(',', index);
          if (index < 0)
            break;
          commas++;
          index++;
        }

        // Split parts
        OrderStyle[] styles = new OrderStyle[commas];
        index = 0;
        int ref = 0;
        commas = 0;
        String part;
        while (true) {
          index = str.indexOf(',', ref);
          if (index < 0)
            break;
          // Parts go to OrderStyle.fromString untrimmed.
          part = str.substring(ref, index);
          styles[commas] = OrderStyle.fromString(part);
          commas++;
          ref = (index + 1);
        }
        part = str.substring(ref);
        styles[commas] = OrderStyle.fromString(part);
        result = new BookTypeSet(styles);
      }
      catch (Throwable ex) {
        ErrorReporter.report(ex, getClass(), "Book Type Parser - parse types from: " + str);
      }
      synchronized (this) {
        lastInput = str;
        lastResult = result;
      }
    }
    return result;
  }

}
