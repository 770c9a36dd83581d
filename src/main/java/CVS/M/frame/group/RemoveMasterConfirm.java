/*
 * Shows a confirmation popup that asks whether to remove a master from a group, with a Yes/No pane
 * whose actions reach onCommand through getActionListener. The command "Ok" sets confirmed and
 * closes the popup, "Cancel" clears it and closes, and any other command goes to the superclass.
 * The caller reads isConfirmed afterwards. The message text comes from Messages and can show the
 * group's swatch inline.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.M.linked.LinkedGroup;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A dialog box that allows the user to confirm that they wish to remove
 * a master from a group.
 */
class RemoveMasterConfirm
	extends PopupContent
{
	/**
	 * Starts false, so a popup that closes without an "Ok" command reports that the removal was
	 * not confirmed.
	 */
	private boolean confirmed = false;
	private OkCancelPane choice;

	public RemoveMasterConfirm( LinkedGroup group ) {
		setTitle( Messages.getMessage( "General", "id_group_frames_remove_master_title" ) );

		this.choice = new OkCancelPane( BoxLayout.X_AXIS, 5, "Yes", "No" );
		this.choice.setListener( getActionListener() );
		buildMessage( group );
	}
	
	public void dispose() {
		if ( canClose() )
			return;
		// The listener registered in the constructor is removed before the pane is disposed.
		this.choice.clearListener( getActionListener() );
		this.choice.dispose();
		super.dispose();
	}

	private void buildMessage( LinkedGroup group ) {
		ComponentPanel messagePanel = new ComponentPanel();

		final String rawMessage = Messages.getMessage( "General", "id_group_frames_remove_master_message" );
		// Only the first "[]" is replaced by a GroupSwatch. For "Remove [] now" the index is 7,
		// which gives "Remove " and " now", because the +2 skips both brackets.
		int locationOfParams = rawMessage.indexOf( "[]" );
		
		if ( locationOfParams < 0 ) {
			AutoSizeLabel message = new AutoSizeLabel( rawMessage );
			messagePanel.setLayout( new BoxLayout( messagePanel, BoxLayout.X_AXIS ) );
			// Glue on both sides centres the content horizontally in the panel.
			messagePanel.add( Box.createHorizontalGlue() );
			messagePanel.add( message );
			messagePanel.add( Box.createHorizontalGlue() );
		} else {
			String messageBegin = rawMessage.substring( 0, locationOfParams );
			String messageEnd = rawMessage.substring( locationOfParams + 2 );

			messagePanel.setLayout( new BoxLayout( messagePanel, BoxLayout.X_AXIS ) );
			messagePanel.add( Box.createHorizontalGlue() );
			messagePanel.add( new AutoSizeLabel( messageBegin ) );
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
