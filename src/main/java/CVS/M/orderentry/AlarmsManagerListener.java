/*
 * Forwards the alarm popup's menu choice to the alarm dialog.
 */
package CVS.M.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.alarms.AlarmManager;

class AlarmsManagerListener implements StringActionListener
{
	AlarmsManagerListener(AlarmsStatusItem owner)
	{
	}

	/**
	 * Any other action string is ignored. Only the "Alarms Manager" label, which AlarmsStatusItem
	 * adds to its popup, opens the dialog over the application's active window.
	 */
	@Override
	public void actionPerformed( String action )
	{
        if( action.equals( "Alarms Manager" ) )
		{
			AlarmManager.showAlarmDialog( CVSApplication.getInstance().getActiveWindow2() );
		}
	}
}
