/*
 * Browser content pane that adds nothing of its own: the constructor passes descriptor, store,
 * properties and version to the superclass, which supplies all behaviour.
 */
package CVS.extensions;

import CVS.browser.BrowserContentPane;
import CVS.browser.LinkType;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;

public class ExtensionBinding extends BrowserContentPane {

	// Create the pane; the link type is not used.
	public ExtensionBinding(LinkType type, ResourceDescriptor desc, SettingsStore store,
			FlaggedBrowserDescriptor properties, String version) {
		super(desc, store, properties, version);
	}

}
