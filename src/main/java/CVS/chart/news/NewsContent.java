/*
 * Holds one news item's loaded content: a fixed ContentKind plus optional text, HTML and file,
 * each set independently through setters; toString renders only the fields that the kind names.
 */
package CVS.chart.news;

import CVS.LifecycleObject;
import CVS.util.StringBuilderPool;

import java.io.File;

/*
 * The class represents a content (text, html, file, etc.) of a news item.
 */
public class NewsContent extends LifecycleObject {

  /** The kind of a content. */
  private ContentKind kind;

  /** The content text (if assigned).*/
  private String text;

  /** The content html (if assigned).*/
  private String html;

  /**
   * File part of the content, rendered by toString when the kind is FILE or TEXT_AND_FILE.
   */
  private File file;

  public NewsContent(ContentKind kind) {
    this.kind = kind;
  }

  public void release() {
    if (isReleased2()) return;
    super.release();
  }

  public ContentKind getKind() {
    return kind;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public String getHtml() {
    return html;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public String toString() {
    StringBuilder b = StringBuilderPool.borrow();
    // kind must be non-null, since switching on a null enum throws NullPointerException. For
    // TEXT_AND_FILE with text "Hi", this produces "TEXT:Hi, FILE:" followed by the file's path.
    switch (kind) {
      case FILE:
        b.append("FILE:");
        b.append(file);
        break;
      case HTML:
        b.append("HTML:");
        b.append(html);
        break;
      case TEXT:
        b.append("TEXT:");
        b.append(text);
        break;
      case TEXT_AND_FILE:
        b.append("TEXT:");
        b.append(text);
        b.append(", FILE:");
        b.append(file);
        break;
      case UNKNOWN:
        b.append("UNKNOWN");
        break;
      case UNSPECIFIED:
        b.append("UNSPECIFIED");
        break;
    }
    String s = b.toString();
    // The pooled builder goes back to the pool only after its contents are copied into s.
    StringBuilderPool.recycle(b);
    return s;
  }
}
