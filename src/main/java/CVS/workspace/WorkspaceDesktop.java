/*
 * Hosts a workspace's content frames on a Swing desktop pane, keeps them in a locked list, saves
 * and restores their layout as XML and can arrange them automatically or by a percentage-based
 * template. Frames come in through the addFrame methods: decideAddAction picks an outcome,
 * createFrame builds and names the frame, and queueFrameAdd runs a ReplaceTask on the Swing event
 * thread before control returns. internalFrames, frames, frameBounds and the autoArrange flag are
 * shared state guarded by the lock object. arrangedBounds records the order of the last auto
 * arrangement, and cachedTemplates keeps at most one template for each frame count. release() ends
 * the desktop's life, and most entry points check isReleased() and return early after it.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.Provisioning;
import load.descriptors.Descriptor;
import CVS.M.linked.FrameGroupManager;
import CVS.M.undo.CloseInternalFrameAction;
import CVS.M.undo.InternalFrameDescriptor;
import CVS.M.undo.OpenInternalFrameAction;
import CVS.M.undo.RenameInternalFrameAction;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.TextInputDialog;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.q.frames.SetContentFrame;
import CVS.i18n.Messages;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.test.InstanceMonitor;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.RunnableTask;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TaskRunner;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkspaceDesktop extends JDesktopPane implements PageRenderer {

	/**
	 * When set, loadSettings maps saved frame ids to online names, the add methods register new
	 * ids with the online flag, and activateFrameForKey returns null.
	 */
	private boolean online = false;

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online_) {
		this.online = online_;
	}

	/**
	 * Separate from Component.setEnabled; in this class only getEnabled and setEnabledFlag read or
	 * write it.
	 */
	private boolean enabled = true;

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabledFlag(boolean newEnale) {
		enabled = newEnale;
	}

	/**
	 * Fixed at construction from the application's GUI mode; it only controls whether setGround
	 * writes its console line.
	 */
	private boolean loggingEnabled = CVSApplication.isGuiMode();

	DesktopContainerListener containerListener;

	/**
	 * Searched under lock by findFrameById and by templateMatchesFrames, apart from
	 * internalFrames; the constructor creates it empty.
	 */
	Vector frames;

	protected FrameEventListener frameListener;

	/**
	 * Attached to the global "Move frames on resize" property and to every property that
	 * buildSettings creates, so property changes reach onPropertyChanged.
	 */
	private SettingsChangeListener settingsListener;

	/**
	 * Comparator that orders the frame snapshots used by the next and previous selection and by
	 * index-based activation.
	 */
	private FrameOrderComparator selectionListener;

	/**
	 * Registry of frame titles in use; createFrame, renameFrame and updateFrameContracts reserve
	 * and free names in it.
	 */
	private FrameNameRegistry frameNames;

	/**
	 * Registers content ids for new frames, and loadSettings asks it whether saved settings exist
	 * for an id.
	 */
	protected SettingsStore frameIds;

	private FrameStateChangeListener frameCallbacks;

	/**
	 * Receives onClose for frames that trimFrames drops and for frames that addInternalFrame
	 * refuses.
	 */
	protected FrameCloseListener frameCache;

	/**
	 * Collection of persistent frames; getFramesInOrder and getTotalFrameCount add its frames to
	 * the count only while this desktop is hidden.
	 */
	FrameCollection persistentFrames;

	private PropertyContainer settings;
	/**
	 * Lifecycle listeners kept in registration order; a listener added twice is stored twice.
	 */
	Vector frameListeners;

	/**
	 * Each frame built by createFrame or addFrameNamedDesktop gets every listener here, and
	 * enableAutoArrange notifies them all.
	 */
	private Vector autoArrangeListeners;

	/**
	 * Read and written under lock by isAutoArrange, arrangeIfAuto and setAutoArrangeEnabled.
	 */
	private boolean autoArrange;

	/**
	 * When true, arrangeFrames hands the whole layout to scaleFrames instead of the row, column
	 * and grid split.
	 */
	boolean keepAspectRatio;

	/**
	 * Cleared by every accepted addInternalFrame; set by the keep-ratio toggles and by the auto
	 * arrange dialog.
	 */
	boolean rememberAutoArrangeStyle;

	/**
	 * Registers frames for resize handling and holds the push-siblings and docking flags that
	 * saveSettings writes out.
	 */
	FrameResizeManager autoArranger;

	private Color borderColor;

	private Color titleColor;

	/**
	 * Set once by release(); it is never cleared.
	 */
	private boolean released;

	private KeyBindingRegistry layoutStrategy;

	public Color getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(Color newBorderColor) {
		this.borderColor = newBorderColor;
	}

	public Color getTitleColor() {
		return this.titleColor;
	}

	public void setTitleColor(Color newTitleColor) {
		this.titleColor = newTitleColor;
	}

	/**
	 * Monitor for changes to internalFrames, frames, frameBounds and autoArrange; it is reentrant,
	 * so the nested locking in forgetBounds does not block.
	 */
	Object lock;

	/**
	 * Layout whose cell count is compared with getTotalFrameCount before it is reapplied.
	 */
	protected WorkspaceTemplate currentTemplate;

	/**
	 * At most one template for each frame count, filled by saveCachedTemplate and used by
	 * selectTemplateForCount; it stays null until a template is cached or loaded.
	 */
	private ObjectList cachedTemplates;

	/**
	 * PersistedFrame records keyed by title, which holds a content id; hidden desktops keep
	 * persistent frames' bounds, icon and maximum state here.
	 */
	protected Vector frameBounds;

	/**
	 * Records written by the last arrangeFrames pass in placement order; while it is non-empty
	 * getFramesInOrder follows this order, and disabling auto arrange clears it.
	 */
	private Vector arrangedBounds;

	/**
	 * Frames on this desktop in add order; re-adding a frame moves it to the end, so trimFrames
	 * removes the newest non-persistent frames first.
	 */
	Vector internalFrames;

	/**
	 * Frame selected by activateLastFrame; while it is null that method runs focusRunnable
	 * instead.
	 */
	ContentFrame lastSelectedFrame;

	/**
	 * View told through attachWorkspace whenever the current template or its dirty state changes.
	 */
	protected WorkspaceView templateListener;

	/**
	 * Set by markTemplateDirty; the next applyTemplateLayout clears it and first lets
	 * arrangeRemaining assign frames to unmatched cells.
	 */
	private boolean templateDirty;

	/**
	 * Desktop and workspace names; the undo actions and saved settings identify this desktop by
	 * it.
	 */
	private WorkspaceKey identity;

	/**
	 * Passed to setTitleBarLocked on each added frame and saved as the "internal" attribute; it
	 * starts true.
	 */
	boolean internalMode;

	/**
	 * Wires the collaborators, creates the empty lists, picks the drag mode from the Java version
	 * and subscribes to the global "Move frames on resize" setting.
	 */
	public WorkspaceDesktop(String frame_, String desktop_,
			SettingsStore idManager, FrameNameRegistry names,
			FrameCloseListener cache, FrameCollection collection,
			FrameStateChangeListener callbacks,
			WorkspaceView templateLoader) {
		identity = new WorkspaceKey(desktop_, frame_);
		templateListener = templateLoader;
		lastSelectedFrame = null;
		internalMode = true;

		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

		// Must exist before buildSettings runs below, because buildSettings registers this
		// listener on each property it creates.
		settingsListener = new SettingsChangeListener(this);

		frameNames = names;
		frameIds = idManager;

		frameListeners = new Vector(1);

		autoArrangeListeners = new Vector(1);

		frameListener = new FrameEventListener(this);

		frameCache = cache;
		persistentFrames = collection;
		frameCallbacks = callbacks;
		autoArrange = false;
		rememberAutoArrangeStyle = false;
		currentTemplate = null;
		templateDirty = false;
		lock = new Object();
		frameBounds = new Vector(1);
		internalFrames = new Vector(3);

		autoArranger = new FrameResizeManager(this);

		frames = new Vector(3);

		arrangedBounds = new Vector(3);

		containerListener = new DesktopContainerListener(this);

		this.addContainerListener(containerListener);

		// Creates the desktop-local title bar properties that createFrame and onPropertyChanged
		// read by name.
		settings = this.buildSettings();

		boolean move_on_resize = true;

		try {
			// Compares the version as a string: "1.5.0_22" sorts before "1.6.0_11" and keeps
			// move_on_resize true, while "1.8.0_151" sorts after it and turns move_on_resize off.
			String version = System.getProperty("java.version");

			if (version.compareTo("1.6.0_11") < 0)
				move_on_resize = true;
			else
				move_on_resize = false;

		} catch (Throwable t) {

			// If the version check throws, move_on_resize keeps its initial true value, so outline
			// dragging is still used.
			ErrorReporter
					.report(
							t,
							this.getClass(),
							"desktop pane: compare java version to determine if the outline drag should be enabled or not");

		}

		// Outline drag shows only a frame outline while the frame is dragged; otherwise the Swing
		// default drag mode stays.
		if (move_on_resize)
			this.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

		selectionListener = new FrameOrderComparator(this);

		// The global setting seeds push-siblings on the arranger now, and settingsListener keeps
		// it in step later; release() removes that listener again.
		Property moveFramesOnResize = GeneralSettings.getInstance().getProperties()
		.getProperty("Move frames on resize");

		this.autoArranger.setPushSiblings(((Boolean) moveFramesOnResize.getValue())
				.booleanValue());
		moveFramesOnResize.addChangeListener(settingsListener);

		this.setBackground(ThemeColors.HEADER_BG);

	}

	public boolean isReleased() {
		return this.released;
	}

	/**
	 * Runs only once: the released flag stops repeated calls, and later calls to the guarded
	 * methods return early.
	 */
	public void release() {
		if (this.released)
			return;

		this.released = true;

		// Iterates a snapshot so that releaseFrame may change internalFrames without affecting the
		// loop.
		ContentFrame[] copy = this.getFramesArray();

		try {

			for (int i = 0; i < copy.length; i++) {
				// Only frames of type "internal" are released; persistent frames are left
				// untouched.
				if (copy[i].getFrameType() == "internal") {
					copy[i].releaseFrame();
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "release internal frames");
		}

		// Listener lists are emptied before references are dropped, so nothing registered here is
		// notified after release.
		frameListeners.clear();

		autoArrangeListeners.clear();

		this.autoArranger.release();

		GeneralSettings.getInstance().getProperties()
				.getProperty("Move frames on resize").removeChangeListener(settingsListener);

		// The shared collaborators are nulled, so any later call that reaches them through a path
		// without an isReleased check throws NullPointerException.
		this.settingsListener = null;

		this.frameNames = null;

		this.frameIds = null;

		this.frameCache = null;

		this.persistentFrames = null;

		this.frameCallbacks = null;

		this.templateListener = null;

	}

	/**
	 * Reports release to the instance monitor, pairing with onInstanceCreated in the constructor.
	 */
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}

	/**
	 * Returns the first diagonal offset 0, 15, 30 and so on where no component sits at (offset,
	 * offset). Example: components at (0,0) and (15,15) give 30. If offset minus 5 exceeds the
	 * width or height it falls back to 0; with a width of 20, offset 30 gives 25 > 20 and so 0.
	 */
	public int nextCascadeOffset() {
		int position = 0;
		Component[] comp = getComponents();
		boolean done = false;
		while (!done) {
			done = true;
			for (int i = 0; i < comp.length; i++) {
				// A component only blocks the offset if both its x and its y equal the candidate
				// position.
				if (comp[i].getX() == comp[i].getY()
						&& comp[i].getX() == position) {
					done = false;
					break;
				}
			}
			if (done)
				break;
			position += 15;
		}

		// Keeps a cascaded frame from starting outside a small desktop.
		if ((position - 5) > this.getWidth() || (position - 5) > this.getHeight()) {
			position = 0;
		}

		return position;
	}

	/**
	 * Builds, names, sizes, wires and shows one frame while undo recording is blocked. It returns
	 * null if construction throws, or a partly configured frame if a later step throws; either way
	 * the exception is reported.
	 */
	protected ContentFrame createFrame(String frame, String inter, String type,
			Descriptor descr, Rectangle frameBounds, boolean trimNew) {
		ContentFrame newFrame = null;

		// Blocking keeps the setup steps below out of the undo history; unblock runs after the
		// catch block.
		UndoManager.getInstance().block();
		try {
			String check;

			// A taken title has its numeric suffix stripped, and the registry then picks a unique
			// name for that type from the stem.
			if (frameNames.isTaken(frame)) {

				check = frameNames.stripNumericSuffix(frame);

				check = frameNames.uniqueNameFor(type, check);

			} else {
				check = frame;
			}

			// The chosen name is reserved before the frame exists, so a second createFrame with
			// the same request gets a different name.
			frameNames.add(check);

			frame = check;

			// The frame name and the content id are separate: check is the title, and inter is the
			// content id.
			newFrame = new ContentFrame(check, inter, frameNames, descr, trimNew);

			// Every auto-arrange listener known to the desktop is attached to the new frame as
			// well.
			for (FrameStateListener2 f : (Vector<FrameStateListener2>) this.autoArrangeListeners) {
				newFrame.addArrangeListener(f);
			}

			// Frames start in the non-persistent type and are toggled once when "persistent" is
			// asked for.
			if (type.equals("persistent")) {
				newFrame.toggleFrameType();
			}

			// Without explicit bounds the frame takes 71% of each desktop side at the cascade
			// offset. Example: a 1000x700 desktop gives a 710x497 frame at (30,30) if offsets 0
			// and 15 are taken.
			if (frameBounds == null) {
				int position = this.nextCascadeOffset();
				newFrame.setBounds(position, position, (int) (this.getWidth() * 0.71),
						(int) (this.getHeight() * 0.71));
			} else {
				newFrame.setBounds(frameBounds);
			}

			newFrame.addInternalFrameListener(this.frameListener);
			newFrame.addMaximumListener(this.frameListener);
			newFrame.addFrameListener(this.frameCallbacks);

			newFrame.showFrame();

			newFrame.setTitleBarVisible(((Boolean) settings.getProperty(
					"Show the titlebar").getValue()).booleanValue());

			// Internal frames follow the desktop's ground (BACK stays BACK, anything else becomes
			// FORE); all other frames go on the FORE layer.
			if (newFrame.getFrameType() == "internal") {
				newFrame.setLayer(ground == ColorTarget.BACK ? ColorTarget.BACK
						: ColorTarget.FORE);
			} else {
				newFrame.setLayer(ColorTarget.FORE);
			}
		} catch (Exception createException) {
			ErrorReporter.report(createException, this.getClass());
		}
		// Unblock is reached whether or not an Exception was caught above.
		UndoManager.getInstance().unblock();

		return newFrame;
	}

	/**
	 * An empty requested name makes createFrame pick a name for the type; the saved state is
	 * loaded only after the frame has been built and shown.
	 */
	ContentFrame createFrameFromSettings(String inter, XmlNode frameSettings,
			String type) {
		ContentFrame frame = createFrame("", inter, type, (Descriptor) null,
				(Rectangle) null, false);
		if (frame == null) {
			return null;
		}
		frame.loadState(frameSettings);
		return frame;
	}

	/**
	 * The cast assumes that the selected frame is a ContentFrame; any other JInternalFrame
	 * subclass there throws ClassCastException.
	 */
	public ContentFrame getSelectedContentFrame() {
		return (ContentFrame) this.getSelectedFrame();
	}

	/**
	 * The per-workspace limit comes from the application's workspaces frame, so it can change
	 * while the desktop runs.
	 */
	public static int getMaxFrames() {
		return CVSApplication.getInstance().getWorkspacesFrame().getMaxFramesPerWorkspace();
	}

	/**
	 * Drops the newest non-persistent frames until internalFrames holds no more than the limit.
	 * The limit is raised to at least 10; for example, a limit of 8 with 12 frames, two of them
	 * persistent, leaves 10 frames.
	 */
	public void trimFrames() {
		int trimCount = getMaxFrames();
		// The floor of 10 applies even when the configured maximum is lower.
		if (trimCount < 10) {
			trimCount = 10;
		}

		try {
			synchronized (this.lock) {
				// The surplus is recomputed after each removal, so the loop ends once the list is
				// at the limit.
				int removeCount = (internalFrames.size() - trimCount);

				FrameGroupManager account = CVSApplication.getInstance().getWorkspacesFrame().getAccount();

				while (removeCount > 0) {
					boolean onlyPersistentLeft = true;
					ContentFrame toRemove = null;
					// Scanning from the end selects the most recently added non-persistent frame;
					// if every frame is persistent the loop stops without removing anything.
					for (int i = internalFrames.size() - 1; i >= 0; i--) {
						toRemove = (ContentFrame) internalFrames.get(i);
						if (toRemove.getFrameType() != "persistent") {
							onlyPersistentLeft = false;
							break;
						}
					}
					if (onlyPersistentLeft) {
						break;
					} else {
						// The frame leaves the list, the arranger, the desktop listeners, the
						// cache and the account; this method does not call Container.remove on it.
						internalFrames.remove(toRemove);
						autoArranger.unregisterFrame(toRemove);
						toRemove.removeInternalFrameListener(frameListener);
						toRemove.removeMaximumListener(frameListener);
						frameCache.onClose(toRemove);
						account.unregisterFrame((WorkspaceFrame) toRemove);
						removeCount = (internalFrames.size() - trimCount);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}

	}

	/**
	 * Wraps around using the sorted snapshot: with 3 frames index 2 goes to 0, and no selection
	 * (-1) goes to 0.
	 */
	public void selectNextFrame() {
		int selectedIndex = this.getSelectedIndex();
		if (selectedIndex < getFrameCount() - 1)
			selectedIndex++;
		else
			selectedIndex = 0;
		activateFrame(selectedIndex);
	}

	/**
	 * Wraps backwards: index 0 or no selection (-1) goes to the last frame, frame count minus 1.
	 */
	public void selectPreviousFrame() {
		int selectedIndex = this.getSelectedIndex();
		if (selectedIndex > 0)
			selectedIndex--;
		else
			selectedIndex = this.getFrameCount() - 1;
		activateFrame(selectedIndex);
	}

	private ObjectList frameList = new ObjectList();

	/**
	 * Reuses the single frameList field, so each call overwrites the list returned by the previous
	 * call; null entries are skipped and the rest are sorted by selectionListener.
	 */
	private ObjectList snapshotFrames() {
		ContentFrame[] copy = this.getFramesArray();
		frameList.clear();
		for (int i = 0; i < copy.length; i++)

			if (copy[i] != null)
				frameList.add(copy[i]);

		// The sorted order, not the add order, is what selectNextFrame and activateFrame index
		// into.
		Sorter.sort(frameList, selectionListener);
		return frameList;
	}

	/**
	 * Returns -1 when nothing is selected or when building the snapshot fails.
	 */
	private int getSelectedIndex() {
		try {
			return snapshotFrames().indexOf((ContentFrame) getSelectedFrame());
		} catch (Throwable t) {
			return -1;
		}

	}

	/**
	 * Selects the frame at the index in the sorted snapshot. An out-of-range index throws inside
	 * the try and is only reported.
	 */
	public void activateFrame(int index) {
		try {
			if (getFrameCount() == 0) { // just request focus if the last desktop has no frames
				Component c = CVSApplication.getInstance().getWorkspacesFrame()
						.getFocusTarget();

				if (c != null && CVSApplication.getInstance().getWorkspacesFrame().isActive()) {
					c.requestFocus();
				}
				return;
			}
			// The local snapshot hides the frames field and is the shared frameList, so it must be
			// used before another snapshot is taken.
			ObjectList frames = snapshotFrames();
			ContentFrame frame = (ContentFrame) frames.get(index);
			if (frame != null) {

				frame.setSelected(true);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "activate frame");
		}
	}

	/**
	 * Selects the frame whose title equals the given one; with no frames it only moves focus, as
	 * activateFrame does.
	 */
	public void activateFrameByTitle(String title) {
		ObjectList frames;
		int i;
		ContentFrame frame = null;

		try {
			if (getFrameCount() == 0) { // just request focus if the last
				// desktop has no frames
				Component c = CVSApplication.getInstance().getWorkspacesFrame()
						.getFocusTarget();

				if (c != null && CVSApplication.getInstance().getWorkspacesFrame().isActive()) {
					c.requestFocus();
				}
				return;
			}
			frames = snapshotFrames();

			// The loop does not stop at a match, so when several titles are equal the last one in
			// sorted order wins.
			for (i = 0; i < frames.size(); i++)
				if ((((ContentFrame) frames.get(i)).getTitle().compareTo(title)) == 0)
					frame = (ContentFrame) frames.get(i);

			if (frame != null) {

				// An iconified frame is only restored; a visible one is raised and selected.
				if (frame.isIcon())
					frame.setIcon(false);
				else {
					frame.toFront();
					frame.setSelected(true);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "activate frame");
		}
	}

	/**
	 * Falls back to focusRunnable only when no last selected frame is stored; with neither set
	 * nothing happens.
	 */
	public void activateLastFrame() {
		if (lastSelectedFrame != null)
			lastSelectedFrame.setSelected(true);
		else if (focusRunnable != null)
			focusRunnable.run();
	}

	/**
	 * Run by activateLastFrame when no frame was selected on this desktop yet.
	 */
	private Runnable focusRunnable;

	public void setFocusRunnable(Runnable focusRunnable) {
		this.focusRunnable = focusRunnable;
	}

	/**
	 * Selects the last frame of the persistent collection, if there is one.
	 */
	public void activatePersistentFrame() {
		ContentFrame[] copy = persistentFrames.getFrames();
		if (copy.length > 0) {
			copy[copy.length - 1].setSelected(true);
		}
	}

	/**
	 * Counts only internalFrames; getTotalFrameCount adds the persistent collection while the
	 * desktop is hidden.
	 */
	public int getFrameCount() {
		return internalFrames.size();
	}

	/**
	 * Copies without taking lock; getFramesArray wraps this call in the lock.
	 */
	public Vector copyFrames() {
		Vector result = new Vector(this.internalFrames.size());
		result.addAll(this.internalFrames);
		return result;
	}

	/**
	 * Returns a locked snapshot array, so callers can iterate it while frames are added or
	 * removed.
	 */
	public ContentFrame[] getFramesArray() {
		Vector copy;
		ContentFrame[] frames;
		synchronized (this.lock) {
			copy = this.copyFrames();
			frames = new ContentFrame[copy.size()];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = (ContentFrame) copy.elementAt(i);
			}
		}
		return frames;
	}

	/**
	 * Returns frames in layout order. After an auto arrangement it follows arrangedBounds, with
	 * null slots for ids no longer found; a showing desktop otherwise returns its internal frames;
	 * a hidden one puts persistent frames first.
	 */
	protected ContentFrame[] getFramesInOrder() {
		ContentFrame[] frames;

		// A non-empty arrangedBounds means an auto arrangement ran since auto arrange was last
		// switched off.
		int fCount = arrangedBounds.size();

		if (fCount > 0) {
			frames = new ContentFrame[fCount];
			for (int k = 0; k < fCount; k++) {
				PersistedFrame wfr = (PersistedFrame) arrangedBounds
						.elementAt(k);
				ContentFrame frame = findFrameById(wfr.title);
				if (frame == null) {
					LogManager2.getInstance().getDefaultLog().log(
							"errors", "Frame not found for id: " + wfr.title
									+ " in " + this.getClass().toString());
				} else {
					frames[k] = frame;
				}
			}
		} else {
			// A visible desktop shows only its own frames, so the persistent collection is left
			// out.
			if (this.isShowing()) {
				return this.getFramesArray();
			}

			ContentFrame[] internalFrames;
			ContentFrame[] persistentFrames;
			ContentFrame[] totalFrames;

			internalFrames = this.getFramesArray();

			if (this.persistentFrames != null) {
				persistentFrames = this.persistentFrames.getFrames();
			} else {
				persistentFrames = new ContentFrame[0];
			}

			// Persistent frames are capped so that the total stays within the limit. Example:
			// limit 12, 10 internal and 4 persistent frames give 2 persistent plus 10 internal.
			int persFramesCount = Math.min(persistentFrames.length,
					getMaxFrames() - internalFrames.length);

			totalFrames = new ContentFrame[persFramesCount + internalFrames.length];

			int count = 0;
			for (int i = 0; i < persFramesCount; i++) {
				totalFrames[count++] = persistentFrames[i];
			}
			for (int i = 0; i < internalFrames.length; i++) {
				totalFrames[count++] = internalFrames[i];
			}
			return totalFrames;
		}
		return frames;
	}

	public FrameResizeManager getAutoArranger() {
		return this.autoArranger;
	}

	/**
	 * Looks up by content id, first in the frames vector under lock and then in the persistent
	 * collection; a null id returns null.
	 */
	ContentFrame findFrameById(String id) {
		if (id == null)
			return null;

		synchronized (this.lock) {
			for (int i = 0; i < frames.size(); i++) {
				ContentFrame w = (ContentFrame) frames.elementAt(i);

				if (id.equals(w.getContentId()))
					return w;
			}
		}

		// Reads the field once into a local so a concurrent release cannot null it between the
		// check and the use.
		FrameCollection persistentFrames = this.persistentFrames;
		if (persistentFrames != null) {
			ContentFrame[] w = persistentFrames.getFrames();
			for (int i = 0; i < w.length; i++) {
				if (id.equals(w[i].getContentId())) {
					return w[i];
				}
			}
		}
		return null;
	}

	/**
	 * Matches both title and the content's frame type; title must not be null, since title.equals
	 * is called on it.
	 */
	public ContentFrame findFrameByTitleAndId(String title, String type) {

		// Synchronizes on the list object itself rather than on lock.
		synchronized (this.internalFrames) {
			for (int i = 0; i < this.internalFrames.size(); i++) {
				ContentFrame w = (ContentFrame) this.internalFrames.elementAt(i);
				if ((title.equals(w.getTitle()) == true) && (w.getContent().getFrameType().equals(type))) {
					return w;
				}
			}
		}

		return null;
	}

	/**
	 * Takes a frame off this desktop when it is switched to external, then reselects the template
	 * and reapplies the ground.
	 */
	public void removeFrame(ContentFrame externalFrame) {
		// Caches the current template while the old frame count still holds, so
		// selectTemplateForCount can bring it back later.
		this.saveCachedTemplate();

		remove(externalFrame);
		synchronized (lock) {
			this.internalFrames.remove(externalFrame);
		}

		externalFrame.removeInternalFrameListener(frameListener);
		externalFrame.removeMaximumListener(frameListener);
		// Removing a persistent frame only marks the template dirty; removing any other frame
		// picks the cached template that fits the new count.
		if (externalFrame.getFrameType() == "persistent") {
			markTemplateDirty();
		} else {
			selectTemplateForCount();
		}

		try { // logging
			ConsoleLogger.flushLog();
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.]Desktop [");
			sb.append(this.getDesktopName());
			sb.append(" - ");
			sb.append(this.getWorkspaceName());
			sb.append("] - frame [");
			sb.append(externalFrame.getContentId());
			sb.append(" - ");
			sb.append(externalFrame.getTitle());
			sb.append("] switched to external");
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"internal frame switched to external");
		}

		// Re-running setGround with the current value recomputes the layer of each remaining
		// frame.
		setGround(getGround());
	}

	/**
	 * Does nothing after release; otherwise it caches the template and runs ToExternalTask,
	 * directly on the event thread or later from any other thread.
	 */
	public void detachFrame(ContentFrame frame) {
		if (this.isReleased())
			return;

		this.saveCachedTemplate();
		FrameBinding ui = new ToExternalTask(this, frame);

		// Off the event thread the task is queued, so the frame may still be attached when this
		// method returns.
		if (SwingUtils.isOnEventThread()) {
			ui.run();
		} else {
			SwingUtils.invokeLater(ui);
		}

	}

	/**
	 * Selects the first frame in add order, then activates the position that frame takes in the
	 * sorted snapshot.
	 */
	private void activateLastSelected() {
		try {
			if (this.internalFrames.size() > 0)
				this.setSelectedFrame((ContentFrame) internalFrames.get(0));
			activateFrame(this.getSelectedIndex());
		} catch (Throwable t) {

			ErrorReporter.report(t, this.getClass(),
					"Activate last selected internal frame");
		}

	}

	/**
	 * Moves the frame to the end of the list and registers it again with the arranger, then
	 * un-maximizes the current selection before selecting it.
	 */
	public void persistentToInternal(ContentFrame frame) {
		synchronized (lock) {
			this.internalFrames.remove(frame);
			this.internalFrames.add(frame);
			this.autoArranger.unregisterFrame(frame);
			this.autoArranger.registerFrame(frame);
		}

		// Un-maximizing first stops a maximized frame from covering the frame about to be
		// selected.
		ContentFrame selectedFrame = this.getSelectedContentFrame();
		if (selectedFrame != null && !selectedFrame.isIcon()) {
			try {
				selectedFrame.setMaximum(false);
			} catch (PropertyVetoException e) {
				ErrorReporter.report(e, WorkspaceDesktop.class);
			}
		}
		frame.setSelected(true);

		try { // logging
			ConsoleLogger.flushLog();
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.]Desktop [");
			sb.append(this.getDesktopName());
			sb.append(" - ");
			sb.append(this.getWorkspaceName());
			sb.append("] - frame [");
			sb.append(frame.getContentId());
			sb.append(" - ");
			sb.append(frame.getTitle());
			sb.append("] perstistent -> internal");
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"frame persistent to internal");
		}

		setGround(getGround());
	}

	/**
	 * Reorders and re-registers the frame like persistentToInternal, but changes neither the
	 * selection nor the ground.
	 */
	public void internalToPersistent(ContentFrame frame) {
		synchronized (lock) {
			this.internalFrames.remove(frame);
			this.internalFrames.add(frame);
			this.autoArranger.unregisterFrame(frame);
			this.autoArranger.registerFrame(frame);
		}

		try { // logging
			ConsoleLogger.flushLog();
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.]Desktop [");
			sb.append(this.getDesktopName());
			sb.append(" - ");
			sb.append(this.getWorkspaceName());
			sb.append("] - frame [");
			sb.append(frame.getContentId());
			sb.append(" - ");
			sb.append(frame.getTitle());
			sb.append("] internal -> perstistent");
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"frame persistent to internal");
		}
	}

	/**
	 * Reloads every frame on the Swing container in parallel and returns after TaskRunner has been
	 * released.
	 */
	public void reloadFrames() {

		if (this.isReleased())
			return;

		TaskRunner runner = new TaskRunner();

		// Uses the container's frames rather than internalFrames, so components added but not
		// tracked are included.
		JInternalFrame[] copy = super.getAllFrames();

		for (int i = 0; i < copy.length; i++) {

			try {

				// A frame that is not a WorkspaceFrame fails this cast, is reported and is left
				// out of the reload.
				WorkspaceFrame frame = (WorkspaceFrame) copy[i];

				runner.addTask(new ReloadFrameTask(this, frame));

			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(),
						"populate executor with the reload tasks");
			}
		}

		// Tasks run only after all have been queued.
		runner.runConcurrently();
		runner.release();

	}

	/**
	 * Restores container properties, internal frames, stored bounds, templates and flags from XML.
	 * The order matters: bounds records are kept only for frames that already exist, so frames
	 * must be created first.
	 */
	public void loadSettings(XmlNode settings) {
		if (this.isReleased())
			return;

		if (settings == null) {
			return;
		}

		try {
			// Any failure in the container properties is reported and loading carries on with the
			// frames.
			XmlNode containerSettings = settings.getChild("container");
			if (containerSettings != null) {
				this.settings.setPropertyKind(containerSettings);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings");
		}

		// Each child becomes a frame unless an exception is thrown for it; that child is reported
		// and skipped.
		XmlNode framesSettings = settings.getChild("internalFrames");

		if (framesSettings != null) {
			Vector subs = framesSettings.getChildren();
			if (subs != null) {
				for (int i = 0; i < subs.size(); i++) {

					try {
						XmlNode frameSettings = (XmlNode) subs.elementAt(i);
						String id = frameSettings.getAttribute("id");
						// Online desktops map offline ids to an online name built from a known
						// prefix. The checks run in sequence, so the last matching prefix wins;
						// "Empty..." ids are dropped, and an unknown prefix passes "" to
						// toOnlineName. Example: "Charts 3" becomes toOnlineName("Charts").
						if (this.isOnline()
								&& !id.startsWith("_Online__")) {

							// Ids that already start with "_Online__" skip this block and keep
							// their value.
							String prefix = "";
							if (id.startsWith("Charts"))
								prefix = "Charts";
							if (id.startsWith("Price Ladder"))
								prefix = "Price Ladder";
							if (id.startsWith("Options Chain"))
								prefix = "Options Chain";
							if (id.startsWith("Orders & Positions Monitor"))
								prefix = "Orders & Positions Monitor";
							if (id.startsWith("Quote Monitor"))
								prefix = "Quote Monitor";
							if (id.startsWith("Block Trades"))
								prefix = "Block Trades";
							if (id.startsWith("Empty"))
								id = null;
							if (id != null)
								id = CVSModulesFactory.toOnlineName(prefix);
						}
						// Frames are created only for ids whose content the settings store holds.
						if (id != null && (frameIds.getFrameSettings(id) != null))
							queueFrameAdd(
									false,
									createFrameFromSettings(id, frameSettings,
											"internal"));
					} catch (Throwable t) {
						ErrorReporter.report(t, this.getClass(),
								"creating int frame from settings:"
										+ subs.elementAt(i));
					}
				}
			}
		}

		// Each bounds child needs integer x, y, width and height attributes; a missing or
		// non-numeric one makes parseInt throw, so that child is reported and skipped. Missing
		// icon or maximum attributes parse as false.
		XmlNode frameBoundsSettings = settings.getChild("persFrmBounds");
		if (frameBoundsSettings != null) {
			Vector subs = frameBoundsSettings.getChildren();
			if (subs != null) {
				for (int i = 0; i < subs.size(); i++) {
					try {
						XmlNode frameSettings = (XmlNode) subs.elementAt(i);
						String title = frameSettings.getAttribute("title");
						Rectangle bounds = new Rectangle();
						// The rectangle is built field by field, so the first bad attribute stops
						// the record before it is stored.
						bounds.x = Integer.parseInt(frameSettings
								.getAttribute("x"));
						bounds.y = Integer.parseInt(frameSettings
								.getAttribute("y"));
						bounds.width = Integer.parseInt(frameSettings
								.getAttribute("width"));
						bounds.height = Integer.parseInt(frameSettings
								.getAttribute("height"));

						PersistedFrame frameRecord = new PersistedFrame(
								this, title, bounds);

						frameRecord.icon = Boolean.parseBoolean(frameSettings
								.getAttribute("icon"));

						frameRecord.maximum = Boolean.parseBoolean(frameSettings
								.getAttribute("maximum"));

						// Removing the old record first keeps at most one record per title.
						forgetBounds(title);

						// Records for ids that match no current frame are dropped.
						if (this.findFrameById(title) != null) {
							this.frameBounds.addElement(frameRecord);
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, this.getClass(),
								"load settings:" + subs.elementAt(i));
					}
				}
			}
		}

		// A saved template replaces currentTemplate, and ReleaseTask is queued on the event thread
		// after it.
		XmlNode templateLoader = settings.getChild("template");

		if (templateLoader != null) {
			try {

				currentTemplate = new WorkspaceTemplate(templateLoader);

				SwingUtils.invokeLater(new ReleaseTask(this));

			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "load settings:"
						+ templateLoader);

			}
		}
		// loading cached templates
		XmlNode cached_templates = settings.getChild("cached_templates");

		// Builds a fresh cache; if one child fails, the templates read before it are kept and the
		// rest are skipped.
		if (cached_templates != null) {
			try {
				cachedTemplates = new ObjectList(cached_templates
						.getChildCount());

				Vector templates = cached_templates.getChildren();

				for (XmlNode t : (Vector<XmlNode>)templates) {
					WorkspaceTemplate temp = new WorkspaceTemplate(t);
					cachedTemplates.add(temp);
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "load cached templates");
			}
		}

		// parseBoolean returns false for a missing attribute, so these flags default to off rather
		// than throwing.
		try {
			this.autoArrange = Boolean.parseBoolean(settings
					.getAttribute("autoArrange"));
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings: autoarrange");
		}

		try {
			this.keepAspectRatio = Boolean.parseBoolean(settings
					.getAttribute("keepAspectRatio"));
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings: keepFramesAspectRatio");
		}

		try {
			this.rememberAutoArrangeStyle = Boolean.parseBoolean(settings
					.getAttribute("rememberAutoArrangeStyle"));
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings: rememberAutoArrangeStyle");
		}

		try {
			boolean docking = Boolean.parseBoolean(settings
					.getAttribute("enableDockingFrames"));
			// Only a true value changes docking; false leaves the arranger's current setting.
			if (docking == true)
				this.setDockingEnabled(docking);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings: docking frames");
		}

		// The attribute is read only when present and when Provisioning reports the feature
		// checked here; otherwise internalMode keeps its current value, true after construction.
		try {
			if (settings.getAttribute("internal") != null && Provisioning.getInstance().hasFeature(6917529027641098240L))
				internalMode = Boolean.parseBoolean(settings
					.getAttribute("internal"));
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings: internal/external state");
		}
	}

	/**
	 * Writes the attributes and children that loadSettings reads back, under the same names, into
	 * the node it is given and returns that node.
	 */
	public XmlNode saveSettings(XmlNode settings) {

		settings.setAttribute("id", identity.getDesktopName());

		// The container properties go out as a child node, which loadSettings expects under
		// "container".
		settings.addChild(this.settings.getPropertyKind());

		settings.setAttribute("autoArrange", String.valueOf(this.autoArrange));

		settings.setAttribute("keepAspectRatio", String
				.valueOf(this.keepAspectRatio));

		settings.setAttribute("rememberAutoArrangeStyle", String
				.valueOf(this.rememberAutoArrangeStyle));

		// The docking state comes from the arranger, not from a field of this class.
		settings.setAttribute("enableDockingFrames", String
				.valueOf(this.autoArranger.getResizeEnabled()));

		settings.setAttribute("internal", String
				.valueOf(this.internalMode));

		if (this.currentTemplate != null) {

			settings.addChild(this.currentTemplate.toElement());

		}

		if (this.cachedTemplates != null) {
			try {

				XmlNode cached = new XmlNode("cached_templates");

				for (int i = 0; i < this.cachedTemplates.size(); i++) {

					WorkspaceTemplate temp = (WorkspaceTemplate) this.cachedTemplates.get(i);

					XmlNode tem = temp.toElement();

					cached.addChild(tem);

				}

				settings.addChild(cached);
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "save cached templates");
			}

		}

		// Writes one child per bounds record. A live frame on this desktop supplies its current
		// bounds, or its normal bounds while iconified or maximized; otherwise the stored bounds
		// are used. Icon and maximum flags always come from the record.
		XmlNode framesBounds = new XmlNode("persFrmBounds");
		for (int i = 0; i < this.frameBounds.size(); i++) {
			PersistedFrame rec = (PersistedFrame) this.frameBounds
					.elementAt(i);
			Rectangle bounds = rec.bounds;
			ContentFrame frame = this.findFrameById(rec.title);
			// Normal bounds are the size to restore, so an iconified or maximized state is not
			// saved as the frame's size.
			if (frame != null && frame.getDesktopPane() == this) {
				bounds = (frame.isIcon() || frame.isMaximum()) ? frame
						.getNormalBounds() : frame.getBounds();
			}

			if (bounds != null) {
				XmlNode frameBounds = new XmlNode("bounds");
				frameBounds.setAttribute("title", rec.title);
				frameBounds.setAttribute("x", String.valueOf(bounds.x));
				frameBounds.setAttribute("y", String.valueOf(bounds.y));
				frameBounds.setAttribute("width", String
						.valueOf(bounds.width));
				frameBounds
						.setAttribute("height", String.valueOf(bounds.height));
				frameBounds.setAttribute("icon", String.valueOf(rec.icon));
				frameBounds.setAttribute("maximum",
						String.valueOf(rec.maximum));
				// Records whose frame can no longer be found are left out of the saved XML.
				if (this.findFrameById(rec.title) != null)
					framesBounds.addChild(frameBounds);
			}
		}
		settings.addChild(framesBounds);

		XmlNode internalFramesSettings = new XmlNode("internalFrames");

		// Saving in layout order lets a reload rebuild frames in the same arrangement order.
		ContentFrame[] internalFrames = getFramesInOrder();

		for (int i = 0; i < internalFrames.length; i++) {

			ContentFrame frame = internalFrames[i];
			if (frame != null) {
				// Only internal frames are written here; null slots and other frame types are
				// skipped.
				if (frame.getFrameType() == "internal") {
					internalFramesSettings.addChild(frame.saveState());
				}
			}
		}
		settings.addChild(internalFramesSettings);

		return settings;
	}

	/**
	 * Outcome handling: CONTINUE registers the id with the online flag; CREATE_ON_WEW_WORKSPACE
	 * registers it offline and queues the frame as remote; LOAD_TO_EXISTING_FRAME returns
	 * createFrameForLoad's result, which is null in this class; CLOSE returns null. Returns null
	 * after release.
	 */
	public ContentFrame addFrameSized(String frame, String inter, String type,
			Descriptor descr, Dimension size, boolean trimNew) {
		if (this.isReleased())
			return null;
		ContentFrame result = null;

		try {

			ContentFrame newFrame = null;

			boolean fromRemotWorkspace = false;
			// In this class the hook always answers CONTINUE; subclasses can override it.
			FrameAddResult dr = decideAddAction(true, inter, type, descr, trimNew);

			if (dr == FrameAddResult.CONTINUE) {

				int count = this.nextCascadeOffset();
				Rectangle bounds = null;
				// A given size is placed at the cascade offset; with no size, createFrame picks
				// 71% of the desktop.
				if (size != null)
					bounds = new Rectangle(count, count, size.width,
							size.height);

				// The content id comes from registerName, and frame is passed as the requested
				// title.
				newFrame = createFrame(frame, CVSModulesFactory.getInstance().registerName(inter,
						this.isOnline()), type,
						descr, bounds, true);
				fromRemotWorkspace = false;
			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {

				int count = this.nextCascadeOffset();
				Rectangle bounds = null;
				if (size != null)
					bounds = new Rectangle(count, count, size.width,
							size.height);

				newFrame = createFrame(frame, CVSModulesFactory.getInstance().registerName(inter,
						false), type,
						descr, bounds, true);

				fromRemotWorkspace = true;
			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				// The loaded frame is returned as it is, without queueing or undo registration.
				result = this.createFrameForLoad(inter, frame, descr);
			} else if (dr == FrameAddResult.CLOSE) {
				newFrame = null;
			}
			if (newFrame != null) {
				result = newFrame;
				try {

					// The auto-arrange state is read before the frame is queued and is handed to
					// the undo task.
					boolean temp = this.isAutoArrange();
					ContentFrame next = newFrame;
					queueFrameAdd(fromRemotWorkspace, newFrame);

					if (trimNew)
						newFrame.applyLayout();

					// Registering ReleaseWindowTask lets undo remove the frame that was just
					// added.
					ReleaseWindowTask duty = new ReleaseWindowTask(this,
							next, temp);

					UndoManager.getInstance().registerUndoAction(duty);

				} catch (Exception frameException) {
					ErrorReporter.report(frameException, this.getClass());
				}
			}

		} catch (Exception e) {

			ErrorReporter.report(e, this.getClass(), "Adding an Internal Frame");
		}

		return result;
	}

	/**
	 * Builds a close/open undo pair for the frame. When the content can activate, it first waits
	 * in 10 ms sleeps until the settings are ready or the frame is released, blocking the calling
	 * thread meanwhile.
	 */
	final void updateFrameAsync(final ContentFrame frame, boolean userAction) {
		try{
		if (!frame.isReleased()) {
			InternalFrameDescriptor descr = new InternalFrameDescriptor(frame);
			CloseInternalFrameAction close = new CloseInternalFrameAction(
					getIdentity(), descr, userAction);
			OpenInternalFrameAction open = new OpenInternalFrameAction(
					getIdentity(), descr, false);

			// The descriptor is built before the wait, so it reflects the frame as it is at the
			// start of the call.
			if(frame.getContent().canActivate()){
				// An interrupt is swallowed and the loop goes on polling.
				while(frame.isReleased() == false && frame.getContent().isSettingsReady() == false){
					try{
						Thread.sleep(10);
					} catch(InterruptedException e){
						
					}
				}
			}
			
			// The close action comes first in the pair passed to addUndoable.
			UndoManager.getInstance().addUndoable(close, open);
		}
		}catch (Exception frameException) {
			ErrorReporter.report(frameException, this.getClass());
		}
		
	}

	/**
	 * A null size means createFrame places the frame at the cascade offset with its default size.
	 */
	public ContentFrame addFrameNamed(String frame, String inter, String type,
			Descriptor descr, boolean trimNew) {
		return this.addFrameSized(frame, inter, type, descr, (Dimension) null,
				trimNew);

	}

	public ContentFrame addFrameById(String inter, Descriptor descr,
			boolean trimNew) {
		return this.addFrameAt(inter, descr, trimNew, (Rectangle) null);
	}

	/**
	 * Titles the new frame after the localized menu name of its content type, made unique by the
	 * registry. The frame is always internal, place may be null, and it returns null for CLOSE or
	 * on any exception.
	 */
	public ContentFrame addFrameAt(String inter, Descriptor descr,
			boolean trimNew, Rectangle place) {
		try {

			ContentFrame newFrame = null;
			boolean fromRemoteWorkspace = false;
			// The title is reserved through uniqueNameFor before the add decision is made.
			String firstName = frameNames.uniqueNameFor(inter, Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName(
					inter)));

			// The descriptor goes to the hook as its generic object argument.
			FrameAddResult dr = decideAddAction(true, inter, "internal", descr, trimNew);

			if (dr == FrameAddResult.CONTINUE) {
				String newFrameId = frameIds.registerName(inter,
						this.isOnline());
				fromRemoteWorkspace = false;
				newFrame = createFrame(firstName, newFrameId,
						"internal", descr, place, true);
			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {
				String newFrameId = frameIds.registerName(inter, false);
				fromRemoteWorkspace = true;
				newFrame = createFrame(firstName, newFrameId,
						"internal", descr, place, true);
			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				return this.createFrameForLoad(inter, firstName, descr);
			} else if (dr == FrameAddResult.CLOSE) {
				newFrame = null;
			}

			if (newFrame != null) {

				ContentFrame next = newFrame;

				queueFrameAdd(fromRemoteWorkspace, newFrame);
				boolean temp = this.isAutoArrange();
				if (trimNew)
					newFrame.applyLayout();

				// The undo task is ReleaseWindowTaskAlt, and the auto-arrange state passed to it
				// is read after queueing.
				ReleaseWindowTaskAlt duty = new ReleaseWindowTaskAlt(
						this, next, temp);

				UndoManager.getInstance().registerUndoAction(duty);

				return newFrame;
			}

		} catch (Exception e) {

			ErrorReporter.report(e, this.getClass(), "Adding an Internal Frame");
			return null;
		}

		return null;
	}

	/**
	 * Adds an internal frame at given bounds with no descriptor, no applyLayout call and no undo
	 * registration; LOAD_TO_EXISTING_FRAME and CLOSE return null.
	 */
	public ContentFrame addFrameWithBounds(String inter, String frame,
			Rectangle place) {
		try {
			ContentFrame newFrame = null;

			FrameAddResult dr = decideAddAction(true, inter, "internal", null, false);

			if (dr == FrameAddResult.CONTINUE) {
				String newFrameId = frameIds.registerName(inter,
						this.isOnline());
				newFrame = createFrame(frame, newFrameId,
						"internal", null, place, true);
				// CONTINUE queues the frame as local; the branch below queues it as remote.
				this.queueFrameAdd(false, newFrame);
				return newFrame;
			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {
				String newFrameId = frameIds.registerName(inter, false);
				newFrame = createFrame(frame, newFrameId,
						"internal", null, place, true);

				queueFrameAdd(true, newFrame);
				return newFrame;
			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				return null;
			} else if (dr == FrameAddResult.CLOSE) {
				newFrame = null;
			}

		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Adding an Internal Frame");
			return null;
		}

		return null;
	}

	/**
	 * Takes id as the title and inter as the content id. Under CONTINUE the store must first
	 * accept the rename of inter to frame, otherwise null is returned.
	 */
	public ContentFrame addPersistentFrame(String inter, String frame,
			String id, Rectangle place) {
		try {

			// Here the hook receives frame in its inter position.
			FrameAddResult dr = decideAddAction(true, frame, "internal", null, false);

			if (dr == FrameAddResult.CONTINUE) {
				// A refused rename leaves the desktop unchanged.
				if (frameIds.renameContent(inter, frame, this.isOnline())) {
					ContentFrame newFrame = createFrame(id, inter,
							"internal", null, place, false);

					this.queueFrameAdd(false, newFrame);
					return newFrame;

				} else {

					return null;

				}
			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {
				ContentFrame newFrame = createFrame(id, inter,
						"internal", null, place, false);

				queueFrameAdd(true, newFrame);
				return newFrame;
			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				return null;
			} else if (dr == FrameAddResult.CLOSE) {
				return null;
			}

		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Adding an Internal Frame");
			return null;
		}

		return null;
	}

	/**
	 * Places an existing frame at the cascade offset, sized to its maximized width and height, and
	 * wires it to this desktop. LOAD_TO_EXISTING_FRAME and CLOSE release it instead, and the
	 * isReleased check then skips the rest.
	 */
	public void addFrameNamedDesktop(ContentFrame frame) {
		try {
			boolean toRemote = false;
			FrameAddResult dr = decideFrameAction(false, frame);

			if (dr == FrameAddResult.CONTINUE) {
				toRemote = false;
			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {
				toRemote = true;
			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				// Releasing here is what makes the check below skip placement.
				frame.releaseFrame();
			} else if (dr == FrameAddResult.CLOSE) {
				frame.releaseFrame();
			}

			// Listeners are attached before queueing, so the frame is wired by the time
			// ReplaceTask runs.
			if (!frame.isReleased()) {
				int position = this.nextCascadeOffset();
				frame.setBounds(position, position, frame.getMaximizedWidth(),
						frame.getMaximizedHeight());
				frame.addInternalFrameListener(frameListener);
				frame.addMaximumListener(frameListener);
				frame.addFrameListener(frameCallbacks);
				for (FrameStateListener2 f : (Vector<FrameStateListener2>) this.autoArrangeListeners) {
					frame.addArrangeListener(f);
				}
				queueFrameAdd(toRemote, frame);
				frame.setVisible(true);
			}

		} catch (Exception e) {
			ErrorReporter
					.report(e, this.getClass(), "Adding an Internal Frame");

		}
	}

	/**
	 * Queues an existing frame without resizing it; b decides whether the desktop's frame and
	 * maximum listeners are attached.
	 */
	public void attachFrame(ContentFrame frame, boolean b) {
		try {
			FrameAddResult dr = decideFrameAction(false, frame);

			if (dr == FrameAddResult.CONTINUE) {
				queueFrameAdd(false, frame);

				// Passing false queues the frame without the desktop's frame and maximum
				// listeners.
				if (b) {
					frame.addInternalFrameListener(frameListener);
					frame.addMaximumListener(frameListener);
				}

			} else if (dr == FrameAddResult.CREATE_ON_WEW_WORKSPACE) {
				queueFrameAdd(true, frame);

				if (b) {
					frame.addInternalFrameListener(frameListener);
					frame.addMaximumListener(frameListener);
				}

			} else if (dr == FrameAddResult.LOAD_TO_EXISTING_FRAME) {
				frame.releaseFrame();
			} else if (dr == FrameAddResult.CLOSE) {
				frame.releaseFrame();
			}

		} catch (Exception e) {
			ErrorReporter
					.report(e, this.getClass(), "Adding an Internal Frame");

		}
	}

	/**
	 * Accepts or refuses a frame against the limit, then adds it to the container and list,
	 * selects it and picks the template for the new count.
	 */
	final void addInternalFrame(ContentFrame frame, boolean trimFirst) {
		try {

			// The template for the count before the change is cached first.
			this.saveCachedTemplate();

			ContentFrame internal = frame;

			// A persistent frame moves out of the shared collection only if it is accepted.
			if (frame.getFrameType() == "persistent") {
				// At the limit a persistent frame is refused only when offline; online desktops
				// accept it beyond the limit.
				if ((this.getFrameCount() >= getMaxFrames()) && !isOnline()) {
					return;
				} else {
					persistentFrames.removeFrame(internal);
				}
			} else {
				// A non-persistent frame is refused at the limit or when trimFirst is set; it
				// loses the desktop listeners and goes to the close cache.
				if (this.getFrameCount() >= getMaxFrames() || trimFirst) {
					// don't allow any more frames
					internal.removeInternalFrameListener(frameListener);
					internal.removeMaximumListener(frameListener);

					frameCache.onClose(internal);
					return;
				}
			}

			// An accepted frame clears the remembered arrange style.
			rememberAutoArrangeStyle = false;

			// The title bar lock follows the desktop's internal mode.
			frame.setTitleBarLocked(internalMode);

			this.add(internal);

			// Remove-then-add keeps a single entry and moves the frame to the end; the arranger
			// registration is renewed the same way.
			synchronized (lock) {
				this.internalFrames.remove(frame);
				this.internalFrames.add(frame);
				this.autoArranger.unregisterFrame(frame);
				this.autoArranger.registerFrame(frame);
			}

			// The current selection is un-maximized first so that the new frame is visible when it
			// is selected.
			ContentFrame selectedFrame = this.getSelectedContentFrame();
			if (selectedFrame != null && !selectedFrame.isIcon()) {
				try {
					selectedFrame.setMaximum(false);
				} catch (PropertyVetoException e) {
					ErrorReporter.report(e, WorkspaceDesktop.class);
				}
			}

			internal.setSelected(true);

			// Selects or clears the current template to match the new frame count.
			this.selectTemplateForCount();

			try { // logging
				ConsoleLogger.flushLog();
				StringBuilder sb = StringBuilderPool.borrow();
				sb.append("[.]Desktop [");
				sb.append(this.getDesktopName());
				sb.append(" - ");
				sb.append(this.getWorkspaceName());
				sb.append("] - frame [");
				sb.append(frame.getContentId());
				sb.append(" - ");
				sb.append(frame.getTitle());
				sb.append("] added");
				ConsoleLogger.println(sb.toString());
				StringBuilderPool.recycle(sb);

			} catch (Throwable t) {
				ErrorReporter
						.report(t, this.getClass(), "internal frame added");
			}

			// Recomputes layers now that a new frame may be the maximized one.
			setGround(getGround());

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "add internal frame");
		}
	}

	/**
	 * Runs ReplaceTask synchronously: directly on the event thread, or through invokeAndWait from
	 * any other thread, so the frame is handled when this returns. Exceptions from the wait are
	 * reported, not thrown.
	 */
	public void queueFrameAdd(boolean toRemote, ContentFrame frame) {
		FrameBinding binding = new ReplaceTask(this, frame, toRemote);
		// Calling invokeAndWait from the event thread itself would throw, hence the direct run
		// there.
		if (SwingUtils.isOnEventThread()) {
			binding.run();
		} else {
			try {
				SwingUtils.invokeAndWait(binding);
			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass());
			}
		}
	}

	/**
	 * Closes the selected frame with the "workspaces" argument; with no selection it does nothing.
	 */
	public void markWorkspaces() {
		ContentFrame frame = this.getSelectedContentFrame();
		if (frame != null) {
			frame.closeFrame("workspaces", true);
		}
	}

	/**
	 * Asks for a new title for the selected frame in a modal dialog. Cancelling or keeping the
	 * same title changes nothing, and a taken title shows an error. Otherwise the frame is renamed
	 * and one rename action per direction is registered for undo.
	 */
	public void renameActiveFrame() {
		ContentFrame selectedFrame = this.getSelectedContentFrame();
		if (selectedFrame != null) {
			TextInputDialog renameDlg = new RenameInputWindow(selectedFrame
					.getTitle(), selectedFrame.getContent()
					.getFrameType(), selectedFrame.getFrameType());

			// The modal dialog blocks until the user closes it, so its result can be read next.
			renameDlg.showPopupOnTop(this, true);
			if (renameDlg.wasConfirmed() == false)
				return;
			String newTitle = renameDlg.getInput();
			if (newTitle.equals(selectedFrame.getTitle())) {
				return;
			}

			// The duplicate check happens here; renameFrame itself does not check.
			if (frameNames.isTaken(newTitle)) {
				HashMap replace = new HashMap(1);
				replace.put("frameName", newTitle);
				String title = Messages.getMessage("General",
						"Renaming Error");
				String message = Messages.getMessage("General",
						"id_frame_exists", replace);
				MessageWindow errorDlg = new MessageWindow(message,
						MessageWindow.errorLevel);
				errorDlg.showPopupTitled(this, title, true);
				errorDlg.release();
			} else {
				String oldName = selectedFrame.getTitle();
				renameFrame(selectedFrame, newTitle);
				// ud and rd hold the two directions of the rename, and ud goes first to
				// addUndoable.
				RenameInternalFrameAction ud = new RenameInternalFrameAction(
						this.getIdentity(), newTitle, oldName);
				RenameInternalFrameAction rd = new RenameInternalFrameAction(
						this.getIdentity(), oldName, newTitle);
				UndoManager.getInstance().addUndoable(ud, rd);
			}
		}
	}

	/**
	 * Frees the old title in the registry, reserves the new one and then sets it, so the registry
	 * and the frame stay in step.
	 */
	public void renameFrame(ContentFrame frame, String newTitle) {
		frameNames.remove(frame.getTitle());
		frameNames.add(newTitle);
		frame.setTitle(newTitle);
	}

	/**
	 * Returns the first frame in add order with an equal title, or null for a null title or no
	 * match.
	 */
	public ContentFrame getFrameByTitle(String title) {
		if (title == null) {
			return null;
		}

		ContentFrame[] frames = getFramesArray();
		for (int i = 0; i < frames.length; i++) {
			ContentFrame frame = frames[i];
			if (title.equals(frame.getTitle())) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Null listeners are ignored.
	 */
	public void addFrameListener(FrameLifecycleListener frame) {
		if (frame != null) {
			frameListeners.addElement(frame);
		}
	}

	public void removeFrameListener(FrameLifecycleListener frame) {
		if (frame != null) {
			frameListeners.removeElement(frame);
		}
	}

	/**
	 * Stores the listener for future frames and also attaches it to every current frame; a failure
	 * on one frame is reported and the others still get it.
	 */
	public void addAutoArrangeListener(FrameStateListener2 listener) {
		if (listener != null) {
			this.autoArrangeListeners.addElement(listener);

			// Iterates a copy, so frames added meanwhile are not seen here; createFrame attaches
			// the stored listener to them.
			for (ContentFrame f : (Vector<ContentFrame>) this.copyFrames()) {
				try {
					f.addArrangeListener(listener);
				} catch (Exception e) {
					ErrorReporter.report(e, this.getClass(),
							"Workspaces/DesktopPane - addAutoArrangeListener");
				}
			}
		}
	}

	/**
	 * Removes the listener from the stored list and then from every current frame, reporting
	 * failures per frame.
	 */
	public void removeAutoArrangeListener(FrameStateListener2 listener) {
		if (listener != null) {
			this.autoArrangeListeners.removeElement(listener);
		}
		for (ContentFrame f : (Vector<ContentFrame>) this.copyFrames()) {
			try {
				f.removeArrangeListener(listener);
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(),
						"Workspaces/DesktopPane - removeAutoArrangeListener");
			}
		}
	}

	/**
	 * Notifies each listener with the flag and this desktop; one listener's failure is reported
	 * and the loop continues.
	 */
	public void enableAutoArrange(boolean enable) {
		for (int i = 0; i < this.autoArrangeListeners.size(); i++) {
			FrameStateListener2 cfl = (FrameStateListener2) this.autoArrangeListeners
					.elementAt(i);
			try {
				cfl.onFrameStateChanged(enable, this);
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(),
						"Workspaces / DesktopPane - enableAutoArrange");
			}

		}

	}

	/**
	 * Runs MinimizeFrameTask on the event thread, directly there or later from any other thread.
	 */
	public void showFrame(ContentFrame frame) {
		FrameBinding ui = new MinimizeFrameTask(this, frame);

		if (SwingUtils.isOnEventThread()) {
			ui.run();
		} else {
			SwingUtils.invokeLater(ui);
		}

	}

	/**
	 * Takes the frame off the tracking list, detaches the desktop listeners and replaces its
	 * bounds record with the current bounds, icon and maximum state.
	 */
	public void rememberFrameBounds(ContentFrame frame) {
		synchronized (lock) {
			this.internalFrames.remove(frame);
			frame.removeInternalFrameListener(frameListener);
			frame.removeMaximumListener(frameListener);

			// Forgetting first keeps one record per content id.
			this.forgetBounds(frame.getContentId());
			PersistedFrame r = new PersistedFrame(this, frame.getContentId(),
					frame.getBounds());
			r.icon = frame.isIcon();
			r.maximum = frame.isMaximum();
			frameBounds.addElement(r);
		}
	}

	/**
	 * Records bounds for an id without creating a frame, adds a blank JLabel to the desktop and
	 * optionally turns auto arrange off and marks the template dirty.
	 */
	public void addEmptyFrameSlot(String id, Rectangle bounds,
			boolean unmarkAutoArrange) {

		try {
			PersistedFrame record = new PersistedFrame(this, id, bounds);

			synchronized (lock) {
				// An existing record for the id is left as it is.
				if (this.indexOfBounds(id) == -1)
					frameBounds.addElement(record);
			}

			// The label is added to the container only, not to internalFrames.
			Component lb = new JLabel();
			add(lb);

			// Both steps are skipped when unmarkAutoArrange is false.
			if (unmarkAutoArrange) {
				setAutoArrange(false);
				markTemplateDirty();
			}
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
		}

	}

	/**
	 * Drops the record for the id, then turns auto arrange off and marks the template dirty
	 * whether or not a record existed.
	 */
	public void removeFrameBounds(String frameId) {
		synchronized (lock) {
			forgetBounds(frameId);
		}
		setAutoArrange(false);
		markTemplateDirty();
	}

	/**
	 * Removes the first record for the id; a null id or an unknown id does nothing.
	 */
	private void forgetBounds(String frameId) {
		int boundsIndex;
		if (frameId == null)
			return;
		boundsIndex = indexOfBounds(frameId);
		// indexOfBounds only returns valid indices or -1, so in practice only -1 ends the method
		// here.
		if (boundsIndex == -1 || boundsIndex > frameBounds.size())
			return;
		try {
			// The lock is reentrant, so callers that already hold it can call this method.
			synchronized (this.lock) {
				frameBounds.removeElementAt(boundsIndex);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}

	}

	/**
	 * Returns the first record index with an equal title, or -1. A record with a null title throws
	 * inside the try, is reported and is skipped.
	 */
	private int indexOfBounds(String title) {
		for (int i = 0; i < frameBounds.size(); i++) {
			PersistedFrame record = (PersistedFrame) frameBounds.elementAt(i);
			try {
				if (record.title.equals(title)) {
					return i;
				}

			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass());
			}
		}
		return -1;
	}

	/**
	 * Returns the record's own rectangle, not a copy, so callers that change it change the record.
	 * An unknown id makes elementAt(-1) throw; that is reported and an empty rectangle at (0,0) is
	 * returned.
	 */
	private Rectangle getBoundsFor(String frameId) {
		int boundsIndex = indexOfBounds(frameId);
		PersistedFrame storedBounds = null;

		try {
			storedBounds = (PersistedFrame) frameBounds
					.elementAt(boundsIndex);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
		// The empty rectangle is what arrangeFrames reads as the origin position for an unknown
		// id.
		if (storedBounds == null) {
			return new Rectangle();
		}
		return storedBounds.bounds;
	}

	/**
	 * Counts the shared persistent collection, not this desktop's list.
	 */
	public int getPersistentCount() {
		return persistentFrames.getFrames().length;
	}

	/**
	 * Creates one boolean and three double properties, each watched by settingsListener, and
	 * returns the group's model. onPropertyChanged looks these properties up by the exact names
	 * used here.
	 */
	private PropertyContainer buildSettings() {
		PropertyGroup group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = group.getChangeListener();
		// The title bar starts visible; createFrame reads this property for each new frame.
		Property b = factory.boolProperty("Show the titlebar", true, false);
		visitor.visit(b);
		b.addChangeListener(settingsListener);

		Property seconds;

		// Each timing defaults to 1 second and ranges from 0 to 10 seconds.
		seconds = factory.doubleProperty("Seconds before hide title", 1.0,
				0.0, 10.0);
		visitor.visit(seconds);
		seconds.addChangeListener(settingsListener);

		seconds = factory.doubleProperty(
				"Seconds before enable hide delay", 1.0, 0.0, 10.0);
		visitor.visit(seconds);
		seconds.addChangeListener(settingsListener);

		seconds = factory.doubleProperty("Seconds before show title", 1.0,
				0.0, 10.0);
		visitor.visit(seconds);
		seconds.addChangeListener(settingsListener);

		// The model returned here is the container that getSettings exposes and saveSettings
		// writes.
		return group.getModel();
	}

	/**
	 * Routes a changed property to the arranger or to every frame. The "Move frames on resize"
	 * check stands on its own and is followed by one if/else-if chain for the title bar
	 * properties.
	 */
	protected void onPropertyChanged(Property p) {

		// This property lives in the global settings, not in the container built by buildSettings.
		if (p.getName().equals("Move frames on resize")) {
			Boolean value = (Boolean) p.getValue();
			this.autoArranger.setPushSiblings(value.booleanValue());
		}

		if (p.getName().equals("Show the titlebar")) {
			Boolean showTitle = (Boolean) settings.getProperty(
					"Show the titlebar").getValue();
			ContentFrame[] frames = this.getFramesArray();
			for (int i = 0; i < frames.length; i++) {
				frames[i].setTitleBarVisible(showTitle.booleanValue());
			}
		} else if (p.getName().equals("Seconds before hide title")
				|| p.getName()
						.equals("Seconds before enable hide delay")
				|| p.getName().equals("Seconds before show title")) {
			// All three timings are reconverted whenever any of them changes. Values are truncated
			// to whole milliseconds, so 1.5 s gives 1500 ms and 0.0015 s gives 1 ms.
			int hideTimeoutMillis = (int) (1000 * ((Double) settings
					.getProperty("Seconds before hide title").getValue())
					.doubleValue());
			int hideDelayMillis = (int) (1000 * ((Double) settings
					.getProperty("Seconds before enable hide delay")
					.getValue()).doubleValue());
			int showTimeoutMillis = (int) (1000 * ((Double) settings
					.getProperty("Seconds before show title").getValue())
					.doubleValue());
			ContentFrame[] frames = this.getFramesArray();
			for (int i = 0; i < frames.length; i++) {
				frames[i].setTitleBarTimings(showTimeoutMillis, hideTimeoutMillis,
						hideDelayMillis);
			}
		}

	}

	/**
	 * Reapplies the current template only when its cell count equals the total frame count.
	 */
	void reapplyTemplate() {
		if (currentTemplate != null
				&& currentTemplate.getFrameCount() == this
						.getTotalFrameCount()) {
			this.applyTemplateLayout(currentTemplate);
		}
	}

	/**
	 * Places frames by the template's percentage cells. A dirty template first gets frames
	 * assigned to unmatched cells. Then every frame is restored from iconified, and each cell
	 * finds or gets a frame: by id, by the stored record at the same index, or by creating a new
	 * "Empty" frame.
	 */
	protected void applyTemplateLayout(WorkspaceTemplate t) {
		// The flag is cleared before arrangeRemaining runs, so one dirty mark triggers one
		// reassignment.
		if (this.templateDirty) {
			this.templateDirty = false;
			arrangeRemaining();
		}
		ArrayList cells = t.getFrames();
		JInternalFrame[] iFrames = this.getAllFrames();
		// A veto on one frame ends this loop, so the frames after it stay iconified.
		try {
			for (int i = 0; i < iFrames.length; i++) {
				iFrames[i].setIcon(false);
			}
		} catch (PropertyVetoException e) {
			ErrorReporter.report(e, this.getClass());
		}

		for (int i = 0; i < cells.size(); i++) {
			FrameTemplate cell = (FrameTemplate) cells.get(i);
			String id = cell.getId();

			ContentFrame pFrame = null;
			// A cell with an id uses only that frame; if no frame matches, the cell is skipped.
			if (id != null) {
				try {
					pFrame = findFrameById(id);

				} catch (Throwable t1) {
					ErrorReporter.report(t1, this.getClass(),
							"this exception MUST be corrected");
				}
			} else if (i < frameBounds.size()) {
				// A cell without an id takes the title of the stored record at the same index and
				// keeps it.
				PersistedFrame record = (PersistedFrame) frameBounds
						.elementAt(i);
				cell.setId(record.title);

				pFrame = findFrameById(record.title);
			} else {
				// Past the stored records a new "Empty" frame fills the cell, and its content id
				// is written back into the cell.
				pFrame = addFrameById("Empty", (Descriptor) null, false);
				if (pFrame != null) {
					cell.setId(pFrame.getContentId());
				}
			}

			if (pFrame != null) {
				// Cell values are percentages of the desktop size; for example, x = 25 on a
				// 1200-pixel wide desktop gives 300.
				int x = (int) (cell.getX() * this.getWidth() / 100.0);
				int y = (int) (cell.getY() * this.getHeight() / 100.0);
				// Width is computed as right edge minus left, so neighbouring cells share an edge.
				// Example: on a 999-pixel desktop, cells 0–50 and 50–100 give x 0 with width 499
				// and x 499 with width 500, with no gap.
				int width = (int) ((cell.getX() + cell.getWidth())
						* this.getWidth() / 100.0)
						- x;
				int height = (int) ((cell.getY() + cell.getHeight())
						* this.getHeight() / 100.0)
						- y;

				try {
					// Clears icon and maximum first so the bounds below apply to a normal frame.
					resetFrameState(pFrame);
					// Visible desktops and internal frames get real bounds; a hidden persistent
					// frame only gets its record updated, and a missing record throws the
					// NullPointerException caught below.
					if (this.isShowing())
						pFrame.setBounds(x, y, width, height);
					else if (pFrame.getFrameType() == "internal")
						pFrame.setBounds(x, y, width, height);
					// On a hidden desktop a persistent frame, which shows on another one, gets the
					// computed bounds stored in its record, which is what a hidden desktop keeps.
					else if (pFrame.getFrameType() == "persistent") {
						int index = indexOfBounds(pFrame.getContentId());
						PersistedFrame record = (PersistedFrame) frameBounds
								.elementAt(index);
						record.setBounds(new Rectangle(x, y, width, height));
					}
				} catch (NullPointerException ex) {
					ErrorReporter.report(ex, this.getClass(),
							"this exception MUST be corrected");
				}
			}
		}
	}

	/**
	 * Renames the first template cell and the first arranged record with the old id, so both the
	 * template and getFramesInOrder keep resolving the frame.
	 */
	public void renameFrameInTemplate(String oldId, String newId) {
		if (this.currentTemplate == null) {
			return;
		}

		ArrayList cells = currentTemplate.getFrames();

		for (int i = 0; i < cells.size(); i++) {
			FrameTemplate cell = (FrameTemplate) cells.get(i);
			String id = cell.getId();

			if (id != null && id.equals(oldId)) {
				cell.setId(newId);
				break;
			}
		}

		// Without this step getFramesInOrder would log the old id as not found and leave a null
		// slot.
		for (int i = 0; i < this.arrangedBounds.size(); i++) {
			PersistedFrame record = (PersistedFrame) this.arrangedBounds
					.elementAt(i);
			if (record.title.equals(oldId)) {
				record.title = newId;
				break;
			}
		}
	}

	/**
	 * Sets the template without laying it out and tells the view.
	 */
	public void setTemplate(WorkspaceTemplate t) {
		this.currentTemplate = t;
		this.templateListener.attachWorkspace(this);
	}

	/**
	 * Binds template cells to frames and lays them out. It refuses with an error popup, and marks
	 * the template dirty, when a non-empty desktop's frame count differs from the cell count or
	 * when there are more persistent frames than cells.
	 */
	public void applyTemplate(WorkspaceTemplate t) {
		ArrayList cells = t.getFrames();

		// With no internal frames the template fills the desktop from stored records and new
		// "Empty" frames instead of matching existing frames.
		boolean applyToEmpty = this.getFrameCount() == 0;

		// Example: 3 frames and a 4-cell template are refused; 0 frames and a 4-cell template go
		// ahead.
		if (!applyToEmpty && cells.size() != this.getFrameCount()) {
			MessageWindow errorWindow = null;

			errorWindow = new MessageWindow(
					"The number of the frames is different than the cells in the template, so the tempalte cannot be applied.",
					MessageWindow.errorLevel);
			errorWindow.showPopupTitled(this, "Error", true);
			errorWindow.release();

			this.markTemplateDirty();
			return;
		}
		// This check applies to empty desktops too, since persistent frames can occupy cells.
		if (this.persistentFrames.getFrames().length > cells.size()) {
			MessageWindow errorWindow = null;

			errorWindow = new MessageWindow(
					"The number of the persistent frames is bigger than the cells in the template, so the tempalte can not be applied.",
					MessageWindow.errorLevel);
			errorWindow.showPopupTitled(this, "Error", true);
			errorWindow.release();

			this.markTemplateDirty();

			return;
		}

		// Top-left positions of the ordered frames are the candidates; null frames become null
		// positions and cannot be picked.
		ContentFrame[] frames = this.getFramesInOrder();
		Point[] frameLocations = new Point[frames.length];
		for (int i = 0; i < frameLocations.length; i++) {
			frameLocations[i] = frames[i] == null ? null : new Point(frames[i].getX(), frames[i].getY());
		}
		for (int i = 0; i < cells.size(); i++) {
			FrameTemplate cell = (FrameTemplate) cells.get(i);
			Rectangle place = new Rectangle();
			// Unlike applyTemplateLayout, the size here is the cell's width percentage applied
			// directly.
			place.x = (int) (cell.getX() * this.getWidth() / 100.0);
			place.y = (int) (cell.getY() * this.getHeight() / 100.0);
			place.width = (int) (cell.getWidth() * this.getWidth() / 100.0);
			place.height = (int) (cell.getHeight() * this.getHeight() / 100.0);

			if (applyToEmpty) {
				// Empty desktop: cells take stored record titles in order, with their icon and
				// maximum flags cleared; further cells get new "Empty" frames at the cell's place,
				// and frame 0 is activated.
				if (i < frameBounds.size()) {
					PersistedFrame record = (PersistedFrame) frameBounds
							.elementAt(i);
					record.icon = false;
					record.maximum = false;
					cell.setId(record.title);

				} else {

					// This dereferences the result directly, so a null result from addFrameAt
					// throws NullPointerException out of applyTemplate.
					cell.setId(this.addFrameAt("Empty", (Descriptor) null,
							false, place).getContentId());
					this.activateFrame(0);
				}
			} else {
				// Each cell claims the unclaimed frame nearest its top-left corner, so frames keep
				// roughly their positions; the cell gets the content's frame name as its id.
				cell.setId(frames[nearestPointIndex(place, frameLocations)]
						.getContent().getFrameName());
			}
		}
		currentTemplate = t;
		applyTemplateLayout(t);
		templateListener.attachWorkspace(this);
	}

	/**
	 * Assigns frames to template cells whose ids match no frame. Frames already named by a cell
	 * are removed from the candidates, and each remaining cell claims the nearest unclaimed frame
	 * in template order. currentTemplate must be non-null.
	 */
	private void arrangeRemaining() {
		if (this.isReleased())
			return;
		ContentFrame[] frames = this.getFramesInOrder();
		Point[] frameLocations = new Point[frames.length];
		ArrayList remaining = new ArrayList();

		for (int i = 0; i < frameLocations.length; i++) {
			frameLocations[i] = frames[i] == null ? null : new Point(frames[i].getX(), frames[i].getY());
		}

		// Only applyTemplateLayout calls this method, with a template in place.
		ArrayList cells = currentTemplate.getFrames();
		for (int i = 0; i < cells.size(); i++) {
			FrameTemplate cell = (FrameTemplate) cells.get(i);
			// A matched frame's position is set to null so that nearestPointIndex cannot give it
			// out a second time.
			ContentFrame fByID = findFrameById(cell.getId());
			if (fByID != null) {
				for (int j = 0; j < frames.length; j++) {
					if (fByID == frames[j]) {
						frameLocations[j] = null;
						break;
					}
				}
			} else {
				remaining.add(cell);
			}
		}
		// Cells are handled in template order, so earlier cells get the first choice of frames.
		for (FrameTemplate cell : (ArrayList<FrameTemplate>) remaining) {

			Rectangle place = new Rectangle();

			place.x = (int) (cell.getX() * this.getWidth() / 100.0);
			place.y = (int) (cell.getY() * this.getHeight() / 100.0);
			place.width = (int) (cell.getWidth() * this.getWidth() / 100.0);
			place.height = (int) (cell.getHeight() * this.getHeight() / 100.0);
			cell.setId(frames[nearestPointIndex(place, frameLocations)]
					.getContent().getFrameName());
		}
	}

	/**
	 * Marks the template for reassignment on the next layout and tells the view.
	 */
	public void markTemplateDirty() {
		templateDirty = true;
		templateListener.attachWorkspace(this);
	}

	/**
	 * Caches the current template by its cell count: a cached template with the same count is
	 * replaced, otherwise the template is appended. Example: caching a 4-cell template into a
	 * cache holding 2- and 4-cell templates replaces the 4-cell one.
	 */
	private void saveCachedTemplate() {
		if (this.currentTemplate == null)
			return;

		if (cachedTemplates == null) {
			cachedTemplates = new ObjectList(1);

		}

		boolean exists = false;

		for (int i = 0; i < cachedTemplates.size(); i++) {

			WorkspaceTemplate cached = (WorkspaceTemplate) cachedTemplates.get(i);

			// The cell count is the cache key; names and types are not compared.
			if (this.currentTemplate.getFrameCount() == cached.getFrameCount()) {

				cachedTemplates.set(this.currentTemplate, i);

				exists = true;

				break;
			}

		}

		if (!exists) {
			cachedTemplates.add(this.currentTemplate);
		}

	}

	/**
	 * Adopts the first cached template whose count equals the internal frame count, adapted to the
	 * current frames; with no match the template becomes null. The view is told in both cases;
	 * with no cache nothing changes.
	 */
	final void selectTemplateForCount() {
		int count = this.getFrameCount();
		if (this.cachedTemplates == null)
			return;

		for (int i = 0; i < cachedTemplates.size(); i++) {
			WorkspaceTemplate temp = (WorkspaceTemplate) this.cachedTemplates.get(i);
			// Only internalFrames is counted here, not the persistent collection.
			if (temp.getFrameCount() == count) {
				this.currentTemplate = this.adaptTemplate(temp);
				this.templateListener.attachWorkspace(this);
				return;
			}
		}

		this.currentTemplate = null;
		this.templateListener.attachWorkspace(this);
	}

	/**
	 * Returns a copy of the template in which cells whose id no frame uses are given to frames
	 * that no cell names. It prefers a cell of the same frame type; otherwise it takes the last
	 * unmatched cell. Any failure is reported and the unadapted template is returned.
	 */
	private WorkspaceTemplate adaptTemplate(WorkspaceTemplate temp) {
		try {
			Vector frames = this.copyFrames();

			ObjectList unmatch = new ObjectList(this.getFrameCount());

			// First pass: collect the cells whose id matches no frame's frame name.
			for (FrameTemplate cell : (ArrayList<FrameTemplate>) temp.getFrames()) {

				String templateFrameId = cell.getId();

				boolean found = false;
				for (int i = 0; i < frames.size(); i++) {
					ContentFrame frame = (ContentFrame) frames.elementAt(i);
					String frameId = frame.getContent().getFrameName();
					if (frameId.equals(templateFrameId)) {
						found = true;

						break;
					}

				}

				if (!found)
					unmatch.add(cell);

			}

			// Second pass: collect the frames that no cell names; each needs a cell.
			ObjectList newFrames = new ObjectList(this.getFrameCount());
			for (int i = 0; i < frames.size(); i++) {

				ContentFrame frame = (ContentFrame) frames.elementAt(i);

				AbstractContentPane model = frame.getContent();

				boolean found = false;
				for (FrameTemplate cell : (ArrayList<FrameTemplate>) temp.getFrames()) {

					String templateFrameId = cell.getId();

					if (model.getFrameName().equals(templateFrameId)) {
						found = true;
						break;
					}

				}

				if (!found)
					newFrames.add(frame);

			}

			HashMap repleace = new HashMap(newFrames.size());

			for (int i = 0; i < newFrames.size(); i++) {
				AbstractContentPane model = ((ContentFrame) newFrames.get(i))
						.getContent();

				FrameTemplate cellToChange = null;

				// Example: cells A (chart) and B (quote) with frames A and C (quote type): B is
				// unmatched, C is new, and the types are equal, so C takes B's geometry.
				for (int j = 0; j < unmatch.size(); j++) {
					FrameTemplate cell = (FrameTemplate) unmatch.get(j);
					if (cell.getType().equals(model.getFrameType())) {
						cellToChange = cell;

						break;
					}

				}

				IconLabelPair f = null;
				// Without a type match the last unmatched cell is used, and its pending load item
				// is not carried over.
				if (cellToChange == null) {
					cellToChange = (FrameTemplate) unmatch.last();

				} else {
					f = cellToChange.getToBeLoaded();
				}

				unmatch.removeIdentity(cellToChange);

				// Regular templates turn replaced cells into "Empty" cells; other template types
				// keep the content's frame type.
				FrameTemplate replace = new FrameTemplate(
						temp.getType() == WorkspaceType.REGULAR ? "Empty" : model
								.getFrameType(), cellToChange.getX(),
						cellToChange.getY(), cellToChange.getWidth(),
						cellToChange.getHeight(), f);

				replace.setId(model.getFrameName());

				repleace.put(cellToChange, replace);

			}

			// Cells without a replacement are shared with the source template rather than copied.
			Iterator cells = temp.getFrames().iterator();

			ArrayList cellsToSave = new ArrayList(this.getFrameCount());
			while (cells.hasNext()) {
				FrameTemplate cell = (FrameTemplate) cells.next();

				FrameTemplate replaced = (FrameTemplate) repleace.get(cell);
				if (replaced == null)
					replaced = cell;
				cellsToSave.add(replaced);

			}

			// The line lists are cloned, so the adapted template and the cached one have separate
			// lists.
			WorkspaceTemplate tem = new WorkspaceTemplate(temp.getType(),
					temp.getName(), cellsToSave, (ArrayList) temp
							.getHorizontalLines().clone(), (ArrayList) temp
							.getVerticalLines().clone());

			return tem;

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "adapt template");
		}

		return temp;
	}

	/**
	 * Makes the first arrangeFrames call match frames to slots by position.
	 */
	private boolean firstArrange = true;

	/**
	 * Does nothing unless auto arrange is on. A template that fits the count and whose cells all
	 * name known frames is reapplied; otherwise ArrangeFramesTask runs on the event thread,
	 * directly there or later from any other thread.
	 */
	public void arrangeIfAuto() {
		boolean doArrange;
		synchronized (lock) {
			doArrange = this.autoArrange;
		}
		if (doArrange) {
			// The flag is copied under lock and the layout runs outside it.
			if (currentTemplate != null
					&& currentTemplate.getFrameCount() == this
							.getTotalFrameCount()
					&& templateMatchesFrames(currentTemplate)) {
				this.reapplyTemplate();
			} else {
				// Off the event thread the arrangement is queued, so it happens after this method
				// returns.
				RunnableTask binding = new ArrangeFramesTask(this);

				if (SwingUtils.isOnEventThread()) {
					binding.run();
				} else {
					SwingUtils.invokeLater(binding);
				}

			}
		}

	}

	public void setDockingEnabled(boolean enabled) {
		if (enabled) {
			this.autoArranger.setResizeEnabled(true);
		} else
			this.autoArranger.setResizeEnabled(false);
	}

	/**
	 * Shorthand that passes true for onlyFrames.
	 */
	public void setAutoArrange(boolean trim) {
		setAutoArrangeEnabled(trim, true);
	}

	/**
	 * Does nothing if the flag already has the requested value. Turning it on applies a fitting
	 * template or runs ArrangeAllTask; turning it off clears arrangedBounds, so getFramesInOrder
	 * goes back to its other orderings.
	 */
	public void setAutoArrangeEnabled(boolean trim, boolean onlyFrames) {
		synchronized (lock) {
			// The check and the write share one locked block, so of two threads asking for the
			// same value only one acts.
			if (this.autoArrange == trim) {
				return;
			}
			this.autoArrange = trim;
		}

		if (trim) {// autoArrange
			if (currentTemplate != null
					&& currentTemplate.getFrameCount() == this
							.getTotalFrameCount()
					&& templateMatchesFrames(currentTemplate)) {
				RunnableTask binding = new ApplyTemplateTask(this);
				if (SwingUtils.isOnEventThread()) {
					binding.run();
				} else {
					SwingUtils.invokeLater(binding);
				}
			} else {
				RunnableTask binding = new ArrangeAllTask(this,
						onlyFrames);
				if (SwingUtils.isOnEventThread()) {
					binding.run();
				} else {
					SwingUtils.invokeLater(binding);
				}
			}
		} else {
			// Dropping the arranged order keeps saveSettings from writing a stale arrangement
			// order.
			this.arrangedBounds.clear();
		}
	}

	/**
	 * Sets the arrange style and enables auto arrange, then notifies the listeners.
	 */
	void enableKeepRatio() {
		// Clearing the flag first keeps setAutoArrange(true) from returning early, so the
		// arrangement runs again with the new style.
		autoArrange = false;
		rememberAutoArrangeStyle = true;
		keepAspectRatio = true;
		setAutoArrange(true);
		enableAutoArrange(true);
	}

	void disableKeepRatio() {
		autoArrange = false;
		rememberAutoArrangeStyle = true;
		keepAspectRatio = false;
		setAutoArrange(true);
		enableAutoArrange(true);
	}

	/**
	 * True when the auto arrange style should be asked for again.
	 */
	final boolean isStyleNotRemembered() {
		return !rememberAutoArrangeStyle;
	}

	public boolean isAutoArrange() {
		boolean result;
		synchronized (lock) {
			result = this.autoArrange;
		}
		return result;
	}

	/**
	 * Shows the modal dialog and stores its remember flag and ratio mode; the return value says
	 * whether a mode was chosen.
	 */
	final boolean showAutoArrangeDialog() {
		AutoArrangeDialog dialog = new AutoArrangeDialog(
				"Auto Arrange Dialog");
		dialog.showPopupOnTop(this, true);
		rememberAutoArrangeStyle = dialog.isRememberSelected();
		keepAspectRatio = (dialog.getSelectedMode() == ArrangeMode.KEEP_RATIO);
		return dialog.isModeChosen();
	}

	/**
	 * True only when every cell id equals the content id of some frame in the frames vector; a
	 * template with no cells gives false.
	 */
	private boolean templateMatchesFrames(WorkspaceTemplate template) {
		// Starting false is what makes an empty template fail.
		boolean pass = false;
		ArrayList cells = template.getFrames();
		for (int i = 0; i < cells.size(); i++) {
			FrameTemplate ft = (FrameTemplate) cells.get(i);
			pass = false;
			String id = ft.getId();
			for (int j = 0; j < this.frames.size(); j++) {
				ContentFrame f = (ContentFrame) this.frames.get(j);
				if (f.getContentId().equals(id)) {
					pass = true;
					break;
				}
			}
			if (pass == false)
				return false;
		}

		return pass;
	}

	public boolean isDocking() {
		return this.autoArranger.getResizeEnabled();
	}

	/**
	 * Lays out frames by traversal mode when auto arrange is on. Mode 1 frames become full-width
	 * rows stacked at the bottom, mode 2 frames become docked columns along the top sides, and
	 * mode 0 frames, plus docked ones that need more than half the width, share the remaining area
	 * in a grid. Each placement is recorded in arrangedBounds.
	 */
	void arrangeFrames(boolean useNewpositions) {
		synchronized (this.lock) {

			if (!autoArrange)
				return;

			// On the first call, slots are matched to frames by nearest position even if the
			// caller asked otherwise.
			if (firstArrange) {
				useNewpositions = firstArrange;
				firstArrange = false;
			}

			// Keep-ratio mode hands the whole layout to scaleFrames.
			if (keepAspectRatio) {
				this.scaleFrames();
				return;
			}

			ContentFrame[] frames = this.getFramesInOrder();

			int framesCount = getMaxFrames();

			ContentFrame[] topFrames = new ContentFrame[framesCount];
			ContentFrame[] middleFrames = new ContentFrame[framesCount];
			ContentFrame[] bottomFrames = new ContentFrame[framesCount];

			int topcount = 0;
			int middlecount = 0;
			int bottomcount = 0;

			Rectangle[] topMinSizes = new Rectangle[framesCount];
			Rectangle[] middleMinSizes = new Rectangle[framesCount];
			Rectangle[] bottomMinSizes = new Rectangle[framesCount];

			Point[] topPositions = new Point[framesCount];
			Point[] middlePositions = new Point[framesCount];
			Point[] bottomPositions = new Point[framesCount];

			int width = getWidth();
			int height = getHeight();

			// A zero-sized desktop returns here, before arrangedBounds is cleared, so the previous
			// arrangement order remains.
			if (width == 0 || height == 0)
				return;

			int topminheight = 0;
			int bottomminwidth = 0;
			int topKindFrames = 0;
			int dockedWidth = 0;
			int dockTrigger = 0;

			// count the frames of kind 0 and the total width of the frames of kind 2
			for (int i = 0; i < frames.length; i++) {

				// First pass: count the mode-0 frames and sum the maximized widths of the mode-2
				// frames.
				if (frames[i] != null) {

					if (frames[i].getTraversalMode() == 0) {
						topKindFrames++;
					}

					if (frames[i].getTraversalMode() == 2) {
						dockedWidth += frames[i].getMaximizedWidth();
					}

				}
			}
			// the docked frames are handled like the others when they need more than half of the width
			if ((width / 2) < dockedWidth)
				dockTrigger = 1;

			// filling frame arrays based on the content kind
			for (int i = 0; i < frames.length; i++) {

				// Clearing icon and maximum state first makes the locations read below those of
				// normal frames.
				this.resetFrameState(frames[i]);

				if (frames[i] != null) {

					if (frames[i].getTraversalMode() == 0) {

						topFrames[topcount] = frames[i];
						topMinSizes[topcount] = new Rectangle(0, 0, 0, 0);

						// On a hidden desktop a persistent frame's stored record supplies its
						// position, since the frame shows elsewhere.
						if (this.isShowing() == false
								&& frames[i].getFrameType() != "internal")
							topPositions[topcount] = (this
									.getBoundsFor(frames[i].getContentId()))
									.getLocation();
						else
							topPositions[topcount] = frames[i].getLocation();
						topcount++;
					} else if (frames[i].getTraversalMode() == 2) {

						// Docked frames join the grid once their total width exceeds half the
						// desktop: on a 1200-pixel desktop, widths of 400 and 300 (700 > 600) make
						// them grid frames.
						if (dockTrigger != 0) {

							topFrames[topcount] = frames[i];
							topMinSizes[topcount] = new Rectangle(0, 0, 0, 0);

							if (this.isShowing() == false
									&& frames[i].getFrameType() != "internal")
								topPositions[topcount] = (this
										.getBoundsFor(frames[i].getContentId()))
										.getLocation();
							else
								topPositions[topcount] = frames[i]
										.getLocation();
							topcount++;
						} else {
							bottomFrames[bottomcount] = frames[i];

							// With no mode-0 frames the docked widths add up; otherwise only the
							// last docked frame's width is kept as the minimum.
							if (topKindFrames == 0) {
								bottomminwidth += frames[i]
										.getMaximizedWidth();

							} else {
								bottomminwidth = frames[i].getMaximizedWidth();
							}

							bottomMinSizes[bottomcount] = new Rectangle(0, 0,

							frames[i].getMaximizedWidth(),

							frames[i].getMaximizedHeight());
							if (this.isShowing() == false
									&& frames[i].getFrameType() != "internal")
								bottomPositions[bottomcount] = (this
										.getBoundsFor(frames[i].getContentId()))
										.getLocation();
							else
								bottomPositions[bottomcount] = frames[i]
										.getLocation();
							bottomcount++;
						}
					} else if (frames[i].getTraversalMode() == 1) {

						middleFrames[middlecount] = frames[i];
						// Row heights add up to the minimum height that computeRowHeight compares
						// with half the desktop height.
						topminheight += frames[i].getMaximizedHeight();
						middleMinSizes[middlecount] = new Rectangle(0, 0,
								width, frames[i].getMaximizedHeight());
						if (this.isShowing() == false
								&& frames[i].getFrameType() != "internal")
							middlePositions[middlecount] = (this
									.getBoundsFor(frames[i]
											.getContentId())).getLocation();
						else
							middlePositions[middlecount] = frames[i]
									.getLocation();
						middlecount++;
					}
				}
			}

			// Cleared here, after the early returns, so arrangedBounds holds only this pass.
			this.arrangedBounds.clear();

			// Result is the y where the rows begin. Example: height 800 with rows of 300 and 200
			// gives 500 > 400, so both scale by 0.8 to 240 and 160, and the rows start at y = 800
			// − 400 = 400.
			int topResized = computeRowHeight(middleMinSizes,
					middlecount, height, topminheight);
			// Result is the free width between the left and right columns, which is also the
			// grid's width.
			int bottomResized = computeColumnWidth(bottomMinSizes,
					bottomcount, width, bottomminwidth);

			int topminwidth = 0;
			Rectangle previous = null;

			// full width rows, stacked from the free height downwards
			for (int i = 0; i < middlecount; i++) {

				// Each row starts directly below the one before it.
				if (previous != null) {
					middleMinSizes[i].y = previous.y + previous.height;
				} else {
					middleMinSizes[0].y = topResized;
				}

				int k = i;
				// With position matching, the frame nearest the slot is taken, and the slot takes
				// that frame's own size.
				if (useNewpositions) {
					k = nearestPointIndex(middleMinSizes[i], middlePositions);
				}

				String id = middleFrames[k].getContentId();
				previous = new Rectangle(middleMinSizes[i].x,
						middleMinSizes[i].y, middleMinSizes[k].width,
						middleMinSizes[k].height);
				PersistedFrame frameRecord = new PersistedFrame(this, id,
						previous);

				// Hidden persistent frames get their records updated; all other frames are moved.
				if (this.isShowing() == false
						&& middleFrames[k].getFrameType() != "internal") {
					int index = indexOfBounds(id);
					((PersistedFrame) frameBounds.elementAt(index))
							.setBounds(frameRecord.bounds);
				} else
					middleFrames[k].setBounds(frameRecord.bounds);

				arrangedBounds.addElement(frameRecord);
			}

			// docked columns, split in two halves around the free width
			int middleIndex = (bottomcount - 1) / 2 + 1;

			// Example: three columns of 200, 250 and 150 on a 1200-pixel desktop with 600 pixels
			// free: middleIndex is 2, so columns 0 and 1 sit at x 0 and 200, and column 2 jumps to
			// 450 + 600 = 1050. The grid then starts at x = 450.
			for (int i = 0; i < bottomcount; i++) {
				// At the split the x position skips the free width, which leaves room for the
				// grid.
				if (i == middleIndex && i > 0)
					bottomMinSizes[i].x = (previous.x + previous.width)
							+ bottomResized;
				else if (i > 0)
					bottomMinSizes[i].x = previous.x + previous.width;

				if (i < middleIndex)
					topminwidth += bottomMinSizes[i].width;

				// Columns run from the top down to where the rows begin.
				bottomMinSizes[i].height = topResized;
				bottomMinSizes[i].y = 0;

				int l = i;
				if (useNewpositions) {
					l = nearestPointIndex(bottomMinSizes[i], bottomPositions);
				}

				String id = bottomFrames[l].getContentId();
				previous = new Rectangle(bottomMinSizes[i].x,
						bottomMinSizes[i].y, bottomMinSizes[l].width,
						topResized);
				PersistedFrame frameRecord = new PersistedFrame(this, id,
						new Rectangle(previous));

				if (this.isShowing() == false
						&& bottomFrames[l].getFrameType() != "internal") {
					int index = indexOfBounds(id);
					((PersistedFrame) frameBounds.elementAt(index))
							.setBounds(frameRecord.bounds);
				} else
					bottomFrames[l].setBounds(frameRecord.bounds);

				arrangedBounds.addElement(frameRecord);
			}

			// the remaining frames share the free area in a grid
			this.layoutGrid(topMinSizes, topcount, topminwidth, 0,
					bottomResized, topResized);

			// Grid frames take the cells computed by layoutGrid, matched by position when asked;
			// hidden persistent frames get their records updated instead.
			for (int i = 0; i < topcount; i++) {
				int l = i;
				if (useNewpositions) {
					l = nearestPointIndex(topMinSizes[i], topPositions);
				}

				String id = topFrames[l].getContentId();
				PersistedFrame frameRecord = new PersistedFrame(this, id,
						new Rectangle(topMinSizes[i]));

				if (this.isShowing() == false
						&& topFrames[l].getFrameType() != "internal") {
					int index = indexOfBounds(id);
					((PersistedFrame) frameBounds.elementAt(index))
							.setBounds(frameRecord.bounds);
				} else
					topFrames[l].setBounds(frameRecord.bounds);
				arrangedBounds.addElement(frameRecord);
			}
		}
	}

	/**
	 * Hands the ordered frames and the desktop size to DesktopLayoutAdjuster; failures are
	 * reported and the layout is left as it was.
	 */
	private void scaleFrames() {
		try {
			DesktopLayoutAdjuster resizer = new DesktopLayoutAdjuster(this
					.getFramesInOrder(), this.getWidth(), this.getHeight());
			resizer.layout();
			resizer.release();

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"DesktopPane - Scale frames to the desktop current size");
		}

	}

	/**
	 * Applies the font to the content of every frame whose content id starts with "Empty".
	 */
	public void updateFont(Font f) {
		try {

			ContentFrame[] frames = this.getFramesArray();

			for (ContentFrame frame : frames) {

				// Only frames whose content id starts with "Empty" are changed.
				if (frame.getContentId().startsWith("Empty")) {

					// Expects the content pane's second component to be a panel whose first child
					// may be a SetContentFrame; any other structure throws, the error is reported
					// and the remaining frames are skipped.
					Object obj = frame.getContentPane().getComponent(1);

					JPanel panel = (JPanel) obj;

					obj = (JPanel) panel.getComponent(0);

					if (obj instanceof SetContentFrame) {
						((SetContentFrame) obj).applyFont(f);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"DesktopPane - update font");

		}
	}

	/**
	 * Clears icon and maximum state on the frame when the desktop is showing or the frame is
	 * internal; for hidden persistent frames it clears the flags in the stored record instead.
	 * Null frames are ignored.
	 */
	private void resetFrameState(ContentFrame frame) {

		if (frame == null)
			return;
		// Hidden persistent frames are not touched directly, since they show on another desktop.
		if (frame.isIcon() && (this.isShowing() ||
				frame.getFrameType() == "internal")) {
			frame.setIcon(false);
		}

		try {
			if (frame.isMaximum()
					&& (this.isShowing() ||
							frame.getFrameType() == "internal"))
				frame.setMaximum(false);
		} catch (PropertyVetoException e) {
			ErrorReporter.report(e, this.getClass());
		}

		// A missing record makes elementAt(-1) throw, which is reported.
		if (this.isShowing() == false
				&& frame.getFrameType() == "persistent") {
			int index = this.indexOfBounds(frame.getContentId());
			PersistedFrame record = null;
			try {

				record = (PersistedFrame) frameBounds.elementAt(index);
				record.maximum = false;

				record.icon = false;

			} catch (Throwable t) {
				ErrorReporter.report(t, this.getClass());
			}

		}
	}

	/**
	 * Scales the row heights to fit half the height when their sum exceeds it, and returns the
	 * height left above them.
	 */
	private int computeRowHeight(Rectangle[] sizes, int count, int height,
			int minHeight) {
		int x = 0;
		// Example: height 600 and a minimum of 500: 300 < 500, so the ratio is 0.6.
		int height0 = height / 2;
		if (height0 < minHeight)
			x = scaleHeights(sizes, count, (float) height0 / minHeight);
		else
			x = scaleHeights(sizes, count, 1f);
		x = height - x;
		return x;
	}

	/**
	 * Scales the column widths by width/minWidth when half the width is smaller than minWidth,
	 * otherwise keeps them, and returns the width left over. Example: width 1000 and a minimum of
	 * 800 scale by 1.25.
	 */
	private int computeColumnWidth(Rectangle[] sizes, int count, int width,
			int minWidth) {
		int y = 0;

		// The ratio here is the full width over the minimum, not half of it as in
		// computeRowHeight.
		if ((int) (width / 2.0) < minWidth)
			y = scaleWidths(sizes, count, width / (float) minWidth);
		else
			y = scaleWidths(sizes, count, 1f);
		y = width - y;

		return y;
	}

	/**
	 * Fills the area with a grid whose columns run along the longer side: a tall area is laid out
	 * directly, and a wide area is laid out with swapped axes and transposed back.
	 */
	private void layoutGrid(Rectangle[] topMinSizes, int topcount,
			int left, int top, int areaWidth, int areaHeight) {
		float sizeRatio = 1;
		// A zero-width area keeps the ratio at 1 and is laid out directly.
		if (areaWidth != 0)
			sizeRatio = (float) areaHeight / (float) areaWidth;

		// Example: an area of 600 wide and 400 high gives a ratio of 0.67, so the transposed path
		// is used.
		if (sizeRatio >= 1)
			layoutGridCells(topMinSizes, topcount, left, top, areaWidth, areaHeight);
		else {
			// lay out with swapped axes, then swap them back
			layoutGridCells(topMinSizes, topcount, top, left, areaHeight, areaWidth);
			for (int j = 0; j < topcount; j++) {
				topMinSizes[j].setBounds(topMinSizes[j].y,
						topMinSizes[j].x, topMinSizes[j].height,
						topMinSizes[j].width);
			}
		}
	}

	/**
	 * Splits count cells into floor(sqrt(count)) columns of count/columns rows. Leftover cells
	 * join the last column when there are at most half as many leftovers as rows; otherwise they
	 * form an extra column. Zero cells do nothing.
	 */
	private void layoutGridCells(Rectangle[] sizes, int count,
			int left, int top, int areaWidth, int areaHeight) {
		if (count == 0)
			return;

		// Example: 5 cells give 2 columns of 2 rows with 1 left over; 1 ≤ 2/2, so the last column
		// holds 3 cells.
		int columns = (int) Math.sqrt(count);
		int rows = count / columns;
		int lastColumnRows = 0;
		int remainder = count - rows * columns;
		// Example: 11 cells give 3 columns of 3 rows with 2 left over; 3/2 = 1 < 2, so a fourth
		// column of 2 cells is added.
		if (remainder > 0) {
			// few leftovers go into the last column, otherwise they get a column of their own
			if (rows / 2 >= remainder) {
				lastColumnRows = rows + remainder;
			} else {
				columns++;
				lastColumnRows = remainder;
			}
		}

		// Integer division leaves a remainder, which the last column absorbs: 1000/3 gives 333 and
		// a last column of 334.
		int cellWidth = areaWidth / columns;
		int cellHeight = areaHeight / rows;
		// The last column takes whatever width the regular columns leave.
		int lastColumnWidth = areaWidth - (columns - 1) * cellWidth;
		int lastColumnCellHeight = 0;
		if (lastColumnRows > 0)
			lastColumnCellHeight = areaHeight / lastColumnRows;

		// Cells before this index belong to full regular columns; the rest use the last column's
		// width.
		int regularCells = (columns - 1) * rows;
		int iNum;
		for (iNum = 0; iNum < count - lastColumnRows; iNum++) {
			if (regularCells > iNum)
				sizes[iNum].setSize(cellWidth, cellHeight);
			else
				sizes[iNum].setSize(lastColumnWidth, cellHeight);
		}

		// The last lastColumnRows cells get the last column's own cell height.
		for (; iNum < count; iNum++) {
			if (regularCells > iNum)
				sizes[iNum].setSize(cellWidth, lastColumnCellHeight);
			else
				sizes[iNum].setSize(lastColumnWidth, lastColumnCellHeight);
		}

		// Walks the cells column by column, moving down within a column and to the right when a
		// column ends.
		int row = 0;
		int xPos = left;
		int yPos = top;
		// After a column ends, x moves right by the width of the previous cell and y goes back to
		// the top.
		for (int w = 0; w < count; w++) {
			if (row == 0 && w > 0) {
				xPos += sizes[w - 1].width;
				yPos = top;
			} else if (w > 0) {
				yPos += sizes[w - 1].height;
			}

			// the last cell of a column takes the rest of the height
			if (row == rows - 1 && w < count - lastColumnRows) {
				// The last cell of a column is stretched to the area bottom to absorb rounding:
				// with a height of 700 and 3 rows, the first two cells are 233 high and the third
				// is 234.
				row = 0;
				if (w > 0)
					sizes[w].height = areaHeight + top
							- sizes[w - 1].y
							- sizes[w - 1].height;
			} else if (row == lastColumnRows - 1 && w >= count - lastColumnRows) {
				if (w > 0)
					sizes[w].height = areaHeight + top
							- sizes[w - 1].y
							- sizes[w - 1].height;
			} else {
				row++;
			}
			sizes[w].x = xPos;
			sizes[w].y = yPos;
		}
	}

	/**
	 * Scales each width by the ratio, truncating, and returns the sum of the truncated widths.
	 */
	private int scaleWidths(Rectangle[] topMinSizes, int topcount,
			float widthRatio) {
		int i;
		int allsize = 0;

		for (i = 0; i < topcount; i++) {
			topMinSizes[i].width = (int) (topMinSizes[i].width * widthRatio);
			allsize += topMinSizes[i].width;
		}
		return allsize;
	}

	/**
	 * Same as scaleWidths, for heights.
	 */
	private int scaleHeights(Rectangle[] topMinSizes, int topcount,
			float heightRatio) {
		int i;
		int allsize = 0;

		for (i = 0; i < topcount; i++) {
			topMinSizes[i].height = (int) (topMinSizes[i].height * heightRatio);
			allsize += topMinSizes[i].height;
		}
		return allsize;
	}

	/**
	 * Returns the index of the position nearest to the rectangle's top-left corner by squared
	 * distance, then sets that entry to null so it cannot be claimed again. Example: from (0,0),
	 * positions (10,10) and (3,4) are 200 and 25 away, so index 1 is returned.
	 */
	protected int nearestPointIndex(Rectangle bounds, Point[] positions) {
		int min = Integer.MAX_VALUE;
		int index = 0;
		for (int i = 0; i < positions.length; i++) {
			try {
				int dx = bounds.x - positions[i].x;
				int dy = bounds.y - positions[i].y;
				int distance = dx * dx + dy * dy;

				if (distance < min) {
					min = distance;
					index = i;
				}
			} catch (NullPointerException ex) {
				// positions already taken are null and skipped
			}
		}
		// When every entry is null, index 0 is returned and stays null.
		positions[index] = null;
		return index;
	}

	public void doNothing() {
	}

	/**
	 * Selects the first frame that can open the content, un-maximizing the current selection and
	 * restoring the frame from iconified; returns null when no frame can.
	 */
	public ContentFrame activateMatchingFrame(String category, Descriptor d) {
		ContentFrame[] internals = this.getFramesArray();
		for (int k = 0; k < internals.length; k++) {

			if (internals[k].canOpenContent(category, d)) {
				ContentFrame selectedFrame = this
						.getSelectedContentFrame();
				if (selectedFrame != null && !selectedFrame.isIcon()) {
					try {
						selectedFrame.setMaximum(false);
					} catch (PropertyVetoException e) {
						ErrorReporter.report(e, WorkspaceDesktop.class);
					}
				}

				internals[k].setSelected(true);

				if (internals[k].isIcon())
					internals[k].setIcon(false);

				return internals[k];
			}
		}
		return null;
	}

	/**
	 * Offline only: finds the first frame whose content type equals the key, un-maximizes another
	 * maximized frame, passes the action to its content, then raises, selects and restores the
	 * frame.
	 */
	public AbstractContentPane activateFrameForKey(String key,
			Descriptor defaultAction) {
		if (this.isOnline())
			return null;
		ContentFrame[] internals = this.getFramesArray();

		for (int i = 0; i < internals.length; i++) {

			AbstractContentPane model = internals[i].getContent();

			String frameType = model.getFrameType();
			if (frameType != null && frameType.equals(key)) {

				// The scan stops at the first maximized frame, even when that frame is the target
				// itself.
				for (int k = 0; k < internals.length; k++) {
					if (internals[k].isMaximum()) {
						try {
							if (internals[k] != internals[i]) {
								internals[k].setMaximum(false);
							}
						} catch (Throwable t) {
							ErrorReporter
									.report(
											t,
											this.getClass(),
											"Desktop - unmaxmimize frame "
													+ internals[k]
															.getTitle());

						}
						break;
					}
				}
				// The action is handled before the frame is raised, so the content is updated when
				// it becomes visible.
				model.handleAction(defaultAction);

				internals[i].toFront();
				internals[i].setSelected(true);

				if (internals[i].isIcon())
					internals[i].setIcon(false);

				return model;
			}

		}
		return null;
	}

	public PropertyContainer getSettings() {
		return this.settings;
	}

	public String getDesktopName() {
		return identity.getDesktopName();
	}

	public String getWorkspaceName() {
		return identity.getWorkspaceName();
	}

	public void setWorkspaceName(String name) {
		identity.setWorkspaceName(name);
	}

	public WorkspaceKey getIdentity() {
		return identity;
	}

	/**
	 * Submits this desktop to the printer in landscape; as a PageRenderer it reports one page.
	 */
	public void registerTarget() {

		Printer.getInstance().printWithFlags(this, Printer.landscape, true,
				true);

	}

	/**
	 * The whole desktop is printed as a single page.
	 */
	@Override
	public int countPages(Graphics g, int width, int height) {

		return 1;
	}

	@Override
	public void paintPage(Graphics g, int width, int height, int index) {

		this.paintScaledImage(g, width, height, true);

	}

	/**
	 * Paints the frames at the desktop's own size into an offscreen image, scales that image
	 * smoothly to the page size and draws it. Example: a 1600x900 desktop on an 800x450 page is
	 * drawn at half size.
	 */
	private void paintScaledImage(Graphics g, int width, int height, final boolean bufferingFirst) {

		// The image matches the target device so that painting and scaling use a compatible
		// format.
		Image image = ((Graphics2D) g).getDeviceConfiguration()
				.createCompatibleImage(
						this.getWidth(),
						this.getHeight());

		final Graphics gr = image.getGraphics();
		PaintFramesTask paint = new PaintFramesTask(this, gr,
				this.internalFrames, lock,
				bufferingFirst);

		// Painting runs on the event thread and is waited for, so the image is complete before it
		// is scaled.
		if (SwingUtils.isOnEventThread()) {
			paint.run();
		} else {
			SwingUtils.invokeAndWait(paint);
		}
		gr.dispose();

		try {

			// If scaling throws, the unscaled image is drawn, stretched to the page size.
			image = image.getScaledInstance(width, height,
					Image.SCALE_SMOOTH);

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
		g.drawImage(image, 0, 0, width, height, null);
	}

	/**
	 * Collects the items each frame finds for the updates and offers a new title for each frame. A
	 * confirmed title that is not taken replaces the old one in the registry and on the frame.
	 * Returns the collected items, or an empty vector after release.
	 */
	public Vector updateFrameContracts(ObjectList updates, SettingChangeListener accounts, ConfirmDialog cd) {
		if (this.isReleased())
			return new Vector();

		Vector uf = new Vector();
		try {
			Vector frames = this.copyFrames();
			for (int j = 0; j < frames.size(); j++) {

				ContentFrame frame = (ContentFrame) frames.elementAt(j);

				// uf grows across frames, so the title formatter for each frame sees the items of
				// the frames before it as well.
				uf.addAll(frame.findItems(updates, accounts));
				// A null title means no change is proposed for this frame.
				String title = TitleFormatter.getInstance().getTitle(uf, updates, frame
						.getTitle());
				// Titles already taken are not offered.
				if (title != null && !frameNames.isTaken(title)) {
					cd
							.showMessage("Do you want to change frame title \""
									+ frame.getTitle() + "\"\nto \""
									+ title + "\" ?");
					if (cd.isConfirmed()) {
						frameNames.remove(frame.getTitle());
						frameNames.add(title);
						frame.setTitle(title);
					}
				}

			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),
					"change contract month in internal frames");
		}

		return uf;
	}

	public WorkspaceTemplate getCurrentTemplate() {

		return this.currentTemplate;

	}

	/**
	 * True when a template is set and its cell count equals the total frame count.
	 */
	public boolean isTemplateApplied() {
		return this.currentTemplate != null
				&& this.currentTemplate.getFrameCount() == this
						.getTotalFrameCount();
	}

	/**
	 * A showing desktop counts its own frames; a hidden one adds the persistent collection as
	 * well.
	 */
	private int getTotalFrameCount() {
		if (isShowing()) {
			return this.internalFrames.size();
		}
		FrameCollection persistentFrames = this.persistentFrames;
		return persistentFrames == null ? internalFrames.size()
				: persistentFrames.getFrameCount() + internalFrames.size();
	}

	public boolean getInternalMode() {
		return this.internalMode;
	}

	/**
	 * Stores the value and applies it to the title bar lock of every current frame; an unchanged
	 * value does nothing.
	 */
	public void setInternalMode(boolean externalMode) {
		if (this.internalMode != externalMode) {
			this.internalMode = externalMode;

			Vector copy = this.copyFrames();

			for (ContentFrame frame : (Vector<ContentFrame>) copy) {
				frame.setTitleBarLocked(externalMode);
			}
		}
	}

	/**
	 * Desktop-wide layer that setGround hands to the frames.
	 */
	private ColorTarget ground = ColorTarget.FORE;

	/**
	 * Stores the ground and queues one layer task per frame. With FORE and a visible, maximized
	 * internal frame of traversal mode 0, that frame alone is FORE and the other internal frames
	 * are BACK. Otherwise iconified internal frames are BACK and the rest follow the ground.
	 * Non-internal frames are always FORE.
	 */
	public void setGround(ColorTarget ground) {

		// The log line is written before the null check, so even an ignored call is logged.
		if (this.loggingEnabled) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.]Desktop [");
			sb.append(this.getDesktopName());
			sb.append(" - ");
			sb.append(this.getWorkspaceName());
			sb.append(" - ");
			sb.append(this.getGround());
			sb.append("] - set ground ");
			sb.append(ground);
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}

		// A null ground is ignored and the previous one is kept.
		if (ground == null)
			return;

		this.ground = ground;
		Vector frames = this.copyFrames();

		// Example: with ground FORE and no maximized frame, a normal internal frame becomes FORE
		// and an iconified one BACK.
		ColorTarget defaultColor = (ground == ColorTarget.BACK) ? ColorTarget.BACK : ColorTarget.FORE;

		ColorTarget targetColor = null;

		ContentFrame activeMaxiFrame = null;

		// Only the first maximized internal frame in add order counts.
		if (ground == ColorTarget.FORE) {
			for (int i = 0; i < frames.size(); i++) {

				ContentFrame frame = (ContentFrame) frames.elementAt(i);

				if (frame.getFrameType() == "internal"
						&& frame.isMaximum() && !frame.isIcon()

						&& frame.getTraversalMode() == 0) {
					activeMaxiFrame = frame;
					break;
				}

			}
		}

		TaskRunner executor = new TaskRunner();

		// Example: A maximized in mode 0 and B normal, both internal: A becomes FORE and B BACK.
		if (activeMaxiFrame != null) {

			for (int i = 0; i < frames.size(); i++) {

				ContentFrame frame = (ContentFrame) frames.elementAt(i);

				targetColor = null;
				if (frame.getFrameType() == "internal") {

					if (frame == activeMaxiFrame && (!frame.isIcon()))
						targetColor = ColorTarget.FORE;
					else
						targetColor = ColorTarget.BACK;

				} else {
					targetColor = ColorTarget.FORE;
				}

				executor.addTask(new SetGroundTask(this, frame,
						targetColor));

			}

		} else {
			for (int i = 0; i < frames.size(); i++) {

				ContentFrame frame = (ContentFrame) frames.elementAt(i);

				targetColor = null;
				if (frame.getFrameType() == "internal") {

					if (frame.isIcon())
						targetColor = ColorTarget.BACK;
					else
						targetColor = defaultColor;

				} else {
					targetColor = ColorTarget.FORE;
				}

				executor.addTask(new SetGroundTask(this, frame,
						targetColor));

			}

		}

		// On the event thread the tasks run one after another; from other threads they run in
		// parallel.
		if (SwingUtils.isOnEventThread()) {
			executor.runSequentially();
		} else {
			executor.runConcurrently();
		}

		executor.release();

	}

	public ColorTarget getGround() {
		return this.ground;
	}

	public boolean canRemove() {
		return true;
	}

	public boolean canMove() {
		return true;
	}

	/**
	 * Overridable hook; in this class every incoming frame is accepted.
	 */
	protected FrameAddResult decideFrameAction(boolean toRemoteWorkspace, ContentFrame frame) {
		return FrameAddResult.CONTINUE;
	}

	/**
	 * Overridable hook; in this class every new frame is allowed.
	 */
	protected FrameAddResult decideAddAction(boolean fromUserAction, String inter, String type, Object obj,
			boolean trim) {
		return FrameAddResult.CONTINUE;
	}

	/**
	 * Overridable hook for loading into an existing frame; in this class it returns null.
	 */
	protected ContentFrame createFrameForLoad(String inter,
			String frameName, Descriptor defaultAction) {
		return null;
	}

	/**
	 * Builds a full saveSettings node named "workspace", marks it with subject_type, adds a custom
	 * title, and appends every frame's state together with its content's publish data.
	 */
	public XmlNode exportSettings() {
		XmlNode settings = this.saveSettings(new XmlNode("workspace"));
		try {

			settings.setAttribute("subject_type", "workspace");

			// Default names such as "Workspace 3" get no title attribute; any other name, such as
			// "Trading", is written.
			if (!this.getWorkspaceName().matches("Workspace \\d+")) {
				settings.setAttribute("title", this.getWorkspaceName());
			}

			ContentFrame[] frames = this.getFramesArray();

			XmlNode frameSettings = null;
			WorkspaceFrame frame = null;
			// Every tracked frame is exported, persistent ones included, unlike saveSettings,
			// which keeps only internal frames.
			for (ContentFrame frameRef : frames) {

				frame = frameRef;

				frameSettings = frame.saveState();
				// The publish data is nested inside that frame's own state node.
				frameSettings.addChild(frame.getContent().createPublishData());

				settings.addChild(frameSettings);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Save Settings to XML");
		}

		return settings;
	}

	/**
	 * Stored here and only returned by getLayoutStrategy.
	 */
	public void setLayoutStrategy( KeyBindingRegistry layout ) {
		this.layoutStrategy = layout;
	}

	public KeyBindingRegistry getLayoutStrategy() {
		return layoutStrategy;
	}

	/**
	 * Whether frames dock: set by setDockingEnabled on the auto arranger.
	 */
	public boolean isDockingEnabled() {
		return this.autoArranger.getResizeEnabled();
	}

}
