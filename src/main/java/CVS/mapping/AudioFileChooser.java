/*
 * File chooser that adds a localized "Play sound" button beside its "Open" button so the selected
 * file can be previewed before it is picked. createDialog builds the button, lets JFileChooser
 * build the dialog, then searches the chooser's component tree for a place to insert it.
 * handleAction acts on the "Play" command the button carries and sends the selected path to
 * SoundsManager.
 */
package CVS.mapping;

import CVS.ComponentsV2.ComponentButton;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class AudioFileChooser extends JFileChooser
{
	private ComponentButton playButton;
	/**
	 * Playback limit: above zero it is passed to SoundsManager with the path, and zero or less
	 * plays the file without it.
	 */
	private int maxDuration;
	private CfdItem playListener;
	public AudioFileChooser( String path, int timeOut )
	{
		super( path );
		this.maxDuration = timeOut;
	}
	@Override
	protected JDialog createDialog( Component parent )
	{
		// The button must exist before addPlayButton runs, and each new dialog gets a fresh button
		// and listener.
		initPlayButton();
		JDialog localJDialog = super.createDialog( parent );
		addPlayButton( this );
		return localJDialog;
	}
	private void addPlayButton(Container paramComponent)
	{
		Component[] arrayOfComponent = paramComponent.getComponents();
		for (int i = 0; i < arrayOfComponent.length; i++)
			if ((arrayOfComponent[i] instanceof JButton))
			{
				JButton localJButton = (JButton)arrayOfComponent[i];
				// Every JButton found resizes the play button, so the last one visited sets its
				// size: 15 pixels wider than that button and just as tall.
				this.playButton.setFixedSize(localJButton.getWidth() + 15, localJButton.getHeight());
				if ("Open".equals(localJButton.getText()))
				{
					// The button's grandparent is taken as the button row. If no button is
					// labelled exactly "Open", no play button is added.
					JPanel localJPanel2 = (JPanel)arrayOfComponent[i].getParent().getParent();
					localJPanel2.add(Box.createHorizontalStrut(10));
					JPanel localJPanel3 = new JPanel();
					localJPanel3.setLayout(new BoxLayout(localJPanel3, BoxLayout.Y_AXIS));
					localJPanel3.add(Box.createVerticalStrut(6));
					localJPanel3.add(this.playButton);
					localJPanel3.add(Box.createVerticalGlue());
					localJPanel2.add(localJPanel3);
					localJPanel2.add(Box.createHorizontalGlue());
				}
			}
			else if ((arrayOfComponent[i] instanceof Container))
			{
				addPlayButton((Container)arrayOfComponent[i]);
			}
	}
	private void initPlayButton()
	{
		this.playListener = new CfdItem(this);
		this.playButton = new ComponentButton("Play");
		String str = Messages.getMessage("General", "Play sound");
		this.playButton.setText(str);
		this.playButton.setActionCommand("Play");
		this.playButton.addActionListener(this.playListener);
	}
	void handleAction(String paramString)
	{
		if (paramString.equals("Play"))
		{
			File localFile = getSelectedFile();
			// With nothing selected the click does nothing.
			if (localFile == null)
				return;
			String str = localFile.getAbsolutePath();
			if (this.maxDuration > 0)
				SoundsManager.getInstance().playSoundWithVolume(str, this.maxDuration);
			else
				SoundsManager.getInstance().playSound(str);
		}
	}
}
