/*
 * Parses a version '3' subtype 'X' record whose fields sit at fixed offsets after the first comma,
 * and turns its date into a timestamp at local midnight.
 */
package CVS.A.p.report;

import java.util.Calendar;

public class DatedRecord extends Observation {

  public char getElement() {
    return element;
  }

  public long getTimestamp() {
    return timestamp;
  }

  protected static DatedRecord parse(String record) {
    DatedRecord dr = new DatedRecord();

    int spos = record.indexOf(',');
    dr.identifier = record.substring(2, spos);

    dr.version = '3';
    dr.subtype = 'X';

    dr.qualifier = record.charAt(spos + 3);
    dr.kind = record.charAt(spos + 4);
    dr.element = record.charAt(spos + 5);
    try {
      Calendar cal = Calendar.getInstance();
      // The year is four characters at comma+13, the month two at comma+7 and the day two at
      // comma+10. The month is reduced by one because Calendar months start at zero, and hours,
      // minutes, seconds and milliseconds are all cleared.
      cal.set(Integer.parseInt(record.substring(spos + 13, spos + 17)),
          Integer.parseInt(record.substring(spos + 7, spos + 9)) - 1,
          Integer.parseInt(record.substring(spos + 10, spos + 12)), 0, 0, 0);
      cal.set(Calendar.MILLISECOND, 0);
      dr.timestamp = cal.getTimeInMillis();
    } catch (Exception e) {
      System.err.println("Message3X.Parse(" + record + "): " + e);
      return null;
    }

    return dr;
  }

  private char element = '\0';
  private long timestamp = 0L;
}
