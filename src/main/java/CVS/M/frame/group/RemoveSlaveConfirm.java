/*
 * Shows a confirmation popup that asks whether to remove a slave frame from a group. The message
 * text is fetched with the slave's title as a parameter and can show the group's swatch inline.
 * Actions from the Yes/No pane reach onCommand through getActionListener: "Ok" sets confirmed and
 * closes the popup, "Cancel" clears it and closes, and any other command goes to the superclass.
 * The caller reads isConfirmed after the popup closes.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.LinkedGroup;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A dialog box that allows the user to confirm that they wish to remove
 * a slave from a group.
 */
class RemoveSlaveConfirm
	extends PopupContent
{
	/**
	 * Starts false, so closing without an "Ok" command counts as not confirmed.
	 */
	private boolean confirmed = false;
	private OkCancelPane choice;

	public RemoveSlaveConfirm( WorkspaceFrame slave, LinkedGroup group ) {
		setTitle( Messages.getMessage( "General", "id_group_frames_remove_slave_title" ) );

		this.choice = new OkCancelPane( BoxLayout.X_AXIS, 5, "Yes", "No" );
		this.choice.setListener( getActionListener() );
		buildMessage( slave, group );
	}
	
	public void dispose() {
		if ( canClose() )
			return;
		// The listener added in the constructor is removed before the pane is disposed.
		this.choice.clearListener( getActionListener() );
		this.choice.dispose();
		super.dispose();
	}

	private void buildMessage( WorkspaceFrame slave, LinkedGroup group ) {
		ComponentPanel messagePanel = new ComponentPanel();

		HashMap<String,String> hm = new HashMap<String,String>(1);
		// The slave frame's title is passed to Messages under the parameter name "frame"; the "[]"
		// search below runs on the text that Messages returns.
		hm.put( "frame", slave.getTitle() );

		final String rawMessage = Messages.getMessage( "General", "id_group_frames_remove_slave_message", hm );
		// Only the first "[]" becomes a swatch. In "Unlink [] frame" the index is 7, which gives
		// "Unlink " and " frame", since +2 skips both bracket characters.
		int locationOfParams = rawMessage.indexOf( "[]" );
		
		if ( locationOfParams < 0 ) {
			AutoSizeLabel message = new AutoSizeLabel( rawMessage );
			messagePanel.setLayout( new BoxLayout( messagePanel, BoxLayout.X_AXIS ) );
			messagePanel.add( Box.createHorizontalGlue() );
			messagePanel.add( message );
			messagePanel.add( Box.createHorizontalGlue() );
		} else {
			String messageBegin = rawMessage.substring( 0, locationOfParams );
			String messageEnd = rawMessage.substring( locationOfParams + 2 );

			messagePanel.setLayout( new BoxLayout( messagePanel, BoxLayout.X_AXIS ) );
			messagePanel.add( Box.createHorizontalGlue() );
			messagePanel.add( new AutoSizeLabel( messageBegin ) );
			// The swatch sits between the two halves, and glue on both ends keeps the row centred.
			messagePanel.add( new GroupSwatch( group ) );
			messagePanel.add( new AutoSizeLabel( messageEnd ) );
			messagePanel.add( Box.createHorizontalGlue() );
		}
		
		JLabel icon = new JLabel( IconLoader.loadIcon( "Confirmation large" ) ); 

		ComponentPanel messagePane = new ComponentPanel();
		messagePane.setLayout( new BorderLayout( 5, 5 ) );
		messagePane.add( icon, BorderLayout.WEST );
		messagePane.add( messagePanel, BorderLayout.CENTER );

		setLayout( new BorderLayout( 5, 5 ) );
		add( messagePane, BorderLayout.CENTER );
		add( this.choice, BorderLayout.SOUTH );
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	}

	public boolean isConfirmed() {
		return this.confirmed;
	}

	protected void onCommand( String command ) {
		if ( command.equals( "Ok" ) ) {
			this.confirmed = true;
			handleClose();
		}
		else if ( command.equals( "Cancel" ) ) {
			this.confirmed = false;
			handleClose();
		}
		else
			super.onCommand( command );
	}
}
