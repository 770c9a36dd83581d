/*
 * Builds the toolbar and menu actions of the news cards module. The constructor creates one root
 * ToolbarAction from a localized menu title and stores it in orderedActions. It then stores each
 * item in the actions map under a string key that is also passed as the item's name, and calls
 * reloadActions last. NewsCardsContentPane enables and dispatches actions by these same key
 * strings, so a renamed key must also be renamed there. A Throwable anywhere in the constructor is
 * reported instead of thrown, so the items created after the failing step are left out of the
 * model.
 */
package CVS.news.cards;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class NewsCardsActionsModel extends ActionManager 
{
    /**
     * The key is handed to ActionManager unchanged. After this constructor returns, every action
     * below exists only if no message lookup or ToolbarAction construction threw.
     */
    public NewsCardsActionsModel(String key)
    {
        super(key);

        try
        {
            // create root that holds the menu definition
            ToolbarAction root = new ToolbarAction(
                    Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("News Cards")),
                    "",
                    (char)0);
            // Only the root goes into orderedActions; each item below takes root as its first
            // argument and is stored only in the actions map.
            orderedActions.add(root);


            // create toolbar items
            actions.put("Displayed News",
                        new ToolbarAction(root,
                                "Displayed News",
                                Messages.getMessage("News", "Expand/collapse news details"),
                                Messages.getMessage("News", "Expand/collapse news details panel"),
                                "News Categories",
                                "News Categories large",
                                KeyStrokes.altC2,
                                'C',
                                true,
                                true));
            // The content pane answers this key by calling cards.searchTemporaryNews().
            actions.put("Search Temporary News",
                        new ToolbarAction(root,
                                "Search Temporary News",
                                Messages.getMessage("News", "Search temporary news"),
                                Messages.getMessage("News", "Search news without needing to store them in a container."),
                                "Search News",
                                "Search News large",
                                KeyStrokes.altF,
                                'F',
                                false,
                                true));
            // The content pane maps this key to onUpdate, which calls cards.decreaseFontSize();
            // the increase key below goes through onPrepare to increaseFontSize.
            actions.put("Decrease font size",
                        new ToolbarAction(root,
                                "Decrease font size",
                                Messages.getMessage("News", "Decrease font"),
                                Messages.getMessage("News", "Decrease font size"),
                                "Decrease Font",
                                "Decrease Font large",
                                KeyStrokes.altSubtract,
                                '-',
                                false,
                                true));
            actions.put("Increase font size",
                        new ToolbarAction(root,
                                "Increase font size",
                                Messages.getMessage("News", "Increase font"),
                                Messages.getMessage("News", "Increase font size"),
                                "Increase Font",
                                "Increase Font large",
                                KeyStrokes.altAdd,
                                '+',
                                false,
                                true));
            // The title and description locals are reused for the three tab actions.
            // NewsCardsContentPane.renameTabMenuItems compares popup item names against "Add Tab",
            // "Rename Tab" and "Remove Tab", so those strings must stay in step with that method.
            String title = Messages.getMessage("News", "New tab");
            String description = Messages.getMessage("News", "Add a new tab");
            ToolbarAction action = new ToolbarAction(root,
                    "Add Tab",
                    title,
                    description,
                    "Add Table",
                    "Add Table large",
                    KeyStrokes.altN,
                    'N',
                    false,
                    true);
            actions.put("Add Tab", action);

            title = Messages.getMessage("News", "Rename tab");
            description = Messages.getMessage("News", "Rename the active tab");
            action = new ToolbarAction(root,
                                            "Rename Tab",
                                            title,
                                            description,
                                            "Rename Table",
                                            "Rename Table large",
                                            KeyStrokes.altR2,
                                            'R',
                                            false,
                                            true);
            actions.put("Rename Tab", action);

            // The key and name are "Remove Tab" while the localized texts speak of deleting; the
            // content pane matches on the key.
            title = Messages.getMessage("News", "Delete tab");
            description = Messages.getMessage("News", "Delete the active tab");
            action = new ToolbarAction(root,
                                            "Remove Tab",
                                            title,
                                            description,
                                            "Remove Table",
                                            "Remove Table large",
                                            KeyStrokes.altD2,
                                            'D',
                                            false,
                                            true);
            actions.put("Remove Tab", action);
            // Both texts come from the MenuItems bundle, not News. The content pane disables this
            // action and Print at construction, and NewsCardsSelectionListener enables them only
            // while a card is selected.
            actions.put("Send Email",
                    new ToolbarAction(root,
                            "Send Email",
                            Messages.getMessage("MenuItems", "Send Email"),
                            Messages.getMessage("MenuItems", "Send Email"),
                            "Send Email Small",
                            "Send Email Large",
                            KeyStrokes.altM3,
                            'M',
                            false,
                            true));
            actions.put("Print",
                    new ToolbarAction(root,
                            "Print",
                            Messages.getMessage("News", "Print"),
                            Messages.getMessage("News", "Print"),
                            "Print",
                            "Print large",
                            KeyStrokes.altBackspace2,
                            'P',
                            false,
                            true));
            // In the content pane this key opens the preferences dialog through its private
            // refresh method, not a data refresh.
            actions.put("Preferences",
                        new ToolbarAction(root,
                                "Preferences",
                                Messages.getMessage("News", "Properties"),
                                Messages.getMessage("News", "Change the properties"),
                                "Preferences",
                                "Preferences large",
                                KeyStrokes.altP,
                                'P',
                                false,
                                true));


            // help
            actions.put("Help",
                        new ToolbarAction(root,
                                "Help",
                                Messages.getMessage("News", "Help"),
                                Messages.getMessage("News", "Help"),
                                "Help",
                                "Help large",
                                KeyStrokes.altH,
                                'H',
                                false,
                                true));

            // Runs once, after the map is complete; it is skipped if any earlier step threw.
            reloadActions();
        }
        catch(Throwable t)
        {
            // Reported with a fixed context text so a failed action setup can be told apart in the
            // error log.
            ErrorReporter.report(t, getClass(), "News V2 - create the actions model");
        }
    }

    // name of the toolbar settings descriptor of this model
    @Override
    public String isFillGaps() {
        return PROPERTIES_NAME;
    }

    private static final String PROPERTIES_NAME = "toolsbar_news_cards.xml";
}
