/*
 * Snapshots a card matrix descriptor as an XML tree of tab, column and card nodes when
 * constructed, and registers a task with the UndoManager that later writes the tree to a file
 * through UndoHandler and drops it from memory. restoreNewsCardsSettings rebuilds a descriptor
 * from the in-memory tree or, once that tree has been written out, from the file. release deletes
 * the file and releases the descriptor it holds. The attribute names written by createCardNode
 * must match those read by createCardDescriptorFromXML.
 */
package CVS.cardmatrix.mouse;

import CVS.LifecycleObject;
import CVS.news.print.NewsUtils;
import CVS.news.print.UndoHandler;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.news.ui.NewsGroup;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.workspace.UndoManager;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Vector;

/**
 * Handles saving and restoring Card Matrix settings for undo
 */
public class UndoCardMatrix extends LifecycleObject  {

    /**
     * The structure containing Card Matrix settings to save;
     * each column is a LinkedHashSet of CardDescriptor (one descriptor - one card)
     */
    private CardMatrixDescriptor state;

    /**
     * The path to the file where the save task stores the settings
     */
    private String savedFilePath;

    /**
     * A node containing the states of all  Card columns
     */
    private XmlNode settingsNode;


    /**
     * Initializes the object and commences the process of storing Card Matrix settings
     *
     * @param state The structure containing Card Matrix settings
     */
    public UndoCardMatrix(CardMatrixDescriptor state) {
        try {
            this.state = Objects.requireNonNull(state);
            // The values are copied into XML attributes now, so the snapshot reflects the matrix
            // as it was at construction.
            settingsNode = createTabNode(state);
            RunnableTask saveTask = createSaveTask();
            // The UndoManager decides when saveToFile runs; until then, restore reads the tree
            // held in memory.
            UndoManager.ensureInstance().registerUndoSaveAction(saveTask);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.UndoCardMatrix() - ");
        }
    }

    /**
     * Releases the resources allocated by the object
     */
    @Override
    public void release() {
        // The file is deleted only if a path was recorded and it names an existing non-directory;
        // the path is then cleared, so a second release skips this step.
        if (savedFilePath != null) {
            File file = new File(savedFilePath);
            if (!file.isDirectory()
                    && file.exists()) {
                file.delete();
            }
            savedFilePath = null;
        }
        settingsNode = null;
        if (state != null) {
            // The descriptor passed to the constructor is released here as well, so ownership of
            // it passes to this object.
            state.release();
        }
    }

    private RunnableTask createSaveTask() {
        return new UndoSaveTask(this);
    }

    final void saveToFile() {
        try {
            // The path is stored before the tree is dropped, so restoreNewsCardsSettings can find
            // the file once the tree is gone.
            savedFilePath = UndoHandler.INSTANCE.saveTabState(settingsNode);
            synchronized (this) {
                settingsNode = null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.saveToFile() - ");
        }
    }

    private XmlNode createTabNode(CardMatrixDescriptor state) {
        XmlNode  tabNode = new XmlNode("tab");
        // The tab name is read back by restore and passed to the new CardMatrixDescriptor.
        tabNode.setAttribute("name", state.getName());

        try {
            LinkedHashSet<LinkedHashSet<CardDescriptor>> allColumns = state.getNewsDescriptorsSet();
            // An empty matrix produces a tab node with no column children, which restores to an
            // empty set of columns.
            if (!allColumns.isEmpty()) {
                for ( LinkedHashSet<CardDescriptor> column : allColumns) {
                    XmlNode columnNode = createColumnNode(column);
                    tabNode.addChild(columnNode);
                }
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createTabNode() - ");
        }

        return  tabNode;
    }

    private XmlNode createColumnNode(LinkedHashSet<CardDescriptor> column) {
        XmlNode columnNode = new XmlNode("column");
        try {
            for (CardDescriptor cardDescriptor : column) {
                // Null descriptors are skipped, so a column that holds only nulls produces an
                // empty column node.
                if (cardDescriptor == null) {
                    continue;
                }
                XmlNode cardNode = createCardNode(cardDescriptor);
                columnNode.addChild(cardNode);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createColumnNode() - ");
        }
        return columnNode;
    }

    private XmlNode createCardNode(CardDescriptor card) {
        XmlNode nodeCard = new XmlNode("card");
        try {
            // Only the name is escaped, and restore must undo this with the matching DoubleStrings
            // unescape call.
            nodeCard.setAttribute("name",    DoubleStrings.escapeUnicode(card.getCategoryName()));
            nodeCard.setAttribute("id",         card.getCategoryId());
            nodeCard.setAttribute("phrase",     card.getCategoryKeyphrase());

            NewsGroup type = card.getSearchType();
            // Restore does not read this attribute; it works out the type from the card name.
            nodeCard.setAttribute("type", String.valueOf(type));

            // Scope, limit and match_all are written only for search cards, and restore reads them
            // only when NewsUtils does not treat the name as a category.
            if (type == NewsGroup.Search) {
                nodeCard.setAttribute("scope", String.valueOf(card.getSearchScope()));
                nodeCard.setAttribute("limit", String.valueOf(card.getTimeLimit()));
                nodeCard.setAttribute("match_all", String.valueOf(card.getSearchMode()));
            }
            // Stored as the signed packed ARGB int; opaque red, for example, is written as -65536.
            nodeCard.setAttribute("header_color", String.valueOf(card.getHeaderColor().getRGB()));
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createCardNode() - ");
        }
        return nodeCard;
    }

    public CardMatrixDescriptor restoreNewsCardsSettings() {
        try {
            // The tree stays in memory until the save task runs; after that it is reloaded from
            // the saved file and kept for later restores.
            if (settingsNode == null) {
                XmlFile file = new XmlFile(savedFilePath);
                settingsNode = file.load();
            }
            LinkedHashSet<LinkedHashSet<CardDescriptor>> allColumns = createColumnsFromXML(settingsNode);
            CardMatrixDescriptor descriptor = new CardMatrixDescriptor(settingsNode.getAttribute("name"), allColumns);
            return descriptor;
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.restoreNewsCardsSettings() - ");
        }
        // Any load or parse failure is reported, and null is returned in place of a descriptor.
        return null;
    }

    private LinkedHashSet<LinkedHashSet<CardDescriptor>> createColumnsFromXML(XmlNode settingsNode) {
        LinkedHashSet<LinkedHashSet<CardDescriptor>> allColumns = new LinkedHashSet<>();
        try {
            Vector<XmlNode> nodeColumns = settingsNode.getChildren();
            // Each child of the tab node is read as one column, in document order, and the
            // LinkedHashSet keeps that order.
            for (XmlNode column : nodeColumns) {
                LinkedHashSet<CardDescriptor> finalMap = createColumnFromXML(column);
                allColumns.add(finalMap);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createColumnsFromXML() - ");
        }
        return allColumns;
    }

    private LinkedHashSet<CardDescriptor> createColumnFromXML(XmlNode column) {
        LinkedHashSet<CardDescriptor> finalMap = new LinkedHashSet<>();
        try {
            Vector<XmlNode> nodeCards = column.getChildren();
            for (XmlNode card : nodeCards) {
                CardDescriptor cardDescriptor = createCardDescriptorFromXML(card);
                // The LinkedHashSet keeps card order and stores a descriptor equal to one already
                // present only once.
                finalMap.add(cardDescriptor);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createColumnFromXML() - ");
        }
        return finalMap;
    }

    private CardDescriptor createCardDescriptorFromXML(XmlNode card) {
        CardDescriptor cardDescriptor = null;
        try {
            String id = card.getAttribute("id");
            String name = DoubleStrings.unescapeUnicode(card.getAttribute("name"));
            String phrase = card.getAttribute("phrase");

            // The card kind comes from the name through NewsUtils, not from the stored type
            // attribute.
            boolean categoryType = NewsUtils.isCategoryType(name);
            NewsGroup type = categoryType ? NewsGroup.Category : NewsGroup.Search;

            String headerColor = card.getAttribute("header_color");
            // The attribute is parsed back into an int, so -65536 becomes opaque red; Color(int)
            // ignores the high alpha byte, so the result is always opaque.
            Color color = new Color(Integer.parseInt(headerColor));

            int searchScope = 0;
            int dateRange = 0;
            int searchMode = 0;
            // Category cards keep zero for scope, limit and match_all.
            if (!categoryType) {
                // A missing or non-numeric attribute makes parseInt throw, and the method then
                // returns null after reporting the error.
                searchScope = Integer.parseInt(card.getAttribute("scope"));
                dateRange = Integer.parseInt(card.getAttribute("limit"));
                searchMode = Integer.parseInt(card.getAttribute("match_all"));
            }

            CardDescriptorBuilder builder = new CardDescriptorBuilder(id, type)
                    .setCategoryName(name)
                    .setCategoryKeyphrase(phrase)
                    .setSearchScope(searchScope)
                    .setSearchMode(searchMode)
                    .setTimeLimit(dateRange)
                    .setHeaderColor(color);
            cardDescriptor = builder.build();

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "UndoCardMatrix.createCardDescriptorFromXML() - ");
        }

        return  cardDescriptor;
    }

}
