/*
 * Records and restores one frame's state for undo. scheduleSave picks the next numbered file under
 * settings/undo, snapshots the named pane's state with an id attribute and registers a
 * FrameSettingsSaveTask with the UndoManager. That task later writes the file through
 * writeSettings. restoreFrame reads a file back, finds the pane by the stored id and passes it the
 * node.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Iterator;

public class UndoFrameSettings
{
	private static UndoFrameSettings	instance	= null;

	private int							counter		= 0;

	/**
	 * Singleton
	 */
	private UndoFrameSettings()
	{}

	/**
	 * @return the instance
	 */
	public static UndoFrameSettings getInstance()
	{
		if (instance == null)
			synchronized (UndoFrameSettings.class)
			{
				if (instance == null)
					instance = new UndoFrameSettings();
			}
		return instance;
	}

	public String scheduleSave(String frameName)
	{
		try
		{
			// The counter rises on every call, even when no pane matches, so paths differ within a
			// run. For example, the third call uses frame_settings_2.xml.
			String path = CVSApplication.getWorkingFolder() + File.separator
					+ "settings" + File.separator + "undo" + File.separator
					+ "frame_settings_" + (counter++) + ".xml";

			Iterator iterator = CVSModulesFactory.getInstance()
					.getWorkspaceInfo().iterator();

			while (iterator.hasNext())
			{
				AbstractContentPane acp = (AbstractContentPane) iterator.next();

				if (acp.getFrameName().equals(frameName))
				{
					XmlNode state = acp.createSubject();
					if (state != null)
					{
						state.setAttribute("id", frameName);
						FrameSettingsSaveTask task = new FrameSettingsSaveTask(
								this, path, state);

						UndoManager undoManager = UndoManager.ensureInstance();
						undoManager.registerUndoSaveAction(task);
					}
					break;
				}
			}

			// When no pane matches or its state is null, nothing is registered, but the path is
			// still returned.
			return path;

		} catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
			return null;
		}
	}

	final void writeSettings(final String path, final XmlNode state)
	{
		// A missing path or state means nothing is written.
		if ((state == null) || (path == null))
			return;

		try
		{
			XmlFile f = new XmlFile(path);

			f.save(state);
		} catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	public void restoreFrame(String path)
	{
		try
		{
			if (path != null)
			{
				XmlFile f = new XmlFile(path);
				XmlNode node = f.load();

				String frameId = node.getAttribute("id");

				Iterator iterator = CVSModulesFactory.getInstance()
						.getWorkspaceInfo().iterator();

				while (iterator.hasNext())
				{
					AbstractContentPane acp = (AbstractContentPane) iterator.next();

					if (acp.getFrameName().equals(frameId))
					{
						acp.onInactiveEvent(node);
						break;
					}
				}
			}
		} catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}
	}
}
