/*
 * Parses a '2Z' record into a PressureReport with version '2' and subtype '7'. It stores the
 * reading and count in its own fields, which the overridden getReading and getCount return.
 */
package CVS.A.p.report;

/**
 * An instance of this class represents the '2Z' record.
 */
public class StationRecord extends PressureReport {

  @Override
  public float getReading() {
    return this.level;
  }

  @Override
  public int getCount() {
    return this.count2;
  }

  protected static PressureReport parse2(String record) {
    StationRecord rec = new StationRecord();
    int spos = record.indexOf(',');
    rec.identifier = record.substring(2, spos);
    rec.setQualifier(record.charAt(spos + 3));
    rec.kind = record.charAt(spos + 4);
    rec.hour = Integer.parseInt(record.substring(spos + 5, spos + 7));
    rec.version = '2';
    rec.subtype = '7';

    // After the two-digit hour at comma+5 come the scaled reading and then the count, each ending
    // at a comma. Two single characters for quality and suffix follow.
    int vpos = record.indexOf(",", spos + 7);
    rec.level = MessageParser.parseScaled(record.substring(spos + 7, vpos),
        rec.qualifier);
    int npos = record.indexOf(",", vpos + 1);
    rec.count2 = MessageParser.parseIntOrZero(record.substring(vpos + 1, npos));
    rec.quality = record.charAt(npos + 1);
    rec.suffix = record.charAt(npos + 2);

    return rec;
  }

  private float level = (float) 0.0;
  private int count2 = 0;
}
