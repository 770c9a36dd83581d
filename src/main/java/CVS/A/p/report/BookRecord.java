/*
 * Parses a '%B' book record of semicolon-separated fields into two lists, each holding up to ten
 * scaled values with an integer code for each value. The static parse method fills a new record
 * and sets its version and subtype. The getters return the counts and the backing arrays, and only
 * the first count entries of each array are filled.
 */
package CVS.A.p.report;

import java.util.StringTokenizer;

public class BookRecord extends Observation {

  public int getFirstCount() {
    return firstCount;
  }

  public int getSecondCount() {
    return secondCount;
  }

  public float[] getFirstValues() {
    return firstValues;
  }

  public int[] getFirstCodes() {
    return firstCodes;
  }

  public float[] getSecondValues() {
    return secondValues;
  }

  public int[] getSecondCodes() {
    return secondCodes;
  }

  /**
   * Layout: identifier, first count, second count, then that many value,code pairs for each list,
   * and a final qualifier field. The qualifier is read from after the last semicolon before any
   * pair, because it sets the scale of every value. For example, qualifier 'A' gives index 2, so
   * the pair 100,5 becomes 1.00 with code 5.
   */
  protected static BookRecord parse(String record) {
    BookRecord br = new BookRecord();

    br.version = '%';
    br.subtype = 'B';

    StringTokenizer tok = new StringTokenizer(record, ";");
    try {
      // A '!' at index 2 means three leading characters are dropped from the identifier instead of
      // two.
      if (record.charAt(2) == '!') {
        br.identifier = tok.nextToken().substring(3);
      } else {
        br.identifier = tok.nextToken().substring(2);
      }
      br.firstCount = Integer.parseInt(tok.nextToken());
      br.secondCount = Integer.parseInt(tok.nextToken());
      br.qualifier = record.substring(record.lastIndexOf(';')+1).charAt(0);

      for (int i = 0; i < br.firstCount; i++) {
        StringTokenizer tok2 = new StringTokenizer(tok.nextToken(), ",");
        br.firstValues[i] = MessageParser.parseScaled(tok2.nextToken(), br.qualifier);
        br.firstCodes[i] = MessageParser.parseIntOrZero(tok2.nextToken());
      }

      for (int i = 0; i < br.secondCount; i++) {
        StringTokenizer tok2 = new StringTokenizer(tok.nextToken(), ",");
        br.secondValues[i] = MessageParser.parseScaled(tok2.nextToken(), br.qualifier);
        br.secondCodes[i] = MessageParser.parseIntOrZero(tok2.nextToken());
      }
    } catch (Exception e) {
      System.err.println("MessageJerqBook.Parse(" + record + "): " + e);
    }

    return br;
  }

  private int firstCount = 0;
  private float[] firstValues = new float[10];
  private int[] firstCodes = new int[10];

  private int secondCount = 0;
  private float[] secondValues = new float[10];
  private int[] secondCodes = new int[10];
}
