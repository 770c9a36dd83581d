/*
 * Parses a multi-leg '\001S' message by reading its header and leg names, then rewriting the text
 * as a version '2' single record. The parser for its subtype reads that record, and the result is
 * copied into a LegMessage subclass. Qualifier, kind and hour come from the parsed record.
 * Identifier, subtype, the two-character date and the leg list come from the header.
 */
package CVS.A.p.report;

public class LegMessage extends Observation {

  public String[] getLegs() {
    return this.leg;
  }

  public static LegMessage parse(String message) {
    LegMessage lgm = null;
    Observation o = null;

    int spos = message.indexOf(',');
    String identifier = message.substring(2, spos);
    char subtype = message.charAt(spos + 1);
    // tpos marks the start of the date. Header offsets are: subtype at comma+1, date at comma+7,
    // single-digit leg count at comma+9, and leg names from comma+10.
    int tpos = spos + 7;
    String date = message.substring(spos + 7, spos + 9);
    int legs = Integer.parseInt(message.substring(spos + 9, spos + 10));
    String[] leg = new String[legs];
    // The first leg is the identifier itself. Each further leg ends at a comma, and spos finishes
    // just past the last of them.
    leg[0] = identifier;
    spos += 10;
    for (int i = 1; i < legs; i++) {
      int n = message.indexOf(',', spos);
      leg[i] = message.substring(spos, n);
      spos = n + 1;
    }

    if (subtype == '0') {
      // Setting character 1 to '2' and deleting from the date through the last leg's comma leaves
      // a single-record message. With one leg, only the date and the count digit are removed.
      StringBuffer buf = new StringBuffer(message);
      buf.setCharAt(1, '2');
      buf.delete(tpos, spos);
      Measurement msg2 = Measurement.parse(buf.toString());
      o = msg2;
      ElementLeg lmsg = new ElementLeg();
      lmsg.element = msg2.getPrecipitationCode();
      lmsg.modifier = msg2.getAgeCode();
      lmsg.value = msg2.getValue();
      lgm = lmsg;
    } else if (subtype == '1' || subtype == '2' || subtype == '3' || subtype == '4'
        || subtype == '5') {
      StringBuffer buf = new StringBuffer(message);
      buf.setCharAt(1, '2');
      // This deletion stops one character earlier, so it keeps the comma that ended the last leg.
      buf.delete(tpos, spos - 1);
      SurfaceReport report = SurfaceReport.parse(buf.toString());
      o = report;
      FullQuoteRecord fqr = FullQuoteRecord.fromSnapshot(report);
      lgm = fqr;
    } else if (subtype == '7') {
      StringBuffer buf = new StringBuffer(message);
      buf.setCharAt(1, '2');
      buf.delete(tpos, spos);
      PressureReport report = PressureReport.parse(buf.toString());
      o = report;
      TradeRecord tr = new TradeRecord();
      tr.setTradePrice(report.getReading());
      tr.setTradeSize(report.getCount());
      lgm = tr;
    } else if (subtype == '8') {
      StringBuffer buf = new StringBuffer(message);
      buf.setCharAt(1, '2');
      buf.delete(tpos, spos);
      DualValueReport report = DualValueReport.parse(buf.toString());
      o = report;
      BidAskRecord bar = new BidAskRecord();
      bar.setAskPrice(report.getSecondValue());
      bar.setAskSize(report.getSecondCount());
      bar.setBidPrice(report.getFirstValue());
      bar.setBidSize(report.getFirstCount());
      lgm = bar;
    } else if (subtype == 'A') {
      StringBuffer buf = new StringBuffer(message);
      buf.setCharAt(1, '2');
      buf.delete(tpos, spos);
      ProfileReport report = ProfileReport.parse(buf.toString());
      o = report;
      SummaryRecord sr = new SummaryRecord();
      sr.setAskPrice(report.getSecondValue());
      sr.setAskSize(report.getSecondCount());
      sr.setBidPrice(report.getFirstValue());
      sr.setBidSize(report.getFirstCount());
      sr.setTradePrice(report.getThirdValue());
      sr.setTradeSize(report.getThirdCount());
      sr.setVolume(report.getFourthCount());
      lgm = sr;
    } else {
      lgm = new LegMessage();
    }

    if (o != null) {
      lgm.qualifier = o.qualifier;
      lgm.kind = o.kind;
      lgm.hour = o.hour;
    }
    lgm.identifier = identifier;
    lgm.subtype = subtype;
    lgm.date = date;
    lgm.legs = legs;
    lgm.leg = leg;

    return lgm;
  }

  protected String[] leg = null;
  protected int legs = 0;
  protected String date = null;
}
