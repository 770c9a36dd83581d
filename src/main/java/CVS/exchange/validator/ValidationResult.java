/*
 * Holds either an error message or its own copy of the enabled exchanges, with valid telling
 * which. Because the list is copied from the given view, the caller may release its own list.
 * toString gives "Exc:" followed by each exchange, e.g. "Exc: A B" for A and B, or "Err: "
 * followed by the message.
 */
package CVS.exchange.validator;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.StringBuilderPool;

/**
 * Encapsulates the result of a validation
 * For an invalid result, it provides an error indicator
 * Otherwise it enumerates the enabled exchanges
 */
public class ValidationResult extends LifecycleObject
{
  private boolean valid;
  private String errorMessage;
  private ObjectList exchanges;

  public ValidationResult(String errorMessage)
  { 
    valid = false;
    this.errorMessage = errorMessage;
    exchanges = new ObjectList(0);
  }

  public ValidationResult(ObjectListView exchanges)
  {
    // A null view becomes an invalid result with a fixed message instead of failing.
    if(exchanges == null)
    {
      valid = false;
      this.errorMessage = "Invalid set of exchanges";
      this.exchanges = new ObjectList(0);
    }
    else
    {
      valid = true;
      this.errorMessage = null;
      this.exchanges = new ObjectList(exchanges.size());
      this.exchanges.addAll(exchanges);
    }
  }

  /** Release resources */
  @Override
  public void release()
  {
    if(isReleased2())
      return;

    exchanges.release();
    super.release();
  }

  @Override
  public String toString()
  {
    StringBuilder stringBuilder = StringBuilderPool.borrow();

    if(valid)
    {
      stringBuilder.append("Exc:");
      // The list's lock is held while iterating. Entries are cast to String, so a non-String
      // element throws ClassCastException.
      synchronized(exchanges)
      {
        for(String id : (Iterable<String>)exchanges)
        {
          stringBuilder.append(" ");
          stringBuilder.append(id);
        }
      }
    }
    else
    {
      stringBuilder.append("Err: ");
      stringBuilder.append(errorMessage);
    }

    String result = stringBuilder.toString();
    StringBuilderPool.recycle(stringBuilder);
    return result;
  }

}
