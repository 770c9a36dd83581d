package CVS.quotes;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.collections.ObjectListView;

import java.io.File;
import java.util.Objects;

/**
     Temp persistent storage for placed order/fill info not yet uploaded due to temp
     disconnection from server
*/
class FillFileWriter {
   private XmlFile file;

  FillFileWriter(OrderFillLogger owner) {
    // The owner is only checked for null. It is not kept.
    Objects.requireNonNull(owner);
    file = null;
  }
  
//read/write helpers for local xml file entries
	public synchronized void append(ObjectListView entries) {
		if (entries.size() == 0) {
			return;
		}

    XmlNode fileNode = null;

    // While file is null (at first use and after each flush), entries left on disk are loaded;
    // if there are none, a new "fills" root is started.
    if (file == null) {
      file = new XmlFile(CVSApplication.getWorkingFolder() +
			    "settings" + File.separatorChar + "ordersfills.xml", true);

      fileNode = file.load();
      if (fileNode == null) {
        fileNode = new XmlNode("fills");
      }
    }
    
    else {
      fileNode = file.load();
    }
    
		for (int i = 0; i < entries.size(); i++) {
			XmlNode node = (XmlNode) entries.get(i);
      if (node != null) {
        fileNode.addChild(node);
      }
		}

    // The whole document is written again on every append.
    file.save(fileNode);
	}

	/**
	 * Returns everything saved and deletes the file, so entries are handed over only once.
	 * Synchronized so that an append cannot interleave with the flush.
	 */
	public synchronized XmlNode flush() {
    if (file == null) {
      return null;
    }
    
    XmlNode fileNode = file.load();
    
    file.delete();
    file = null;
    
		return fileNode;
	}
}
