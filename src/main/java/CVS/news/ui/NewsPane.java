/*
 * Shows a news body either as plain text in a scrolling text pane or as HTML in a BodyHTMLPane,
 * switching between them with a CardLayout. setBodyText moves the work onto the event thread, and
 * applyBodyText picks the card: text starting with "<html>" goes to the HTML pane, and anything
 * else is unescaped into the text pane. The last raw text is kept, so setting the same text again
 * does nothing. The scroll step follows the font's line height, and getPreferredWidth reports the
 * width of whichever card is showing.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.listener.IndexedValueListener;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.ThreadSupport;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class NewsPane extends ComponentPanel implements WidthProvider {
    private String bodyText;
    private CardLayout cards;
    private StyledScrollPane scrollPane;
    private NewsBodyPane textPane;
    private BodyHTMLPane htmlPane;

    /**
     * NewsPane contains either an HTML or a TEXT pane.
     */
    public NewsPane(NewsContentPane gizmos, PrintSettings settings) {
        // initComponents must come first, since buildLayout adds the panes it creates.
        initComponents(gizmos, settings);
        buildLayout();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        // The child panes are disposed before removeAll and super.dispose; when canClose() is
        // true, all of it is skipped.
        htmlPane.dispose();
        textPane.release();
        if (scrollPane != null) {
            scrollPane.removeAll();
            scrollPane = null;
        }
        removeAll();
        super.dispose();
    }

    private void initComponents(NewsContentPane gizmos, PrintSettings settings) {
        cards = new CardLayout();
        textPane = new NewsBodyPane(gizmos, this, settings);
        scrollPane = new StyledScrollPane(textPane);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Runs after scrollPane exists, so the first font's line height sets the scroll step.
        updateScrollIncrement(textPane.getFont());
        htmlPane = new BodyHTMLPane();
    }

    private void buildLayout() {
        setLayout(cards);
        add(scrollPane, "textPane");
        add(htmlPane, "htmlPane");
    }

    private void showTextPane() {
        cards.show(this, "textPane");
    }

    private void showHtmlPane() {
        cards.show(this, "htmlPane");
    }

    public void setHidden(boolean hidden) {
        textPane.setHidden(hidden);
    }

    public boolean isHidden() {
        return textPane.isHidden();
    }

    public void onShownChanged(boolean shown) {
        textPane.onShownChanged(shown);
    }

    public void addListener(IndexedValueListener listener) {
        textPane.addListener(listener);
    }

    public void addBrowserListener(ICVSBrowserImplListener bl) {
        if (htmlPane != null)
            htmlPane.addBrowserListener(bl);
    }

    public void removeBrowserListener(ICVSBrowserImplListener bl) {
        if (htmlPane != null)
            htmlPane.removeBrowserListener(bl);
    }

    public JTextComponent getTextComponent() {
        return textPane;
    }

    public String getBodyText() {
        // Before any body has been set, bodyText is null and callers get an empty string.
        String ret = bodyText;

        if (ret == null) ret = "";
        return ret;
    }

    public void setBodyText(String text) {
        // Calls from other threads are queued with ThreadSupport.invokeLater, so the Swing
        // components are changed only on the event thread.
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(() -> applyBodyText(text));
        } else {
            applyBodyText(text);
        }
    }

    private void applyBodyText(String text) {
        try {
            if (text == null) text = "";

            // The raw input is stored, not the unescaped form, so the comparison is against what
            // callers passed in.
            if (text.equals(bodyText)) return;
            bodyText = text;

            // The test is case-sensitive and needs "<html>" at the very start; leading spaces or
            // "<HTML>" send the text to the plain pane.
            if (text.startsWith("<html>")) {
                htmlPane.setBodyText(text);
                showHtmlPane();
                // htmlPane sits directly in this card layout, so only a JScrollPane that encloses
                // this whole pane can be found.
                Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, htmlPane);
                // scroll back to top
                if (container instanceof JScrollPane) {
                    JScrollPane sp = (JScrollPane) container;
                    sp.getVerticalScrollBar().setValue(0);
                }
            } else {
                text = TextUtils.unescapeHtml(text);
                textPane.setText(text);
                showTextPane();
                // Putting the caret at 0 brings the text view back to the top for each new body.
                textPane.setCaretPosition(0);
            }
            revalidate();
            invalidate();
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News - set body text");
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updateScrollIncrement(font);
    }

    /**
     * updateScrollIncrement - scroll vertically by one line of the font
     */
    private void updateScrollIncrement(Font font) {
        try {
            // These checks let setFont run before initComponents has built scrollPane.
            if (scrollPane != null) {
                if (scrollPane.getVerticalScrollBar() != null) {
                    FontMetrics fm = this.getFontMetrics(font);
                    // Example: a font 15 pixels high makes each unit scroll move 15 pixels, one
                    // line.
                    scrollPane.getVerticalScrollBar().setUnitIncrement(fm.getHeight());
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    /**
     * getPreferredWidth - width of the visible text area, else of the HTML pane, else of this pane
     */
    @Override
    public int getPreferredWidth() {
        // CardLayout hides the card that is not shown, so isVisible selects the active pane.
        // Example: a visible width of 500 with a 15-pixel scroll bar returns 485.
        if (scrollPane != null && scrollPane.isVisible())
            return (int) (scrollPane.getVisibleRect().getWidth() - scrollPane.getVerticalScrollBar().getWidth());
        else if (htmlPane != null && htmlPane.isVisible())
            return htmlPane.getWidth();
        else
            return getWidth();
    }
}
