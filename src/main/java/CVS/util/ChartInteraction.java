package CVS.util;

import CVS.xml.XmlNode;

/**
 * Stores the properties of a dialog, keyed by its title, off the event thread.
 */
class ChartInteraction extends RunnableTask {

	private final XmlNode node;
	private final String title;

	ChartInteraction(XmlNode node, String title) {
		super();
		this.node = node;
		this.title = title;
	}

	@Override
	protected void execute() {
		FileUtils2.storeDialogProperties(node, title);
	}
}
