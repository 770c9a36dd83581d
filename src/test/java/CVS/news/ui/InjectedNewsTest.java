package CVS.news.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.quotes.AbstractDataset;
import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test News Updates (test menu of devel and test builds): a story injected into the news handler
 * reaches the News window's groups of its category and their listeners (the headline tabs).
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
        List<String> listed = new java.util.ArrayList<>();
        energy.itemIterator().forEachRemaining(item -> listed.add(item.getTitle()));
        assertTrue(listed.contains("Refinery outage lifts gasoline futures"), listed.toString());
    }
}
