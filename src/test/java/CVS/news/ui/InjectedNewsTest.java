package CVS.news.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.AbstractDataset;
import CVS.quotes.ServiceLocator;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import news.ui.NewsDetailsPane;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test News Updates (test menu of devel and test builds): a story injected into the news handler
 * reaches the News window's groups of its category and their listeners (the headline tabs). And the
 * News window's Choose categories, which adds and removes those tabs.
 */
class InjectedNewsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /** A news-message as Test News Updates builds it. */
    private static XmlNode story(String id, String category, String headline) {
        XmlNode message = new XmlNode("news-message");
        message.setAttribute("transmission-date-time-stamp", "2026-12-15 06:00:00");
        message.setAttribute("id", id);
        XmlNode doc = new XmlNode("news-doc");
        message.addChild(doc);
        XmlNode title = new XmlNode("headline");
        title.setCdata(headline);
        doc.addChild(title);
        XmlNode categories = new XmlNode("categories");
        XmlNode c = new XmlNode("c");
        c.setText(category);
        categories.addChild(c);
        doc.addChild(categories);
        XmlNode body = new XmlNode("body");
        body.setCdata("TEST from News UPDATES WINDOW");
        doc.addChild(body);
        return message;
    }

    @Test
    void anInjectedStoryJoinsTheGroupsOfItsCategory() throws Exception {
        NewsGroups groups = new NewsGroups();
        List<String> received = new CopyOnWriteArrayList<>();
        groups.addListener(new NewsListener() {
            @Override public void newsReceived(AbstractDataset item) {
                received.add(item.getTitle());
            }
            @Override public void newsUpdated(AbstractDataset item) {
            }
            @Override public void newsCategoriesSetChanged(Vector items) {
            }
        });
        NewsGroup2 energy = null;
        for (NewsItem category : groups.defaultCategories()) {
            if (category.getPhrase().equals("ENERGY")) {
                energy = (NewsGroup2) category;
            }
        }
        groups.addGroups(List.of(energy));
        ServiceLocator.getInstance().getNewsHandler().inject(story("25000", "WEATHER", "A story of no open category"));
        ServiceLocator.getInstance().getNewsHandler().inject(story("25001", "ENERGY", "Refinery outage lifts gasoline futures"));
        for (int i = 0; i < 400 && received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("Refinery outage lifts gasoline futures"), received);
        List<String> listed = new ArrayList<>();
        energy.itemIterator().forEachRemaining(item -> listed.add(item.getTitle()));
        assertTrue(listed.contains("Refinery outage lifts gasoline futures"), listed.toString());
    }

    private static NewsCategoriesDialog shownCategoriesDialog(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof NewsCategoriesDialog && k.isShowing()) {
                return (NewsCategoriesDialog) k;
            }
            NewsCategoriesDialog d = k instanceof Container ? shownCategoriesDialog((Container) k) : null;
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** Presses the buttons of that command under root. */
    private static void press(Container root, String command) {
        for (Component k : root.getComponents()) {
            if (k instanceof ComponentButton && command.equals(((ComponentButton) k).getCommand())) {
                ((ComponentButton) k).fireAction();
            } else if (k instanceof Container) {
                press((Container) k, command);
            }
        }
    }

    /**
     * Choose categories on a News window: each named category is moved over to the other list of the categories
     * dialog by its arrow button, then the button pressed; the window's tabs then.
     */
    private static List<String> chooseCategories(NewsContentPane pane, List<String> moved, String button) throws Exception {
        SwingUtilities.invokeLater(() -> pane.handleCommand("Displayed News"));
        NewsCategoriesDialog[] dialog = new NewsCategoriesDialog[1];
        for (int i = 0; i < 200 && dialog[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    dialog[0] = dialog[0] != null ? dialog[0] : shownCategoriesDialog(w);
                }
            });
        }
        assertTrue(dialog[0] != null, "no categories dialog");
        List<String> tabs = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            GroupListPanel lists = (GroupListPanel) dialog[0].getComponent(0);
            for (String name : moved) {
                boolean shown = lists.displayedItems.stream().anyMatch(g -> ((NewsItem) g).getName().equals(name));
                JList<?> list = shown ? lists.displayedList : lists.availableList;
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (((NewsItem) list.getModel().getElementAt(i)).getName().equals(name)) {
                        list.setSelectedIndex(i);
                    }
                }
                press(lists, shown ? "left" : "right");
            }
            press(dialog[0], button);
        });
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < pane.view.toolbar.getTabCount(); i++) {
                tabs.add(pane.view.toolbar.getTitleAt(i));
            }
        });
        return tabs;
    }

    /** Choose categories (the News window's context menu) opens the categories dialog: Ok adds or removes tabs, Cancel keeps them. */
    @Test
    void chooseCategoriesAddsAndRemovesTabs() throws Exception {
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the window build, whose popups show
        try {
            NewsContentPane[] pane = new NewsContentPane[1];
            SwingUtilities.invokeAndWait(() -> pane[0] = new NewsContentPane(new ResourceDescriptor("News_0", "News"), CVSModulesFactory.getInstance()));
            assertEquals(List.of("ENERGY", "METALS"), chooseCategories(pane[0], List.of("ENERGY", "METALS"), "Ok"));
            assertEquals(List.of("ENERGY", "METALS"), chooseCategories(pane[0], List.of("ENERGY"), "Cancel"));
            assertEquals(List.of("METALS"), chooseCategories(pane[0], List.of("ENERGY"), "Ok"));
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
    }

    /** The categories dialog offers as available only the categories that no tab shows. */
    @Test
    void theCategoriesDialogOffersOnlyTheCategoriesNotShown() throws Exception {
        NewsGroups groups = new NewsGroups();
        Vector<NewsItem> shown = new Vector<>(List.of(groups.defaultCategories().get(0), groups.defaultCategories().get(4)));
        List<String> available = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {  // as HeadlinesTabbedPane.syncHeadlines builds it
            NewsCategoriesDialog dialog = new NewsCategoriesDialog(groups.defaultCategories(), shown);
            for (Object category : ((GroupListPanel) dialog.getComponent(0)).availableItems) {
                available.add(((NewsItem) category).getName());
            }
        });
        assertEquals(List.of("MARKETS", "INDICES", "GRAINS"), available);
    }

    /** A category group that took an id of its own (the category shown before, or added again) gets its category's stories. */
    @Test
    void aCategoryGroupOfAnotherIdGetsItsStories() {
        NewsGroups groups = new NewsGroups();
        groups.defaultCategories();
        NewsGroup2 energy = (NewsGroup2) groups.defaultCategories().get(0);
        groups.addGroups(List.of(energy));
        List<String> listed = new ArrayList<>();
        energy.itemIterator().forEachRemaining(item -> listed.add(item.getTitle()));
        assertTrue(listed.contains("Crude oil rises as inventories fall for a third week"), energy.getId() + " " + listed);
    }

    /** A category group shown under a name of its own (a renamed tab) gets its category's stories. */
    @Test
    void aCategoryGroupShownUnderAnotherNameGetsItsStories() {
        NewsGroups groups = new NewsGroups();
        NewsGroup2 grains = null;
        for (NewsItem category : groups.defaultCategories()) {
            if (category.getPhrase().equals("GRAINS")) {
                grains = (NewsGroup2) category;
            }
        }
        grains.setDisplayName("Corn and wheat");
        groups.addGroups(List.of(grains));
        List<String> listed = new ArrayList<>();
        grains.itemIterator().forEachRemaining(item -> listed.add(item.getTitle()));
        assertEquals(List.of("Corn export sales beat expectations"), listed);
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Enter in the Search's Edit history deletes the selected search, and only it. */
    @Test
    void enterInEditHistoryDeletesTheSelectedSearch() throws Exception {
        List<Object> left = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            NewsSearchPanel2 search = new NewsSearchPanel2(new PrintSettings(), new NewsGroups(), "");
            search.getPastSearches().clear();
            search.getPastSearches().put("crude", 1);
            search.getPastSearches().put("gold", 1);
            search.refreshSearchHistory("");
            EditHistoryPanel history = new EditHistoryPanel(search);
            find(history, JList.class).setSelectedIndex(0);
            HistoryActionPopup keys = find(history, HistoryActionPopup.class);
            Object enter = keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            keys.getActionMap().get(enter).actionPerformed(new ActionEvent(keys, ActionEvent.ACTION_PERFORMED, null));
            for (int i = 0; i < search.getSearchCombo().getItemCount(); i++) {
                left.add(search.getSearchCombo().getItemAt(i));
            }
        });
        assertEquals(List.of("gold"), left);
    }

    /** Removing a category that is no longer shown (closed already) leaves the categories shown. */
    @Test
    void removingACategoryNotShownKeepsTheOthers() {
        NewsGroups groups = new NewsGroups();
        List<NewsItem> categories = groups.defaultCategories();
        groups.addGroups(List.of(categories.get(0)));
        groups.removeGroups(List.of(categories.get(1)));
        assertEquals(List.of(categories.get(0)), groups.getGroups());
    }

    /** Loading a News window's settings again with no splitter layout saved (as its defaults load) gives one layout, not two. */
    @Test
    void loadingTheSettingsAgainGivesOneSplitterLayout() {
        NewsModule module = new NewsModule();
        module.loadXml(new XmlNode("news"));
        module.loadXml(new XmlNode("news"));
        assertEquals(3, module.getMultisplitterXml().getChildren().size());  // splitters, views, models
    }

    /** A new-tab search with no tab name, from a Search opened with no text, is named after the search typed. */
    @Test
    void aNewTabSearchWithNoNameIsNamedAfterItsSearch() throws Exception {
        PrintSettings settings = new PrintSettings();
        settings.setSearchTabResults(true);
        String[] name = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            NewsSearchPanel2 search = new NewsSearchPanel2(settings, new NewsGroups(), "");
            search.getSearchCombo().getEditor().setItem("refinery");
            search.performSearch();
            name[0] = search.getPendingSearch().getId();
        });
        assertTrue(name[0].startsWith("refinery"), name[0]);
    }

    /** Search with its results in the window (as SearchTask runs it): an All tab, then a tab for each category of the results. */
    @Test
    void searchResultsGetATabForEachCategory() throws Exception {
        PrintSettings settings = new PrintSettings();
        settings.setSearchTabResults(false);
        NewsSearchPanel2[] search = new NewsSearchPanel2[1];
        SwingUtilities.invokeAndWait(() -> search[0] = new NewsSearchPanel2(settings, new NewsGroups(), "crude"));
        search[0].runSearch();
        List<String> tabs = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            search[0].performSearch();
            for (Component k : search[0].getComponents()) {
                for (int i = 0; k instanceof NewsTabbedPane && i < ((JTabbedPane) k).getTabCount(); i++) {
                    tabs.add(((JTabbedPane) k).getTitleAt(i));
                }
            }
        });
        assertEquals(List.of("All", "ENERGY", "MARKETS"), tabs);
    }

    /** Printing a plain story whose lines just fill a page (the print's font, 11 point monospaced): one page, no empty one after it. */
    @Test
    void aStoryThatFillsAPagePrintsOnOnePage() {
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        int line = g.getFontMetrics(FontFactory.getFontByFamily(FontFamily.FAMILY_MONOSPACED, 11, FontStyle.STYLE_PLAIN)).getHeight();
        TextPagePrinter story = new TextPagePrinter("Gold holds near record", "Gold futures held.\n".repeat(46), new PrintSettings());
        assertEquals(1, story.countPages(g, 600, 50 * line));  // 49 lines below the top one, 3 of them the header's: 46
    }

    /** A story opened while the body of the one opened before is still on its way: that late body leaves the open story's. */
    @Test
    void aLateBodyOfTheStoryOpenedBeforeLeavesTheOpenStorysBody() throws Exception {
        NewsGroups groups = new NewsGroups();
        List<NewsItem> categories = groups.defaultCategories();
        groups.addGroups(List.of(categories.get(0), categories.get(3)));  // ENERGY, GRAINS
        AbstractDataset crude = ((NewsGroup2) categories.get(0)).itemIterator().next();
        AbstractDataset corn = ((NewsGroup2) categories.get(3)).itemIterator().next();
        NewsDetailsPane[] details = new NewsDetailsPane[1];
        SwingUtilities.invokeAndWait(() -> {  // as NewsCardsPanel.setSelectedCard: a click on each card
            details[0] = new NewsDetailsPane(news -> { });
            details[0].setNews(crude);
            details[0].setNews(corn);
        });
        JTextComponent body = find(details[0], JTextComponent.class);
        for (int i = 0; i < 200 && !body.getText().contains("export sales of corn"); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> details[0].setBody(crude));  // the crude story's fetch answers last
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(body.getText().contains("export sales of corn"), body.getText());
    }
}
