/*
 * Forwards the browse button's command to the import panel, which opens the file chooser; any
 * other command string is ignored.
 */
package CVS.emailimport;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class BrowseButtonListener
implements StringActionListener {

	final ImportEmailPanel	owner;


	BrowseButtonListener( ImportEmailPanel owner) {
		this.owner = Objects.requireNonNull( owner);
	}


	@Override
	public void actionPerformed( String command) {
		if (command.equals( "Browse Button"))
			owner.browseFile();
	}

}
