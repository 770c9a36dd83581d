package CVS.i18n;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Process-wide list of resource categories, read from and saved to I18N.xml in the working
 * folder's resources directory.
 */
class CategoryRegistry
{
  /**
   * The field is volatile so the double-checked locking in getInstance never hands out a
   * half-built instance.
   */
  private static volatile CategoryRegistry instance = null;
  private Vector categories;


	/**
	 * Returns the one and only instance of this registry.
	 * @return the shared CategoryRegistry
	 */
	public static CategoryRegistry getInstance()
	{
		if (instance == null)
    {
			synchronized(CategoryRegistry.class)
      {
				if (instance == null)
        {
					instance = new CategoryRegistry();
        }
      }
    }

		return instance;
	}


  private CategoryRegistry()
  {
    super();

    categories = null;
  }


  /**
   * Lists all the installed categories
   * @return the names of the categories
   */
  public Enumeration getCategories()
  {
    // The list loads on first use. A failed load leaves an empty list that is never reloaded.
    if (categories == null)
    {
      loadCategories();
    }

    return categories.elements();
  }


  /**
   * Registers a new category and saves the list of categories if it was not known yet.
   * @param category the name of the category
   */
  public void addCategory(String category)
  {
    try
    {
      if (categories == null)
      {
        loadCategories();
      }

      // The category exists
      if (categories.indexOf(category) >= 0) return;

      // Add the new category
      categories.addElement(category);

      // Update the file with categories
      saveCategories();
    }
    catch (Throwable e)
    {
      // Failures are reported and not thrown, so a caller never sees an error from this method.
      ErrorReporter.report(e, Messages.class, "I18N - update categories with: " + category);
    }
  }


  /**
   * Loads the categories which are used for resource management.
   */
  private synchronized void loadCategories()
  {
    // The check is repeated inside the lock because two threads can both find the list null before
    // either one loads it.
    if (categories != null) return;

    // Build the categories index
    categories = new Vector();

    String folder;
    String path;
    String resource;

    folder = CVSApplication.getWorkingFolder() + "resources";
    resource = "I18N.xml";
    // The copy bundled in the jar is written over the working-folder file before it is read. When
    // the jar carries the resource, the list comes from the bundled file and not from an earlier
    // save.
    copyResource(resource, folder);

    try
    {
      // Load the XML
      XmlNode root = new XmlFile(folder + XmlFile.SEPARATOR + resource).load();
      if (root == null) return;

      // Load modules, i.e. categories in our case
      Enumeration modules = root.getChildren().elements();
      while (modules.hasMoreElements() == true)
      {
        // The module to load
        path = ((XmlNode) modules.nextElement()).getAttribute("name");

        // Append the new module name
        categories.addElement(path);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, Messages.class, "I18N - load the categories");
    }
  }


  /**
   * Saves the installed categories to the disk, so they can be reused later for loading resources
   */
  private synchronized void saveCategories()
  {
    if (categories == null) return;

    try
    {
      XmlNode module;
      XmlNode root = new XmlNode("modules");

      // Serialize each category
      int count = categories.size();
      for (int index = 0; index < count; index++)
      {
        String category = (String) categories.elementAt(index);

        module = new XmlNode("module");
        module.setAttribute("name", category);
        root.addChild(module);
      }

      // Now, save the list of categories
      String folder = CVSApplication.getWorkingFolder() + "resources";
      // The whole list is rewritten each time, one "module" node per category, in list order.
      new XmlFile(folder + XmlFile.SEPARATOR + "I18N.xml").saveWithRetry(root, true);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, Messages.class, "I18N - save the categories");
    }
  }


  private void copyResource(String fileName, String outputDirectory)
  {
    try
    {
      // Get the input stream from the application resources
      InputStream source = CategoryRegistry.class.getResourceAsStream("/resources/" + fileName);
      // A resource missing from the jar is not an error. The file on disk is then left as it is.
      if (source == null) return;

      // Make sure the output directory exists
      File folder = new File(outputDirectory);
      if (folder.exists() == false)
      {
        folder.mkdirs();
      }

      // Get output stream to the disk
      FileOutputStream target = new FileOutputStream(outputDirectory + File.separator + fileName);

      // Copy the content
      try
      {
        byte[] tempBuffer = new byte[1024];
        int offset = 0;
        int length = tempBuffer.length;
        int count = 0;
        // read returns -1 at end of stream and never 0 for a non-empty buffer, so "> 0" ends the
        // copy. The offset is always 0.
        while ((count = source.read(tempBuffer, offset, length)) > 0)
        {
          target.write(tempBuffer, offset, count);
        }
      }
      catch (Throwable e)
      {
        ErrorReporter.report(e, LocalizedResources.class, "I18N - transfer categories from jar: " + fileName);
      }

      // Close the streams
      target.close();
      source.close();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, LocalizedResources.class, "I18N - transfer the category from jar: " + fileName);
    }
  }
}
