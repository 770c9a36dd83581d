/*
 * Keeps one activity log's print preferences and folded flag, and moves them to and from XML
 * documents stored through ServiceLocator's cached responses. Each instance has a main file name
 * and a defaults file name; load and save use the first, while loadDefaults and saveDefaults use
 * the second. Loading only caches the document and reads the folded flag. readPreferences must be
 * called afterwards to apply the stored preference keys. Saving writes a "settings" root holding a
 * Preferences node and an expandable_pane node.
 */
package CVS.order.log;

import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class OrderActivityLogSettings extends LifecycleObject
{
    private String fileName;
    private String defaultFileName;
    private PrintPreferences preferences;
    /**
     * The document from the last successful lookup, kept so that readPreferences can run after
     * loadFrom.
     */
    private XmlNode document;
    private boolean folded;

    public OrderActivityLogSettings(String fileName, String defaultFileName)
    {
        this.fileName = fileName;
        this.defaultFileName = defaultFileName;
        preferences = new PrintPreferences();
        folded = false;
    }
    
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        preferences.release();
        fileName = null;
        defaultFileName = null;
        super.release();
    }

    public PrintPreferences getPreferences()
    {
        return preferences;
    }

    public void setPreferences(PrintPreferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * Only spaces are replaced: "Order Log" becomes "Order_Log_default.xml".
     */
    public static String toDefaultFileName(String filename)
    {
        return filename.replace(' ','_') + "_default.xml";
    }

    public void loadDefaults()
    {
        loadFrom(defaultFileName);
    }
    
    public void load()
    {
        loadFrom(fileName);
    }

    private void loadFrom(String filename)
    {
        try
        {

            // A null response means nothing is stored, and the current folded flag is left
            // unchanged.
            document = ServiceLocator.getInstance().getCachedResponse(filename);
            if(document!=null) {
            	//read other preferences
            	XmlNode n = document.getChild("expandable_pane");
            	if(n!=null) {
            		// Boolean.valueOf is true only for "true" in any case. A missing attribute or
            		// any other text yields false.
            		folded = (Boolean.valueOf(n.getAttribute("folded"))).booleanValue();
            	} else {
            		folded = false;
            	}
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Load Order Activity Log settings");
        }
    }

    public void readPreferences()
    {
        if (document == null)
            return;

        // Every child whose id attribute is "Preferences" is passed to applyPrefKeys in document
        // order. Children without an id, including the expandable_pane node, are skipped.
        Vector nodes = document.getChildren();
        for (int i = 0; i < nodes.size(); ++i)
        {
            XmlNode node = (XmlNode)nodes.elementAt(i);
            String t = node.getAttribute("id");
            if (t==null)
                continue;
            
            if (t.equals("Preferences"))
                preferences.applyPrefKeys(node);
        }
     }
    
    public void saveDefaults()
    {
        saveTo(defaultFileName);
    }

    public void save()
    {
        saveTo(fileName);
    }

    private void saveTo(String filename)
    {
        try
        {
            XmlNode rootNode = new XmlNode("settings");
            XmlNode prefsNode = preferences.getPrefKeys();
            prefsNode.setAttribute("id",  "Preferences");
            rootNode.addChild(prefsNode);
            //save other preferences
            XmlNode n = new XmlNode("expandable_pane");
            n.setAttribute("folded", Boolean.toString(folded));
            rootNode.addChild(n);
            // The root is stored under the given name. Failures, including any Throwable, are
            // reported rather than thrown.
            ServiceLocator.getInstance().storeCachedResponse(filename, true, rootNode);

        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Save Order Activity Log settings");
        }
    }

    @Override
    public Object clone()
    {
        // The copy shares the file names and copies the preferences content and folded flag. The
        // loaded document is not carried over.
        OrderActivityLogSettings settings = new OrderActivityLogSettings(fileName, defaultFileName);
        settings.copyFrom(this);
        return settings;
    }
    
    public void copyFrom(OrderActivityLogSettings source)
    {
        preferences.copyFrom(source.getPreferences());
        setFolded(source.isFolded());
    }

	public boolean isFolded() {
		return folded;
	}

	public void setFolded(boolean folded) {
		this.folded = folded;
	}

}
