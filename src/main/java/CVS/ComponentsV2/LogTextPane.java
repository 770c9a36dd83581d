/*
 * A read-only text pane used as an append-only log. Text, plain or bold in a given colour, is
 * always added at the end of the document. Insertion errors go to ErrorReporter instead of
 * propagating.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class LogTextPane extends JTextPane {

    public LogTextPane() {
        setEditable(false);
    }

    @Override
    public void setEditable(boolean b) {
        // Requests to become editable are dropped, so the pane stays read-only after construction.
        if (b) {
            return;
        }
        super.setEditable(b);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width only while the content fits lets wider lines scroll
        // horizontally instead of wrapping.
        return getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }

    public void appendText(String text) {
        Document doc = getDocument();
        if (doc != null) {
            try {
                doc.insertString(doc.getLength(), text, null);
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "CONT - Error inserting in the TextPane");
            }
        }
    }

    public void appendColoredText(String text,Color color) {
        Document doc = getDocument();
        if (doc != null) {
            StyleContext sc = StyleContext.getDefaultStyleContext();
            // Colored text is always bold; the colour is added to that attribute set through the
            // default StyleContext.
            SimpleAttributeSet aset = new SimpleAttributeSet();
            StyleConstants.setBold(aset,true);
            AttributeSet aset2 = sc.addAttribute(aset, StyleConstants.Foreground, color);
            try {
                doc.insertString(doc.getLength(), text, aset2);
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "CONT - Error inserting in the TextPane");
            }
        }
    }

    public void clearText() {
        setText("");
    }

}
