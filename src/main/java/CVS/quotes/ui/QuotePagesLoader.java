/*
 * Builds the list of quote pages by trying up to three sources in turn. The first is an optional
 * fallback index fetched with the agent flag off. The second is a firm-specific index fetched
 * through the service locator with the agent flag on. The last is an index in the local working
 * folder. Each index is an XML node whose children carry name and file attributes, and each
 * referenced file is loaded and wrapped in a QuotePageEntry. Any error is reported and becomes
 * null, which makes the caller move on to the next source.
 */
package CVS.quotes.ui;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.io.File;
import java.util.Vector;

class QuotePagesLoader
{
    private QuotePagesLoader ()
    {
    }

    /**
     * Returns the first non-null result, and a source that fails or finds nothing falls through to
     * the next one; the result is still null if the local index also fails.
     */
    public static ObjectListView loadQuotePages (boolean useFallback)
    {
        ObjectListView pages = null;

        if (useFallback)
            pages = QuotePagesLoader.loadPagesFile("static_quote_pages.xml", false);

        if (pages == null)
        {
            ServiceLocator locator = ServiceLocator.getInstance();
            String firmName = locator.getFirmId();

            String fileName;
            boolean useAgent = true;

            // A provisioning feature picks the ALT subfolder, so the path becomes
            // FQP/<firm>/ALT/static_quote_pages.xml rather than FQP/<firm>/static_quote_pages.xml.
            if (Provisioning.getInstance().hasFeature(6917529027708190720L))
                fileName = "FQP/" + firmName + "/ALT/static_quote_pages.xml";
            else fileName = "FQP/" + firmName + "/static_quote_pages.xml";

            pages = QuotePagesLoader.loadPagesFile(fileName, useAgent);
        }

        if (pages == null)
            pages = loadDefaultPages();

        return pages;
    }

    private static ObjectListView loadPagesFile (String fileName, boolean useAgent)
    {
        try
        {
            ServiceLocator locator = ServiceLocator.getInstance();
            XmlNode fileEntries = locator.fetchXml(fileName, useAgent);

            if (fileEntries == null)
                return null;

            ObjectList entries = new ObjectList();

            for (XmlNode fileEntry : (Vector<XmlNode>) fileEntries.getChildren())
            {
                String entryName = fileEntry.getAttribute("name");
                // A page whose file fetch gives null is still added, with null content; only a
                // null index returns null.
                XmlNode entryContent = locator.fetchXml(fileEntry.getAttribute("file"), useAgent);
                entries.add(new QuotePageEntry(entryName, entryContent));
            }

            return entries.getView();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, QuotePagesLoader.class);
            return null;
        }
    }

    private static ObjectListView loadDefaultPages ()
    {
        try
        {
            StringBuilder path = StringBuilderPool.borrow();
            path.append(CVSApplication.getWorkingFolder());
            path.append("static_quote_pages");
            path.append(File.separatorChar);
            path.append("static_quote_pages.xml");

            XmlFile xmlFile = new XmlFile(path.toString());
            // The path string is taken before the builder goes back to the pool for reuse.
            StringBuilderPool.recycle(path);

            XmlNode fileEntries = xmlFile.load();

            if (fileEntries == null)
                return null;

            ObjectList entries = new ObjectList();

            for (XmlNode fileEntry : (Vector<XmlNode>) fileEntries.getChildren())
            {
                String entryName = fileEntry.getAttribute("name");

                // The file attribute is appended straight to the working folder string, the same
                // way the index path is built, so a relative path from the index resolves under
                // the working folder.
                String entryFileName = CVSApplication.getWorkingFolder() + fileEntry.getAttribute("file");
                XmlFile entryFile = new XmlFile(entryFileName);
                XmlNode entryContent = entryFile.load();

                entries.add(new QuotePageEntry(entryName, entryContent));
            }

            return entries.getView();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, QuotePagesLoader.class);
            return null;
        }
    }
}
