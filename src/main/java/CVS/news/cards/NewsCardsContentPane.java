/*
 * Hosts the news cards view as a workspace content pane. Lifecycle hooks (setup, load, save,
 * update, refresh, XML publish and activation, theme load and save) are all passed to a
 * LookSettingsOwner controller. Toolbar actions, toggles and font changes are routed to the
 * NewsCardsPanel held in cards. The controller is built from cards after the super constructor
 * returns, so createContentPanel must already have run by then. The popup menu is reshaped so that
 * the tab actions sit inside the new, rename and delete submenus. initSize rewrites the font size
 * in the cached default settings.
 */
package CVS.news.cards;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.news.look.LookSettings;
import CVS.news.look.NewsPreferences;
import CVS.news.look.Settings;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.news2.PopupListener;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Content pane for news cards. Settings, XML and theme handling go to the LookSettingsOwner
 * controller, and card operations go to the NewsCardsPanel in cards.
 */
public class NewsCardsContentPane extends AbstractContentPane implements PopupListener, Observer
{
    /**
     * Print and Send Email start disabled here. NewsCardsSelectionListener switches them on
     * whenever the selected card is non-null.
     */
    public NewsCardsContentPane(ResourceDescriptor descriptor, SettingsStore previousState)
    {
        super(descriptor, previousState);

        // cards must already hold the panel built by createContentPanel during the super
        // constructor, or the controller receives null.
        this.controller =  new LookSettingsOwner(descriptor, cards);
        ActionManager model = getActionModel();
        model.setActionEnabled("Print", false);
        model.setActionEnabled("Send Email", false);
    }

    @Override
    protected JComponent createContentPanel() {

        // The listener keeps a reference to this pane and reads its cards field and action model
        // on every card event.
        cards = new NewsCardsPanel(this, new NewsCardsSelectionListener(this));
        return cards;
    }

    @Override
    public void dispose()
    {
        // When canClose() returns true, the method returns before the superclass, the controller
        // or the panel is released.
        if(canClose()) return;

        // The superclass is disposed first. The controller and the panel are released afterwards,
        // inside their own try block, so a failure there is reported after the base cleanup has
        // already run.
        super.dispose();

        try
        {
            if(this.controller != null)
            {
                this.controller.release();
            }
            if(this.cards != null)
            {
                this.cards.dispose();
                this.cards = null;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Sets up the controller
     * */
    @Override
    protected void setupContent() {
        controller.setup();
    }

    /**
     * Passes the look settings to the controller
     * */
    protected void addActionItem(LookSettings qtv2) {
        controller.add(qtv2);
    }

    /**
     * Load the settings of this module
     * */
    @Override
    protected void loadContent() {
        controller.load();
    }

    /**
     * Saves the content of the panel
     * */
    @Override
    protected void saveContent() {
        controller.save();
    }

    @Override
    protected void updateContent() {
        controller.update();
    }

    /**
     * Refresh this content
     * */
    @Override
    protected void refreshContent() {
        controller.refresh();
    }

    @Override
    protected XmlNode createPublishData()
    {
        return controller.toXml();
    }

    /**
     * Returns a new controller.toXml() result, the same content as the publish data.
     */
    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }

    @Override
    protected void onActiveEvent(XmlNode node) {
        controller.loadFromXml(node);
    }

    /**
     * Inactive XML events are handled exactly like active ones: the node is loaded into the
     * controller either way.
     */
    @Override
    protected void onInactiveEvent(XmlNode node) {
        onActiveEvent(node);
    }

    /**
     * Use the new theme configuration
     * */
    @Override
    protected void onActiveEvent(ModuleConfig module) {
        controller.loadFromModule(module);
    }

    /**
     * The theme settings were changed
     * */
    @Override
    protected void onInactiveEvent(ModuleConfig module) {
        // The panel layout is refreshed before the controller writes its state into the module
        // config.
        cards.refreshLayout();
        controller.saveToModule(module);
    }

    /**
     * Dispatches on the action keys from NewsCardsActionsModel. The font keys cross over by name:
     * "Increase font size" calls onPrepare, which calls increaseFontSize, and "Decrease font size"
     * calls onUpdate, which calls decreaseFontSize. The three tab keys are passed unchanged to
     * performTabAction. Keys not listed, such as Help, go to the superclass. Any Throwable is
     * reported together with the action key.
     */
    @Override
    protected void performAction(String action)
    {
        try
        {
            if(action == "Preferences")
            {
                refresh();
            }
            else if(action == "Increase font size")
            {
                onPrepare();
            }
            else if(action == "Decrease font size")
            {
                onUpdate();
            }
            else if(action == "Search Temporary News")
            {
                cards.searchTemporaryNews();
            }
            else if(action == "Send Email")
            {
                cards.sendEmail();
            }
            else if(action == "Print")
            {
                cards.print();
            }
            else if(action == "Add Tab")
            {
                cards.performTabAction(action);
            }
            else if(action == "Rename Tab")
            {
                cards.performTabAction(action);
            }
            else if(action == "Remove Tab")
            {
                cards.performTabAction(action);
            }
            else
            {
                super.performAction(action);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "News V2 - action performed: " + action);
        }
    }

    /**
     * Opens the properties dialog on the panel's live Settings. The layout is refreshed first.
     * When the dialog is applied, two StringKeyUndoAction objects are built from the frame name,
     * one on each side of settings.update and applySettings, and they are registered as one undo
     * pair. The dialog is disposed whether or not it was applied.
     */
    private void refresh()
    {
        // update the settings
        this.cards.refreshLayout();

        Settings settings = cards.getSettings();
        NewsPreferences dialog = new NewsPreferences(settings, this.controller);
        HashMap<String, String> arguments = new HashMap<String, String>(1);
        // The single "frame" argument puts the frame's title into the localized dialog title.
        arguments.put("frame", getFrameReference().getTitle());
        dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", arguments));
        dialog.showRelative(this, true);
        if(dialog.isApplied())
        {
            StringKeyUndoAction before = new StringKeyUndoAction(getFrameName());
            settings.update(dialog.getSettings());
            this.cards.applySettings();
            StringKeyUndoAction after = new StringKeyUndoAction(getFrameName());
            UndoManager.ensureInstance().addUndoable(before, after);
        }
        dialog.dispose();
    }

    @Override
    protected void onSelectionChanged(String action, boolean mode)
    {
        try
        {
            // Only the "Displayed News" toggle is handled; mode is passed straight to the panel,
            // and any other toggle is ignored.
            if(action == "Displayed News")
            {
                cards.setDisplayedNews(mode);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "News V2 - toggle action performed: " + action +  " toggled: " + mode);
        }
    }

    @Override
    protected void onPrepare()
    {
        cards.increaseFontSize();
    }

    @Override
    protected void onUpdate()
    {
        cards.decreaseFontSize();
    }

    @Override
    public void applyMenuFont(int mask, int style, Font font)
    {
        // The superclass applies the font first, then the popup items are reset and the panel gets
        // the same mask, style and font.
        super.applyMenuFont(mask, style, font);
        applyPopupFont();
        cards.applyMenuFont(mask, style, font);
    }

    /**
     * Sets the default plain font on the popup's top-level JMenu and JMenuItem children, not the
     * font passed to applyMenuFont. Items inside submenus are not visited. Does nothing when no
     * popup exists yet.
     */
    private void applyPopupFont()
    {
        JPopupMenu popup = getPopupMenu();
        if(popup == null)
        {
            return;
        }

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        for(int i = 0; i < popup.getComponentCount(); i++)
        {
            Component component = popup.getComponent(i);
            if(component instanceof JMenu || component instanceof JMenuItem)
            {
                component.setFont(font);
            }
        }
    }

    @Override
    public void onPopup(JPopupMenu popup)
    {
        // Lets this pane add its entries to a popup owned by another component.
        contributePopupMenu(popup);
    }

    @Override
    protected void buildPopupMenu()
    {
        // The superclass builds the menu first, so the tab items exist before they are moved. A
        // failure while moving them is reported and the popup stays as the superclass built it.
        super.buildPopupMenu();
        try
        {
            renameTabMenuItems();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsContentPane.createPopup() - ");
        }
    }

    /**
     * Moves the tab items into the new, rename and delete sub menus.
     * */
    private void renameTabMenuItems()
    {
        JMenuItem add = null;
        JMenuItem rename = null;
        JMenuItem delete = null;

        JMenu addItem = null;
        JMenu renameItem = null;
        JMenu deleteItem = null;

        JPopupMenu popup = getPopupMenu();
        for(int i = 0; i < popup.getComponentCount(); i++)
        {
            Component component = popup.getComponent(i);
            if(component instanceof JMenu)
            {
                JMenu menu = (JMenu)component;
                String name = menu.getText();
                if(name.equals(Messages.getMessage("MenuItems", "menu_rename")))
                {
                    renameItem = menu;
                }
                if(name.equals(Messages.getMessage("MenuItems", "menu_new")))
                {
                    addItem = menu;
                }
                if(name.equals(Messages.getMessage("MenuItems", "menu_delete")))
                {
                    deleteItem = menu;
                }
            }
            else if(component instanceof JMenuItem)
            {
                JMenuItem item = (JMenuItem)component;
                String action = item.getName();
                if(action.equals("Add Tab"))
                {
                    add = item;
                }
                else if(action.equals("Rename Tab"))
                {
                    rename = item;
                }
                else if(action.equals("Remove Tab"))
                {
                    delete = item;
                }
            }
        }

        // Each item is relabelled "Tab", so the rename entry reads as the rename submenu followed
        // by "Tab". Adding an item to a submenu takes it out of the popup's top level, because
        // Swing containers hold one parent per component.
        String name = "Tab";
        add.setText(name);
        rename.setText(name);
        delete.setText(name);

        addItem.add(add);
        deleteItem.add(delete);
        renameItem.add(rename);
    }

    /**
     * Returns the title of the given tab.
     * */
    public String getTabTitle(CardMatrix tab)
    {
        return cards.getTabTitle(tab);
    }

    /**
     * Finds the {@link CVS.contentpanes.newscards.matrix.CardMatrix} that has the specified title.
     * */
    public CardMatrix findTab(String title)
    {
        return cards.findCard(title);
    }

    /** {@inheritDoc} */
    @Override
    public void update(Observable o, Object arg)
    {
        // only mouse events open the popup
        if(!(arg instanceof MouseEvent))
        {
            return;
        }

        try
        {
            MouseEvent event = (MouseEvent)arg;
            Point p = event.getPoint();
            p = SwingUtilities.convertPoint((JComponent) event.getComponent(), p, this);

            JPopupMenu popup = getPopupMenu();
            popup.show(this, p.x, p.y);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsContentPane.update() - ");
        }
    }

    /**
     * Changes the font size stored in the cached "News_Cards_default.xml" response by change and
     * sends the result back as a new settings node. It does nothing if nothing is cached.
     */
    @Override
    public void initSize(int change)
    {
            try
            {
                XmlNode node = ServiceLocator.getInstance().getCachedResponse("News_Cards_default.xml");
                if(node == null) return;

                Settings settings = new Settings();
                settings.loadFromXML(node);

                LookSettings lookSettings = settings.getLookSettings();
                int size = lookSettings.getFontSize();
                // keep the default font size between 9 and 36
                lookSettings.setFontSize(Math.max(Math.min(size + change, 36), 9));

                settings.setLookSettings(lookSettings);
                node = new XmlNode("settings");
                settings.saveToXML(node);
                ServiceLocator.getInstance().sendCachedRequest("News_Cards_default.xml", node);
            }
            catch(Throwable t)
            {
                ErrorReporter.report(t, getClass(), "News Cards content pane - save new default font size");
            }
    }

    /**
     * Package-private so NewsCardsSelectionListener can reach the panel. It is set in
     * createContentPanel and set to null by dispose.
     */
    NewsCardsPanel cards;
    private final LookSettingsOwner controller;
}
