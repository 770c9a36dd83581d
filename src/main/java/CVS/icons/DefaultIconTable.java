/*
 * Fills the icon table from settings/config_image_resources_v2.xml under the working folder. Every
 * top-level group except overwrites adds id-to-file entries. The overwrites child whose id matches
 * the client code is loaded last, so its entries replace defaults with the same id.
 */
package CVS.icons;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

class DefaultIconTable extends IconTable {

	public DefaultIconTable() {
		super(100);
		loadConfig();
	}

	private void loadConfig() {

		try {
			String workingFolder = CVSApplication.getWorkingFolder();
			String settingsFolder = "settings" + XmlFile.SEPARATOR;
			String path = workingFolder + settingsFolder + "config_image_resources_v2.xml";

			XmlFile xmlFile = new XmlFile(path);
			XmlNode root = xmlFile.load();

			if (root != null) {
				// Each child node is a group; loadEntries reads that group's own children, not the
				// child itself.
				for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
					if (node.getCode().equals("overwrites"))
						continue;
					loadEntries(node);
				}

				XmlNode overwrites = root.getChild("overwrites");
				if (overwrites != null) {
					String clientCode = AppVersion.getClientCode();
					Vector children = overwrites.getChildren();

					for (int i = 0; i < children.size(); i++) {

						XmlNode node = (XmlNode) children.get(i);
						String id = node.getAttribute("id");
						if (id != null && id.equals(clientCode)) {
							loadEntries(node);
							// Only the first matching override group is applied.
							break;
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any failure is reported, and the table keeps whatever entries were added before it.
			ErrorReporter.report(t, getClass(), "Resources - load config for V2");
		}
	}

	private void loadEntries(XmlNode parentNode) {

		Vector children = parentNode.getChildren();

		for (int i = 0; i < children.size(); i++) {
			XmlNode itemNode = (XmlNode) children.get(i);
			String id = itemNode.getAttribute("id");
			String path = itemNode.getAttribute("file");

			// Entries missing either attribute are skipped.
			if (id != null && path != null) {
				put(id, path);
			}
		}
	}

}
