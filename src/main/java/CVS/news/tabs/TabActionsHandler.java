/*
 * Handles the user's actions on the news tabs. These are a popup menu built from the frame's add,
 * rename and remove actions plus a "Tabs..." item, a left mouse press on a tab that starts a
 * rename, and the add, rename and remove operations themselves. Each operation changes both the
 * NewsTabbedPane and its name-to-CardMatrix map. Around those changes the UndoManager is blocked,
 * two undo actions are built, and after unblocking they are registered together as a pair. The
 * "Remove Tab" action is enabled when a tab is added and more than one tab exists, and disabled
 * when a removal leaves one tab.
 */
package CVS.news.tabs;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tabs.MousePressHandler;
import CVS.ComponentsV2.tabs.TabSelectWindow;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.cardmatrix.mouse.CardMatrixDescriptor;
import CVS.cardmatrix.mouse.CardMatrixModel;
import CVS.cardmatrix.mouse.UndoCardMatrix;
import CVS.news2.CardOpenListener;
import CVS.news.print.UndoAddAction;
import CVS.news.print.UndoAddCardAction;
import CVS.news.print.UndoDeleteAction;
import CVS.news.print.UndoHandler;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public final class TabActionsHandler extends LifecycleObject implements MousePressHandler, AddTabAction, ActionListener {

    /**
     * Package-visible so that TabActionsAdapter can activate tabs and read tab names directly.
     */
    final NewsTabbedPane                      tabs;

    /**
     * One adapter serves every tab select window; it is added and removed around each showing.
     */
    private final TabActionsAdapter           listener;

    /**
     * Passed to each new CardMatrixModel that renameTab builds.
     */
    private final CardOpenListener              pageContext;

    /**
     * Gives the popup actions, the action model and the dialog parent; removeTab does nothing
     * while it is null.
     */
    private final AbstractContentPane               frame;

    /**
     * Stays null if buildPopupMenu fails, which is why updateMenuFonts checks it.
     */
    private JPopupMenu                        popupMenu;

    private JMenuItem                         tabsMenuItem;

    TabActionsHandler(AbstractContentPane frame, NewsTabbedPane tabs, CardOpenListener pageContext) {

        this.frame = frame;

        this.tabs = tabs;

        this.pageContext = pageContext;

        listener = new TabActionsAdapter(this);

        // A failure is only reported, so the handler is still built, only without a popup menu.
        try {
            buildPopupMenu();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.TabActionsHandler() - ");
        }

    }

    /** Releases all the references to the objects.
     */
    @Override
    public void release() {

        // Makes release safe to call twice: the second call returns before touching the menu item
        // again.
        if (this.isReleased2()) {
            return;
        }

        if (tabsMenuItem != null) {
            tabsMenuItem.removeActionListener(this);
        }

        super.release();
    }

    /**
     * The first three items wrap the frame's named Action objects, so their text and enabled state
     * come from those actions. The "Tabs..." item reports back to this handler's actionPerformed.
     */
    private void buildPopupMenu() {

        Action addAction = frame.getAction("Add Tab");
        JMenuItem addItem = new JMenuItem(addAction);

        Action renameAction = frame.getAction("Rename Tab");
        JMenuItem renameItem = new JMenuItem(renameAction);

        Action removeAction = frame.getAction("Remove Tab");
        JMenuItem removeItem = new JMenuItem(removeAction);

        popupMenu = new JPopupMenu();

        popupMenu.add(addItem);
        popupMenu.add(renameItem);
        popupMenu.add(removeItem);

        popupMenu.addSeparator();

        tabsMenuItem = new JMenuItem(Messages.getMessage("News", "Tabs..."));
        tabsMenuItem.addActionListener(this);
        popupMenu.add(tabsMenuItem);
    }
    /**
     * Opens the name dialog with an empty default. A cancelled dialog returns null, and a
     * confirmed name that is still empty adds no tab.
     */
    @Override
    public void onAdd() {

        String defaultname = "";
        String title = Messages.getMessage("News", "id_new_tab");

        try {

            TabConfiguration configuration = this.promptForName(defaultname, title, "Add Table", null);

            if (configuration == null)
                return;

            boolean rename = !configuration.getName().equals(defaultname);

            if (rename)
                this.addTab(configuration);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.addNewTab() - ");
        }
    }

    /**
     * Builds a descriptor from the name and the chosen categories, adds the tab, selects it and
     * registers an undo pair. The delete action is bound to the index that the new name has after
     * adding.
     */
    void addTab(TabConfiguration configuration) {

        try {
            String name = configuration.getName();

            CardMatrixDescriptor cardModel = CardMatrixDescriptor.fromSearchTerms(name, configuration.getCategories());

            // BEGIN: ATTENTION - UNDO/REDO SUITE RELATED (DO NOT TOUCH ANYTHING BELOW)

            UndoManager.ensureInstance().block();

            tabs.addTab(cardModel);

            // The index is found by name after adding, so it is correct wherever the pane places
            // the new tab.
            int index = tabs.indexOfTab(name);

            UndoDeleteAction previousAction = UndoHandler.createDeleteAction(this, index);

            // set the new table selected

            tabs.selectTab(index);

            int tabCount = tabs.getTabCount();

            // Adding can bring the count from one to two, which makes removal possible again.
            if (tabCount > 1)
                frame.getActionModel().setActionEnabled("Remove Tab", true);

            UndoAddAction newAction = UndoHandler.createAddAction(this, cardModel);

            // The pair is registered only after unblock, and the blocked span covers all the tab
            // changes above.
            UndoManager.ensureInstance().unblock();

            UndoManager.ensureInstance().addUndoable(previousAction, newAction);

            // END: ATTENTION - UNDO/REDO SUITE RELATED
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.addTab() - ");
        }
    }

    /**
     * The dialog starts from the current name and the union of the keys of every map in the
     * controller's card set. The HashSet merges duplicate keys and does not keep their order.
     * After confirmation the tab is renamed only if the name changed, but the card model is always
     * rebuilt from the dialog's name and categories, and the cards are refreshed.
     */
    void renameTab(int index) {

        try {

            final String currentName = tabs.getTabName(index);

            String title = Messages.getMessage("News", "Change Tab Name");

            CardMatrix cardMatrix = tabs.getCard(currentName);

            LinkedHashSet<? extends LinkedHashMap<String, ?>> columns = cardMatrix.getController().getCardsSet();

            Set<String> columnNames = new HashSet<>();

            columns.forEach(m -> {

                columnNames.addAll(m.keySet());
            });

            ObjectList columnList = new ObjectList();

            // The set is copied into an ObjectList because TabConfiguration takes that list's
            // view.
            columnNames.forEach(columnName -> columnList.add(columnName));

            TabConfiguration baseConfiguration = new TabConfiguration(currentName, columnList.getView());

            TabConfiguration configuration = this.promptForName(currentName, title, "Rename Table", baseConfiguration);

            if (configuration != null) {

                String newName = configuration.getName();

                boolean rename = !newName.equals(currentName);

                if (rename)
                    setNewName(newName, currentName, index);

                // Runs even when the name is unchanged, so a change of categories alone still
                // takes effect.
                CardMatrixDescriptor descriptor = CardMatrixDescriptor.fromSearchTerms(newName, configuration.getCategories());

                CardMatrixModel cardModel = new CardMatrixModel(descriptor, pageContext);

                cardMatrix.getController().setCardsModel(cardModel);

                cardMatrix.refreshCards();
            }

        }

        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.renameTabForIndex() - ");
        }
    }

    /**
     * Gives up without changes when no card is stored under currentName. Otherwise the map key is
     * replaced first, and then the shown name at index is changed while undo is blocked.
     */
    public void setNewName(String newName, final String currentName, int index) {

        try {
            LinkedHashMap<String, CardMatrix> cardMatrices = tabs.getCards();

            CardMatrix card = cardMatrices.get(currentName);

            if (card == null)
                return; // ensure there is a card with the given un-modified name

            tabs.replaceCardKey(newName, currentName, cardMatrices, card);

            // START: ATTENTION - UNDO/REDO SUITE RELATED (DO NOT TOUCH)

            UndoManager.ensureInstance().block();

            tabs.setStatus(index, newName);

            // Two add-card actions with the names swapped, one for each direction of the rename,
            // are registered together as a pair.
            UndoAddCardAction addAction = UndoHandler.createAddCardAction(this, newName, currentName, index);

            UndoAddCardAction undoAddAction = UndoHandler.createAddCardAction(this, currentName, newName, index);

            UndoManager.ensureInstance().unblock();

            UndoManager.ensureInstance().addUndoable(addAction, undoAddAction);

            // END: ATTENTION - UNDO/REDO SUITE RELATED
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.setNewName() - ");
        }
    }

    /**
     * The dialog is given the names of the existing tabs. The confirmed configuration is returned,
     * or null when the user did not confirm, and the dialog is destroyed before this method
     * returns.
     */
    private TabConfiguration promptForName(String defaultname, String title, String messageformat, TabConfiguration initialConfiguration) {

        LinkedHashMap<String, CardMatrix> cards = tabs.getCards();

        String message = Messages.getMessage("News", "id_specify_tab_name");

        TabCategoryDialog dlg = new TabCategoryDialog(title, message, messageformat, cards.keySet());

        if (initialConfiguration != null)
            dlg.setConfiguration(initialConfiguration);

        dlg.showDialog(frame, true);

        TabConfiguration configuration = null;

        if (dlg.wasConfirmed())
            configuration = dlg.getConfiguration();

        dlg.destroy();

        return configuration;
    }

    /**
     * Out-of-range indexes are ignored. The card is taken out of the map and its configuration is
     * saved for undo before card.destroy() runs, because the saved configuration is built from the
     * live card.
     */
    public void removeTab(int index) {

        if (frame == null)
            return;

        if (index < 0 || index >= tabs.getTabCount())
            return;

        try {

            // delete tab and card matrix

            String name = tabs.getTabName(index);

            LinkedHashMap<String, CardMatrix> cards = tabs.getCards();

            // The map is keyed by tab name, so the name read at index finds this tab's card.
            CardMatrix card = cards.remove(name);

            // store tab configuration for undo operation

            UndoAddAction undoAction = UndoHandler.createAddAction(this, tabs.createTabConfiguration(name, card));

            // call the destructor for the card matrix model

            card.destroy();

            // START: ATTENTION - UNDO/REDO SUITE RELATED (DO NOT TOUCH ANYTHING BELOW)

            UndoManager.ensureInstance().block();

            tabs.removeTabAt(index);

            UndoManager.ensureInstance().unblock();

            int tabCount = tabs.getTabCount();

            // A count of one disables removal, so the last tab cannot be removed through that
            // action.
            if (tabCount == 1)
                frame.getActionModel().setActionEnabled("Remove Tab", false);

            // The delete action is bound to the same index the tab had before it was removed.
            UndoDeleteAction deleteAction = UndoHandler.createDeleteAction(this, index);

            UndoManager.ensureInstance().addUndoable(deleteAction, undoAction);

            // END: ATTENTION - UNDO/REDO SUITE RELATED
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.removeTab() - ");
        }
    }

    /**
     * The handler is registered only on tabsMenuItem in buildPopupMenu, so this opens the tabs
     * window.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            showTabsMenu();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.actionPerformed() - ");
        }
    }

    /**
     * The adapter is attached only while the window is shown; once showPopupOnTop returns, the
     * listener is detached and the window destroyed.
     */
    private void showTabsMenu() {

        TabSelectWindow selectWindow = new TabSelectWindow(tabs);

        selectWindow.setTitle("Tabs");

        selectWindow.addListener(listener);

        selectWindow.showPopupOnTop(CVSApplication.getInstance().getWorkspacesFrame(), true);

        selectWindow.removeListener(listener);

        selectWindow.destroy();
    }

    /**
     * Only the left button counts, and a negative index means no tab is under the pointer, so
     * nothing happens.
     */
    @Override
    public void onMousePress(MouseEvent e) {

        try {
            if (SwingUtilities.isLeftMouseButton(e)) {

                int index = tabs.indexAtLocation(e.getX(), e.getY());

                if (index >= 0)
                    renameTab(index); // start the rename operation for the given index
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.doubleClickOperation() - ");
        }
    }
    /**
     * The x position is shifted by the tabbed pane's popup location, and the menu's height is
     * subtracted from y so that the menu opens above the pointer.
     */
    void showPopup(JViewport viewport, MouseEvent e) {

        try {
            final int offsetX = tabs.getPopupLocation().x;

            popupMenu.show(viewport, e.getX() - offsetX, e.getY() - popupMenu.getHeight());
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.showPopup() - ");
        }
    }

    /** Selects the tab with the given name.
     */
    public void selectTabByName(String tabName) {

        int index = tabs.indexOfTab(tabName);

        tabs.selectTab(index);
    }

    /**
     * Rebuilds a tab from undo data while undo is blocked. The new tab is taken to be the last one
     * (count - 1), whereas addTab looks it up by name. The remaining steps follow addTab's order.
     */
    public void addTabFrom(UndoCardMatrix undoData) {

        try {

            // START: ATTENTION - UNDO/REDO SUITE RELATED (DO NOT TOUCH ANYTHING BELOW)

            UndoManager.ensureInstance().block();

            CardMatrixDescriptor matrixDescriptor = undoData.restoreNewsCardsSettings();

            // add the new descriptor - creates CardMatrix

            tabs.addTab(matrixDescriptor);

            int index = tabs.getTabCount() - 1;

            UndoDeleteAction previousAction = UndoHandler.createDeleteAction(this, index);

            // set the new table selected

            tabs.selectTab(index);

            int tabCount = tabs.getTabCount();

            if (tabCount > 1)
                frame.getActionModel().setActionEnabled("Remove Tab", true);

            UndoAddAction newAction = UndoHandler.createAddAction(this, matrixDescriptor);

            UndoManager.ensureInstance().unblock();

            UndoManager.ensureInstance().addUndoable(previousAction, newAction);

            // END: ATTENTION - UNDO/REDO SUITE RELATED
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TabActionsHandler.addTab() - ");
        }
    }

    /** Sets the plain default font on the items of the popup menu.
     */
    public void updateMenuFonts() {

        // Separators are JSeparator, not JMenuItem, so only the menu entries get the plain default
        // font.
        if (popupMenu != null) {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            for (int i = 0; i < popupMenu.getComponentCount(); i++) {
                Component c = popupMenu.getComponent(i);

                if (c instanceof JMenu || c instanceof JMenuItem)
                    c.setFont(font);
            }
        }
    }

}
