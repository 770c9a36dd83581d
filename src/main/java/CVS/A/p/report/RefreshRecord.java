/*
 * Parses '%R', '%S' or '%I' refresh records, using the second character as the subtype and needing
 * at least 17 comma-separated fields. Field 16 supplies the qualifier that scales every value, so
 * it is set before any value is parsed. Fields 8 to 15 add rainfall, snowfall, high and sky
 * values.
 */
package CVS.A.p.report;

import java.util.Calendar;

public class RefreshRecord extends Observation {

  public float getLow() {
    return low;
  }

  public float getHigh() {
    return high;
  }

  public float getAverage() {
    return average;
  }

  public float getPeak() {
    return peak;
  }

  public float getDewPoint() {
    return dewPoint;
  }

  public float getPressure() {
    return pressure;
  }

  public float getRainfall() {
    return rainfall;
  }

  public int getRainfallCode() {
    return this.rainfallCode;
  }

  public float getSnowfall() {
    return snowfall;
  }

  public int getSnowfallCode() {
    return this.snowfallCode;
  }

  public int getSkyCover() {
    return skyCover;
  }

  public int getSkyCode() {
    return skyCode;
  }

  public int getSkyLayers() {
    return skyLayers;
  }

  public long getRefreshTime() {
    return this.refreshTime;
  }

  protected static RefreshRecord parse(String record) {
    RefreshRecord mjrr = new RefreshRecord();

    mjrr.version = '%';
    mjrr.subtype = record.charAt(1);

    record = record.substring(2);
    // A record containing "no data" after its first character, or one that splits into fewer than
    // 17 fields, yields null.
    if (record.indexOf("no data") > 0) {
      return null;
    }
    // Empty fields are kept so that each value stays at its fixed position.
    String[] data = MessageParser.split(record, ",", true);
    if (data.length < 17) {
      return null;
    }

    mjrr.identifier = data[0];
    mjrr.setQualifier(data[16].charAt(0));
    mjrr.low = MessageParser.parseScaled(data[1], mjrr.qualifier);
    mjrr.average = MessageParser.parseScaled(data[3], mjrr.qualifier);
    mjrr.peak = MessageParser.parseScaled(data[4], mjrr.qualifier);
    mjrr.dewPoint = MessageParser.parseScaled(data[5], mjrr.qualifier);
    mjrr.pressure = MessageParser.parseScaled(data[6], mjrr.qualifier);
    try {
      Calendar cal = Calendar.getInstance();
      // A five-character HH:MM field such as "14:30" sets hour 14 and minute 30 with the date
      // fields set to zero. Any other length leaves the calendar at the moment of parsing.
      if (data[7].length() == 5) {
        cal.set(0, 0, 0, Integer.parseInt(data[7].substring(0, 2)), Integer
            .parseInt(data[7].substring(3, 5)), 0);
      }
      mjrr.refreshTime = cal.getTime().getTime();
    } catch (Exception e) {
      System.err.println("MessageParser.parseMessageJerqRefresh(" + record + ") [timestamp]: " + e);
    }
    if (data.length > 11) {
      mjrr.rainfall = MessageParser.parseScaled(data[8], mjrr.qualifier);
      mjrr.rainfallCode = MessageParser.parseIntOrZero(data[9]);
      mjrr.snowfall = MessageParser.parseScaled(data[10], mjrr.qualifier);
      mjrr.snowfallCode = MessageParser.parseIntOrZero(data[11]);
    }
    if (data.length > 15) {
      mjrr.high = MessageParser.parseScaled(data[12], mjrr.qualifier);
      mjrr.skyCover = MessageParser.parseIntOrZero(data[13]);
      mjrr.skyCode = MessageParser.parseIntOrZero(data[14]);
      mjrr.skyLayers = MessageParser.parseIntOrZero(data[15]);
    }

    return mjrr;
  }

  private float low = 0.0f;
  private float high = 0.0f;
  private float average = 0.0f;
  private float peak = 0.0f;
  private float dewPoint = 0.0f;
  protected float pressure = 0.0f;
  private float rainfall = 0.0f;
  private int rainfallCode = 0;
  private float snowfall = 0.0f;
  private int snowfallCode = 0;
  private int skyCover = 0;
  private int skyCode = 0;
  private int skyLayers = 0;
  private long refreshTime = 0;

}
