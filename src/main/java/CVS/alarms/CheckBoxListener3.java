package CVS.alarms;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/** Handler of checkbox item events; unregistered at disposal */
class CheckBoxListener3 implements ItemListener
{
	/** Handled alarm panel; set and immutable */
	final VolumeAlarmPanel panel;
	
	CheckBoxListener3( VolumeAlarmPanel panel )
	{
		super();
		Objects.requireNonNull( panel );
		this.panel = panel;
	}
	
	/** Interface method for the ItemListener */
	@Override
	public void itemStateChanged( ItemEvent event )
	{
		// disable checkbox
		try
		{
			// Each checkbox has its own try, so a failure for one is reported and the other check
			// still runs.
			if( event.getSource() == panel.disableBox )
			{
				// A selected box means enabled, matching update, which selects it when the alarm
				// is not disabled.
				panel.alarm.setSent( ! panel.disableBox.isSelected() );
			}
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
		
		try
		{
			// mute checkbox
			if( event.getSource() == panel.muteBox )
			{
				panel.alarm.setFailed( panel.muteBox.isSelected() );
			}
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass() );
		}
	}
}
