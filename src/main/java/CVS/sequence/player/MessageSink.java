/*
 * Receives text messages appended one at a time by sources.
 */
package CVS.sequence.player;

public interface MessageSink {
  void append(String message);
}
