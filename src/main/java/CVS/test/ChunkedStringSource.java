package CVS.test;

import CVS.LifecycleObject;
import CVS.xml.TextAccess;

import java.util.Objects;

/**
 * A simple TextAccess which pulls data from a string, in little chunks.
 */
class ChunkedStringSource extends LifecycleObject implements TextAccess {

  private String pending;
  private String source;
  /**
   * Source text is handed out 1024 characters at a time. For example, a 2500-character source
   * yields 1024, 1024 and 452 characters, then null.
   */
  private int chunkSize = 1024;
  private int offset = 0;

  /**
   * Construct a new chunked string source for the specified owner and string.
   */
  public ChunkedStringSource(ServerUpdatesPanel owner, String source) {

    // The owner is only checked for null and is not kept.
    Objects.requireNonNull(owner);

    this.source = source;
    this.pending = null;
  }

  /**
   * Called to release this lifecycle object.
   */
  @Override
  public synchronized void release() {

    if (isReleased2())
      return;

    source = null;

    // once we release the text source, make sure we don't accept
    // any more incoming text parts
    pending = null;

    // proceed
    super.release();
  }

  /**
   * @inheritDoc
   */
  @Override
  public synchronized String getText() {

    String text;

    // Text given to setText is returned once, ahead of the next chunk of source.
    if (pending != null) {
      text = pending;
      pending = null;
    }

    else if (source != null && source.length() > offset + chunkSize) {
      text = source.substring(offset, offset + chunkSize);
      offset += chunkSize;
    }

    else if (source != null && source.length() > offset) {
      text = source.substring(offset);
      offset = source.length();
    }

    else {
      // Once the source is exhausted it is dropped, so later calls return null unless setText
      // supplies more text.
      text = null;
      source = null;
    }

    return text;
  }

  /**
   * @inheritDoc
   */
  @Override
  public synchronized void setText(String text) {
    // Only one pending text is held; a second setText before getText overwrites the first.
    pending = text;
  }

  /**
   * Check if this source still has more data to return.
   */
  public synchronized boolean hasMore() {
    return (pending != null || (source != null && source.length() > offset));
  }
}
