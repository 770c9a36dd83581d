/*
 * Lists clickable links, one per row in a single column, for the items SeriesRegistry returns for
 * the selected news code. setNews replaces the selection and rebuilds all links. buildLinks clears
 * the panel and the label list, looks up the series list and adds a NewsHyperlinkLabel for each
 * entry through addLink. The labels list mirrors the added components so setFont can reach them;
 * it is emptied on each rebuild and dropped on release.
 */
package news.ui;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.news2.CardOpenListener;
import CVS.quotes.AbstractDataset;
import CVS.quotes.SeriesRegistry;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

class NewsChainPanel extends DisposablePanel {

    /**
     * Currently selected item; null when nothing is shown, and set to null by release.
     */
    private AbstractDataset news;
    private ObjectList labels;
    private final CardOpenListener newsSource;

    NewsChainPanel(CardOpenListener newsSource) {
        this.newsSource = newsSource;
        labels = new ObjectList();
    }

    /**
     * Returns without freeing anything while canClose() is true. Otherwise it releases the labels
     * list and nulls it, and later setFont and toString calls check for that null.
     */
    @Override
    public void release() {
        if (canClose()) {
            return;
        }
        if (labels != null) {
            labels.release();
            labels = null;
        }
        news = null;
        super.release();
    }

    /**
     * Also installs a new GridBagLayout on the panel each time it is called. With gridx fixed at
     * 0, every added link goes below the previous one. The left inset is 10 times the 2-pixel
     * inset, so links are indented by 20 pixels.
     */
    private GridBagConstraints linkConstraints() {
        setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0; // a single column, all links stacked vertically
        final int insetSize = 2;
        c.insets = new Insets(insetSize, 10 * insetSize, insetSize, insetSize);
        return c;
    }
    
    /**
     * Equal datasets, including two nulls, skip the rebuild.
     */
    void setNews(AbstractDataset news) {
        if (Objects.equals(news, this.news)) {
            return;
        }
        this.news = news;
        buildLinks();
    }
    
    private void buildLinks() {
        removeLinks();
        try {
            // A null news, or one whose isVisible is false, leaves the panel empty after
            // removeLinks.
            if (news == null || news.isVisible() == false) {
                return;
            }
            final String code = news.getCode();
            Vector l = SeriesRegistry.getInstance().getSeriesList(code);
            GridBagConstraints c = linkConstraints();
            if (l != null) {
                for (AbstractDataset n : (Vector<AbstractDataset>) l) {
                    addLink(n, c);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsChainPanel.buildLinks() - ");
        }
    }

    private void removeLinks() {
        try {
            removeAll();
            labels.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsChainPanel.removeLinks()");
        }
    }

    private void addLink(AbstractDataset n, GridBagConstraints c) {
        try {
            // True for the entry whose label equals the selected news label, that is, the selected
            // item itself within the list.
            final boolean isChainedNews = n.getLabel().equals(news.getLabel());
            final NewsHyperlinkLabel l = new NewsHyperlinkLabel(n, isChainedNews, newsSource);
            labels.add(l);
            // we apply the panel font, except if a link is a hot story or the selected news itself:
            // in such case we apply the BOLD version of the panel font
            boolean bold = isChainedNews || n.isEnabled();
            Font f = getFont();
            if (bold) {
                f = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);
            }
            l.setFont(f);
            add(l, c);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsChainPanel.addHyperlinkToPanel() - ");
        }
    }

    AbstractDataset getNews() {
        return news;
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // labels is null after release, and may be null if this runs before the constructor
        // assigns it.
        if (labels == null) {
            return;
        }
        try {
            for (NewsHyperlinkLabel l : (Iterable<NewsHyperlinkLabel>) labels) {
                l.setFont(f);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsChainPanel.setFont() - ");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NewsChainPanel");
        sb.append(" [news currently selected=");
        sb.append(news == null ? null : news.getTitle());
        sb.append("\nlabels=");
        for (Iterator i = labels == null ? null : labels.iterator(); i != null && i.hasNext();) {
            sb.append("\n\t" + (NewsHyperlinkLabel)i.next());
        }
        sb.append("]");
        return sb.toString();
    }
    
}
