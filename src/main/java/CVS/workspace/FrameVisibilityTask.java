/*
 * Undoable step that finds the pane whose frame name equals the stored id. It calls onPrepare when
 * showing and onUpdate when hiding. Only the first match is touched, and with no match it does
 * nothing.
 */
package CVS.workspace;

import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;

import java.util.Iterator;

public class FrameVisibilityTask implements Undoable
{
	private String	frameId;
	private boolean	show;

	public FrameVisibilityTask(String id, boolean show)
	{
		this.frameId = id;
		this.show = show;
	}

	@Override
	public void execute()
	{
		ObjectListView workspaceInfo = CVSModulesFactory.getInstance().getWorkspaceInfo();

		for (Iterator iterator = workspaceInfo.iterator(); iterator.hasNext();)
		{
			AbstractContentPane acp = (AbstractContentPane) iterator.next();

			if (acp.getFrameName().equals(frameId))
			{
				if (show)
					acp.onPrepare();
				else
					acp.onUpdate();
				break;
			}
		}
	}

	@Override
	public void release()
	{}
}
