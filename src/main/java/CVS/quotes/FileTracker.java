package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

/**
 * Tracks the files to be loaded, the files to be saved and the environment files
 */
class FileTracker
{
    /**
     * All the files that are going to be loaded
     */
    private SortedList loadedFiles;
    /**
     * All files that are going to be saved
     */
    private SortedList savedFiles;
    /**
     * Environment files
     */
    private SortedList environmentFiles;

    public FileTracker()
    {
        loadedFiles = new SortedList(0);
        savedFiles = new SortedList(0);
        environmentFiles = new SortedList(0);
    }
    /**
     * Releases all the file lists
     */
    public void releaseAll()
    {
        loadedFiles.release();
        savedFiles.release();
        environmentFiles.release();
    }

    /**
     * Loads the file lists from xml; without a node only the loaded files are read from settings
     */
    public void load(XmlNode f)
    {
        // Without a node, only the loaded list is replaced, from settings/files.xml under the
        // working folder, reading its "loaded" element. The saved and environment lists stay as
        // they are.
        if(f == null)
        {
            //passive load
            try
            {
                // Cleared before reading, so a missing or broken file leaves the list empty or
                // partly filled. Errors are swallowed.
                loadedFiles.clear();
                Vector elemMap = new XmlFile(CVSApplication.getWorkingFolder() + "settings"+File.separatorChar+"files.xml").load().getChild("loaded").getChildren();
                //read all
                for(int i = 0;i < elemMap.size();i++)
                {
                    String stringVal = ((XmlNode)elemMap.elementAt(i)).getAttribute("name");
                    // The name attribute of every child is taken, whatever the child's tag.
                    loadedFiles.add(stringVal);
                }
            }
            catch(Throwable ex)
            {
                //errors are ignored
            }
        }
        else
        {
            //load files from tracked file node
            try
            {
                // Each section is read in its own try. A missing section empties only its own
                // list, and the remaining sections are still read.
                loadedFiles.clear();
                Vector elemMap = f.getChild("to_be_loaded").getChildren();
                //read all
                for(int i = 0;i < elemMap.size();i++)
                {
                    XmlNode stringNode = ((XmlNode)elemMap.elementAt(i));
                    loadedFiles.add(stringNode.getAttribute("name"));
                }
            }
            catch(Throwable ex)
            {
            }

            try
            {
                savedFiles.clear();
                Vector elemMapSave = f.getChild("to_be_saved").getChildren();
                //read all
                for(int i = 0;i < elemMapSave.size();i++)
                {
                    XmlNode stringNode = ((XmlNode)elemMapSave.elementAt(i));
                    savedFiles.add(stringNode.getAttribute("name"));
                }
            }
            catch(Throwable ex)
            {
            }
            try
            {
                environmentFiles.clear();
                Vector elemMapSave = f.getChild("environment").getChildren();
                //read all
                for(int i = 0;i < elemMapSave.size();i++)
                {
                    XmlNode stringNode = ((XmlNode)elemMapSave.elementAt(i));
                    environmentFiles.add(stringNode.getAttribute("name"));
                }
            }
            catch(Throwable ex)
            {
            }
        }
    }

    /**
     * Transforms this list of files into XML object
     */
    public XmlNode toElement()
    {
        // Writes the same section names that load(XmlNode) reads, so the output can be passed back
        // to it. Null entries are skipped.
        XmlNode tag = new XmlNode("tracker");
        XmlNode loadElement = new XmlNode("to_be_loaded");
        for(int i = 0;i < loadedFiles.size();i++)
        {
            String filePath = (String)loadedFiles.get(i);
            if(filePath != null)
            {
                XmlNode lp = new XmlNode("file");
                lp.setAttribute("name", filePath);
                loadElement.addChild(lp);
            }
        }
        //write to be saved
        XmlNode saveElement = new XmlNode("to_be_saved");
        for(int i = 0;i < savedFiles.size();i++)
        {
            String filePath = (String)savedFiles.get(i);
            if(filePath != null)
            {
                XmlNode lp = new XmlNode("file");
                lp.setAttribute("name", filePath);
                saveElement.addChild(lp);
            }
        }
        //write environment files
        XmlNode environmentElement = new XmlNode("environment");
        for(int i = 0;i < environmentFiles.size();i++)
        {
            String filePath = (String)environmentFiles.get(i);
            if(filePath != null)
            {
                XmlNode lp = new XmlNode("file");
                lp.setAttribute("name", filePath);
                environmentElement.addChild(lp);
            }
        }
        tag.addChild(loadElement);
        tag.addChild(saveElement);
        tag.addChild(environmentElement);
        return tag;
    }

    /**
     * Gets the files
     */
    public ObjectListView getFiles(byte type)
    {
        // An unknown type gives a null list, so this throws NullPointerException.
        return selectList(type).getView();
    }

    /**
     * Removes all elements from the file list
     * @param type      the type of files to clear
     */
    public void clearFiles(byte type)
    {
        SortedList d = selectList(type);
        // For an unknown type the list is null and the resulting exception is ignored, as in
        // addFile and removeFile.
        try
        {
            d.clear();
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * Adds a new file
     */
    public void addFile(byte type, String fileName)
    {
        SortedList d = selectList(type);
        try
        {
            d.add(fileName);
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * Removes an existing file
     */
    public void removeFile(byte type, String fileName)
    {
        SortedList d = selectList(type);
        try
        {
            d.remove(fileName);
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * Get correct list for given type
     * @param type    type of list: 0 loaded, 1 saved, 2 environment
     * @return the correct list
     */
    private SortedList selectList(byte type)
    {
        SortedList d = null;
        if(type == 0)
        {
            d = loadedFiles;
        }
        else if(type == 1)
        {
            d = savedFiles;
        }
        else if(type == 2)
        {
            d = environmentFiles;
        }
        // Any code other than 0, 1 or 2 returns null.
        return d;
    }
}
