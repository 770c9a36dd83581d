package CVS.workspace;

import java.util.Objects;

/**
 * A single logged connection event; toString gives its display line.
 */
class LogEvent {
   private LogEventType type;
   private String detail;
   private String time;

   public LogEvent(ConnectionStatusItem statusItem, LogEventType type, String detail, String time) {
      // The item must be non-null but is not kept.
      Objects.requireNonNull(statusItem);
      this.type = type;
      this.detail = detail;
      this.time = time;
   }

   public LogEventType getType() {
      return this.type;
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(this.time);
      buffer.append(" : ");
      buffer.append(this.type.toString());
      // The detail follows the type with no separator, giving "time : TYPEdetail".
      buffer.append(this.detail);
      return buffer.toString();
   }
}
