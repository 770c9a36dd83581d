/*
 * Shows one selected news item as a header with title and time, a scrollable body and a
 * collapsible list of related items, stacked top to bottom. setNews fills the header at once,
 * starts a NewsBodyFetcher for the body and passes the item to the chain panel, whose getNews is
 * the single record of what is shown. setBody compares against that record, drops bodies for any
 * other item and queues a NewsBodyUpdater for a match. Presses on the expand label reach
 * setExpanded, which shows or hides the chain and stores the choice in expandToggler for later
 * setNews calls.
 */
package news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.splitpane.ExpansionListener;
import CVS.news.cards.NewsBodyFetcher;
import CVS.news.cards.NewsDetailsListener;
import CVS.news.look.LookSettings;
import CVS.news.print.Colors;
import CVS.news.print.NewsUtils;
import CVS.news2.CardOpenListener;
import CVS.news.body.NewsBodyPane;
import CVS.news.body.ShadowedPanel;
import CVS.quotes.AbstractDataset;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class NewsDetailsPane extends DisposablePanel implements ExpandCollapseListener, NewsDetailsListener {

    private JLabel headlineLabel;
    private JLabel timeLabel;
    private DisposablePanel headlinePanel;
    /**
     * Package-visible so NewsBodyUpdater can set the text and the caret.
     */
    NewsBodyPane bodyView;
    private Color textColor;
    private NewsChainPanel chainPanel;
    private ExpandCollapseLabel expandLabel;
    /**
     * Last state reported by the expand label; setNews only shows the chain while this is true. It
     * starts true, matching ExpandCollapseLabel's initial state.
     */
    private boolean expandToggler = true;
    // wrapper panel, needed to add the chain panel decorator (border) automaticall when toggled to visible
    private ShadowedPanel wrapperPanel;
    private ComponentPanel topPanel;

    /**
     * createComponents must run first, because buildContent places the labels, expand label and
     * chain panel that it creates.
     */
    public NewsDetailsPane(CardOpenListener newsSource) {
        createComponents(newsSource);
        buildContent();
    }

    @Override
    public void release() {
        // Returns at once while canClose() is true. Otherwise a failure in one release call is
        // reported and the remaining calls in the block are skipped, but super.release still runs.
        if (canClose()) {
            return;
        }
        try {
            bodyView.release();
            chainPanel.release();
            wrapperPanel.release();
            expandLabel.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.release() - ");
        }
        super.release();
    }
    
    private void createComponents(CardOpenListener newsSource) {
        try {
            headlineLabel = new JLabel();
            timeLabel = new JLabel();
            headlineLabel.setHorizontalAlignment(SwingConstants.LEFT);
            timeLabel.setHorizontalAlignment(SwingConstants.LEFT);
            bodyView = new NewsBodyPane();
            chainPanel = new NewsChainPanel(newsSource);
            expandLabel = new ExpandCollapseLabel("More from this chain");
            // Registers this pane so each press on the label reaches setExpanded.
            expandLabel.addListener(this);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.init() - ");
        }
    }

    private void buildContent() {
        try {
            topPanel = createHeaderPanel();
            JPanel bodyPanel = createBodyPanel();
            // This local holds the holder panel from createChainPanel and hides the chainPanel
            // field within this method.
            JPanel chainPanel = createChainPanel();
            GridBagConstraints c = createConstraints();
            setLayout(new GridBagLayout());
            add(topPanel, c);
            // The header keeps weighty 0 and HORIZONTAL fill. The body gets BOTH fill and weighty
            // 1, so it takes all spare height, and the chain row returns to weighty 0 and takes
            // only its preferred height.
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1.0;
            add(bodyPanel, c);
            c.weighty = 0.0;
            add(chainPanel, c);
            // we use empty borders top and bottom to produce some contained spaces that heighten our contents visually
            Border b = BorderFactory.createEmptyBorder(15, 20, 5, 20);
            topPanel.setBorder(b);
            bodyPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
            chainPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 15, 20));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.buildContent() - ");
        }
    }

    private JPanel createChainPanel() {
        wrapperPanel = new ShadowedPanel(2);
        wrapperPanel.setLayout(new GridBagLayout());
        // GridBagConstraints for the expand/collapse label
        GridBagConstraints c = createConstraints();
        // we set just a little spacing between the more... label and the chain subpanel containing the associated news titles (logically linked)
        c.insets = new Insets(5, 5, 2, 5);
        // NONE keeps the label at its preferred width instead of stretching it across the row.
        c.fill = GridBagConstraints.NONE;
        wrapperPanel.add(expandLabel, c);
        // no border while the chain is collapsed, see updateWrapperBorder()
        wrapperPanel.setBorder(null);
        // BorderLayout gives the wrapper its preferred height at the top and lets the chain panel
        // take the rest of the holder.
        ShadowedPanel chainHolder = new ShadowedPanel();
        chainHolder.setLayout(new BorderLayout());
        chainHolder.add(wrapperPanel, BorderLayout.NORTH);
        // The chain is added hidden. setNews or setExpanded makes it visible.
        chainHolder.add(chainPanel, BorderLayout.CENTER);
        chainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        chainPanel.setVisible(false);
        return chainHolder;
    }

    /**
     * Shared base: every component added with it sits in column 0, so successive adds stack
     * vertically and stretch to the full width.
     */
    private GridBagConstraints createConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.weightx = 1.0;
        return c;
    }

    private JPanel createBodyPanel() {
        ShadowedPanel view = new ShadowedPanel();
        try {
            StyledScrollPane scrollPane = new StyledScrollPane();
            scrollPane.setViewportView(bodyView);
            scrollPane.setBorder(null);
            scrollPane.setOpaque(true);
            view.setLayout(new BorderLayout());
            view.add(scrollPane, BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.createBodyScrollPanel() - ");
        }
        return view;
    }
    
    /**
     * The headline gets top, left and right insets of 4 and timeLabel gets bottom, left and right
     * insets of 4, so the two lines sit together with no gap between them.
     */
    private ComponentPanel createHeaderPanel() {
        int insetSize = 4;
        headlinePanel = new DisposablePanel();
        headlinePanel.setLayout(new GridBagLayout());
        GridBagConstraints c = createConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(insetSize, insetSize, 0, insetSize);
        headlinePanel.add(headlineLabel, c);
        c.insets = new Insets(0, insetSize, insetSize, insetSize);
        headlinePanel.add(timeLabel, c);
        ShadowedPanel view = new ShadowedPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.PAGE_AXIS));
        view.add(headlinePanel);
        return view;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (headlineLabel == null) {
            //invoked by Swing during initialization
            return;
        }
        try {
            bodyView.setFont(font);
            expandLabel.setFont(font);
            chainPanel.setFont(font);
            Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            headlineLabel.setFont(boldFont);
            // The time label uses a plain font two points smaller than the given one, so 12
            // becomes 10. The headline stays bold at the given size.
            font = FontFactory.deriveFontBySizeAndStyle(font, font.getSize()-2, FontStyle.STYLE_PLAIN);
            timeLabel.setFont(font);
            updateComponentSize();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.setFont() - ");
        }
    }

    /**
     * Fixes the header height to fit its two text lines. For example, a time line of 13 and a
     * headline of 15, with topPanel's empty border from buildContent giving insets of 15 top and 5
     * bottom, yield 13 + 15 + 15 + 5 + 8 = 56. The 8 matches the two 4-pixel insets from
     * createHeaderPanel. Returns early while headlinePanel is not yet built.
     */
    private void updateComponentSize() {
        if (headlinePanel == null) {
            return;
        }
        try {
            FontMetrics fm_time = getFontMetrics(timeLabel.getFont());
            FontMetrics fm_headline = getFontMetrics(headlineLabel.getFont());
            int height = fm_time.getHeight() + fm_headline.getHeight()
                    + topPanel.getInsets().bottom + topPanel.getInsets().top + 8;
            Dimension size = new Dimension(1, height);
            topPanel.setSize2(size);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.updateComponentSize() - ");
        }
    }
    
    public void setNews(final AbstractDataset news) {
        // Reselecting the item already shown, or passing null when nothing is shown, does nothing,
        // so the body is not fetched again.
        if (Objects.equals(chainPanel.getNews(), news)) {
            return;
        }
        try {
            // Null clears all texts and the chain, and removes the wrapper border.
            if (news == null) {
                headlineLabel.setText("");
                timeLabel.setText("");
                bodyView.setBodyText("");
                chainPanel.setNews(null);
                updateWrapperBorder(false);
            } else {
                String title = TextUtils.unescapeHtml(news.getTitle());
                String dateTime = NewsUtils.formatDateString(news.getName());
                headlineLabel.setText(title);
                timeLabel.setText(dateTime);
                // The body arrives later through setBody; until then the previous body text stays
                // in view.
                new NewsBodyFetcher(this, news).start();
                chainPanel.setNews(news);
                // The chain is only made visible here, never hidden. An item whose isVisible is
                // false leaves the chain empty, because NewsChainPanel.buildLinks adds no links
                // for it.
                if (expandToggler) {
                    boolean isVisible = news.isVisible();
                    if (isVisible && chainPanel.isVisible() == false) {
                        chainPanel.setVisible(true);
                    }
                    updateWrapperBorder(isVisible);
                } else {
                    updateWrapperBorder(false);
                }
            }
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane - setNews() - " + news);
        }
    }
   
    /**
     * Recursively sets the background of every descendant of c, depth first, but not of c itself.
     */
    private void setComponentColor(Container c, Color color) {
        try {
            int for_loop = c.getComponentCount();
            for (int i = 0; i < for_loop; i++) {
                Component cLoop = c.getComponent(i);
                if (cLoop instanceof Container) {
                    setComponentColor((Container) cLoop, color);
                }
                cLoop.setBackground(color);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.setComponentColor() - ");
        }
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        try {
            if (chainPanel != null) {
                // Without a current news the chain keeps its visibility, yet the new state is
                // still stored so the next setNews honours it.
                if (chainPanel.getNews() != null) {
                    chainPanel.setVisible(isExpanded);
                    updateWrapperBorder(isExpanded);
                }
                expandToggler = isExpanded;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.expandButtonPressed() - ");
        }
    }

    // updates the OWN border of the wrapper panel, which is normally null to be invisible
    // but in this case, because the chain panel is visible, it should show a small blank border
    // to visually separate the visible chain
    private void updateWrapperBorder(boolean isChainVisible) {
        try {
            if (wrapperPanel != null) {
                if (isChainVisible) {
                    // A 2-pixel bottom gap separates the expand label from the shown chain.
                    Border b = BorderFactory.createEmptyBorder(0, 0, 2, 0);
                    wrapperPanel.setBorder(b);
                } else {
                    wrapperPanel.setBorder(null);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.updateWrapperPanelBorder() - ");
        }
    }

    @Override
    public void setBody(AbstractDataset other) {
        try {
            // A body for any item other than the one now shown is dropped, so a late result for an
            // earlier selection cannot replace the current body.
            if (!Objects.equals(chainPanel.getNews(), other)) {
                return;
            }
            // The text is read now and applied later through the queued NewsBodyUpdater.
            final String body = other.getDescription();
            SwingUtils.invokeLater(new NewsBodyUpdater(this, body));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.setBody() - ");
        }
    }

    public void applyLookSettings(LookSettings look) {
        try {
            // The blanket bg color is applied first, and the lines below then override the detail
            // panels with details_bg, so this order must stay.
            setComponentColor(this, look.getColor("bg"));
            Color color = look.getColor("details_bg");
            Color fg = look.getColor("details_fg");
            StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(
                    StyledScrollPane.class, bodyView);
            if (scrollPane != null) {
                scrollPane.getViewport().setBackground(color);
            }
            bodyView.setColors(color, fg);
            updateBodyFont(look);
            wrapperPanel.setBackground(color);
            chainPanel.setBackground(color);
            headlinePanel.setBackground(color);
            headlineLabel.setForeground(fg);
            expandLabel.setForeground(fg);
            // The time text is grey on a dark foreground and white otherwise.
            textColor = ColorUtil.isDark(fg) ? Colors.GREY : Color.WHITE;
            timeLabel.setForeground(textColor);

            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "NewsDetailsPane.updateFromLookSettings() - ");
        }
    }

    /**
     * Exposes the body's HTML pane as an ExpansionListener.
     */
    public ExpansionListener getBodyView() {
        return bodyView.getHtmlPane();
    }
    
    /**
     * Changes only the body's font family, taking bold and size from this pane's current font. A
     * missing setting leaves the body font unchanged.
     */
    public void updateBodyFont(LookSettings lookSettings) {
        String fontFamilyStr = lookSettings.getString("news body font editor");
        if (fontFamilyStr != null) {
            FontFamily fontFamily = FontFamily.fromName(fontFamilyStr);
            Font font = FontUtils.createFont(fontFamily, this.getFont().isBold(), this.getFont().getSize());
            bodyView.setFont(font);
        }
    }
    
}
