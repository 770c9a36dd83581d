/*
 * Registers a MessageSink; SequencePlayer.addMessageSink calls this on step parts.
 */
package CVS.sequence.player;

public interface MessageSource {
  void addMessageSink (MessageSink sink);
}
