package CVS.mapping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the actions of the audio file chooser's play button back to the chooser.
 */
class CfdItem implements ActionListener
{
	private final AudioFileChooser chooser;

	CfdItem( AudioFileChooser chooser ) {
		this.chooser = chooser;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		chooser.handleAction( e.getActionCommand() );
	}
}
