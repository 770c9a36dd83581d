package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

/** Task rebuilding the pop-up content of a volume alarm panel */
class ContentRebuilder extends RunnableTask
{
	/** The panel to rebuild */
	final VolumeAlarmPanel panel;
	
	ContentRebuilder( VolumeAlarmPanel panel )
	{
		super();
		Objects.requireNonNull( panel );
		this.panel = panel;
	}
	
	@Override
	public void execute()
	{
		// rebuild pane
		panel.removeAll();
		panel.createContent();
		panel.validate();
		panel.onAction();
	}
}
