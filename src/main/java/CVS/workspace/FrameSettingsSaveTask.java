/*
 * Holds a deferred write of one frame's settings snapshot, registered with the undo manager. When
 * execute runs, it passes the stored path and XML node to UndoFrameSettings.writeSettings.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;

class FrameSettingsSaveTask extends RunnableTask
{
	final String path;
	final XmlNode settings;
	final UndoFrameSettings owner;

	FrameSettingsSaveTask(final UndoFrameSettings _owner, final String defSettingsPath, final XmlNode defSettings)
	{
		super();

		this.path = defSettingsPath;
		this.settings = defSettings;
		this.owner = Objects.requireNonNull(_owner);
	}

	@Override
	protected void execute()
	{
		owner.writeSettings(path, settings);
	}
}
