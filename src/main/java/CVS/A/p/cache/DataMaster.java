/*
 * Keeps the latest state for each symbol (quotes, order books, cumulative-volume data and markers,
 * plus exchange and index entries held in the Registry) and updates it from parsed observations.
 * processMessage parses a raw string and passes the result to handleMessage, which dispatches on
 * the observation's version character and then on its concrete type or subtype. Timestamp messages
 * set currentTime, which adjustedTime later uses to stamp sessions, so data handled before any
 * timestamp is stamped relative to zero. The mode field changes which updates move a session
 * timestamp and whether times are shifted back.
 */
package CVS.A.p.cache;

import CVS.A.p.report.BookRecord;
import CVS.A.p.report.DatedRecord;
import CVS.A.p.report.DualValueReport;
import CVS.A.p.report.FlagReport;
import CVS.A.p.report.IntervalRecord;
import CVS.A.p.report.KeyedRecord;
import CVS.A.p.report.LayerTableRecord;
import CVS.A.p.report.Measurement;
import CVS.A.p.report.MessageParser;
import CVS.A.p.report.MessageTimestamp;
import CVS.A.p.report.Observation;
import CVS.A.p.report.PressureReport;
import CVS.A.p.report.ProfileReport;
import CVS.A.p.report.RefreshRecord;
import CVS.A.p.report.StationRecord;
import CVS.A.p.report.SurfaceReport;
import app.util.DateTime;
import app.util.XmlNode;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class DataMaster {
  private Hashtable books = new Hashtable();
  private Calendar calendar = Calendar.getInstance();
  private Hashtable cvs = new Hashtable();
  private Registry registry = new Registry();
  private Hashtable markers = new Hashtable();
  // 1, 2 or 3; mode 3 ignores every message
  private int mode = 1;
  private Hashtable quotes = new Hashtable();
  /**
   * Epoch milliseconds from the most recent '#' message; stays 0 until one is handled.
   */
  private long currentTime = 0l;


  public QuoteRecord getBook(String symbol) {
    return (QuoteRecord) books.get(symbol);
  }


  public CumulativeVolumeData getCv(String symbol) {
    return (CumulativeVolumeData) cvs.get(symbol);
  }


  public Quote getQuote(String symbol) {
    return (Quote) quotes.get(symbol);
  }


  public Marker getMarker(String name) {
    return (Marker) this.markers.get(name);
  }


  /**
   * Starts from currentTime, adds one hour when classifySymbol returns 201 or 202, and in mode 2
   * subtracts the observation's getHour value. Example: symbol "ABC" has no digit, so it
   * classifies as 201 and gives currentTime + 3,600,000; in mode 2 with getHour 30 it then
   * subtracts 1,800,000.
   */
  private long adjustedTime(Observation o) {
    long reference = this.currentTime;

    switch (classifySymbol(o.getIdentifier2())) {
      case 201:
      case 202:
        reference += 1000 * 60 * 60;
        break;
      default:
        break;
    }

    // getHour is multiplied by 60,000 ms, so it is applied as a count of minutes.
    if (mode == 2) reference -= o.getHour() * 60 * 1000;

    return reference;
  }


  public Object processMessage(String message) {
    // Strings of fewer than two characters are dropped without parsing or logging.
    if (message.length() < 2) return null;

    Observation o = MessageParser.parseMessage(message);

    if (o == null) {
      System.err.println("DataMaster.processMessage(" + message + ") failed.");
      return null;
    } else return handleMessage(o);
  }


  /**
   * Returns the object it updated (Date, Quote, QuoteRecord, CumulativeVolumeData, Marker,
   * ExchangeInfo or ContractInfo), or null when the message is ignored, unrecognised or rejected
   * by the session-day check.
   */
  public Object handleMessage(Observation o) {
    if (mode == 3) return null;

    if (o == null) return null;

    if (o.getVersion() == '#') {
      // timestamp
      currentTime = ((MessageTimestamp) o).getTimestamp();
      return new Date(currentTime);
    } else if (o.getVersion() == '%') {
      // A refresh is a full snapshot that overwrites ask, bid, sizes and session fields in one
      // step. Only a quote created here is marked active; an existing quote keeps its active
      // state.
      if (o instanceof RefreshRecord) {
        Quote quote = this.getQuote(o.getIdentifier2());
        if (quote == null) {
          quote = new Quote(o.getIdentifier2());
          quote.setActive(true);
          quotes.put(quote.getSymbol(), quote);
        }

        Session2 combined = quote.combinedSession;
        Session2 previous = quote.previousSession;
        Session2 extended = quote.extendedSession;

        quote.setSource(o);

        quote.setAsk(((RefreshRecord) o).getSnowfall());
        quote.setAskSize(((RefreshRecord) o).getSnowfallCode());
        quote.setBid(((RefreshRecord) o).getRainfall());
        quote.setBidSize(((RefreshRecord) o).getRainfallCode());

        combined.addLast(((RefreshRecord) o).getLow());

        combined.open = ((RefreshRecord) o).getAverage();

        combined.high = ((RefreshRecord) o).getPeak();
        combined.low = ((RefreshRecord) o).getDewPoint();
        combined.timestamp = ((RefreshRecord) o).getRefreshTime();

        combined.volume = ((RefreshRecord) o).getSkyCover();
        previous.openInterest = ((RefreshRecord) o).getSkyLayers();

        previous.addLast(((RefreshRecord) o).getPressure());
        // The previous close becomes both the previous session's last value and the combined
        // session's reference price.
        combined.setPrevious(((RefreshRecord) o).getPressure());
        previous.volume = ((RefreshRecord) o).getSkyCode();

        extended.addLast(((RefreshRecord) o).getHigh());

        return quote;
      } else if (o instanceof BookRecord) {
        // Each book record builds a fresh QuoteRecord from ten levels per side and replaces any
        // stored book for the symbol rather than merging into it.
        QuoteRecord book = new QuoteRecord();

        book.symbol = o.getIdentifier2();

        book.askCount = ((BookRecord) o).getFirstCount();
        book.bidCount = ((BookRecord) o).getSecondCount();

        for (int i = 0; i < 10; i++) {
          book.askPrices[i] = ((BookRecord) o).getFirstValues()[i];
          book.askSizes[i] = ((BookRecord) o).getFirstCodes()[i];
          book.bidPrices[i] = ((BookRecord) o).getSecondValues()[i];
          book.bidSizes[i] = ((BookRecord) o).getSecondCodes()[i];
        }

        books.put(book.getSymbol(), book);
        book.setBaseCode(o.getIdentifier());

        return book;
      }
    } else if (o.getVersion() == 'X') {
      // xml return message
      XmlNode record = ((KeyedRecord) o).getRecord();
      // The element tag picks the factory; a null result is returned but not stored, and an
      // unknown tag is logged and falls through to the final return null.
      if (record.getTagName().equals("QUOTE")) {
        Quote quote = Quote.fromQuote(record);
        if (quote != null) {
          quotes.put(quote.getSymbol(), quote);
          quote.setSource(o);
        }
        return quote;
      } else if (record.getTagName().equals("BOOK")) {
        QuoteRecord book = QuoteRecord.fromFields(record);
        if (book != null) books.put(book.getSymbol(), book);
        return book;
      } else if (record.getTagName().equals("CV")) {
        CumulativeVolumeData cv = CumulativeVolumeData.fromRecord(record);
        if (cv != null) cvs.put(cv.getSymbol(), cv);
        return cv;
      } else System.err.println("DataMaster: processMessage() doesn't understand node type: "
          + record.getTagName() + ".");
    } else if (o.getVersion() == '2') {
      // Set when the message belongs to the previous day; flag changes on the quote are then
      // suppressed so a late update cannot alter the current flag.
      boolean switchedSession = false;

      Quote quote = this.getQuote(o.getIdentifier2());
      CumulativeVolumeData cv = this.getCv(o.getIdentifier2());

      if (quote == null) {
        quote = new Quote(o.getIdentifier2());
        quotes.put(quote.getSymbol(), quote);
      }

      Session2 combined = null;
      Session2 previous = null;
      Session2 extended = null;

      // The first message for a quote fixes its session day; later messages whose parsed day
      // differs take either the previous-session path or a roll.
      if (quote.combinedSession.day == 0) quote.combinedSession.day = o.getQuality();
      quote.combinedSession.session = o.getSuffix();
      int currentDay = DateTime.parseDayCode(quote.combinedSession.day);
      int presentDay = DateTime.parseDayCode(o.getQuality());

      // Example with parsed days: stored 10 and incoming 10 update the current sessions; incoming
      // 8 is accepted only if its raw day equals previousSession.day; incoming 12, or 3 (seven
      // back), rolls the sessions.
      if (currentDay == presentDay) {
        combined = quote.combinedSession;
        previous = quote.previousSession;
        extended = quote.extendedSession;
      } else if (presentDay <= currentDay && (currentDay - presentDay) <= 5) {
        // A late message for a day other than the stored previous day is dropped.
        if (o.getQuality() != quote.previousSession.day) return null;

        // Writes go into the previous session, while previous and extended point at new Session2
        // objects that are not stored on the quote, so writes to them are not kept.
        combined = quote.previousSession;
        previous = new Session2(quote);
        extended = new Session2(quote);
        switchedSession = true;
      } else {
        // Roll: the current session becomes the previous one, and the new session starts with zero
        // open, high and low, the old last price as its reference, and flag 'p'.
        quote.previousSession = quote.combinedSession;
        quote.extendedSession = new Session2(quote);
        quote.combinedSession = new Session2(quote);

        quote.setFlag('p');
        quote.combinedSession.open = 0;
        quote.combinedSession.high = 0;
        quote.combinedSession.low = 0;
        quote.combinedSession.setPrevious(quote.previousSession.getLast());

        quote.combinedSession.day = o.getQuality();
        quote.combinedSession.session = o.getSuffix();

        combined = quote.combinedSession;
        previous = quote.previousSession;
        extended = quote.extendedSession;

        if (cv != null) {
          // Cumulative volume moves to the next date and its price buckets are cleared so the new
          // day starts empty.
          cv.setDate(DateTime.nextDayOfMonth(o.getQuality(), cv.getDate()).epochMillis());

          cv.getVolumeByPrice().clear();
        }
      }

      // Every message that passes the day check reactivates the quote and becomes its source; the
      // 'E' branch reads getHour back from that source.
      quote.setActive(true);

      quote.setSource(o);

      if (o instanceof Measurement) {
        boolean updateTimestamp = true;

        char subtype = ((Measurement) o).getPrecipitationCode();
        char flag = ((Measurement) o).getAgeCode();

        // Each branch updates the field chosen by the subtype and flag characters; updateTimestamp
        // stays true unless the branch clears it, so size, open-interest, previous-volume and
        // previous-close updates leave combined.timestamp alone.
        if (((Measurement) o).getFloatValue() == 0 && ((Measurement) o).getIntValue() == 0) {
          // nothing to process in a record with no float value or integer value
          updateTimestamp = false;
        } else if (subtype == '0' && (flag == '0' || flag == '1' || flag == '2')) {
          combined.addLast(((Measurement) o).getFloatValue());

          // Only flag '0' records a trade time; flags '1' and '2' only append the price.
          if (flag == '0') {
            combined.tradeTime = adjustedTime(o);
            if (!switchedSession) quote.setFlag('\0');
          }
        } else if (subtype == '0' && flag == '<') {
          quote.setBidSize(((Measurement) o).getIntValue());
          // In mode 1 a size-only update does not move the timestamp; in modes 2 and 3 it does.
          if (mode == 1) updateTimestamp = false;
        } else if (subtype == '0' && flag == '=') {
          quote.setAskSize(((Measurement) o).getIntValue());
          if (mode == 1) updateTimestamp = false;
        } else if (subtype == '0' && flag == '>') {
          // Trade size replaces the previous one while volume accumulates across messages.
          int volume = ((Measurement) o).getIntValue();
          combined.tradeSize = volume;
          combined.volume += volume;
        } else if (subtype == '1') {
          float ask = ((Measurement) o).getFloatValue();

          // A zero ask also zeroes the ask size, so an empty side shows no size.
          if (ask == 0) {
            quote.setAsk(0);
            quote.setAskSize(0);
          } else quote.setAsk(ask);

          // The reverse of the size branches: only mode 1 lets a price-only update move the
          // timestamp.
          if (mode != 1) updateTimestamp = false;
        } else if (subtype == '2') {
          float bid = ((Measurement) o).getFloatValue();

          if (bid == 0) {
            quote.setBid(0);
            quote.setBidSize(0);
          } else quote.setBid(bid);

          if (mode != 1) updateTimestamp = false;
        } else if (subtype == '3') {
          float close = ((Measurement) o).getFloatValue();

          combined.addLast(close);
          combined.close = close;

          if (!switchedSession) quote.setFlag('c');

          // Flag '1' or '2' also copies the close to the ask or bid.
          if (flag == '1') quote.setAsk(close);
          else if (flag == '2') quote.setBid(close);
        } else if (subtype == '4') {
          float open = ((Measurement) o).getFloatValue();

          if (!switchedSession) quote.setFlag('c');

          combined.addLast(open);
          combined.open = open;

          if (flag == '1') quote.setAsk(open);
          else if (flag == '2') quote.setBid(open);
        } else if (subtype == 'C' && flag == '1') {
          previous.openInterest = ((Measurement) o).getIntValue();
          updateTimestamp = false;
        } else if (subtype == 'D' && flag == '0') {
          float change = ((Measurement) o).getFloatValue();

          if (!switchedSession) quote.setFlag('s');

          combined.addLast(change);
        } else if (subtype == '5') combined.high = ((Measurement) o).getFloatValue();
        else if (subtype == '6') combined.low = ((Measurement) o).getFloatValue();
        else if (subtype == '7' && flag == '1') {
          previous.volume = ((Measurement) o).getIntValue();
          updateTimestamp = false;
        } else if (subtype == '7' && flag == '6') combined.volume = ((Measurement) o).getIntValue();
        else if (subtype == 'A') {
          float average = ((Measurement) o).getFloatValue();

          if (!switchedSession) quote.setFlag('\0');

          // only when the session has no first price yet
          if (combined.open == 0) {
            combined.addLast(average);

            combined.open = average;
            combined.high = average;
            combined.low = average;
          }
        } else if (subtype == 'E') {
          float previousClose = ((Measurement) o).getFloatValue();

          // The previous close is appended to the previous session and set as the combined
          // session's reference price.
          previous.addLast(previousClose);
          combined.setPrevious(previousClose);

          // Mode 2 shifts the stamp back by the source's getHour in minutes, the same shift
          // adjustedTime applies; other modes use currentTime without the one-hour addition
          // adjustedTime makes for some symbols.
          if (mode == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(currentTime));
            calendar.add(Calendar.MINUTE, -1 * quote.getSource().getHour());
            previous.timestamp = calendar.getTimeInMillis();
          } else previous.timestamp = currentTime;

          updateTimestamp = false;
        }

        // Branches that clear updateTimestamp leave combined.timestamp unchanged.
        if (updateTimestamp) combined.timestamp = adjustedTime(o);
      } else if (o instanceof SurfaceReport) {
        // Subtypes '1' to '3' with suffix '2' or 'R' are ignored, but only after the day check
        // above, so a session roll may already have happened.
        if (o.getSubtype() == '1' || o.getSubtype() == '2' || o.getSubtype() == '3') {
          if (o.getSuffix() == '2' || o.getSuffix() == 'R') return null;
        }

        SurfaceReport w = (SurfaceReport) o;

        // A slot flag of 0 means its value is used; flag 2 on the ask or bid slot clears both
        // price and size; any other flag leaves the field unchanged.
        if (w.getSlot5Flag() == 0) quote.setAsk(w.getSlot5Value());
        else if (w.getSlot5Flag() == 2) {
          quote.setAsk(0);
          quote.setAskSize(0);
        }

        if (w.getSlot4Flag() == 0) quote.setBid(w.getSlot4Value());
        else if (w.getSlot4Flag() == 2) {
          quote.setBid(0);
          quote.setBidSize(0);
        }

        if (w.getSlot3Flag() == 0) combined.addLast(w.getSlot3Value());

        if (w.getSlot8Flag() == 0) {
          if (!switchedSession) quote.setFlag('c');
          combined.close = w.getSlot8Value();
          combined.addLast(w.getSlot8Value());
        } else if (o.getSubtype() == '2') {
          if (!switchedSession) quote.setFlag('\0');
        }

        if (w.getSlot9Flag() == 0) combined.open = w.getSlot9Value();

        if (w.getSlot10Flag() == 0) {
          if (!switchedSession) quote.setFlag('s');
          combined.addLast(w.getSlot10Value());
        } else if (o.getSubtype() == '2') {
          if (!switchedSession) quote.setFlag('\0');
        }

        if (w.getSlot1Flag() == 0) combined.high = w.getSlot1Value();

        if (w.getSlot2Flag() == 0) combined.low = w.getSlot2Value();

        // Slot 9 and slot 0 both write open, so when both flags are 0 slot 0's value wins.
        if (w.getSlot0Flag() == 0) combined.open = w.getSlot0Value();

        if (w.getSlot6Flag() == 0) combined.auxPrice = w.getSlot6Value();

        if (w.getSlot11Flag() == 0) previous.volume = w.getSlot11Int();

        if (w.getSlot12Flag() == 0) previous.openInterest = w.getSlot12Int();

        if (w.getSlot13Flag() == 0) combined.volume = w.getSlot13Int();

        if (w.getSlot7Flag() == 0) {
          previous.addLast(w.getSlot7Value());
          combined.setPrevious(w.getSlot7Value());
        }

        // Only subtypes '1' and '6' stamp the session, and '6' also records the stamp as trade
        // time.
        if (o.getSubtype() == '1') combined.timestamp = adjustedTime(o);

        if (o.getSubtype() == '6') {
          combined.timestamp = adjustedTime(o);
          combined.tradeTime = combined.timestamp;
        }
      } else if ((o instanceof PressureReport && o.getSuffix() == 'T') || o instanceof StationRecord) {
        extended.addLast(((PressureReport) o).getReading());
        extended.tradeSize = ((PressureReport) o).getCount();
        extended.volume += ((PressureReport) o).getCount();

        combined.volume += ((PressureReport) o).getCount();
        extended.timestamp = adjustedTime(o);

        if (!switchedSession) quote.setFlag('\0');
      } else if (o instanceof PressureReport) {
        // A regular reading updates last price, trade size, accumulated volume and both times, and
        // feeds the volume-by-price data when a cv exists.
        combined.addLast(((PressureReport) o).getReading());
        combined.tradeSize = ((PressureReport) o).getCount();
        combined.volume += ((PressureReport) o).getCount();

        combined.timestamp = adjustedTime(o);
        combined.tradeTime = combined.timestamp;

        if (cv != null) cv.addTrade(((PressureReport) o).getReading(),
            ((PressureReport) o).getCount());

        if (!switchedSession) quote.setFlag('\0');
      } else if (o instanceof DualValueReport) {
        DualValueReport r = (DualValueReport) o;

        // Each side updates only when present, and a zero price zeroes its size; only the bid side
        // stamps the session, and only in mode 1.
        if (r.hasSecond()) {
          quote.setAsk(((DualValueReport) o).getSecondValue());
          if (quote.getAsk() == 0) quote.setAskSize(0);
          else quote.setAskSize(((DualValueReport) o).getSecondCount());
        }

        if (r.hasFirst()) {
          quote.setBid(((DualValueReport) o).getFirstValue());
          if (quote.getBid() == 0) quote.setBidSize(0);
          else quote.setBidSize(((DualValueReport) o).getFirstCount());
          if (mode == 1) combined.timestamp = adjustedTime(o);
        }
      } else if (o instanceof FlagReport) {
        // Markers are created per identifier; setFlag maps 'B', 'E', 'M' and 'Q' to '\0', and a
        // '\0' flag removes the marker and clears the quote's market condition. This branch
        // returns the marker rather than the quote.
        Marker marker = getMarker(o.getIdentifier2());
        if (marker == null) {
          marker = new Marker(o.getIdentifier2());
          this.markers.put(marker.getName(), marker);
        }
        marker.setMessage(o);
        marker.setFlag(((FlagReport) o).getCode());
        if (marker.getFlag() == '\0') {
          this.markers.remove(marker.getName());
          quote.setMarketCondition(null);
        } else quote.setMarketCondition(marker);
        return marker;
      } else if (o instanceof ProfileReport) {
        // Both sides are replaced on every message, and volume is set from the fourth count rather
        // than added.
        quote.setAsk(((ProfileReport) o).getSecondValue());
        if (quote.getAsk() == 0) quote.setAskSize(0);
        else quote.setAskSize(((ProfileReport) o).getSecondCount());

        quote.setBid(((ProfileReport) o).getFirstValue());
        if (quote.getBid() == 0) quote.setBidSize(0);
        else quote.setBidSize(((ProfileReport) o).getFirstCount());

        combined.addLast(((ProfileReport) o).getThirdValue());
        combined.tradeSize = ((ProfileReport) o).getThirdCount();
        combined.volume = ((ProfileReport) o).getFourthCount();
        combined.timestamp = adjustedTime(o);
        combined.tradeTime = combined.timestamp;

        if (cv != null) cv.addTrade(((ProfileReport) o).getThirdValue(),
            ((ProfileReport) o).getThirdCount());

        if (!switchedSession) quote.setFlag('\0');
      }

      return quote;
    } else if (o.getVersion() == '3') {
      // With no stored book a new one is built from the snapshot; otherwise only levels whose
      // value or code is non-zero are overwritten, so a zero means unchanged.
      if (o.getSubtype() == 'B') {
        QuoteRecord book = this.getBook(o.getIdentifier2());

        if (book == null) book = QuoteRecord.fromSnapshot((LayerTableRecord) o);
        else {
          book.setBaseCode(o.getIdentifier());

          book.askCount = ((LayerTableRecord) o).getLowerCount();
          book.bidCount = ((LayerTableRecord) o).getUpperCount();

          float[] values = ((LayerTableRecord) o).getUpperValues();
          int[] codes = ((LayerTableRecord) o).getUpperCodes();

          // Example: values {0, 101.5} with askCount 2 keep askPrices[0] and set askPrices[1] to
          // 101.5.
          for (int i = 0; i < book.askCount; i++) {
            if (values[i] != 0f) book.askPrices[i] = values[i];
            if (codes[i] != 0) book.askSizes[i] = codes[i];
          }

          values = ((LayerTableRecord) o).getLowerValues();
          codes = ((LayerTableRecord) o).getLowerCodes();

          for (int i = 0; i < book.bidCount; i++) {
            if (values[i] != 0f) book.bidPrices[i] = values[i];
            if (codes[i] != 0) book.bidSizes[i] = codes[i];
          }
        }

        if (book != null) books.put(book.getSymbol(), book);
        return book;
      } else if (o.getSubtype() == 'V')
        return registry.updateExchange((IntervalRecord) o);
      else if (o.getSubtype() == 'X') return registry.updateIndex((DatedRecord) o);
    }

    return null;
  }


  /**
   * Classifies by shape: empty gives -1, a leading '$' 202, a leading '^' 501, no digit 201, a
   * final digit 101, anything else 102. Examples: "AB12" gives 101 and "AB1C" gives 102; only 201
   * and 202 change adjustedTime.
   */
  private static final int classifySymbol(String symbol) {
    if (symbol.length() > 0) {
      boolean contains_number = false;
      char[] ca = symbol.toCharArray();

      if (ca[0] == '$') return 202;
      else if (ca[0] == '^') return 501;

      for (int i = 0; i < ca.length; i++) {
        if (Character.isDigit(ca[i])) {
          contains_number = true;
          break;
        }
      }
      if (!contains_number) return 201;

      if (Character.isDigit(ca[ca.length - 1])) return 101;

      return 102;
    } else return -1;
  }

}
