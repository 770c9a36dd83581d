package CVS.q.j.buysell;

public enum QuoteColumn
{
  /** Bid column. */
  BID ("bid"),
   
  /** Ask column. */
  ASK ("ask"),
  
  /** Last column. */
  LAST ("last");
  
  /** store */
  private String label = null;
  
  /**
   * Obtain a quote column type based on the String representation of the 
   * type. Returns null if the String matches no type.
   */
  public static QuoteColumn fromString(String s)
  {
    // Matching ignores case against each label, so "Bid" and "BID" both give BID. Null and
    // unmatched strings give null.
    QuoteColumn col = null;
    if (s == null)
    {
      // no processing required
    }
    else if (s.equalsIgnoreCase(BID.toString()))
    {
      col = BID;
    }
    else if (s.equalsIgnoreCase(ASK.toString()))
    {
      col = ASK;
    }
    else if (s.equalsIgnoreCase(LAST.toString()))
    {
      col = LAST;
    }
    return(col);
  }
  
  
  /** service private constructor */
  QuoteColumn(String s)
  {
    // toString returns this label, and fromString matches against it.
    label = s;
    return;
  }
  
  /** 
   * Return the representation as String.
   */
  @Override
  public String toString()
  {
    return(label);
  }
  
  
  
} // end enum QuoteColumn
