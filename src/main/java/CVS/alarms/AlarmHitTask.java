/*
 * Displays a hit value in the volume alarm's popup, then opens it without sound or revalidates it
 * if already visible.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

class AlarmHitTask extends RunnableTask
{
	
	final VolumeAlarm	owner;
	private String	message;
	
	public AlarmHitTask(VolumeAlarm value, String mes)
	{
		owner = value;
		message = mes;
		
	}

	@Override
	protected void execute()
	{
		VolumeAlarmPanel panel = owner.getPopup();
		panel.setValueText(message);
		
		panel.update();
		owner.setRunning(false);
	}

}
