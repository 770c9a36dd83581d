/*
 * Single enum instance that builds the news undo steps and supports them. Its factory methods pass
 * INSTANCE to each step's constructor, which only checks it for null. saveTabState writes an XML
 * snapshot to a numbered file in the undo folder and returns the file's path. The static helpers
 * find cards by category, rebuild cards, and map between content-pane ids, tab titles and card
 * matrices, and each returns null when its lookup fails.
 */
package CVS.news.print;

import CVS.CVSApplication;
import CVS.contentpanes.CVSModulesFactory;
import CVS.news.cards.NewsCardsContentPane;
import CVS.cardmatrix.mouse.CardMatrix;
import CVS.cardmatrix.mouse.CardMatrixDescriptor;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.news.tabs.TabActionsHandler;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

public enum UndoHandler {
    INSTANCE;

    /**
     * Folder for state snapshots: the working folder followed by settings/undo/. It ends with a
     * separator so file names can be appended directly.
     */
    private static final String undoDirectory = CVSApplication.getWorkingFolder() + "settings" + File.separator + "undo"
            + File.separator;

    /**
     * Numbers the snapshot files. It is only ever incremented, so each save gets a new name.
     */
    private int saveCounter;

    UndoHandler() {
    }

    // <editor-fold defaultstate="collapsed" locked="true"
    // desc=" QUEUED UNDO ACTION FACTORY METHODS ">
    public static UndoSelectAction createSelectAction(final TabActionsHandler owner, String cardName) {
        return new UndoSelectAction(INSTANCE, owner, cardName);
    }

    public static UndoDeleteAction createDeleteAction(final TabActionsHandler owner, int sourceIndex) {
        return new UndoDeleteAction(INSTANCE, owner, sourceIndex);
    }

    public static UndoAddAction createAddAction(final TabActionsHandler owner, CardMatrixDescriptor contents) {
        return new UndoAddAction(INSTANCE, owner, contents);
    }

    public static UndoAddCardAction createAddCardAction(final TabActionsHandler owner, 
            String previousName, String categoryId, int editorIdx) {
        return new UndoAddCardAction(INSTANCE, owner, previousName, categoryId, editorIdx);
    }

    public static UndoLoadAction createLoadAction(NewsCard editor, boolean dropped) {
        return new UndoLoadAction(INSTANCE, editor, dropped);
    }

    public static UndoUpdateAction createUpdateAction(NewsCard editor) {
        return new UndoUpdateAction(INSTANCE, editor);
    }

    public static UndoMoveAction createMoveAction(ColumnHeader header, int tableOffset) {
        return new UndoMoveAction(INSTANCE, header, tableOffset);
    }

    public static UndoMatrixAction createMatrixAction(String contentPaneId, CardMatrix source, String title,
            int tableOffset, int tableIndex, boolean isSelect) {
        return new UndoMatrixAction(INSTANCE, contentPaneId, source, title, tableOffset, tableIndex, isSelect);
    }

    public static UndoSwitchAction createSwitchAction(NewsCard switchedEditor) {
        return new UndoSwitchAction(INSTANCE, switchedEditor);
    }
    // </editor-fold>

    public String saveTabState(XmlNode s) {
        // A null node writes nothing and returns null, the same result as a failed save, so
        // callers must handle null.
        if (s == null) {
            return null;
        }

        try {
            // Files are named news_cards_state0.xml, news_cards_state1.xml and so on. The counter
            // rises before the save, so even a failed save uses up its number.
            String fromFile = undoDirectory + "news_cards_state" + saveCounter++ + ".xml";

            XmlFile f = new XmlFile(fromFile);
            f.saveWithRetry(s, true);
            f.deleteOnExit();
            return fromFile;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UndoHandler.saveTabState() - ");
            return null;
        }
    }

    /**
     * Walks the matrix's card set, whose elements are maps from category id to card. Returns the
     * card from the first map holding categoryId, or null when none holds it or the walk throws.
     */
    static NewsCard findCardInCategory(CardMatrix cardMatrix, String categoryId) {
        try {
            Iterator it = cardMatrix.getController().getCardsSet().iterator();
            LinkedHashMap categoryMap = null;
            while (it.hasNext()) {
                categoryMap = (LinkedHashMap) it.next();
                if (categoryMap.containsKey(categoryId)) {
                    return (NewsCard) categoryMap.get(categoryId);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, UndoHandler.class, "UndoHandler.getCardFromCategoryId() - ");
        }

        return null;
    }

    /**
     * Builds a card again for an undo step: a category or search card from its descriptor, else an
     * empty card of that name, with the listeners of the matrix's controller.
     */
    static NewsCard createCard(CardMatrix cardMatrix, CardDescriptor descriptor, String cardName) {
        if (descriptor != null) {
            return cardMatrix.getController().createCard(descriptor);
        }
        return cardMatrix.getController().createNamedCard(cardName);
    }

    /**
     * Searches the workspace panes in order for the first whose frame name equals id. Returns null
     * when none matches or the search throws.
     */
    private static AbstractContentPane findContentPane(String id) {
        try {
            CVSModulesFactory mf = CVSModulesFactory.getInstance();
            AbstractContentPane currentPane;
            Iterator it = mf.getWorkspaceInfo().iterator();
            while (it.hasNext()) {
                currentPane = (AbstractContentPane) it.next();
                if (currentPane.getFrameName().equals(id)) {
                    return currentPane;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, UndoHandler.class, "UndoHandler.getCVSContentPane() - ");
        }

        return null;
    }

    /**
     * Returns the title of the tab that shows the matrix in the pane with this id. The result is
     * null when the pane is missing or is not a news cards pane, since instanceof is false for
     * null.
     */
    private static String getNameForCardMatrix(String contentPaneId, CardMatrix matrix) {
        try {
            AbstractContentPane acp = findContentPane(contentPaneId);
            if (!(acp instanceof NewsCardsContentPane)) {
                return null;
            }

            NewsCardsContentPane cp = (NewsCardsContentPane) acp;
            return cp.getTabTitle(matrix);
        } catch (Throwable t) {
            ErrorReporter.report(t, UndoHandler.class, "UndoHandler.getNameForCardMatrix() - ");
        }

        return null;
    }

    /**
     * Does the reverse of getNameForCardMatrix: it returns the tab with this title in that pane,
     * found through findTab. It returns null under the same conditions.
     */
    private static CardMatrix getCardMatrixForName(String contentPaneId, String name) {
        try {
            AbstractContentPane acp = findContentPane(contentPaneId);
            if (!(acp instanceof NewsCardsContentPane)) {
                return null;
            }

            NewsCardsContentPane cp = (NewsCardsContentPane) acp;
            return cp.findTab(name);
        } catch (Throwable t) {
            ErrorReporter.report(t, UndoHandler.class, "UndoHandler.getCardMatrixForName() - ");
        }

        return null;
    }

}
