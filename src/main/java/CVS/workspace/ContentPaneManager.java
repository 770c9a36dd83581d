/*
 * A singleton that applies content panes to workspace frames off the caller's thread. registerPane
 * appends a pane to a queue and stores its target frame and optional callback under the pane's
 * frame name, or releases the frame when the pane is null. A ContentPaneWorker thread, started by
 * start, loops in processQueue: it takes the head pane and removes its map entries, then runs the
 * callback with retries and activates the pane before setting it into the frame. lock guards the
 * queue and both maps; stop clears running and interrupts the worker to end the loop.
 */
package CVS.workspace;

import CVS.contentpanes.CVSModulesFactory;
import CVS.q.frames.SetContentFrame;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import load.descriptors.Descriptor;

import java.util.Hashtable;
import java.util.Vector;

class ContentPaneManager {

	/**
	 * Volatile, so a manager built or cleared by one thread is seen by the others.
	 */
	private static volatile ContentPaneManager                     instance  = null;

	private                 ContentPaneWorker                      workerThread;
	private                 CVSModulesFactory                                contentSource;
	private                 Hashtable<String, WorkspaceFrame>      contentPanes;
	private                 Hashtable<String, Descriptor>                      callbacks;
	/**
	 * Slots may hold null after removePane; processQueue skips them.
	 */
	private                 Vector<AbstractContentPane>                        queue     = new Vector<AbstractContentPane>();
	private                 Object                                             lock;

	private boolean running;
	/**
	 * Set through requestRetry, typically while a callback runs; checked after each callback
	 * attempt.
	 */
	private boolean retry;

	private ContentPaneManager() {
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		contentSource = CVSModulesFactory.getInstance();
		workerThread = new ContentPaneWorker(this);
		lock = new Object();
		running = true;
		retry = false;
		contentPanes = new Hashtable<String, WorkspaceFrame>();
		callbacks = new Hashtable<String, Descriptor>();
	}

	public static ContentPaneManager getInstance() {

		if (instance == null) {
			instance = new ContentPaneManager();
		}

		return instance;
	}

	public static ContentPaneManager ensureInstance() {

		if (instance == null) {
			getInstance();
		}

		return instance;
	}

	public static void shutdown() {

		if (instance != null) {
			instance.stop();
			// A later getInstance builds a fresh manager with a new, unstarted worker.
			instance = null;
		}
	}

	public void stop() {
		running = false;

		if (workerThread.isAlive()) {
			// The interrupt cuts short the worker's 75 ms sleep so it sees running is false.
			workerThread.interrupt();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	public void requestRetry() {
		retry = true;
	}

	public AbstractContentPane getOrCreatePane(String name) {

		// When no pane exists for the name, a new "Empty" pane gets an icon from the text before
		// the last underscore; "Chart_3" gives "Chart", and with no underscore substring throws,
		// so the full name is kept.
		AbstractContentPane c = contentSource.getFrameSettings(name);

		if (c == null) {
			// Attempt to generate an "Empty Pane"
			String emptyName = contentSource.registerName("Empty", false);
			SetContentFrame emptyFrame = (SetContentFrame) contentSource.getFrameSettings(emptyName);

			String iconName = name;

			try {
				iconName = name.substring(0, name.lastIndexOf('_'));
			} catch (Throwable t) {
				// Eat it
			}

			emptyFrame.updateActionIcon(iconName);
			c = emptyFrame;
		}

		return c;
	}

	public boolean contains(String name) {

		try {
			if (contentSource == null) {
				return false;
			}
			return contentSource.hasFrame(name);
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
			return false;
		}
	}

	/**
	 * Same as the three-argument form with no callback.
	 */
	public AbstractContentPane registerPane(AbstractContentPane f, WorkspaceFrame wframe) {
		return registerPane(f, wframe, null);
	}

	public AbstractContentPane registerPane(AbstractContentPane f, WorkspaceFrame wframe, Descriptor callback) {

		// A null pane closes the frame: a ContentFrame on a desktop is detached, one without a
		// desktop is released, and any other frame is released directly.
		if (f == null) {
			if (wframe instanceof ContentFrame) {
				ContentFrame iframe = (ContentFrame) wframe;
				WorkspaceDesktop dp = (WorkspaceDesktop) iframe.getDesktopPane();

				if (dp != null) {
					EventReporter.report("Close internal frame: " + iframe.getTitle(), getClass(), "called from content pane factory", LogDestination.SERVER);
					dp.detachFrame(iframe);
				} else {
					EventReporter.report("Release internal frame: " + iframe.getTitle(), getClass(), "called from content pane factory", LogDestination.SERVER);
					iframe.releaseFrame();
				}
			} else {
				wframe.releaseFrame();
			}

			return null;
		} else {
			// Push the pane on to the queue for processing
			// asynchronously
			synchronized (lock) {
				queue.addElement(f);
				// Keyed by frame name, so a later registration with the same name replaces the
				// stored frame and callback.
				contentPanes.put(f.getFrameName(), wframe);
				if (callback != null)
					callbacks.put(f.getFrameName(), callback);
			}
		}

		return f;
	}

	public void removePane(String panelId) {
		synchronized (lock) {
			// Nulls the slot instead of removing it; when nothing matches, elIndex stays -1,
			// setElementAt throws and the empty catch swallows it, so only the map entries go.
			int elIndex = -1;
			for (int i = 0; i < queue.size(); i++) {
				AbstractContentPane acp = queue.elementAt(i);
				if (acp != null && acp.getFrameName().equals(panelId)) {
					acp.destroy();
					elIndex = i;
					break;
				}
			}
			try {
				queue.setElementAt(null, elIndex);
			} catch (Throwable t) {
			}
			contentPanes.remove(panelId);
			callbacks.remove(panelId);
		}
	}

	public void start() {
		// Every settings load (login, import, backup) starts the manager; its worker starts once.
		if (workerThread.getState() == Thread.State.NEW)
			workerThread.start();
	}

	final void processQueue() {

		while (running) {

			// Drains every queued pane before the next sleep.
			while ((running) && (queue.size() > 0)) {

				try {
					AbstractContentPane acp;

					synchronized (lock) {
						acp = queue.elementAt(0);
						// Taken under the lock so registerPane and removePane can't change the
						// queue mid-step.
						queue.removeElementAt(0);
					}

					if (acp == null) {
						continue;
					}

					String frameName = acp.getFrameName();
					WorkspaceFrame wframe;
					Descriptor callback;

					synchronized (lock) {
						wframe = contentPanes.get(frameName);
						callback = callbacks.get(frameName);
						// Entries are removed as they are read, so each frame and callback is used
						// once.
						contentPanes.remove(frameName);
						callbacks.remove(frameName);
					}

					acp.resetState();

					if (callback != null) {
						// With 3 tries, a callback that calls requestRetry every time runs three
						// times and then stops.
						int tries = 3;

						do {
							retry = false;
							tries--;

							// Undo recording is blocked around the callback and unblocked even
							// when the callback throws, because the exception is caught inside.
							UndoManager.ensureInstance().block();

							try {
								acp.addAction(callback);
							} catch (Exception e) {
								ErrorReporter.report(e, getClass());
							}

							UndoManager.ensureInstance().unblock();
						}
						while ((retry) && (tries > 0));
					}

					// The pane is activated and shown even if its callback failed.
					acp.activate();

					if (wframe != null) {
						wframe.setContent(acp);
					}
				} catch (Throwable t) {
					// Catching Throwable keeps the worker looping after a pane fails.
					ErrorReporter.report(t, getClass(), "setting the content pane for a new frame");
				}
			}

			// Clears any retry request left over from the drained panes.
			retry = false;

			try {
				// Polls the queue every 75 ms; an interrupt just ends the sleep early.
				Thread.sleep(75);
			} catch (InterruptedException ie) {
			}
		}
	}

} /**** END OF CLASS ****/
