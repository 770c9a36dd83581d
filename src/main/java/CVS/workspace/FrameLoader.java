/*
 * Fills a batch of frames with content after a template is applied. loadAll queues one
 * FrameLoadTask per frame on a LoaderTask and runs them, and each task calls back into loadFrame.
 * loadFrame looks up the frame's name in the shared table, builds a descriptor through
 * Workspace.createFrameForName and passes it to the frame's content pane. After the batch runs,
 * the table and the array are dropped, so a loader serves one loadAll only.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;
import load.descriptors.Descriptor;

import java.util.Hashtable;
import java.util.Objects;

class FrameLoader
{
	final Workspace owner;
	private ContentFrame frames[];

	private Hashtable frameSymbols;

	public FrameLoader(final Workspace _owner, final ContentFrame[] frames,
			final Hashtable frameTable)
	{
		owner = Objects.requireNonNull(_owner);

		this.frames = frames;
		this.frameSymbols = frameTable;
	}

	public void loadAll()
	{
		LoaderTask loader = new LoaderTask("ExecLoadingOperation");

		for (ContentFrame frame : this.frames)
			loader.addTask(new FrameLoadTask(this, frame));

		loader.execute();
		loader.release();

		// The table is held by reference from the constructor, so clearing it also empties the
		// caller's map.
		this.frameSymbols.clear();
		this.frameSymbols = null;
		this.frames = null;
	}

	final void loadFrame(final ContentFrame frame)
	{
		try
		{
			if (frame == null)
				return;

			AbstractContentPane content = frame.getContent();

			if (content == null)
				return;

			Descriptor template = Workspace.createFrameForName((String) frameSymbols
					.get(frame), null, owner.contract);

			if (template == null)
				return;

			// Start time of the wait. The loop polls every 10 ms and gives up once more than
			// 60,000 ms have passed, or at once if sleeping throws.
			long deadline = System.currentTimeMillis();

			// wait up to a minute for the content to become ready
			while (!content.canClose() && !content.isActionsEnabled())
			{
				try
				{
					Thread.sleep(10L);

					if ((System.currentTimeMillis() - deadline) <= 60L * 1000L)
						continue;
				} catch (Throwable e)
				{
					ErrorReporter.report(e, getClass(), "");
				}
				break;
			}

			// A pane that can close gets nothing. Otherwise a ComponentRegistrar registers the
			// descriptor and any other pane receives it as an added action.
			if (!content.canClose())
			{
				if (content instanceof ComponentRegistrar)
				{
					((ComponentRegistrar) content).register(template);
				} else
				{
					content.onAddAction(template);
				}
			}

		} catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(),
					"Trading Desktop - Load frame data");
		}
	}
}
