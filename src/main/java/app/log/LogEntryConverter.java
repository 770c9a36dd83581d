/*
 * Turns a LogEntry into an "entry" XmlNode and back, so log entries can be written to XML and read
 * again. Numeric type and source codes are written as names and parsed back into codes. Time is
 * written twice, as a local date string and as raw milliseconds, but only the milliseconds are
 * read back. Numbers that fail to parse fall back to 0 after the error is reported.
 */
package app.log;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Convert between LogEntry and XmlNode.
 * 
 */
class LogEntryConverter extends LifecycleObject {
  private SimpleDateFormat dateFormat;

  public LogEntryConverter() {
    // Formats in the JVM's default time zone, so the "time" attribute depends on the machine,
    // while "gmtTime" does not.
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

  /**
   * Release local resources.
   */
  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }

  /**
   * To xml element.
   */
  public XmlNode toElement(LogEntry entry) {
    XmlNode element = new XmlNode("entry");

    String tmp = formatTime(entry.time);
    if (tmp != null) {
      element.setAttribute("time", tmp);
    }

    tmp = toGmtString(entry.time);
    if (tmp != null) {
      element.setAttribute("gmtTime", tmp);
    }

    tmp = typeName(entry.type);
    if (tmp != null) {
      element.setAttribute("type", tmp);
    }

    tmp = sourceName(entry.source);
    if (tmp != null) {
      element.setAttribute("src", tmp);
    }

    tmp = errCodeName(entry.errCode);
    if (tmp != null) {
      element.setAttribute("errCode", tmp);
    }

    // A null message is written as the literal "UNKNOWN", and fromElement reads it back as that
    // string, not as null.
    if (entry.message == null) {
      element.setAttribute("msg", "UNKNOWN");
    } else {
      element.setAttribute("msg", entry.message);
    }

    if (entry.cdata != null) {
      element.setCdata(entry.cdata);
    }

    return element;
  }

  /**
   * Parse from xml element.
   */
  public LogEntry fromElement(XmlNode element) {
    LogEntry entry = new LogEntry();

    // The readable "time" attribute is ignored; for example gmtTime "1500" restores time 1500, and
    // a missing attribute leaves the LogEntry default.
    String tmp = element.getAttribute("gmtTime");
    if (tmp != null) {
      entry.time = parseGmtTime(tmp);
    }

    tmp = element.getAttribute("type");
    if (tmp != null) {
      entry.type = parseType(tmp);
    }

    tmp = element.getAttribute("src");
    if (tmp != null) {
      entry.source = parseSource(tmp);
    }

    tmp = element.getAttribute("errCode");
    if (tmp != null) {
      entry.errCode = parseErrCode(tmp);
    }

    tmp = element.getAttribute("msg");
    if (tmp != null) {
      entry.message = tmp;
    }

    tmp = element.getValue();
    if (tmp != null) {
      entry.cdata = tmp;
    }

    return entry;
  }

  /** Convert millisecond GMT time to normal date time string. */
  private String formatTime(long millis) {
    return dateFormat.format(new Date(millis));
  }

  /** Convert millisecond GMT time to string. */
  private String toGmtString(long millis) {
    return String.valueOf(millis);
  }

  /** Parse millisecond GMT time. */
  private long parseGmtTime(String timeStr) {
    long time = 0;
    try {
      time = Long.parseLong(timeStr);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - parse GMT: " + timeStr);
    }
    return time;
  }

  /**
   * Get type name of the entry type.
   */
  private String typeName(byte type) {
    // Codes outside 0 to 4 become "UNKNOWN", which parseType maps to 0, so such entries reload as
    // DEBUG.
    switch (type) {
    case 0:
      return "DEBUG";
    case 1:
      return "INFO";
    case 2:
      return "ERROR";
    case 3:
      return "WARNING";
    case 4:
      return "AUDIT";
    default:
      return "UNKNOWN";
    }
  }

  /**
   * Parse entry type from string.
   */
  private byte parseType(String type) {
    // Any name not listed, "UNKNOWN" included, gives 0.
    int out = 0;
    if (type.equals("AUDIT")) {
      out = 4;
    } else if (type.equals("DEBUG")) {
      out = 0;
    } else if (type.equals("ERROR")) {
      out = 2;
    } else if (type.equals("INFO")) {
      out = 1;
    } else if (type.equals("WARNING")) {
      out = 3;
    }
    return (byte) out;
  }

  /**
   * Get source name.
   */
  private String sourceName(byte source) {
    switch (source) {
    case 0:
      return "GUI";
    case 1:
      return "OE";
    default:
      return "UNKNOWN";
    }
  }

  /**
   * Parse entry source from string.
   */
  private byte parseSource(String type) {
    // Only "OE" maps to 1; "GUI", "UNKNOWN" and any other text give 0.
    int out = 0;
    if (type.equals("OE")) {
      out = 1;
    }
    return (byte) out;
  }

  /**
   * Get error code name.
   */
  private String errCodeName(byte code) {
    // Written as a signed decimal, so -5 becomes "-5", which Byte.parseByte reads back unchanged.
    return String.valueOf(code);
  }

  /**
   * Parse error code from string.
   */
  private byte parseErrCode(String str) {
    byte code = 0;
    try {
      // Non-numeric text or values outside -128 to 127 throw; the code stays 0 once the error is
      // reported.
      code = Byte.parseByte(str);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Logs - parse err: " + str);
    }
    return code;
  }
}
