/*
 * Keeps the news view's tabs and the name of the selected tab, and converts them to and from an
 * XML "data" element. Each tab is a CardMatrixDescriptor with a name and an ordered set of
 * columns, and each column is an ordered set of CardDescriptor cards. Loading walks data, tab,
 * column and card through createTabsFromXml, createColumnsFromXml, createColumnFromXml and
 * createCardFromXml, and saving mirrors that through createTabNode, createColumnNode and
 * createCardNode. Each level reports errors to ErrorReporter and swallows them, so a bad card or
 * column loses only what was being read, while a failure at the tab level falls back to the
 * default "Overview" tab.
 */
package CVS.news.look;

import CVS.LifecycleObject;
import CVS.cardmatrix.mouse.CardMatrixDescriptor;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.news.print.Colors;
import CVS.news.print.NewsUtils;
import CVS.news.ui.NewsGroup;
import CVS.contract.ExchangesData;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Vector;

public class DataSettings extends LifecycleObject{

    /**
     * Ordered set of CardMatrixDescriptor tabs; insertion order is the order in which tabs are
     * written to XML.
     */
    private LinkedHashSet tabs;
    /**
     * The selected tab is tracked by name only; on save it is matched with equals against each
     * tab's name, so if no name matches, every tab is written with selected="false".
     */
    private String selectedTab;

    /**
     * A fresh instance starts with the default tab, so it has something to show before any XML is
     * loaded.
     */
    public DataSettings() {
        tabs = createDefaultTabs();
    }

    @Override
    public void release() {

        // The tab set is nulled below, so a later call that got past this check would throw on
        // clear().
        if(isReleased2()) return;

        tabs.clear();
        tabs = null;

        super.release();
    }

    /**
     * Only the outer set is new; the CardMatrixDescriptor objects inside are shared with the
     * source. If the source's tabs are null, the LinkedHashSet constructor throws before either
     * field is assigned, so this object keeps its own tabs and selected tab.
     */
    public void copyFrom(DataSettings source) {
        if(source == null || source == this) return;

        try {
            tabs = new LinkedHashSet(source.getTabs());
            selectedTab = source.getSelectedTab();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News V2 - update the data settings");
        }
    }

    /**
     * The new instance first builds its own default tab in its constructor, and copyFrom then
     * replaces it with this object's tabs.
     */
    @Override
    public Object clone() {
        DataSettings descriptor = new DataSettings();
        descriptor.copyFrom(this);
        return descriptor;
    }

    public void loadFromXml(XmlNode node) {
        try{
            XmlNode dataSettingsNode = node.getChild("data");

            // With no "data" child the current tabs and selected tab stay as they are; an empty
            // "data" element instead resets the tabs to the default, but leaves selectedTab
            // unchanged.
            if(dataSettingsNode == null) return;

            if(dataSettingsNode.getChildCount() == 0)
                tabs = createDefaultTabs();
            else
                tabs = createTabsFromXml(dataSettingsNode);
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News V2 - load the data settings from XML");
        }
    }

    /**
     * If createDefaultTab fails it returns null, and the set then holds that single null element,
     * because LinkedHashSet accepts null.
     */
    private LinkedHashSet createDefaultTabs() {
        LinkedHashSet defaultTabs = new LinkedHashSet();

        try{
            defaultTabs.add(createDefaultTab());
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createDefaultCardMatrixDescriptorSet() - ");
        }

        return defaultTabs;
    }

    /**
     * Each child of the "data" element is one tab, named by its "tab" attribute.
     */
    private LinkedHashSet createTabsFromXml(XmlNode dataSettingsXML) {
        LinkedHashSet tabsFromXml = new LinkedHashSet();

        try{
            Vector tabsVector = dataSettingsXML.getChildren();

            for(Object o : tabsVector) {
                XmlNode tabXml = (XmlNode) o;
                String tabName = tabXml.getAttribute("tab");

                // Boolean.valueOf is false for null or any text other than "true" (in any case);
                // if several tabs are marked, the last one wins.
                if(Boolean.valueOf(tabXml.getAttribute("selected")))
                    selectedTab = tabName;

                LinkedHashSet columns = createColumnsFromXml(tabXml);
                tabsFromXml.add(new CardMatrixDescriptor(tabName, columns));
            }
        }catch(Throwable t) {
            // Column and card errors are caught further down, so this fallback is reached only by
            // failures at this level, such as a failed cast or descriptor constructor. Tabs read
            // so far are discarded, but selectedTab may already hold a name taken from one of
            // them.
            ErrorReporter.report(t, this.getClass(), "DataSettings.createCardMatrixDescriptorSetFromXML() - ");
            return createDefaultTabs();
        }

        return tabsFromXml;
    }

    /**
     * Returns a set of column sets in XML order; if reading stops partway, the columns already
     * read are kept.
     */
    private LinkedHashSet createColumnsFromXml(XmlNode tabXml) {
        LinkedHashSet cards = new LinkedHashSet();

        try{
            Vector columnsXml = tabXml.getChildren();
            for(Object o : columnsXml) {
                XmlNode columnXml = (XmlNode) o;
                LinkedHashSet cardDescriptorsSet = createColumnFromXml(columnXml);
                cards.add(cardDescriptorsSet);
            }
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createColumnsFromXML() - ");
        }

        return cards;
    }

    /**
     * A card that lacks an id or fails to parse comes back as null and is still added.
     * createColumnNode skips nulls on save, so such cards are not written back.
     */
    private LinkedHashSet createColumnFromXml(XmlNode columnXml) {
        LinkedHashSet columns = new LinkedHashSet();

        try{
            Vector cardsXml = columnXml.getChildren();
            for(Object o : cardsXml) {
                XmlNode cardXml = (XmlNode) o;
                CardDescriptor cardDescriptor = createCardFromXml(cardXml);
                columns.add(cardDescriptor);
            }
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createColumnFromXML() - ");
        }

        return columns;
    }

    /**
     * Builds one card from the attributes of a "card" element; returns null when "id" is absent or
     * any numeric attribute fails to parse.
     */
    private CardDescriptor createCardFromXml(XmlNode cardXml) {
        CardDescriptor cardDescriptor;

        try{
            String id = cardXml.getAttribute("id");

            if(id == null) return null;

            String name = cardXml.getAttribute("name");

            if(name == null){
                name = id;
            }else {
                // Reverses the escapeUnicode applied to the name in createCardNode.
                name = DoubleStrings.unescapeUnicode(name);
            }

            String keyphrase = cardXml.getAttribute("phrase");

            if(keyphrase == null) keyphrase = id;

            // The card type is derived from the name, not from the "type" attribute that
            // createCardNode writes, so that attribute is ignored on load.
            boolean isCategory = NewsUtils.isCategoryType(name);

            NewsGroup type = (isCategory)? NewsGroup.Category: NewsGroup.Search;

            String headerColorStr = cardXml.getAttribute("header_color");

            if(headerColorStr == null) { 
                // Same defaults as CardDescriptorBuilder: navy for categories, sky blue for searches.
                headerColorStr = String.valueOf((type == NewsGroup.Category ? Colors.NAVY : Colors.SKY_BLUE).getRGB());
            }

            // The stored value is the int from Color.getRGB, which has the alpha byte set, so
            // opaque colours are saved as negative numbers; parseInt accepts the sign.
            Color headerColor = new Color(Integer.parseInt(headerColorStr));

            int searchScope = 0;
            int timeLimit = 0;
            int searchMode = 0;

            // search options are stored only for search cards
            if(!isCategory) {

                String searchScopeStr = cardXml.getAttribute("scope");
                if(searchScopeStr != null) {
                    searchScope = Integer.parseInt(searchScopeStr);
                }

                String timeLimitStr = cardXml.getAttribute("limit");

                if(timeLimitStr != null) {
                    timeLimit = Integer.parseInt(timeLimitStr);
                }

                String searchModeStr = cardXml.getAttribute("match_all");

                if(searchModeStr != null) {
                    searchMode = Integer.parseInt(searchModeStr);
                }
            }

            int cardTableHeight = 0;

            String cardTableHeightStr = cardXml.getAttribute("height");
            if(cardTableHeightStr != null) {
                cardTableHeight = Integer.parseInt(cardTableHeightStr);
            }

            // Height 0 is used when the "height" attribute is absent.
            CardDescriptorBuilder builder = new CardDescriptorBuilder(id, type);

            cardDescriptor = builder.setCategoryName(name).
                            setCategoryKeyphrase(keyphrase).setSearchScope(searchScope).
                            setSearchMode(searchMode).setTimeLimit(timeLimit).
                            setHeaderColor(headerColor).setCardTableHeight(cardTableHeight).build();

        }catch(Throwable t) {
            cardDescriptor = null;
            ErrorReporter.report(t, this.getClass(), "DataSettings.createCardDescriptorFromXML() - ");
        }

        return cardDescriptor;
    }

    /**
     * The "data" element is attached only after every tab node is built, so a failure partway,
     * including null tabs after release, leaves the target node without it.
     */
    public void saveToXml(XmlNode node) {
        try{
            XmlNode dataSettingsXML = new XmlNode("data");

            for(Object o : tabs) {
                CardMatrixDescriptor cmd = (CardMatrixDescriptor) o;
                XmlNode tabXml = createTabNode(cmd);
                dataSettingsXML.addChild(tabXml);
            }

            node.addChild(dataSettingsXML);
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "News V2 - save the data settings to XML");
        }
    }

    private XmlNode createTabNode(CardMatrixDescriptor cmd) {
        XmlNode tabXml = new XmlNode("tab");

        try{
            LinkedHashSet columns = cmd.getNewsDescriptorsSet();
            String tabName = cmd.getName();
            // A null tab name makes this throw; the catch then returns the bare "tab" element
            // without attributes.
            boolean tabIsSelected = tabName.equals(selectedTab);

            tabXml.setAttribute("tab", tabName);
            tabXml.setAttribute("selected", String.valueOf(tabIsSelected));

            if(!columns.isEmpty()) {
                for(Object o : columns) {
                    LinkedHashSet cards = (LinkedHashSet) o;
                    XmlNode columnNode = createColumnNode(cards);
                    tabXml.addChild(columnNode);
                }
            }

        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createTabNode() - ");
        }

        return tabXml;
    }

    /**
     * Writes one "column" element holding a "card" child for each non-null card, in set order.
     */
    private XmlNode createColumnNode(LinkedHashSet cards) {
        XmlNode columnXml = new XmlNode("column");

        try{
            for(Object o : cards) {
                CardDescriptor cardDescriptor = (CardDescriptor) o;
                if(cardDescriptor == null) continue;
                XmlNode cardXml = createCardNode(cardDescriptor);
                columnXml.addChild(cardXml);
            }
        }catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createColumnNode() - ");
        }

        return columnXml;
    }

    /**
     * If a getter throws, the partly filled element is still returned; for example, a card without
     * an "id" attribute is read back as null by createCardFromXml.
     */
    private XmlNode createCardNode(CardDescriptor cardDescriptor) {
        XmlNode cardXml = new XmlNode("card");

        try{
            cardXml.setAttribute("name", DoubleStrings.escapeUnicode(cardDescriptor.getCategoryName()));
            cardXml.setAttribute("id", cardDescriptor.getCategoryId());
            cardXml.setAttribute("phrase", cardDescriptor.getCategoryKeyphrase());

            NewsGroup searchType = cardDescriptor.getSearchType();
            cardXml.setAttribute("type", String.valueOf(searchType));

            // Search options are written only for search cards, matching createCardFromXml, which
            // reads them only for non-category cards.
            if(searchType == NewsGroup.Search) {
                cardXml.setAttribute("scope", String.valueOf(cardDescriptor.getSearchScope()));
                cardXml.setAttribute("limit", String.valueOf(cardDescriptor.getTimeLimit()));
                cardXml.setAttribute("match_all", String.valueOf(cardDescriptor.getSearchMode()));
            }

            cardXml.setAttribute("header_color", String.valueOf(cardDescriptor.getHeaderColor().getRGB()));
            cardXml.setAttribute("height", String.valueOf(cardDescriptor.getCardTableHeight()));
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "DataSettings.createCardNode() - ");
        }

        return cardXml;
    }

    /**
     * Stores the caller's set itself, not a copy, so later changes to that set show up here.
     */
    public void setTabs(LinkedHashSet set) {
        this.tabs = set;
    }

    public LinkedHashSet getTabs() {
        return tabs;
    }

    /**
     * Builds the single "Overview" tab from the news categories that ExchangesData supplies;
     * returns null if that fails.
     */
    CardMatrixDescriptor createDefaultTab() {
        try {
            return CardMatrixDescriptor.fromSearchTerms("Overview",
                    ExchangesData.getInstance().getNewsCategories());
        } catch(Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "CardMatrixController.createCards() - ");
            return null;
        }
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    /**
     * The name is not checked against the current tabs.
     */
    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }
}
