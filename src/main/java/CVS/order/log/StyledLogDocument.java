package CVS.order.log;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.GapContent;
import javax.swing.text.StyleContext;

/**
 * Styled Document for Activity log.
 *
 */
public class StyledLogDocument extends DefaultStyledDocument
{

  /**
   * Initializes document.
   */
  public StyledLogDocument()
  {
    // GapContent starts with room for 500 characters and grows as needed. Each document gets its
    // own StyleContext.
    super(new GapContent(500), new StyleContext());
  }

  /**
   * Returns text from document.
   *
   * @return Logged message
   */
  @Override
  public String toString()
  {
    try
    {
      return getText(0, getLength());
    } catch (BadLocationException ex)
    {
      // A rejected range yields an empty string instead of an exception.
      return "";
    }
  }
}
