/*
 * Key pairing a side character with a value parsed from a timestamp, labelled for display and
 * compared by side and value.
 */
package CVS.whatif;

import CVS.contract.PriceCodec;

public class ScenarioKey
{
  private char side;
  private double value;
  private String label;
  private int cachedHash;

  public ScenarioKey(char side, long timestamp)
  {
    this.side = side;
    // The magnitude is zero-padded or cut to its first seven digits, so 12345 gives "0012345" and
    // 123456789 gives "1234567"; the sign is appended as a trailing + or -.
    String s = String.valueOf(Math.abs(timestamp));
    while(s.length() < 7) {
      s = "0" + s;
    }
    if(s.length() > 7) {
      s = s.substring(0, 7);
    }

    s = side + " " + s;

    value = PriceCodec.parsePrice(s + (timestamp<0?"-":"+"));

    label = PriceCodec.formatValue(side, value);

    cachedHash = Integer.MAX_VALUE;
  }

  public double getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return label;
  }

  public char getSide()
  {
    return side;
  }

  @Override
  public boolean equals(Object o)
  {
    ScenarioKey s;
    try {
      s = (ScenarioKey)o;
      if(s.hashCode() != hashCode()) {
        return false;
      }
      if(s.getSide() != getSide()) {
        return false;
      }
      return Double.compare(s.getValue(), getValue()) == 0;
    }
    catch(Throwable e) {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Integer.MAX_VALUE marks the hash as not yet computed from the label.
    if(cachedHash == Integer.MAX_VALUE) {
      cachedHash = label.hashCode();
    }
    return cachedHash;
  }
}
