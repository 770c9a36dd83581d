package app.log;

/**
 * One log line held by a LogBuffer: its time in epoch milliseconds, type, source, error code,
 * message and optional CDATA text.
 */
class LogEntry {
  long time;
  byte type;
  byte source;
  byte errCode;
  String message;
  String cdata;
}
