/*
 * Parses a version '3' subtype 'V' record into up to three long values, taken from comma-separated
 * fields after the first comma. getPrimary and getSecondary return the same fields as getFirst and
 * getSecond. toCode turns the two-character value from getIdentifier2 into a numeric code.
 */
package CVS.A.p.report;

import java.util.StringTokenizer;

public class IntervalRecord extends Observation {

  public long getFirst() {
    return first;
  }

  public long getSecond() {
    return second;
  }

  public long getPrimary() {
    return first;
  }

  public long getSecondary() {
    return second;
  }

  public long getThird() {
    return third;
  }

  /**
   * The exchange letter that heads the identifier (A, Q, N or D).
   */
  public char getExchangeCode() {
    return getIdentifier2().charAt(0);
  }

  /**
   * The tens digit comes from the first letter (A=1, Q=2, N=3, D=4) and the units digit from the
   * second (I=1, V=2, H=3), so "QV" gives 22. Any other pair gives 0.
   */
  public int toCode() {
    String id2 = getIdentifier2();
    if (id2.equals("AI")) {
      return 11;
    } else if (id2.equals("AV")) {
      return 12;
    } else if (id2.equals("AH")) {
      return 13;
    } else if (id2.equals("DI")) {
      return 41;
    } else if (id2.equals("DV")) {
      return 42;
    } else if (id2.equals("DH")) {
      return 43;
    } else if (id2.equals("QI")) {
      return 21;
    } else if (id2.equals("QV")) {
      return 22;
    } else if (id2.equals("QH")) {
      return 23;
    } else if (id2.equals("NI")) {
      return 31;
    } else if (id2.equals("NV")) {
      return 32;
    } else if (id2.equals("NH")) {
      return 33;
    } else {
      return 0;
    }
  }

  protected static IntervalRecord parse(String record) {
    IntervalRecord iv = new IntervalRecord();

    int spos = record.indexOf(',');
    iv.identifier = record.substring(2, spos);

    iv.version = '3';
    iv.subtype = 'V';

    iv.qualifier = record.charAt(spos + 3);
    iv.kind = record.charAt(spos + 4);

    // The third field is optional and stays 0 when it is absent. This method has no catch, so
    // unparsable numbers throw to the caller.
    StringTokenizer tok = new StringTokenizer(record.substring(spos + 6), ",");
    iv.first = Long.parseLong(tok.nextToken().trim());
    iv.second = Long.parseLong(tok.nextToken().trim());
    if (tok.hasMoreTokens()) {
      iv.third = Long.parseLong(tok.nextToken().trim());
    }

    return iv;
  }

  private long first = 0L;
  private long second = 0L;
  private long third = 0L;
}
