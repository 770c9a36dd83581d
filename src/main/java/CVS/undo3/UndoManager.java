/*
 * Lazily created singleton that carries out undo steps on quote monitor tabs. It finds a workspace
 * pane by frame name, uses its tab controller when the pane is a QuotesMonitorPanel, and forwards
 * add, remove, switch, rename and select calls to it. It also writes table-state XML to numbered
 * files in the settings undo folder and loads them back into the matching tab. Most methods catch
 * exceptions and pass them to ErrorReporter, so callers get null or no effect instead of an
 * exception.
 */
package CVS.undo3;

import CVS.CVSApplication;
import CVS.contentpanes.CVSModulesFactory;
import CVS.collections.ObjectListView;
import CVS.quotes.monitor.QuoteMonitorPanel;
import CVS.quotes.monitor.QuoteTablePanel;
import CVS.quotes.monitor.QuotesMonitorPanel;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

public class UndoManager  {

    private static UndoManager  instance     = null;
    /**
     * Fixed when the class loads; file names are appended to it directly.
     */
    private static final String undoDirectory= CVSApplication.getWorkingFolder() + "settings" + File.separator + "undo" + File.separator;

    /**
     * Grows by one for each saved state and is never reset within an instance.
     */
    private int fileCounter = 0;
    
    // singleton.
    private UndoManager() {
    }

    public static UndoManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (UndoManager.class) {
                if (instance == null) {
                	instance = new UndoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Finds the content pane with the given frame id.
     */
    public AbstractContentPane findTable(final String frameId) {
    	try {
        final ObjectListView l =  CVSModulesFactory.getInstance().getWorkspaceInfo();
        final int n = l.size();
        // The first pane whose frame name matches is returned. If none matches or the lookup
        // throws, the result is null.
        for (int i=0;i<n;i++) {
        	final AbstractContentPane pane = (AbstractContentPane) l.get(i);
        	if (pane.getFrameName().equals(frameId))
        		return pane;
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass());
    	}
        return null;
    }
    
    public QuoteTablePanel findTableController(final String frameId) {
    	try {
        final AbstractContentPane pane = findTable(frameId);
        // Panes of any other type give null, so tab operations on them do nothing.
        if (pane == null || (!(pane instanceof QuotesMonitorPanel)))
            return null;
        final QuotesMonitorPanel tablePane = (QuotesMonitorPanel) pane;
        
        return tablePane.getContentPanel();
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass());
    	}
        return null;
    }

    /**
     * Finds the quote table of the given tab.
     */
    public QuoteMonitorPanel findPane(final String frameId, final String tabTitle) {
        final QuoteTablePanel con = findTableController(frameId);
        if (con != null) {
            // There is no catch here, so an exception from getTable reaches the caller;
            // TableStateSnapshot catches it in its constructor.
            return con.getTable(tabTitle);
        }
        return null;
    }


    public void addTab(final String frameId, final String tabTitle, final int idx) {
    	try {
        final QuoteTablePanel con = findTableController(frameId);
        if (con!=null) {
            con.openTab(tabTitle,idx);
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Add tab");
    	}
    }

    public void removeTab(final String frameId, final String title) {
    	try {
        final QuoteTablePanel con = findTableController(frameId);
        if (con != null) {
            con.removeTabNamed(title);
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Remove tab");
    	}
    }

    public void switchTab(final String frameId,final String title,final int index1) {
    	try {
        final QuoteTablePanel con = findTableController(frameId);
        if (con != null) {
            con.setTabAt(title,index1);
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Switch tab");
    	}
    }

    public void renameTab(final String frameId,
                               final String title, final String newName) {
    	try {
        final QuoteTablePanel con = findTableController(frameId);
        if (con != null) {
            con.setTabTitle(title, newName);
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Renaming a tab.");
    	}
    }

    public void selectTab(final String frameId, final String title) {
    	try {
        final QuoteTablePanel con = findTableController(frameId);
        if (con != null) {
            // The title is turned into a position first; how a title that is not found is handled
            // is up to the controller.
            con.selectTab(con.indexOfTab(title));
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Selecting a tab");
    	}
    }

    /**
     * Saves the xml node to disk.
     * 
     * @return  file, null upon error.
     */
    public String saveTableState(final XmlNode xmlNode) {
    	try {
    	// A null node, such as one from a snapshot released before its save ran, writes nothing
    	// and returns null.
    	if (xmlNode == null) 
    		return null;
    	// Example: with fileCounter 3 the file is undoDirectory plus qm_table_state_3.xml, and the
    	// counter becomes 4.
    	final String filename = undoDirectory + "qm_table_state_" + (fileCounter++) + ".xml";
        final XmlFile file = new XmlFile(filename);
        file.saveWithRetry(xmlNode, true);
        file.deleteOnExit();
        // This path is what TableStateSnapshot keeps and later passes to restoreTableState.
        return filename;
        
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass());
    	}
    	return null;
    }
    
    
    public void restoreTableState(final String filename) {
    	try {
        final XmlNode node = new XmlFile(filename).load();
        applyTableState(node);
        
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Restoring table state");
    	}
    }
    
    /**
     * 
     * @param xml to deploy.
     */
    public void applyTableState(final XmlNode xml) {
    	try {
        boolean loaded = false;
        if (xml!=null) {
            // contentPaneId is set by TableStateSnapshot, and Name is taken as the tab title; both
            // must be on the node for the tab to be found.
            final String frameId      = xml.getAttribute("contentPaneId");
            String       tabTitle     = xml.getAttribute("Name");
            if (tabTitle!=null) {
                final QuoteMonitorPanel pane = findPane(frameId,tabTitle);
                if (pane != null) {
                    pane.loadTab(xml,false);
                    loaded = true;
                }
            }
            if (!loaded) {
                // A missing name or pane throws here only to reach the catch below, so the failure
                // is reported, not passed on. A null node returns without any report.
                throw new Exception("Can't load table data");
            }
        }
    	} catch (Exception ex) {
    		ErrorReporter.report(ex,getClass(),"UNDO - Restoring table state");
    	}
    	
    }
    
}
