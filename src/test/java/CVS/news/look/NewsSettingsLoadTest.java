package CVS.news.look;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.xml.XmlNode;

import org.junit.jupiter.api.Test;

/**
 * The News window's settings as LookSettingsOwner.setup applies them: loaded from the workspace
 * XML, copied into the window's settings by update, and the loaded ones released.
 */
class NewsSettingsLoadTest {

    private static XmlNode tab(String name, boolean selected) {
        XmlNode tab = new XmlNode("tab");
        tab.setAttribute("tab", name);
        tab.setAttribute("selected", String.valueOf(selected));
        XmlNode column = new XmlNode("column");
        XmlNode card = new XmlNode("card");
        card.setAttribute("id", name.toUpperCase());
        column.addChild(card);
        tab.addChild(column);
        return tab;
    }

    @Test
    void loadedTabsAndSelectionOutliveTheLoadedSettings() {
        XmlNode root = new XmlNode("news");
        XmlNode data = new XmlNode("data");
        data.addChild(tab("Energy", false));
        data.addChild(tab("Metals", true));
        root.addChild(data);
        Settings loaded = new Settings();
        loaded.loadFromXML(root);
        Settings window = new Settings();
        window.update(loaded);
        loaded.release();
        assertEquals(2, window.getDataSettings().getTabs().size());
        assertEquals("Metals", window.getDataSettings().getSelectedTab());
    }
}
