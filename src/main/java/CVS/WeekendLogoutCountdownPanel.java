/*
 * Popup content for the weekend logout that runs a countdown and lets the user confirm or cancel.
 * The constructor builds the labels, a warning icon and OK/Cancel buttons. It then attaches a
 * countdown task, created with 20, to the CNT timer group to run every second. Either the user's
 * choice or the count reaching zero sets the confirmed flag and requests that the popup close;
 * isConfirmed reports the flag afterwards.
 */
package CVS;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Displays the countdown dialog for the weekend logoff.
 *
 **/

class WeekendLogoutCountdownPanel  extends PopupContent
{

	private OkCancelPane buttons;
	private AutoSizeLabel countdownLabel;
	private WeekendLogoutCountdownTask countdown;
	private boolean confirmed;

	public WeekendLogoutCountdownPanel( int hour, int minutes )
	{
		super();
		setTitle( Messages.getMessage( "General", "id_weekend_logout_title" ) );

		// The panel passes itself to the countdown task, and the label's first text is that task's
		// remaining count.
		countdown = new WeekendLogoutCountdownTask(this , 20);

		///////////////////////////////////////////////////
		// CONTROLS

		buttons = new OkCancelPane();
		// Button commands reach onCommand through the panel's action listener, and destroy removes
		// the same listener.
		buttons.addListener( getActionListener() );


		countdownLabel = new AutoSizeLabel(String.valueOf(countdown.getRemaining()));
		countdownLabel.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

		///////////////////////////////////////////////////
		// LAYOUT

		ComponentPanel panel1 = new ComponentPanel();
		panel1.setLayout( new BoxLayout( panel1, BoxLayout.X_AXIS ) );
		panel1.add( Box.createHorizontalGlue() );
		AutoSizeLabel label1 = new AutoSizeLabel(
					Messages.getMessage( "General", "id_weekend_logout_countdown_message" ) );
		panel1.add( label1 );
		panel1.add( Box.createHorizontalGlue() );


		ComponentPanel panel2 = new ComponentPanel();
		panel2.setLayout( new BoxLayout( panel2, BoxLayout.X_AXIS ) );
		panel2.add( Box.createHorizontalGlue() );
		AutoSizeLabel label2 = new AutoSizeLabel( 
					Messages.getMessage( "OrderEntry", "Countdown" ) + ':' );
		panel2.add( label2 );
		panel2.add( Box.createHorizontalStrut( 8 ) );
		panel2.add( countdownLabel );
		panel2.add( Box.createHorizontalStrut( 8 ) );
		AutoSizeLabel label3 = new AutoSizeLabel(
					Messages.getMessage( "OrderEntry", "id_seconds" ) );
		panel2.add( label3 );
		panel2.add( Box.createHorizontalGlue() );

		ComponentPanel panel3 = new ComponentPanel();
		panel3.setLayout( new BoxLayout( panel3, BoxLayout.Y_AXIS ) );
		panel3.add( panel1 );
		panel3.add( panel2 );
		panel3.add( Box.createVerticalGlue() );

		AutoSizeLabel icon = new AutoSizeLabel("");
		icon.setIcon( IconLoader.loadIcon( "Warning large" ) );

		ComponentPanel panel4 = new ComponentPanel();
		panel4.setLayout( new BoxLayout( panel4, BoxLayout.X_AXIS ) );
		panel4.add( Box.createHorizontalStrut( 10 ) );
		panel4.add( icon );
		panel4.add( Box.createHorizontalStrut( 10 ) );
		panel4.add( panel3 );

		// The icon and text fill the center, with the buttons along the bottom.
		setLayout( new BorderLayout() );
		add( panel4, BorderLayout.CENTER );
		add( buttons, BorderLayout.SOUTH );

		setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );


		///////////////////////////////////////////////////
		// START TIMER

		TimerRegistry.getInstance().getGroup( "CNT" ).attachRepeating( countdown, 1000, 1000 );
	}



	@Override
	public void destroy()
	{
		if( canClose() ) return;

		// The repeating countdown task is canceled before the buttons are torn down.
		countdown.cancelSafely();

		buttons.removeListener( getActionListener() );
		buttons.destroy();

		super.destroy();
	}

	public boolean isConfirmed()
	{
		return( confirmed );
	}

	void updateCountdown( int secondsLeft )
	{
		countdownLabel.setText( String.valueOf( secondsLeft ) );

		// Reaching zero counts as a confirmation, so a dialog nobody answers lets the logout
		// proceed.
		if( secondsLeft == 0 )
		{
			confirmed = true;
			requestClose();
		}
	}

	@Override
	protected void onCommand( String cmd )
	{
		// Ok and Cancel set the answer before closing; other commands go to the parent handler.
		if( cmd == "Ok" )
		{
			confirmed = true;
			requestClose();
		} else if( cmd == "Cancel" )
		{
			confirmed = false;
			requestClose();
		} else
		{
			super.onCommand( cmd );
		}
	}

}
