/*
 * Popup content asking a yes/no question. Each newline-separated line of the message becomes a
 * centred label, followed by the component of a shared "Don't show this message again" boolean
 * property and a Yes/No pane. Ok marks the dialog accepted and hides it; Cancel only hides it, so
 * isAccepted stays false. The property is static, so its value is common to every instance and
 * read through isDontShowAgain.
 */
package CVS.xml;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class ConfirmDialog extends PopupContent {
	
	private OkCancelPane okCancelPane;
	private boolean accepted = false;
	
	/**
	 * Created once per class load with value false, and shared by every dialog.
	 */
	private static Property dontShowAgain = PropertyFactory.getInstance().boolProperty( "Don't show this message again", false );
	
	public ConfirmDialog( String message ) {
		super();
		buildLayout( message );
	}
	
	private void buildLayout( String message ) {
		okCancelPane = new OkCancelPane( 0, 10, "Yes", "No" );		
		okCancelPane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		okCancelPane.addListener( getActionListener() );
		
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		
		// Newlines are not returned as tokens, and runs of newlines give no empty labels.
		StringTokenizer tok = new StringTokenizer( message, "\n", false );
		while( tok.hasMoreTokens() ) {
			add( wrapComponent( new JLabel( tok.nextToken(), JLabel.CENTER ), false ) );
			add( Box.createVerticalGlue() );
		}
		
		add( Box.createVerticalStrut( 5 ) );
		add( wrapComponent( dontShowAgain.getOrCreateComponent(), true  ) );
		add( Box.createVerticalGlue() );
		
		add( Box.createVerticalStrut( 5 ) );
		add( okCancelPane );
	}
	
	private ComponentPanel wrapComponent( Component component, boolean useGrid ) {
		ComponentPanel p = new ComponentPanel();
		p.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		// The grid lets the property component fill the row, while the horizontal box with
		// trailing glue keeps a label at its natural width on the left.
		p.setLayout( useGrid ? new GridLayout() : new BoxLayout( p, BoxLayout.X_AXIS ) );
		p.add( component );
		if( !useGrid ) p.add( Box.createHorizontalGlue() );
		return p;
	}

	@Override
	protected void onCommand( String cmd ) {
		if( cmd == "Ok" ) {
			accepted = true;
			hidePopup();
		} else if( cmd == "Cancel" ) {
			hidePopup();			
		} else {
			// Commands other than Ok and Cancel go to the base popup handling.
			super.onCommand( cmd );
		}
	}
	
	public boolean isAccepted() {
		return accepted;
	}
	
	public static boolean isDontShowAgain() {
		// Unboxes the shared property's value, which starts false.
		return (Boolean)dontShowAgain.getValue();
	}
		
}
