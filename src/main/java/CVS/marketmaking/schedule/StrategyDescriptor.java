/*
 * Holds one strategy's quoting settings as a value that is set once through the constructor and
 * then only read: quote mode, bid and ask formulas, per-side ranges, steps, tick counts, on and
 * delayed flags, volume, side limits and trading sessions. equals delegates to sameAs, which
 * compares all sixteen fields and ignores letter case in the formulas. hashCode mixes the six int
 * settings, the case-folded formulas, limits and volume.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;

public class StrategyDescriptor
{
  // ==================================================================
  // Fields
  // ==================================================================
  private QuoteMode side;
  private String bidFormula;
  private String askFormula;
  private int bidRange;
  private int bidStep;
  private int bidTicks;
  private int askTicks;
  private boolean bidOn;
  private boolean askOn;
  private double volume;
  private int askStep;
  private int askRange;
  private boolean bidDelayed;
  private boolean askDelayed;
  private SideFlags limits;
  private TradingSchedule sessions;

  // ==================================================================
  // Constructor
  // ==================================================================
  public StrategyDescriptor(final QuoteMode side, final String bidFormula, final String askFormula, final int bidRange, final int bidStep, final boolean bidOn, final int bidTicks, final boolean askOn, final int askTicks, final boolean bidDelayed, final int askStep, final boolean askDelayed, final int askRange, final double volume, SideFlags limits, TradingSchedule sessions)
  {
    // Parameters arrive in a different order from the fields (bidOn before bidTicks, askStep after
    // bidDelayed, askRange after askDelayed), so callers must follow the signature rather than the
    // field list.
    this.bidFormula = bidFormula;
    this.askFormula = askFormula;
    this.side = side;
    this.bidRange = bidRange;
    this.bidStep = bidStep;
    this.bidOn = bidOn;
    this.bidTicks = bidTicks;
    this.askOn = askOn;
    this.askTicks = askTicks;
    this.volume = volume;
    this.bidDelayed = bidDelayed;
    this.askStep = askStep;
    this.askDelayed = askDelayed;
    this.askRange = askRange;
    // A null limits or sessions is replaced by a default instance, so getLimits and getSessions
    // never return null and sameAs can call matches and sameAs on them directly.
    if(limits == null) limits = new SideFlags();
    this.limits = limits;
    if(sessions == null) sessions = new TradingSchedule();
    this.sessions = sessions;
  }

  // ==================================================================
  // Accessors
  // ==================================================================
  public QuoteMode getSide()
  {
    return side;
  }
  public String getBidFormula()
  {
    return bidFormula;
  }
  public String getAskFormula()
  {
    return askFormula;
  }
  public int getBidRange()
  {
    return bidRange;
  }
  public int getBidStep()
  {
    return bidStep;
  }
  public boolean isBidOn()
  {
    return bidOn;
  }
  public int getBidTicks()
  {
    return bidTicks;
  }
  public boolean isAskOn()
  {
    return askOn;
  }
  public int getAskTicks()
  {
    return askTicks;
  }
  public double getVolume()
  {
    return volume;
  }
  public boolean isBidDelayed()
  {
    return bidDelayed;
  }
  public int getAskStep()
  {
    return askStep;
  }
  public boolean isAskDelayed()
  {
    return askDelayed;
  }
  public int getAskRange()
  {
    return askRange;
  }
  public SideFlags getLimits()
  {
    return limits;
  }
  public TradingSchedule getSessions()
  {
    return sessions;
  }

  // ==================================================================
  // Comparison
  // ==================================================================
  @Override
  public boolean equals(final Object o)
  {
    if(o == null) return false;
    if(o == this) return true;
    if(!(o instanceof StrategyDescriptor)) return false;
    // Any StrategyDescriptor, a subclass included, goes on to sameAs; other types are unequal.
    return sameAs((StrategyDescriptor)o);
  }

  // ==================================================================
  // Comparison.
  // ==================================================================
  public boolean sameAs(final StrategyDescriptor other)
  {
    if(other == null) return false;
    if(other == this) return true;

    // QuoteMode is switched on by constant name elsewhere, so it is an enum and != compares the
    // constants directly.
    if(side != other.side) return false;
    if(askDelayed != other.askDelayed) return false;
    if(askRange != other.askRange) return false;
    if(askOn != other.askOn) return false;
    if(askTicks != other.askTicks) return false;
    if(bidStep != other.bidStep) return false;
    if(bidDelayed != other.bidDelayed) return false;
    if(askStep != other.askStep) return false;
    if(bidOn != other.bidOn) return false;
    if(bidTicks != other.bidTicks) return false;
    if(bidRange != other.bidRange) return false;
    // Formulas match regardless of letter case, so "A+B" and "a+b" count as the same formula;
    // hashCode folds case the same way.
    if(!bidFormula.equalsIgnoreCase(other.bidFormula)) return false;
    if(!askFormula.equalsIgnoreCase(other.askFormula)) return false;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees with
    // Double.hashCode below.
    if(Double.compare(volume, other.volume) != 0) return false;
    if(!limits.matches(other.limits)) return false;
    if(!sessions.sameAs(other.sessions)) return false;
    return true;
  }

  // ==================================================================
  // Helper
  // ==================================================================
  @Override
  public int hashCode()
  {
    // Each step multiplies by 31 and adds the next field; int overflow simply wraps. side, the
    // four flags and sessions are left out, so descriptors differing only there share a hash but
    // still differ under equals.
    final int prime = 31;
    int result = 1;

    result = prime * result + Integer.hashCode(askRange);
    result = prime * result + Integer.hashCode(askTicks);
    result = prime * result + Integer.hashCode(bidStep);
    result = prime * result + Integer.hashCode(askStep);
    result = prime * result + Integer.hashCode(bidTicks);
    result = prime * result + Integer.hashCode(bidRange);
    result = prime * result + caseInsensitiveHash(bidFormula);
    result = prime * result + caseInsensitiveHash(askFormula);
    result = prime * result + Objects.hashCode(limits);
    result = prime * result + Double.hashCode(volume);
    return result;
  }

  /**
   * Works like String.hashCode but over code points folded upper then lower case, the same folding
   * equalsIgnoreCase applies, so "Ab" and "aB" both give 31*97 + 98 = 3105; null hashes to 0.
   */
  private static int caseInsensitiveHash(final String s)
  {
    if(s == null) return 0;
    int h = 0;
    for(int i = 0; i < s.length(); )
    {
      final int cp = s.codePointAt(i);
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
      // Steps past both chars of a surrogate pair so a supplementary code point is hashed once.
      i += Character.charCount(cp);
    }
    return h;
  }
}
