/*
 * Read-only text pane that collects console output by appending plain or bold colored text at the
 * end of its document. It wraps lines only while the content fits the width of its parent.
 */
package CVS.extension;

import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ConsolePane extends JTextPane {
  public ConsolePane() {
    setEditable(false);
  }

  @Override
  public void setEditable(boolean flag) {
    // Requests to make the pane editable are ignored, so only the constructor's false call takes
    // effect and the pane stays read-only.
    if (flag) return;
    super.setEditable(flag);
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    int wd = getUI().getPreferredSize(this).width;
    int pwd = getParent().getSize().width;

    // Track the viewport width, and so wrap, only when the preferred width fits; e.g. preferred
    // 500 in a 400-wide parent gives false and the text scrolls horizontally.
    return (wd <= pwd);
  }

  // Public ----------------------------------------------------------

  public void appendText(final String text) {
    Document doc = getDocument();
    if (doc == null) return;

    try {
      doc.insertString(doc.getLength(), text, null);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - Error inserting in the TextPane");
    }
  }

  public void appendColoredText(final String text, final Color color) {
    Document doc = getDocument();
    if (doc == null) return;

    StyleContext styler = StyleContext.getDefaultStyleContext();
    SimpleAttributeSet bold = new SimpleAttributeSet();
    StyleConstants.setBold(bold, true);
    // Bold is set first, then the foreground color is layered on top through the shared default
    // style context.
    AttributeSet aset =
        styler.addAttribute(bold, StyleConstants.Foreground, color);

    try {
      doc.insertString(doc.getLength(), text, aset);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - Error inserting in the TextPane");
    }
  }

  public void clear() {
    setText("");
  }
}
