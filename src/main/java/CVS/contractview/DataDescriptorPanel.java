package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This panel allows the user to pick from a set of categories the data item
 * to display. The current selection can be saved to and restored from an
 * XML data descriptor.
 *
 */
@SuppressWarnings("serial")
class DataDescriptorPanel extends ComponentPanel {
    /** The set of menu listeners to notify on an item selection. */
    private final ObjectList listeners;
    
    /** The current category and item selection. */
    private final SelectionState state;
    
    /** The font resources. */
    final Theme fonts;
    
    /** The category component holder. */
    final OverviewSelection itemList;
    
    /** The handler to be used when applying colors. */
    private final ColorHandler colorHandler;
    
    /** The menu categories. */
    private final MenuBuilder categories;
    
    /** The refresher is used to enable color updates. */
    private final ReadinessGate refresher;
    
    /** To access general theme data. */
    final LookSettings theme;
    
    /**
     * Create a new panel.
     * @param theme the look settings providing fonts and colors.
     * @param colorRole the initial color mode.
     */
    public DataDescriptorPanel(LookSettings theme, ColorRole colorRole) {
        // The builder runs last because it needs the categories, fonts, state, item list, color
        // handler and refresher created above.
        super();
        this.theme = theme;
        categories = new MenuBuilder();
        listeners = new ObjectList(1);
        fonts = new Theme();
        state = new SelectionState(this);
        itemList = new OverviewSelection(this, fonts, state);
        colorHandler = new ColorHandler(this, colorRole);
        refresher = new ReadinessGate(this);
        new DescriptorBuilder(this, categories, theme).build();
    }
    
    /**
     * Applies the current theme to all components used by this panel.
     */
    void applyTheme(LookSettings theme) {
        setBackground(theme.getColor(ThemeColor.HEADER_BG));
        // Categories are laid out side by side in their order in the category list; the trailing
        // glue keeps them packed at the left.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // add each category as an individual panel
        ObjectListView which = categories.getCategories();
        for (int i = 0; i < which.size(); i++) {
            MenuCategory category = (MenuCategory) which.get(i);
            add(itemList.createEntry(category));
        }
        add(Box.createHorizontalGlue());
        
        colorHandler.apply();
        // One of four readiness marks on the refresher; the others come from setColorMode with
        // FORE, refreshColors and the first paint.
        refresher.markConfigDone();
     }

    /**
     * Releases all resources used by this component.
     */
    @Override
    public void destroy() {
        if (this.canClose()) return;
        
        // release each resource and object
        colorHandler.release();
        itemList.release();
        state.release();
        fonts.release();
        categories.release();
        listeners.release();
        
        super.destroy();
    }
    
    /**
     * Refreshes the item selection and notifies all listeners of the
     * selection change.
     * @param item the item selected or unselected.
     * @param isOn <i>true</i> if the item was selected.
     */
    final void selectItem(SelectionItem item, boolean isOn) {
        // The item list's current selection is cleared before listeners hear about the new item.
        itemList.unselect(itemList.getSelectedSymbol());
        itemList.refresh();
        for (int i = 0; i < listeners.size(); i++) {
            MenuListener2 listener = (MenuListener2) listeners.get(i);
            listener.onSelect(item, isOn);
        }
    }

    /**
     * Refreshes the item selection and notifies all listeners of the given
     * product link.
     * @param link the product link to pass to the listeners.
     */
    void refreshItems(ProductLink link) {
        // refresh the item presence (selection)
        itemList.unselect(itemList.getSelectedSymbol());
        itemList.refresh();
        
        for (int i = 0; i < listeners.size(); i++) {
            MenuListener2 listener = (MenuListener2) listeners.get(i);
            listener.onLink(link);
        }
    }

    /**
     * Adds a listener notified on selection changes.
     * @param listener the listener to add.
     */
    public void addListener(MenuListener2 listener) {
        listeners.add(listener);
    }

    /**
     * Removes the listener from this object.
     * @param listener the listener to take off.
     */
    public void removeListener(MenuListener2 listener) {
        // Removal is by identity, so an equal but distinct listener is not removed.
        listeners.removeIdentity(listener);
    }
   
    /**
     * Unselects the currently selected item, if any.
     */
    public void reselect() {
        String key  = itemList.getSelectedSymbol();
        if (key != null)
            itemList.unselect(key);
    }

    /**
     * Loads the color settings of this panel from the given descriptor.
     * @param descriptor the descriptor to load.
     */
    public void loadDescriptor(XmlNode descriptor) {
        colorHandler.load(descriptor);
    }
    
    /**
     * This method locates a data selection and forces select.
     * @param dataNode the node containing the data selection.
     */
    void findAndSelect(XmlNode dataNode) {
        // Nothing is selected unless the node carries all four attributes; a missing one leaves
        // the current selection unchanged.
        if (dataNode == null) return;
        try {
            // we need all the data to execute select
            String categoryName = dataNode.getAttribute("category");
            String itemName = dataNode.getAttribute("item");
            String typeProperty = dataNode.getAttribute("type");
            String symbolProperty = dataNode.getAttribute("symbol");
            if (categoryName == null || itemName == null || typeProperty == null
                    || symbolProperty == null) return;

            // look up the category
            MenuCategory category = null;
            ObjectListView which = categories.getCategories();
            if (which != null) {
            // Each list is locked while it is walked so it cannot change mid-search.
            synchronized (which.getList()) {
		        for (int i = 0; i < which.size(); i++) {
		            MenuCategory member = (MenuCategory) which.get(i);
		            // Categories are matched by key, which is the value getDescriptor writes as
		            // the category attribute.
		            if (member.getKey().equals(categoryName)) {
		                category = member;
		                break;
		            }
		        }
		      }
            }
            if (category == null) return;
            
            // look up the item - first search individual items
            QuoteItem menuItem = null;
            which = category.getItems();
            if (which != null) {
                synchronized(which.getList()) {
                    for (int i = 0; i < which.size(); i++) {
                        MenuNode node = (MenuNode) which.get(i);

                        // first try to see if a single item has the selection data
                        if (node instanceof QuoteItem) {
                            QuoteItem possible = (QuoteItem) node;
                            // An item matches only when its name, its product type as text and its
                            // security symbol all agree with the descriptor.
                            if (possible.getName().equals(itemName)) {
                               boolean correctType = possible.getQuote().getType().
                                    toString().equals(typeProperty);
                               boolean correctSecurity = possible.getQuote().getSource().
                                    getSymbol().equals(symbolProperty);
                               if (correctType && correctSecurity) {
                                   menuItem = possible;
                                   break;
                               }
                            }
                        }   // of single item case

                        // then check any group items
                        else if (node instanceof GroupItem) {
                            GroupItem group = (GroupItem) node;
                            ObjectListView items = group.getItems();
                            if (items != null) {
                                synchronized(items.getList())     {
                                    for (int j = 0; j < items.size(); j++) {
                                        MenuNode node2 = (MenuNode) items.get(j);
                                        if (node2 instanceof QuoteItem) {
                                            QuoteItem possible = (QuoteItem) node2;
                                            if (possible.getName().equals(itemName)) {
                                               boolean correctType = possible.getQuote().getType().
                                                    toString().equals(typeProperty);
                                               boolean correctSecurity = possible.getQuote().getSource().
                                                    getSymbol().equals(symbolProperty);
                                               if (correctType && correctSecurity) {
                                                   menuItem = possible;
                                                   break;
                                               }
                                            }
                                        }       // of single group item
                                    }
                                }
                            }       // of group item case
                            // The inner break only leaves the group loop, so this stops the outer
                            // search on the first match.
                            if (menuItem != null) break;    // success so stop searching
                        }
                    }
                }
            }
            if (menuItem == null) return;
            
            // select the saved item
            state.select(category, menuItem, false);
        }
        catch (Throwable t) {
            // Any error while restoring is reported and leaves the selection unchanged.
            ErrorReporter.report(t, getClass(),
                "load XML data descriptor");
        }
    }

    /** Returns an XML descriptor of the current selection. */
    public XmlNode getDescriptor() {
        // With no category or quote selected, the color handler's node is returned as is.
        XmlNode node = colorHandler.save();
        try {
            MenuCategory selCat =  state.getCategory();
            QuoteItem selQuote = state.getQuote();
            if (selCat == null || selQuote == null) return node;
            // With a selection, the result is a new data element that carries only the selection
            // attributes.
            node =  new XmlNode("data");
            node.setAttribute("category", selCat.getKey());
            node.setAttribute("item", selQuote.getName());
            SelectionItem quote = selQuote.getQuote();
            ProductCategory cat = quote == null ? null : quote.getType();
            Security security = quote == null ? null : quote.getSource();
            // type and symbol are omitted when unknown; findAndSelect then rejects such a
            // descriptor, since it needs all four attributes.
            if (cat != null)
                node.setAttribute("type", cat.toString());
            if (security != null)
                node.setAttribute("symbol", security.getSymbol());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                "get XML data descriptor");
        }
        return node;
    }

    /**
     * Returns a textual data descriptor.
     * @return the requested descriptor. Will never be <i>null</i>.
     */
    public String getDescriptorText() {
        XmlNode node = this.getDescriptor();
        // Never null: a null descriptor becomes the empty string.
        return (node == null) ? "" : node.toString();
    }
    
    /**
     * Updates the paint color mode.
     * @param mode the color mode to use.
     */
    public void setColorMode(ColorRole mode) {
        colorHandler.setMode(mode);
        // Only the foreground mode counts as the view being ready for the refresher.
        if (mode == ColorRole.FORE)
            refresher.markViewDone();
    }
    
    /**
     * Programmatically selects the first category.
     */
    final void selectCategory() {
        // find the first category handled here
        MenuCategory category = (MenuCategory)categories.getCategories().first();
        // reposition the itemList accordingly
        itemList.scheduleRetry(category.getName());
    }

    /** The colour mode the categories are painted in. */
    ColorRole getColorMode() {
        return colorHandler.getMode();
    }

    /**
     * Runs once the panel is configured, shown, painted and told to refresh its colours: paints
     * the categories with the current colours.
     */
    final void dispatch() {
        colorHandler.apply();
    }

    /**
     * Forces a color update on this menu panel.
     */
    public void refreshColors() {
        refresher.markSourceDone();
    }
    
    /**
     * At this point the refresher should be ready for an update.
     */
    @Override
    protected void onFirstPaint() {
        super.onFirstPaint();
        refresher.markDataDone();
    }

    /**
     * Sizes all category panels to fit the biggest value. This method should
     * be called when the collection of these panels has finished its layout.
     * The height is computed with the selected category font. 
     */
    public void layoutItems() {
        // compute the largest size font out of all the panels, so that
        // we can set a consistent panel height
        Font tableFont = theme.getFont(ThemeFont.TABLE_DATA);
        float blocker = tableFont.getSize2D();
        // Fonts must be resized before they are measured below, as the height comes from the
        // selected category font.
        applySize(blocker);
        ObjectListView collection = itemList.getEntries();
        FontMetrics metrics = FallbackFont.getMetrics(
            fonts.getFont(FontKey.CATEGORY_SELECTED));
        // The font height plus 6 pixels of padding.
        int entryHeight = metrics.getHeight() + 6;
        // Every entry is at least 130 pixels wide: the widest key or 100, whichever is larger,
        // plus 30. A widest key of 140 pixels gives 170.
        int popupWidth = 100;
        for (int i = 0; i < collection.size(); i++) {
            CategoryPanel entry = (CategoryPanel) collection.get(i);
            popupWidth = Math.max(popupWidth,
                 metrics.stringWidth(entry.getCategory().getKey()));
        }
        popupWidth += 30;

        for (int i = 0; i < collection.size(); i++) {
            CategoryPanel entry = (CategoryPanel)collection.get(i);
            entry.updateColors();
            // All entries get the same fixed size so the category row is uniform.
            entry.setFixedSize(popupWidth, entryHeight);
            entry.repaint();
        }
    }

    /**
     * Applies the specified size to the menu fonts.
     * @param blocker the size to apply to all menu fonts.
     */
    private void applySize(float blocker) {
        Font base = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_PLAIN);
        Font tBold = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_BOLD);
        Font tItalic = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_ITALIC);
        // each font is defined by size and style
        fonts.setFont(FontKey.CATEGORY, 
            FontFactory.deriveFontBySize(base, blocker));
        fonts.setFont(FontKey.CATEGORY_MOUSE_OVER,
                FontFactory.deriveFontBySize(tBold, blocker));
        fonts.setFont(FontKey.CATEGORY_SELECTED,
                FontFactory.deriveFontBySize(tBold, blocker));
        fonts.setFont(FontKey.GROUP,
                FontFactory.deriveFontBySize(tBold, blocker));
        fonts.setFont(FontKey.ITEM,
                FontFactory.deriveFontBySize(base, blocker));
        fonts.setFont(FontKey.ITEM_DISABLED,
                FontFactory.deriveFontBySize(tItalic, blocker));
        fonts.setFont(FontKey.ITEM_SELECTED,
                FontFactory.deriveFontBySize(tBold, blocker));
    }   
}
