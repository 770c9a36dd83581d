/*
 * Abstract RunnableTask base that holds the content frame it acts on and a persistent flag; the
 * two-argument constructor sets the flag to false.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

abstract class FrameBinding extends RunnableTask {

	private ContentFrame frame;
	private boolean persistent;

	public FrameBinding(WorkspaceDesktop desktop, ContentFrame frame) {
	    this.frame = frame;
	    this.persistent = false;
	}

	public FrameBinding(WorkspaceDesktop desktop, ContentFrame frame,
			boolean persistent) {
		this.frame = frame;
		this.persistent = persistent;
	}

	public ContentFrame getFrame() {
		return frame;
	}

	public boolean isPersistent() {
		return persistent;
	}

}
