/*
 * Clickable entry in the chain list for one news item. It is drawn in bright blue, or in red and
 * bold when the item's isEnabled is true, and is darkened while the mouse is over it. On press it
 * looks the item up again in SeriesRegistry by its label and passes the result to the
 * CardOpenListener. NewsHyperlinkMouseHandler drives highlightColor, resetColor and activate.
 */
package news.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.news.print.Colors;
import CVS.news.print.NewsUtils;
import CVS.news2.CardOpenListener;
import CVS.quotes.AbstractDataset;
import CVS.quotes.SeriesRegistry;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JLabel;

final class NewsHyperlinkLabel extends JLabel {
    
    private final NewsHyperlinkMouseHandler mouseHandler;
    private final AbstractDataset news;
    /**
     * True for the selected item itself; together with isEnabled it makes getFont return bold.
     */
    private final boolean useBoldFont;
    private final CardOpenListener newsSource;
    
    NewsHyperlinkLabel(AbstractDataset n, boolean useBoldFont, CardOpenListener newsSource) {
        this.news = n;
        this.useBoldFont = useBoldFont;
        this.newsSource = newsSource;
        mouseHandler = new NewsHyperlinkMouseHandler(this);
        addMouseListener(mouseHandler);
        try {
            // The headline is patched using the current font size, and the same text serves as the
            // tooltip.
            String patchedHeadline = NewsUtils.patchHeadline(n.getTitle(), getFont().getSize());
            setText(patchedHeadline);
            setToolTipText(patchedHeadline);
            Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
            setCursor(handCursor);
            setForeground(getLinkColor());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsHyperlinkLabel.NewsHyperlinkLabel() - ");
        }
    }

    final void resetColor() {
        try {
            setForeground(getLinkColor());
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsHyperlinkLabel.handleMouseExited() - ");
        }
    }

    /**
     * Items whose isEnabled is true are red and all others bright blue; the null check covers a
     * label built without an item.
     */
    private Color getLinkColor() {
        Color linkColor = Colors.BRIGHT_BLUE;
        if (news != null && news.isEnabled()) {
            linkColor = Colors.RED;
        }
        return linkColor;
    }
    
    final void highlightColor() {
        try {
            setForeground(getLinkColor().darker());
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsHyperlinkLabel.handleMouseEntered() - ");
        }
    }

    final void activate() {
        openNews(news);
    }
    
    /**
     * The listener receives the series found by label, not the dataset held by this label.
     */
    private void openNews(AbstractDataset dataset) {
        AbstractDataset series = SeriesRegistry.getInstance().findSeries(dataset.getLabel());
        newsSource.onCardEvent(series);
    }
    
    /**
     * Bold is derived from super.getFont on every call, so a plain font set by
     * NewsChainPanel.setFont still renders bold for these labels. The null check on news also
     * covers calls made while the JLabel part is being built, before the fields are assigned.
     */
    @Override
    public Font getFont() {
        try {
            if (useBoldFont || news != null && news.isEnabled()) {
                return FontFactory.deriveFontByStyle(super.getFont(), FontStyle.STYLE_BOLD);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsHyperlinkLabel.getFont() - ");
        }
        return super.getFont();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("NewsHyperlinkLabel");
            sb.append(" [news=");
            sb.append(news.getTitle());
            sb.append(", isHotStory=");
            sb.append(news.isEnabled());
            sb.append(", isChainedNews=");
            sb.append(news.isVisible());
            sb.append(", useBoldFont=");
            sb.append(useBoldFont);
            sb.append("]");
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsHyperlinkLabel.toString() - ");
        }
        return sb.toString();
    }
    
}
