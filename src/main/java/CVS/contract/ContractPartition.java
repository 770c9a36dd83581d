package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
* Splits a list of contracts into a non-stock part (first) and a stock part
* (second), building the separate lists only when the source is mixed.
*/
public class ContractPartition extends LifecycleObject
{
  // ------------------------------------------------------------
  // data members
  // ------------------------------------------------------------
  private ObjectListView source;
  // the non-stock and stock sections
  private ObjectList firstPart, secondPart;
  /**
  * The initial segment of the source is a Stock partition?
  */
  private boolean inFlagged;

  // ------------------------------------------------------------
  // constructors etc
  // ------------------------------------------------------------
  public ContractPartition(ObjectListView source)
  {
    // Afterwards getFirst gives the non-stocks and getSecond the stocks, each in source order. A
    // homogeneous source is handed back without copying.
    this.source = source;

    // For an empty source both parts stay null and inFlagged is false, so getFirst returns the
    // empty source and getSecond returns null.
    if (source.size() == 0)
      return;     // empty source, nothing to partition

    ContractFactory factory = ContractFactory.getInstance();
    // inFlagged records whether the source starts with a stock. It is cleared at the first
    // non-stock.
    inFlagged = factory.isStock((Contract)source.first());
    for (int i = 1; i < source.size(); i++)
    {
      Contract product = (Contract)source.get(i);
      if (factory.isStock(product))
      {
        if (!inFlagged) // source started with non-stocks
        {
          // split out stock-not-first segments
          if (secondPart == null)
          {
            if (firstPart == null)
            { // make the list for non-stocks
              // Example [N,N,S,N,S]: at i=2, firstPart becomes [N,N] and secondPart [S]. Then i=3
              // appends N and i=4 appends S, giving [N,N,N] and [S,S].
              firstPart = new ObjectList(i);
              for (int j = 0; j < i; j++)
                firstPart.add((Contract)source.get(j));
            }
            secondPart = new ObjectList(source.size() - i); // for all the stocks
          }
          secondPart.add(product); // after first non-stock
        }
      }
      else // it is a non-stock
      {
        if (inFlagged) // first non-stock after a run of stocks
        {
          inFlagged = false;
          if (secondPart == null)
            secondPart = new ObjectList(i);
          // The leading items 0..i-1 were all stocks. Later stocks arrive through the branch
          // above, since inFlagged is now false and secondPart exists.
          for (int j = 0; j < i; j++)
            secondPart.add((Contract)source.get(j));

          if (firstPart == null)
            firstPart = new ObjectList(source.size() - i);
          firstPart.add(product);
        }
        else if (secondPart != null)
        { // already collecting stocks in order
          if (firstPart == null)
            firstPart = new ObjectList(source.size() - i);
          firstPart.add(product); // build non-stocks in order!
        }
      }
    }   /* for each entry in the source */
  }   /* ctor */

  // ------------------------------------------------------------
  // release / destroy
  // ------------------------------------------------------------
  @Override
  public void release()
  {
    if (!isReleased2())
    {
      if (firstPart != null)
        firstPart.release();
      if (secondPart != null)
        secondPart.release();
      source = null;
      super.release();
    } /* didn't do it before */
  }   /* release */

  // ------------------------------------------------------------
  // public interface
  // ------------------------------------------------------------
  public ObjectListView getFirst()
  {
    // No firstPart means the source was never split. If it started with a stock it is all stocks,
    // so there are no non-stocks.
    return ((firstPart != null)
            ? firstPart.getView()
            : // if there's no partition,
            ((inFlagged)
             ? null
             : source)); // then source is non-stocks (not unary stock segment)
  } /* getFirst */

  public ObjectListView getSecond()
  {
    return ((secondPart != null)
            ? secondPart.getView()
            : (inFlagged)
            ? source
            : // no partition = source is all stocks
            null);
  } /* getSecond */

} /* end of class ContractPartition */
