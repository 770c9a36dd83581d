/*
 * Shows a news body either as plain text or as HTML by swapping which of two owned child panes
 * fills the center. setBodyText picks the pane by an "<html>" prefix; plain text is unescaped
 * before it is placed in the text area. Both panes are created with this panel, and the HTML pane
 * is released with it. As a Scrollable, it tracks the viewport height only while the HTML pane is
 * shown, and setColors affects only the text pane.
 */
package CVS.news.body;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.splitpane.ExpansionListener;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Scrollable;

public class NewsBodyPane extends ComponentPanel implements Scrollable {

    // === Fields ===

    private String bodyText;
    private final BodyTXTPane textPane = new BodyTXTPane();
    /**
     * Creating this pane already queues browser creation on the JX context, even though the text
     * pane is shown first.
     */
    private final BodyHTMLPane htmlPane = new BodyHTMLPane();

    // === Construction & Disposal ===

    public NewsBodyPane() {
        layoutBody(textPane);
    }

    @Override
    public void release() {
        if (canClose()) return;
        htmlPane.release();
        super.release();
    }

    // === Layout ===

    private void layoutBody(final Component c) {
        setLayout(new BorderLayout());
        add(c, BorderLayout.CENTER);
    }

    private void replaceBody(final Component c) {
        try {
            // removeAll keeps exactly one child, which getScrollableTracksViewportHeight and
            // setColors rely on when they read child 0.
            removeAll();
            layoutBody(c);
            revalidate();
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - rebuild the body pane");
        }
    }

    // === Accessors ===

    public BodyTXTPane getTextPane() {
        return textPane;
    }

    public String getBodyText() {
        String result = bodyText;
        if (result == null) result = "";
        return result;
    }

    public void setBodyText(String text) {
        try {
            if (text == null) text = "";
            // Null and "" are treated alike and repeats are skipped; a first call with null still
            // proceeds, because "" does not equal the initial null, and stores "".
            if (text.equals(bodyText)) return;
            // end if - same body text ..
            bodyText = text;
            // The prefix test is exact and case-sensitive: "<HTML>" or leading whitespace sends
            // the text down the plain-text branch.
            if (text.startsWith("<html>")) {
                htmlPane.setText(text);
                replaceBody(htmlPane);
            } else {
                // bodyText keeps the escaped original, so the duplicate check compares raw input,
                // not the unescaped text shown here.
                text = TextUtils.unescapeHtml(text);
                textPane.setText(text);
                replaceBody(textPane);
                // Moves the caret to the start so the new text is shown from its top.
                textPane.setCaretPosition(0);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - set body text");
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // textPane is null if setFont is called during superclass construction, before field
        // initializers have run.
        if (textPane == null) return;
        textPane.setFont(font);
    }

    // === Scrollable Interface

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return super.getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scrolls 20 pixels per unit in both orientations; the block increment below uses the same
        // 20.
        return 20;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        try {
            // True only while the HTML pane is the current child, so the browser fills the
            // viewport and scrolls itself; the text pane scrolls vertically in the viewport.
            if (getComponentCount() <= 0) return false;
            Component target = getComponent(0);
            if (target == null || !(target instanceof BodyHTMLPane)) return false;
            return true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsBodyPane.getScrollableTracksViewportHeight() - ");
            return false;
        }
    }

    public void setColors(Color bg, Color fg) {
        // Colours apply only while the text pane is shown; with the HTML pane current, the call
        // does nothing.
        if (getComponentCount() == 0) return;
        Component comp = getComponent(0);
        if (!(comp instanceof BodyTXTPane)) return;
        BodyTXTPane t = (BodyTXTPane) comp;
        t.setForeground(fg);
        t.setBackground(bg);
    }

    public ExpansionListener getHtmlPane() {
        // Returned as an ExpansionListener, so callers can only forward expansion changes to it.
        return htmlPane;
    }
}
