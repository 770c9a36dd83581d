/*
 * Shows one news article in a popup: a summary of categories, headline and timestamp on top, a
 * scrollable body pane in the middle and Print and Close buttons below. The body first reads
 * "Loading ..." and is filled by setBody, which queues a NewsBodySetter with the article's
 * description. onNewsUpdated clears the body and starts a NewsBodyFetcher for the article shown.
 * Sizes follow the font: setFont restyles labels, body and buttons, and the preferred, minimum and
 * shown sizes depend on the font size. Look settings, print settings and keyword highlights are
 * set through public methods, and release can detach the listener registered on a CardPanel
 * parent.
 */
package CVS.news.dialog;

import CVS.Language;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.quotes.AbstractDataset;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.news.body.NewsBodyPane;
import CVS.news.cards.NewsBodyFetcher;
import CVS.news.cards.NewsDetailsListener;
import CVS.news.look.LookSettings;
import CVS.news.look.PrintSettings;
import CVS.news.print.Colors;
import CVS.news.print.NewsPrintable;
import CVS.news.print.NewsUtils;
import CVS.news.ui.HtmlPrinter;
import CVS.news2.CardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class NewsDialog extends PopupContent implements NewsDetailsListener
{
    /**
     * Created in initButtons with this dialog and registered on a CardPanel parent; release
     * removes it there and clears it.
     */
    private Account listener;

    private final Component parentComponent;

    /**
     * Passed unchanged to the keyword painter, where 3 selects whole-word matching.
     */
    private final int highlightMode;

    /**
     * The shown article; onNewsUpdated compares updates against it by identity, and release sets
     * it to null.
     */
    private AbstractDataset article;

    NewsBodyPane bodyPane;

    private OkCancelPane buttonPanel;

    private KeywordsHighlightPainter keywordPainter;

    private ComponentPanel summaryPanel;

    private PrintSettings printSettings;

    /**
     * Null until updateFromLookSettings runs; setFont reads a custom body font from it.
     */
    private LookSettings lookSettings;

    /**
     * Builds the buttons before the layout because layoutPanels puts a border on the button panel.
     * The font comes from the parent component, or the plain default font when there is none, and
     * setFont then sizes labels and buttons. Errors are reported, leaving a partly built dialog.
     */
    public NewsDialog(AbstractDataset article, Component parentComponent, int highlightMode)
    {
        this.article = article;
        this.parentComponent = parentComponent;
        this.highlightMode = highlightMode;
        try
        {
            setTitle(Messages.getMessage("General", "News"));
            initButtons();
            layoutPanels(article);
            setResizable(true);
            Font font = (parentComponent != null)? parentComponent.getFont() : FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            setFont(font);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.NewsDialog() - ");
        }
    }

    @Override
    public void release()
    {
        // The cleanup below runs only when canClose() returns false; super.release() runs in both
        // cases.
        if (!canClose())
        {
            try
            {
                buttonPanel.removeListener(getActionListener());
                buttonPanel.release();
                if (parentComponent instanceof CardPanel)
                    ((CardPanel) parentComponent).removeListener(listener);
                listener = null;
                bodyPane.release();
                article = null;
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex, getClass(), "NewsDialog.release() - ");
            }
        }
        super.release();
    }

    private void initButtons()
    {
        listener = new Account(this);
        try
        {
            if (parentComponent instanceof CardPanel)
                ((CardPanel) parentComponent).addListener(listener);
            String okText = Messages.getMessage("News", "Print");
            String cancelText = Messages.getMessage("General", "Close");
            buttonPanel = new OkCancelPane(0, okText, cancelText);
            buttonPanel.setControlIcon("Ok", IconLoader.loadIcon("Print large"));
            buttonPanel.onAction();
            buttonPanel.addListener(getActionListener());
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.init() - ");
        }
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Returning the preferred size keeps layouts that honour minimum sizes from shrinking the
        // dialog below its font-scaled size.
        return getPreferredSize();
    }

    @Override
    protected void onCommand(String command)
    {
        try
        {
            switch (command)
            {
                case "Ok" -> {
                    // "Ok" is the Print button. When the title or the body text starts with
                    // <html>, the body text is printed as HTML; otherwise a NewsPrintable is
                    // constructed from the title, the description and the stored print settings.
                    if (article.getTitle().startsWith("<html>") || bodyPane.getBodyText().startsWith("<html>"))
                    {
                        HtmlPrinter printableDoc = new HtmlPrinter(bodyPane.getBodyText());
                        printableDoc.printDocument();
                    }
                    else
                        new NewsPrintable(article.getTitle(), article.getDescription(), printSettings);
                }
                case "Cancel" -> {
                    // The component is read before requestClose, and the frame that holds it is
                    // then brought to the front.
                    Component c = getComponent();
                    requestClose();
                    if (c != null)
                    {
                        // bring a main window back to front after closing this dialog
                        JOptionPane.getFrameForComponent(c).toFront();
                    }
                }
                // Other commands go to PopupContent; any failure is reported with the command
                // name.
                default -> super.onCommand(command);
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "failed to perform action in dialog for: "+command);
        }
    }

    private void layoutPanels(AbstractDataset article)
    {
        summaryPanel = createSummaryPanel();
        bodyPane = new NewsBodyPane();
        // Placeholder shown until setBody delivers the article text.
        bodyPane.setBodyText("Loading ...");
        StyledScrollPane bodyPanel = new StyledScrollPane(bodyPane);
        // Relies on initButtons having already created buttonPanel.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        {
            setLayout(new BorderLayout());
            add(summaryPanel, BorderLayout.NORTH);
            add(bodyPanel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
        }
    }

    private ComponentPanel createSummaryPanel()
    {
        ComponentPanel summaryPanel = new ComponentPanel();
        try
        {
            String msg = Messages.getMessage("News", "Categories");
            ComponentPanel categories = createLabelRow(msg);
            msg = Messages.getMessage("News", "Headline");
            ComponentPanel headline = createLabelRow(msg);
            msg = Messages.getMessage("News", "Timestamp");
            ComponentPanel timestamp = createLabelRow(msg);
            Font font = (parentComponent != null)? parentComponent.getFont() : FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = getFontMetrics(font);
            // msg now holds the timestamp caption, so all three caption cells get the width of
            // that text plus the timestamp cell's left and right insets, and the same height,
            // which keeps the value columns aligned.
            int width = fm.stringWidth(msg) + timestamp.getInsets().left + timestamp.getInsets().right;
            Dimension size = new Dimension(width, timestamp.getPreferredSize().height);
            timestamp.setMinimumSize(size);
            timestamp.setPreferredSize(size);
            headline.setMinimumSize(size);
            headline.setPreferredSize(size);
            categories.setMinimumSize(size);
            categories.setPreferredSize(size);

            // Category items are looked up in the "News" messages and joined with " - ": items x
            // and y yield "<html>" + message(x) + " - " + message(y) + "</html>", and no items
            // yield "<html></html>".
            String text = "<html>";
            {
                ObjectList items = article.getItems();
                for (int i=0; i<items.size(); i++)
                {
                    String fmt = (String)items.get(i);
                    String title = Messages.getMessage("News", fmt);
                    if (i>0)
                        text += " - ";
                    text += title;
                }
            }
            text += "</html>";
            ComponentPanel categoriesSummary = createLabelRow(text);

            text = "<html>";
            String tit = article.getTitle();
            text += tit;
            text += "</html>";
            ComponentPanel headlineSummary = createLabelRow(text);

            text = "<html>";
            // For Japanese, the descriptor's time is formatted in the full date and time style of
            // the language's locale; otherwise the article name is passed to
            // NewsUtils.formatDateString.
            if (ProductConfig.getLanguage() == Language.LANGUAGE_JP)
            {
                Locale loc = ProductConfig.getLanguage().getLocale();
                int style = DateFormat.FULL;
                DateFormat format = DateFormat.getDateTimeInstance(style, style, loc);
                String shortName = format.format(new Date(article.getDescriptor().getTime()));
                text += shortName;
            }
            else
            {
                String shortName = NewsUtils.formatDateString(article.getName());
                text += shortName;
            }
            text += "</html>";
            ComponentPanel timestampSummary = createLabelRow(text);

            ComponentPanel categoriesRow = createRow(categories, categoriesSummary);
            ComponentPanel headlineRow = createRow(headline, headlineSummary);
            ComponentPanel timestampRow = createRow(timestamp, timestampSummary);
            {
                // Rows are stacked top to bottom, each followed by a separator, with 5-pixel gaps
                // before the headline and timestamp rows.
                summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.PAGE_AXIS));
                summaryPanel.add(categoriesRow);
                summaryPanel.add(createSeparator());
                summaryPanel.add(Box.createVerticalStrut(5));
                summaryPanel.add(headlineRow);
                summaryPanel.add(createSeparator());
                summaryPanel.add(Box.createVerticalStrut(5));
                summaryPanel.add(timestampRow);
                summaryPanel.add(createSeparator());
            }
            summaryPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        catch (Throwable ex)
        {
            // On failure the panel is returned as far as it was built.
            ErrorReporter.report(ex, getClass(), "create summary panel");
        }
        return summaryPanel;
    }

    /**
     * A 1-pixel-high strip with a light grey dashed border, half as wide as the dialog's preferred
     * width: with a preferred width of 600 it asks for 300.
     */
    private ComponentPanel createSeparator()
    {
        ComponentPanel result = new ComponentPanel();
        Border b1 = BorderFactory.createEmptyBorder(0, -1, -1, -1);
        Border b2 = BorderFactory.createDashedBorder(Colors.LIGHT_GREY, 2, 1, 2, true);
        Border border = new CompoundBorder(b1, b2);
        result.setBorder(border);
        Dimension size = getPreferredSize();
        size = new Dimension(size.width/2, 1);
        result.setPreferredSize(size);
        return result;
    }

    private ComponentPanel createRow(ComponentPanel label, ComponentPanel summary)
    {
        ComponentPanel summaryRow = new ComponentPanel();
        {
            summaryRow.setLayout(new BoxLayout(summaryRow, BoxLayout.LINE_AXIS));
            summaryRow.add(label);
            summaryRow.add(summary);
            // Trailing glue pushes caption and value to the left edge when the row is wider than
            // both.
            summaryRow.add(Box.createHorizontalGlue());
        }
        return summaryRow;
    }

    private ComponentPanel createLabelRow(String message)
    {
        JLabel label = new JLabel(message);
        // Bottom alignment of the label and top alignment of its panel decide how BoxLayout lines
        // them up within the rows.
        label.setAlignmentY(Component.BOTTOM_ALIGNMENT);

        ComponentPanel panel = new ComponentPanel();
        {
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.add(label);
        }
        Border border = BorderFactory.createEmptyBorder(0, 5, 0, 5);
        panel.setBorder(border);
        panel.setAlignmentY(Component.TOP_ALIGNMENT);
        return panel;
    }

    public void reload()
    {
        // Re-posts the current article's description to the body pane.
        setBody(article);
    }

    @Override
    public void setBody(AbstractDataset article)
    {
        try
        {
            // The text is handed to a NewsBodySetter and queued through SwingUtils.invokeLater
            // instead of being set here; the caller's article, not the stored one, supplies it.
            String text = article.getDescription();
            NewsBodySetter execute = new NewsBodySetter(this, text);
            SwingUtils.invokeLater(execute);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.pane_setBody() - ");
        }
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // Only the inherited update happens while bodyPane is still null, such as a call made
        // before layoutPanels has run.
        if (bodyPane == null)
            return;
        try
        {
            applyFontToLabels(font, this);
            bodyPane.setFont(font);
            if (lookSettings != null)
            {
                // If the "news body font editor" is set, this has a higher priority
                String customFont = lookSettings.getString("news body font editor");
                // The custom family keeps the dialog font's bold flag and size; with a bold
                // 14-point dialog font, for example, the body gets that family in bold 14 point.
                if (customFont != null)
                {
                    FontFamily fontFamily = FontFamily.fromName(customFont);
                    Font newFont = FontUtils.createFont(fontFamily, getFont().isBold(), getFont().getSize());
                    bodyPane.setFont(newFont);
                }
            }
            buttonPanel.updateFont(font);
            // fixed button sizes derived from the font
            FontMetrics fm = getFontMetrics(font);
            // Both buttons get the same fixed size: fifteen 'W' widths by the line height plus 20,
            // so with 'W' 10 pixels wide and a 16-pixel line height each is 150 by 36.
            int width = fm.charWidth('W')*15;
            int height = fm.getHeight()+20;
            buttonPanel.setControlSize("Ok", width, height);
            buttonPanel.setControlSize("Cancel", width, height);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.setFont() - ");
        }
    }

    /**
     * Walks the component tree recursively and gives only JLabels the font; a label's own children
     * are not visited because the label test comes first.
     */
    private void applyFontToLabels(Font font, Container d)
    {
        try
        {
            for (int i=0; i<d.getComponentCount(); i++)
            {
                Component component = d.getComponent(i);
                if (component instanceof JLabel)
                    component.setFont(font);
                else if (component instanceof Container)
                    applyFontToLabels(font, (Container)component);
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "failed to set font for component: "+d);
        }
    }

    @Override
    protected void beforeShow()
    {
        try
        {
            Font font = getFont();
            // Reapplying the current font runs the label, body and button sizing once more before
            // showing.
            setFont(font);
            // Starts at 600 by 400 and doubles both for font sizes above 24, so size 30 gives 1200
            // by 800 while 24 stays at 600 by 400. The popup keeps its position and is then fitted
            // to the screen.
            int width = 600;
            int height = 400;
            if (font.getSize() > 24)
            {
                width *= 2;
                height *= 2;
            }
            Dimension size = new Dimension(width, height);
            Rectangle bounds = getPopup().getBounds();
            getPopup().setBounds(bounds.x, bounds.y, size.width, size.height);
            fitToScreen();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "run just before showing window");
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Width and height come from SwingUtils2.linearScale between these bounds for the current
        // font size.
        int minWidth = 600;
        int maxWidth = 1200;
        int minHeight = 400;
        int maxHeight = 800;
        int fontSize = getFont().getSize();
        double width = SwingUtils2.linearScale(minWidth, maxWidth, fontSize);
        double height = SwingUtils2.linearScale(minHeight, maxHeight, fontSize);
        return new Dimension((int)width, (int)height);
    }

    void onNewsUpdated(AbstractDataset article)
    {
        try
        {
            // Only updates for the very object shown are handled; an equal but distinct article is
            // ignored.
            if (article != this.article)
                return;
            // The body is emptied, and a NewsBodyFetcher given this dialog and the article is
            // started to load it again.
            bodyPane.setBodyText("");
            NewsBodyFetcher loadBody = new NewsBodyFetcher(this, article);
            loadBody.start();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.pane_newsUpdated() - ");
        }
    }

    public void highlightKeywords(ObjectList keywords)
    {
        try
        {
            // The highlight colour is chosen against the body's foreground: yellow when the text
            // colour is dark, a darker blue otherwise. Each call makes a new painter, whose
            // highlight also removes the marks of earlier painters.
            if (ColorUtil.isDark(bodyPane.getForeground()))
                keywordPainter = new KeywordsHighlightPainter(Color.YELLOW, bodyPane.getTextPane());
            else
                keywordPainter = new KeywordsHighlightPainter(Color.BLUE.darker(), bodyPane.getTextPane());
            keywordPainter.highlight(keywords, highlightMode);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.highlightKeywords() - ");
        }
    }

    public void updateFromLookSettings(LookSettings lookSettings)
    {
        try
        {
            this.lookSettings = lookSettings;
            // The body text and its viewport use the odd-row colours so the area around the pane
            // matches it, while the summary uses the even-row background with the odd-row
            // foreground. The stored settings are read later by setFont.
            Color odd_row_bg = lookSettings.getColor("odd_row_bg");
            Color odd_row_fg = lookSettings.getColor("odd_row_fg");

            bodyPane.setColors(odd_row_bg, odd_row_fg);
            StyledScrollPane sp = (StyledScrollPane)SwingUtilities.getAncestorOfClass(StyledScrollPane.class, bodyPane);
            if (sp != null)
                sp.getViewport().setBackground(odd_row_bg);

            Color even_row_bg = lookSettings.getColor("even_row_bg");
            updateColors(summaryPanel, even_row_bg, odd_row_fg);
            summaryPanel.setBackground(even_row_bg);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.updateFromLookSettings() - ");
        }
    }

    /**
     * Recursively sets the foreground of JLabels and the background of every component visited,
     * containers included.
     */
    void updateColors(Container container, Color bg, Color fg)
    {
        try
        {
            for (int i=0; i<container.getComponentCount(); i++)
            {
                Component component = container.getComponent(i);
                if (component instanceof JLabel)
                    component.setForeground(fg);
                else if (component instanceof Container)
                    updateColors((Container)component, bg, fg);
                component.setBackground(bg);
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.updateColors() - ");
        }
    }

    public void setPrintSettings(PrintSettings printSettings)
    {
        try
        {
            // A null argument is reported instead of thrown and leaves the previous settings in
            // place.
            this.printSettings = Objects.requireNonNull(printSettings);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "NewsDialog.updateFromPrintSettings() - ");
        }
    }
}
