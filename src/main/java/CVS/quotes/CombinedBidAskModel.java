/*
 * Merges two order books, a bid leg and an ask leg, into one quote. Each book change recomputes
 * the best bid and/or best ask from the top level of both legs. It writes price, size, per-mode
 * size and timestamp fields into the QuoteBase state, then pushes the accumulated change to the
 * registered DataSetListeners. setLegs subscribes the model as a DomBookListener to each leg and
 * runs an initial recompute; release unsubscribes by setting both legs to null. Fields set during
 * a recompute accumulate in the shared change stamp until notifyListeners hands them to every
 * listener and clears them.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.DomBook;
import CVS.dom.DomBookListener;
import CVS.dom.DomLevel;
import CVS.dom.DomQuoteMode;
import CVS.dom.DomSide;

class CombinedBidAskModel extends QuoteBase implements ObservableDataSet, DomBookListener
{
  /**
   * Listeners are called in insertion order, and each one receives the same change stamp.
   */
  private ObjectList listeners;
  /**
   * Books that feed the combined quote. Both are null until setLegs assigns them, and each
   * non-null leg has this model registered as its listener.
   */
  private DomBook bidLeg;
  private DomBook askLeg;

  public CombinedBidAskModel(Contract theContract, DataSource2 theSource)
  {
    super(theContract, theSource);

    bidLeg = null;
    askLeg = null;

    listeners = new ObjectList(1);
  }

  /**
   * Copies QuoteBase state from the peer but not its legs or listeners, so a clone receives no
   * book updates until setLegs is called on it.
   */
  public CombinedBidAskModel(CombinedBidAskModel thePeer)
  {
    super(thePeer);

    bidLeg = null;
    askLeg = null;

    listeners = new ObjectList(1);
  }

  @Override
  public void release()
  {
    // Returns early when already released, so repeated calls don't unsubscribe or release twice.
    if (isReleased2())
      return;

    //clear dom listeners and release model references
    setLegs(null, null);

    listeners.release();

    super.release();
  }

  @Override
  public Object clone()
  {
    return new CombinedBidAskModel(this);
  }

  /**
   * @param theListener the listener
   */
  @Override
  public void addListener(DataSetListener theListener)
  {
    listeners.add(theListener);
  }

  /**
   * @param theListener the listener
   */
  @Override
  public void removeListener(DataSetListener theListener)
  {
    listeners.removeIdentity(theListener);
  }

  /**
   * With no changed fields nothing is sent and nothing is cleared. Otherwise every listener sees
   * the stamp before it is cleared, so the next recompute starts empty.
   */
  private void notifyListeners()
  {
    DataSetFields changeStamp = getChange();

    //check changes
    if (!(changeStamp.getFieldCount() > 0))
      return;

    for (int i=0; i < listeners.size(); ++i)
    {
      DataSetListener listener = (DataSetListener)listeners.get(i);
      listener.onDataSetUpdated(this, changeStamp);
    }

    //finish changes
    clearChanges();
  }

  /**
   * The model is unsubscribed from the old books before the fields are replaced, then subscribed
   * to the new ones, so it never stays registered on a book it no longer holds. Passing null for a
   * leg just unsubscribes that side.
   */
  void setLegs(DomBook theBidLeg, DomBook theAskLeg)
  {
    //lock updates from listeners
    clearChanges();

    //remove from old legs
    if (bidLeg != null)
      bidLeg.removeListener(this);
    if (askLeg != null)
      askLeg.removeListener(this);

    //assign new legs
    bidLeg = theBidLeg;
    askLeg = theAskLeg;

    //add listeners and execute initial call
    if (bidLeg != null)
    {
      bidLeg.addListener(this);
      // Each initial call recomputes from the book's current state and, through notifyListeners,
      // publishes and clears the result, so the bid leg's fields go out before the ask leg is
      // subscribed.
      onBookChanged(bidLeg, bidLeg.getChange(), bidLeg.bids(), bidLeg.offers());
    }
    if (askLeg != null)
    {
      askLeg.addListener(this);
      onBookChanged(askLeg, askLeg.getChange(), askLeg.bids(), askLeg.offers());
    }
  }

  /**
   * The triggering book's sides only decide which of the bid and ask quotes to recompute. The
   * published prices always come from level 0 of the stored legs, while the triggering book
   * supplies the quote mode and the fallback timestamp.
   */
  @Override
  public void onBookChanged(DomBook theBook, DataSetFields theChange, DomSide theBids, DomSide theOffers)
  {
    //compute top of the books
    DomLevel bestBidLevel = null;
    if (theBids != null)
    {
      for (int i=0; i < theBids.size(); ++i)
      {
        DomLevel l = theBids.levelAt(i);
        if (l.quantity() == 0)
        {
          bestBidLevel = l;
          break;
        }
      }
    }

    DomLevel bestAskLevel = null;
    if (theOffers != null)
    {
      for (int i=0; i < theOffers.size(); ++i)
      {
        DomLevel l = theOffers.levelAt(i);
        if (l.quantity() == 0)
        {
          bestAskLevel = l;
          break;
        }
      }
    }

    // When neither scan found a level, nothing is recomputed and listeners are not called.
    if (!(bestBidLevel != null || bestAskLevel != null))
      return;

    //one of best bid level or offer level is always filled
    DataSetFields bidChanges = (bidLeg == null)? null: bidLeg.getChange();
    DataSetFields askChanges = (askLeg == null)? null: askLeg.getChange();

    DomQuoteMode quoteMode = theBook.mode();

    if (bestBidLevel != null)
    {
      DomSide side = (bidLeg == null)? null: bidLeg.bids();
      DomLevel domLevelBid = (side == null)? null: side.levelAt(0);
      side = (askLeg == null)? null: askLeg.bids();
      DomLevel domLevelAsk = (side == null)? null: side.levelAt(0);

      //compute price and quantity
      double price = Double.NaN;
      long size = 0;

      // The best bid takes the higher of the two top prices, and equal prices sum both levels'
      // timestamp() values. Example: a bid leg at 101.50 against an ask leg at 101.25 gives cmp >
      // 0, so 101.50 and the bid leg's value are published; both at 101.50 publish 101.50 with the
      // sum.
      if (domLevelBid != null && domLevelAsk != null)
      {
        int cmp = Double.compare(domLevelBid.price(), domLevelAsk.price());
        if (cmp == 0)
        {
          price = domLevelBid.price();
          size = domLevelBid.timestamp() + domLevelAsk.timestamp();
        }
        else if (cmp < 0)
        {
          price = domLevelAsk.price();
          size = domLevelAsk.timestamp();
        }
        else  //cmp > 0
        {
          price = domLevelBid.price();
          size = domLevelBid.timestamp();
        }
      }
      else if (domLevelAsk != null)
      {
        price = domLevelAsk.price();
        size = domLevelAsk.timestamp();
      }
      else if (domLevelBid != null)
      {
        price = domLevelBid.price();
        size = domLevelBid.timestamp();
      }

      //set best bid
      setPrice("bd", price);
      setLong("bdsz", size);

      // A mode-specific size is written only for the triggering book's mode: the implied one from
      // the bid leg and the outright one from the ask leg.
      if (quoteMode == DomQuoteMode.IMPLIED && domLevelBid != null)
        setLong("imbdsz", domLevelBid.timestamp());
      if (quoteMode == DomQuoteMode.OUTRIGHT && domLevelAsk != null)
        setLong("outbdsz", domLevelAsk.timestamp());

      NamedTimestamp ts1 = (bidChanges == null)? null: bidChanges.getStringField("bdts");
      NamedTimestamp ts2 = (askChanges == null)? null: askChanges.getStringField("bdts");
      // The timestamp is the later of the two legs' bdts values, else whichever leg has one, else
      // the triggering change's ts, else 0.
      long millis = 0;
      if (ts1 != null && ts2 != null)
        millis = Math.max(ts1.getTimestamp(), ts2.getTimestamp());
      else if (ts1 != null)
        millis = ts1.getTimestamp();
      else if (ts2 != null)
        millis = ts2.getTimestamp();
      else
      {
        //try to read from 'DataSetFields' update object
        ts1 = (theChange == null)? null: theChange.getStringField("ts");
        if (ts1 != null)
          millis = ts1.getTimestamp();
      }

      //set timestamp
      setTimestamp("bdts", millis);
    }

    if (bestAskLevel != null)
    {
      DomSide side = (bidLeg == null)? null: bidLeg.offers();
      DomLevel domLevelBid = (side == null)? null: side.levelAt(0);
      side = (askLeg == null)? null: askLeg.offers();
      DomLevel domLevelAsk = (side == null)? null: side.levelAt(0);

      //compute price and quantity
      double price = Double.NaN;
      long size = 0;

      // The best ask mirrors the bid logic but takes the lower top price. For example, a bid-leg
      // offer at 101.25 against an ask-leg offer at 101.50 gives cmp < 0, which publishes 101.25.
      if (domLevelBid != null && domLevelAsk != null)
      {
        int cmp = Double.compare(domLevelBid.price(), domLevelAsk.price());
        if (cmp == 0)
        {
          price = domLevelBid.price();
          size = domLevelBid.timestamp() + domLevelAsk.timestamp();
        }
        else if (cmp > 0)
        {
          price = domLevelAsk.price();
          size = domLevelAsk.timestamp();
        }
        else  //cmp < 0
        {
          price = domLevelBid.price();
          size = domLevelBid.timestamp();
        }
      }
      else if (domLevelAsk != null)
      {
        price = domLevelAsk.price();
        size = domLevelAsk.timestamp();
      }
      else if (domLevelBid != null)
      {
        price = domLevelBid.price();
        size = domLevelBid.timestamp();
      }

      //set best ask
      setPrice("ak", price);
      setLong("aksz", size);

      if (quoteMode == DomQuoteMode.IMPLIED && domLevelBid != null)
        setLong("imaksz", domLevelBid.timestamp());
      if (quoteMode == DomQuoteMode.OUTRIGHT && domLevelAsk != null)
        setLong("outaksz", domLevelAsk.timestamp());

      NamedTimestamp ts1 = (bidChanges == null)? null: bidChanges.getStringField("akts");
      NamedTimestamp ts2 = (askChanges == null)? null: askChanges.getStringField("akts");
      long millis = 0;
      if (ts1 != null && ts2 != null)
        millis = Math.max(ts1.getTimestamp(), ts2.getTimestamp());
      else if (ts1 != null)
        millis = ts1.getTimestamp();
      else if (ts2 != null)
        millis = ts2.getTimestamp();
      else
      {
        //try to read from 'DataSetFields' update object
        ts1 = (theChange == null)? null: theChange.getStringField("ts");
        if (ts1 != null)
          millis = ts1.getTimestamp();
      }

      //set timestamp
      setTimestamp("akts", millis);
    }

    //finish change and notify listeners
    notifyListeners();
  }

  /**
   * Always reports no format change.
   */
  @Override
  public boolean checkFormatChanged()
  {
    return false;
  }
}
