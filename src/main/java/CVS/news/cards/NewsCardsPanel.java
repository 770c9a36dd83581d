package CVS.news.cards;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news.look.DataSettings;
import CVS.news.look.DetailsSettings;
import CVS.news.look.LookSettings;
import CVS.news.look.Settings;
import CVS.news.print.NewsEmail;
import CVS.news.print.NewsPrintable;
import CVS.news.search.temporary.SearchTemporaryNewsWindow;
import CVS.news.tabs.NewsTabbedPane;
import CVS.news2.CardOpenListener;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import news.ui.NewsDetailsPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.LinkedHashSet;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The news cards view: the tabs of card matrices above, the details of the selected card below,
 * and the settings both are drawn with.
 */
public class NewsCardsPanel extends JPanel
{
    private final NewsCardsContentPane owner;
    private final CardOpenListener listener;
    private final Settings settings = new Settings();
    private final NewsTabbedPane tabs;
    private final NewsDetailsPane details;
    private final JSplitPane splitter;
    private AbstractDataset selected;

    public NewsCardsPanel(NewsCardsContentPane owner, CardOpenListener listener)
    {
        super(new BorderLayout());
        this.owner = owner;
        this.listener = listener;
        tabs = new NewsTabbedPane(owner, listener, this::onTabSelected);
        details = new NewsDetailsPane(listener);
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, details);
        splitter.setBorder(null);
        splitter.setResizeWeight(1.0);
        add(splitter, BorderLayout.CENTER);
    }

    /**
     * A change of tab selects the active card of the new tab, or none.
     */
    private void onTabSelected(int index)
    {
        listener.onCardEvent(tabs.getCurrentlySelectedNews());
    }

    public Settings getSettings()
    {
        return settings;
    }

    /**
     * Builds the tabs that the data settings name and draws tabs and details with the look, print
     * and details settings.
     */
    public void applySettings()
    {
        try
        {
            LookSettings look = settings.getLookSettings();
            DataSettings data = settings.getDataSettings();

            LinkedHashSet categories = data.getTabs();
            if(categories != null)
            {
                tabs.buildContentLater(categories);
            }
            String selectedTab = data.getSelectedTab();
            if(selectedTab != null && tabs.indexOfTab(selectedTab) >= 0)
            {
                tabs.setSelectedIndex(tabs.indexOfTab(selectedTab));
            }

            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont((float)look.getFontSize());
            tabs.setFont(font);
            details.setFont(font);
            tabs.updateFromLookSettings(look);
            tabs.addCloseListener(settings.getPrintSettings());
            details.applyLookSettings(look);

            DetailsSettings detailsSettings = look.getDetailsSettings();
            details.setVisible(detailsSettings.getDetailsVisible());
            // The splitter position is the cards' share of the height in percent (70 by default).
            if(detailsSettings.getSplitterPos() > 0 && detailsSettings.getSplitterPos() < 100)
            {
                splitter.setDividerLocation(detailsSettings.getSplitterPos() / 100.0);
            }
            revalidate();
            repaint();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "News cards - apply settings");
        }
    }

    /**
     * Writes the tabs, the selected tab, the splitter position and whether the details show into
     * the settings.
     */
    public void refreshLayout()
    {
        DataSettings data = settings.getDataSettings();
        data.setTabs(tabs.getCurrentCardConfiguration());
        int index = tabs.getSelectedIndex();
        if(index >= 0)
        {
            data.setSelectedTab(tabs.getTabName(index));
        }
        DetailsSettings detailsSettings = settings.getLookSettings().getDetailsSettings();
        detailsSettings.setDetailsVisible(details.isVisible());
        detailsSettings.setSplitterPos(splitter.getDividerLocation() * 100 / Math.max(1, splitter.getHeight() - splitter.getDividerSize()));
    }

    /**
     * Shows or hides the details of the selected card.
     */
    public void setDisplayedNews(boolean shown)
    {
        details.setVisible(shown);
        settings.getLookSettings().getDetailsSettings().setDetailsVisible(shown);
        splitter.resetToPreferredSizes();
        revalidate();
    }

    public void increaseFontSize()
    {
        changeFontSize(1);
    }

    public void decreaseFontSize()
    {
        changeFontSize(-1);
    }

    /**
     * The font size stays between 9 and 36, as for the default settings.
     */
    private void changeFontSize(int change)
    {
        LookSettings look = settings.getLookSettings();
        look.setFontSize(Math.max(Math.min(look.getFontSize() + change, 36), 9));
        applySettings();
    }

    /**
     * The tab popup takes the plain default font, like the pane's own popup.
     */
    public void applyMenuFont(int mask, int style, Font font)
    {
        tabs.getAddAction().updateMenuFonts();
    }

    public void searchTemporaryNews()
    {
        SearchTemporaryNewsWindow window = new SearchTemporaryNewsWindow(settings.getPrintSettings());
        window.showPopupFlags(owner, false, false);
    }

    public void sendEmail()
    {
        if(selected != null)
        {
            new NewsEmail(this, selected);
        }
    }

    /**
     * The body is read off the event thread; the card is printed once it is there.
     */
    public void print()
    {
        if(selected != null)
        {
            new NewsBodyFetcher(article -> new NewsPrintable(article.getTitle(), article.getDescription(),
                    settings.getPrintSettings()), selected).start();
        }
    }

    /**
     * "Add Tab", "Rename Tab" and "Remove Tab" act on the selected tab.
     */
    public void performTabAction(String action)
    {
        tabs.handleMenuAction(action);
    }

    public String getTabTitle(CardMatrix tab)
    {
        return tabs.getNameFromCard(tab);
    }

    public CardMatrix findCard(String title)
    {
        return tabs.getCard(title);
    }

    /**
     * The details show the selected card; null clears the selection.
     */
    public void setSelectedCard(AbstractDataset news)
    {
        selected = news;
        details.setNews(news);
    }

    public void dispose()
    {
        tabs.release();
        details.release();
        settings.release();
        selected = null;
    }
}
