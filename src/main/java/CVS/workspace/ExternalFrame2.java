/*
 * A top-level Swing window hosts one content pane, keeps its position inside the usable area of a
 * screen device, tracks its title in a shared name registry and carries link-group state for the
 * pane. Both constructors go through setup, which wires the pane, glass pane, group holder and
 * listeners, then sizes the window from the pane's traversal and focus modes. Later content swaps
 * wrap a new pane in a LoadingDelegatePanel and pass it to setContent, with pendingArrange
 * carrying a layout request across the swap. Closing records an undo entry, then releaseFrame sets
 * closed and tears everything down, after which most methods return early.
 */
package CVS.workspace;

import CVS.AppIcons;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectListView;
import load.descriptors.Descriptor;
import CVS.M.frames.GlassOverlayPanel;
import CVS.M.linked.FrameTitleListener;
import CVS.M.linked.LinkedGroup;
import frame.groups.FrameGroup;
import CVS.M.overlay.OverlayManager;
import CVS.M.undo.CloseExternalFrameAction;
import CVS.M.undo.ExternalFrameState;
import CVS.M.undo.ExternalFrameToggleAction;
import CVS.M.undo.OpenExternalFrameAction;
import CVS.browser.LinkLauncher;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;
import CVS.tabs.KeyedActionListener;
import CVS.util.BrowserHelper;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.LogDestination;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A standalone top-level window that holds a single content pane.
 */
public class ExternalFrame2 extends JFrame implements WorkspaceFrame, FrameStateChangeListener, 
			KeyedActionListener, WindowListener {
	
	/**
	 * Installed as the window's glass pane in setup and disposed and cleared in releaseFrame.
	 */
	private GlassOverlayPanel glassPane;
	
	/**
	 * Group state keyed by the pane's frame name; every group method checks it for null because
	 * releaseFrame clears it.
	 */
	private FrameGroup stateHolder;
	
	/**
	 * Our main content
	 */
	AbstractContentPane contentPane;
	
	/**
	 * Holds the plain titles (no suffix) of frames; setup adds this frame's title, setTitle swaps
	 * old for new, releaseFrame removes it and clears the field.
	 */
	private FrameNameRegistry frameRegistry;
	
	/**
	 * Registered frame state listeners
	 */
	private HashSet listeners;
	
	/**
	 * Guards bounds changes
	 */
	private Object stateLock;
	
	/**
	 * Notified when this frame is closed
	 */
	private WorkspaceManager closeListener;
	
	/**
	 * Title observers notified by notifyTitleChanged; created with capacity 1 in setup and
	 * released on close.
	 */
	private CVS.collections.ObjectList statusObservers;
	
	/**
	 * True when a layout request arrived while the content was still a LoadingDelegatePanel;
	 * setContent then calls notifyReady on the pane it installs.
	 */
	private boolean pendingArrange;
	
	/**
	 * Lock used only by requestLayout.
	 */
	private Object monitor;
	
	/**
	 * Set once by releaseFrame(), after which most methods do nothing.
	 */
	boolean closed;
	
	/**
	 * The pane's toolbar model, captured once in setup.
	 */
	ToolsBar contentComponent;
	
	/**
	 * The frame title without the suffix.
	 */
	private String title;
	
	/**
	 * An additional suffix that is post-fixed to any
	 * changed title value.
	 */
	private String titleSuffix;
	
	/**
	 * Created in setup and released in releaseFrame.
	 */
	private OverlayManager releasable;
	
	/**
	 * Kept so releaseFrame can remove it again.
	 */
	private FrameComponentListener componentListener;
	
	/**
	 * Added to the toolbar model in setup.
	 */
	private ExternalFrameHoverListener mouseListener;
	
	/**
	 * A reference to the workspace that created this
	 * frame. It is used to carry workspace name
	 * and related properties
	 */
	private WorkspaceDesktop workspace;
	
	/**
	 * Is the frame surrounding highleghted
	 */
	private boolean highlighted;
	
	/**
	 * Minimum number of pixels of the frame origin kept inside the usable area: setBounds caps x
	 * and y at the right or bottom edge minus this value.
	 */
	private static final int VALIDATION_BORDER = 20;
	/**
	 * Extra height added to the pane's default height in getPreferredHeight.
	 */
	private static final int ADDITIONAL_MEASURE = 30;

	/**
	 * Builds a one-item popup whose action command stays "Customize" while its visible text is
	 * localized; it is shown only for the right button (BUTTON3), at the event point relative to
	 * the source component.
	 */
	private void showCustomizeMenu(MouseEvent event) {
		int xPos = event.getX();
		int yPos = event.getY();

		JPopupMenu popup = new JPopupMenu();                
		
		JMenuItem item = new JMenuItem("Customize");
		item.setActionCommand("Customize");
		item.setText(Messages.getMessage("MenuItems", "Customize"));
		item.addActionListener(new ToolbarActionListener(this));
		popup.add(item);

		if((event.getButton()) == MouseEvent.BUTTON3 &&
				popup != null)
			popup.show((Component) event.getSource(), xPos, yPos);
	}
	
	/**
	 * Null when the frame was built by the constructor that takes an id, since only the other
	 * constructor sets it.
	 */
	public WorkspaceDesktop getWorkspace() {
		return workspace;
	}
	
	/**
	 * The title field is assigned after setup, so getTitle during setup falls back to the title
	 * passed to the JFrame constructor. The focus policy is replaced only when the pane has a
	 * non-empty default selection, and any failure there is reported rather than thrown. The frame
	 * announces itself to FrameRegistry last, after it is fully built.
	 */
	public ExternalFrame2(WorkspaceDesktop host, GraphicsConfiguration gc, String title, AbstractContentPane pane, FrameNameRegistry names) {
		super(title, gc);
		
		workspace = host;
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		setup(title, pane, names);
		this.title = title;
		try {
			CVS.collections.ObjectListView alteration = pane.getDefaultSelection();
			if (alteration != null && alteration.size() > 0) {
				super.setFocusTraversalPolicy(new DialogStateSupplier(this));
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "set external frame focus policy");
		}		
		FrameRegistry.getInstance().frameCreated(this);
	}
	
	/**
	 * Looks the pane up by id, creating it if needed. When loading, the pane is wrapped in a
	 * LoadingDelegatePanel and the inner pane is registered with the manager together with this
	 * frame and the descriptor; the default selection is then read from the delegate.
	 */
	public ExternalFrame2(GraphicsConfiguration gc, String title, String id, Descriptor action, FrameNameRegistry names, boolean loading) {
		super(title, gc);
		
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		ContentPaneManager manager = ContentPaneManager.ensureInstance();
		AbstractContentPane panel = manager.getOrCreatePane(id);
		if (loading) {
			setup(title, new LoadingDelegatePanel(panel), names);			
			manager.registerPane(panel, this, action);
		} else {
			setup(title, panel, names);
		}
		this.title = title;
		try {
			CVS.collections.ObjectListView alteration = contentPane.getDefaultSelection();
			if (alteration != null && alteration.size() > 0) {
				super.setFocusTraversalPolicy(new DialogStateSupplier(this));
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "set external frame focus policy");
		}		
		FrameRegistry.getInstance().frameCreated(this);
	}
	
	/**
	 * Pairs with the onInstanceCreated call in both constructors.
	 */
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}
	
	/**
	 * Order matters here: stateLock is assigned only later in this method, and setBounds returns
	 * without doing anything until it exists.
	 */
	private void setup(String title, AbstractContentPane pane, FrameNameRegistry names) {
		
		frameRegistry = names;
		// Registering at once lets setTitle and releaseFrame remove this exact name later.
		names.add(title);
		
		closed = false;
		contentPane = pane;
		contentComponent = pane.getToolBarModel();
		mouseListener = new ExternalFrameHoverListener(this);
		contentPane.getToolBarModel().addMouseListener(mouseListener);
		
		statusObservers = new CVS.collections.ObjectList(1);
		pane.setFrame(this);
		pane.runOnUiThread();
		pane.setTitle(title);
		pane.setOpaque(true);
		
		// Whether the user can resize follows the pane's canClose2 value.
		setResizable(pane.canClose2());

		glassPane = new GlassOverlayPanel();
		setGlassPane(glassPane);
		
		releasable = new OverlayManager(this);
		stateHolder = new FrameGroup(pane.getFrameName());
		// With a null group, addGroup only passes null to addMember and refreshes the toolbar;
		// notifyGrouping is skipped.
		addGroup(null);
		
		// Window close requests then reach windowClosing, which goes through closeFrame instead of
		// Swing hiding the frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);	
		try {
			// Installs the pane on the event thread and waits; if that throws an Error the pane is
			// set directly on this thread, and other failures are only reported.
			SwingUtils.invokeAndWait(new ApplyContentTask(this, pane));
		} catch (Error ex) {
			super.setContentPane(pane);
		} catch (Throwable exx) {
			ErrorReporter.report(exx, getClass(), title);
		}
		
		listeners = new HashSet();
		stateLock = new Object();
		pendingArrange = false;
		monitor = new Object();
		List icons = AppIcons.getInstance().getIcons();
		if (icons != null && !icons.isEmpty()) {
			setIconImages(icons);
		}
		ScreenHelper helper = ScreenHelper.getInstance();
		Rectangle usable =  helper.getUsableBounds(getGraphicsConfiguration());
		
		int cw = usable.width;
		int ch = usable.height;
		
		int cx = usable.x;
		int cy = usable.y;
		
		// Starts as the whole usable area; traversal mode 1 limits the height to the preferred
		// height and mode 2 limits the width to the preferred width.
		Rectangle bounds = new Rectangle(cx, cy, cw, ch);
		
		if (pane.getTraversalMode() == 1) {
			bounds.height = getPreferredHeight();
		} else if (pane.getTraversalMode() == 2) {
			bounds.width = getPreferredWidth();
		}
		// The origin's y is made relative to the usable area's y, and setBounds then clamps it
		// against the usable area of the device found for it. Example: on a device whose usable
		// area starts at 0,24, the origin becomes 0,0 and the clamp moves it back to 0,24.
		Rectangle originalBounds = bounds.getBounds();
		originalBounds.y -= usable.y;
		setBounds(originalBounds);
		
		// Focus mode 1 shrinks both sizes to the preferred ones while keeping the clamped origin.
		if (pane.getFocusMode() == 1) {
			Rectangle modifiedBounds = new Rectangle(originalBounds);
			modifiedBounds.width = getPreferredWidth();
			modifiedBounds.height = getPreferredHeight();
			setBounds(modifiedBounds);
		}
		
		// Listeners are attached last, so the bounds changes made above reach no component
		// listener.
		addWindowListener(this);
		componentListener = new FrameComponentListener(this);
		addComponentListener(componentListener);
	}
	
	/**
	 * Reports focus, not visibility.
	 */
	@Override
	public boolean isVisibleFrame() {
		return isFocused();
	}
	
	public void setCloseListener(WorkspaceManager listener) {
		closeListener = listener;
	}
	
	/**
	 * Height-limited panes (traversal mode 1) turn a full or vertical maximize into horizontal,
	 * width-limited ones (mode 2) turn it into vertical; for example mode 1 with MAXIMIZED_BOTH
	 * becomes MAXIMIZED_HORIZ. A NullPointerException when there is no pane leaves the requested
	 * state unchanged. The state is then applied on the event thread, or directly if that throws
	 * an Error.
	 */
	@Override
	public void setExtendedState(int extendedState) {
		try {
			if (contentPane.getTraversalMode() == 1 && 
					(extendedState == JFrame.MAXIMIZED_BOTH || extendedState == JFrame.MAXIMIZED_VERT)) {
				extendedState = JFrame.MAXIMIZED_HORIZ;
			} else if (contentPane.getTraversalMode() == 2 && 
					(extendedState == JFrame.MAXIMIZED_BOTH || extendedState == JFrame.MAXIMIZED_HORIZ)) {
				extendedState = JFrame.MAXIMIZED_VERT;
			}	
		} catch (NullPointerException ex) {}
		final int fState = extendedState;
		try {
			SwingUtils.invokeAndWait(new ApplyIndexTask(this, fState));			
		} catch (Error ex) {
			super.setExtendedState(fState);			
		}
	}
	
	/**
	 * Applies the extended state without the traversal-mode adjustment of setExtendedState.
	 */
	void applyExtendedState(int state) {
		super.setExtendedState(state);
	}

	/**
	 * Only exact matches count, so combined states fall through to none; for example
	 * MAXIMIZED_BOTH with ICONIFIED is 7, which equals no case and yields MAXIMIZED_NONE.
	 */
	@Override
	public MaximizedState getMaximizedState() {
		int state = getExtendedState();
		if (state == JFrame.MAXIMIZED_BOTH) {
			return MaximizedState.MAXIMIZED_BOTH;
		} else if (state == JFrame.MAXIMIZED_VERT) {
			return MaximizedState.MAXIMIZED_HEIGHT;
		} else if (state == JFrame.MAXIMIZED_HORIZ) {
			return MaximizedState.MAXIMIZED_WIDTH;
		} else {
			return MaximizedState.MAXIMIZED_NONE;
		}
	}
	
	/**
	 * Any other value, including null, means NORMAL; every branch goes through setExtendedState,
	 * so the traversal-mode adjustment still applies.
	 */
	public void setMaximizedState(MaximizedState maximized) {
		if (maximized == MaximizedState.MAXIMIZED_BOTH) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		} else if (maximized == MaximizedState.MAXIMIZED_WIDTH) {
			setExtendedState(JFrame.MAXIMIZED_HORIZ);
		} else if (maximized == MaximizedState.MAXIMIZED_HEIGHT) {
			setExtendedState(JFrame.MAXIMIZED_VERT);
		} else {
			setExtendedState(JFrame.NORMAL);
		}
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
		onWindowActivated();
	}

	@Override
	public void windowClosed(WindowEvent e) {}

	/**
	 * Closes with undo data kept; the string only labels the caller in the close event log.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		closeFrame("ext frame title", true);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		onWindowDeactivated();		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowOpened(WindowEvent e) {}
	
	/**
	 * Returns the plain title without the suffix, and the window's own title only while the field
	 * is still null during construction.
	 */
	@Override
	public String getTitle() {
		if (title != null) {
			return title;
		} else {
			return super.getTitle();
		}
	}
	
	/**
	 * Adjusts the window title, the name registry and the
	 * content pane title
	 */
	@Override
	public void setTitle(String title) {
		// Read before the field changes so the registry removes the previous name.
		String oldTitle = getTitle();
		this.title = title;
		if (titleSuffix != null) {
			super.setTitle(this.title + titleSuffix);
		} else {
			super.setTitle(title);
		}
		
		// The registry always holds the plain title, never the suffixed window text.
		frameRegistry.remove(oldTitle);
		frameRegistry.add(title);
		try {
			contentPane.setTitle(title);
		} catch (NullPointerException e) {
			// shutting down
		}
	}
	
	/**
	 * Both coordinates are read from getBounds.
	 */
	@Override
	public int getX() {
		return super.getBounds().x;
	}
	@Override
	public int getY() {
		return super.getBounds().y;
	}
	
	/**
	 * Falls back to 250 pixels when there is no pane.
	 */
	public int getPreferredWidth() {
		if (contentPane != null) {
			return contentPane.getDefaultWidth();
		} else {
			return 250;
		}
	}
	
	/**
	 * Pane default height plus 30 plus the toolbar's current height; for example 200 and a
	 * 25-pixel toolbar give 255. Falls back to 80 without a pane.
	 */
	public int getPreferredHeight() {
		if (contentPane != null) {
			int toolsHeight = contentPane.getDefaultHeight();
			toolsHeight += ADDITIONAL_MEASURE;
			return toolsHeight + contentPane.getToolBarModel().getHeight();
		} else {
			return 80;
		}
	}
	
	@Override
	public Dimension getSize() {
		return super.getSize();
	}
	
	@Override
	public String getFrameType() {
		return "external";
	}
	
	/**
	 * Delegates so the rectangle form is clamped too.
	 */
	@Override
	public void setBounds(Rectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	/**
	 * We are overriding this function to make we don't
	 * go out of bounds
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		
		// Still null while setup is running, so early calls are dropped rather than applied
		// unclamped.
		if (stateLock == null) {
			return;
		}
		
		synchronized (stateLock) {
			
			ScreenHelper helper = ScreenHelper.getInstance();
			int xx = x;
			int yy = y;
			// The device is chosen from the requested bounds, so a frame dragged to another screen
			// is clamped against that screen's usable area.
			GraphicsDevice device = helper.findDeviceForBounds(xx, yy, width, height);
			GraphicsConfiguration gconfig = device.getDefaultConfiguration();
			Rectangle usableBounds = helper.getUsableBounds(gconfig);
			int shiftValue = VALIDATION_BORDER;
			// Only the origin moves; width and height pass through as given. For example, with a
			// usable area of 0,0,1920,1040, x 1910 becomes 1900 and y -5 becomes 0.
			if (x < usableBounds.x) {
				x = usableBounds.x;
			}
			
			if (y < usableBounds.y) {
				y = usableBounds.y;
			}
			
			if (x > (usableBounds.x + usableBounds.width) - shiftValue) {
				x = (usableBounds.x + usableBounds.width) - shiftValue;
			}
			
			if (y > (usableBounds.y + usableBounds.height) - shiftValue) {
				y = (usableBounds.y + usableBounds.height) - shiftValue;
			}			
			
			super.setBounds(x, y, width, height);
			try {
				// The pane always fills the frame from its own origin.
				contentPane.setBounds(0, 0, width, height);
			} catch (NullPointerException e) {
				// shutting down
			}
		}
	}
	
	private void setContentBounds(int x, int y, int width, int height) {
		if (contentPane != null) {
			contentPane.onResized(x, y, width, height);
		}
	}
	
	/**
	 * Does nothing once closed. The pane's close runs before this frame registers as its listener,
	 * and setVisible is called only when the frame is hidden, so repeated calls just run onShow
	 * again.
	 */
	public void showFrame() {
		if (closed) {
			return; // shutting down frame
		}
		try {
			contentPane.close();
			contentPane.addListener(this);
		} catch (NullPointerException ex) {
			ErrorReporter.report(ex, getClass());
		}
		
		if (!isVisible()) {
			setVisible(true);
		}
		onShow();
	}
	
	/**
	 * While the content is still a loading delegate, the request is stored in pendingArrange for
	 * setContent to apply to the real pane.
	 */
	public void requestLayout() {	
		if (closed) {
			return;
		}
		synchronized (monitor) {
			if (!(contentPane instanceof LoadingDelegatePanel)) {
				contentPane.notifyReady();
			} else {
				pendingArrange = true;
			}
		}
	}
	
	/**
	 * Asks the pane to initialize its content; ignored once closed or without a pane.
	 */
	@Override
	public void updateContent() {
		if (closed) {
			return;
		}
		if (contentPane != null) {
			contentPane.initContent();
		}
	}
	
	@Override
	public void releaseFrame() {
		
		// Guards re-entry, since callbacks made below, such as the close listener, may reach this
		// method again.
		if (closed) {
			return;
		}
		
		closed = true;
		// frame is being disposed, remove it from registry
		FrameRegistry.getInstance().frameReleased(this);
		removeComponentListener(componentListener);
		onHide();
		// Disposal and component removal are handed to the event thread through invokeNowOrLater.
		SwingUtils.invokeNowOrLater(new DisposeTask(this));
		// getTitle still reads the stored title here, so the right name leaves the registry before
		// the registry reference is dropped.
		frameRegistry.remove(getTitle());
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		frameRegistry = null;
		try {
			// A missing close listener raises a NullPointerException, which is reported so the
			// release continues.
			closeListener.frameClosed(this, true);
		} catch (NullPointerException ex) {
			ErrorReporter.report(ex, getClass(), "");
		}
		closeListener = null;
		if (glassPane != null) {
			glassPane.dispose();
			glassPane = null;
		}
		if (stateHolder != null) {
			stateHolder.dispose();
			stateHolder = null;
		}		
		if (statusObservers != null) {
			statusObservers.release();
			statusObservers = null;
		}
		if (releasable != null) {
			releasable.release();
		}
		SwingUtils.invokeNowOrLater(new RemoveAllComponentsTask(this));
		// Only a loading delegate has a manager registration to undo, keyed by its frame name.
		if (contentPane instanceof LoadingDelegatePanel) {
			ContentPaneManager.ensureInstance().removePane(contentPane.getFrameName());
		}
		contentPane.removeListener(this);
		try {
			contentPane.destroy();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "release content pane");
		}
		// Cleared last, so earlier steps can still reach the pane and later null checks see a
		// released frame.
		contentPane = null;
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Each stage has its own try so a failure in the pane hook or the undo step still lets the
	 * release run. The title parameter is used only in the event log.
	 */
	@Override
	public void closeFrame(String title, boolean keepData) {
		
		try {
			// Works on a local copy of the pane.
			AbstractContentPane content = contentPane;
			if (content != null) {
				content.onBeforeClose();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "External Frame - Run when frame is closing");
		}
		
		// The undo state is built before releaseFrame() clears the frame's fields. Undo reopens the
		// frame and redo closes it again.
		try {
			if (keepData) {
				ExternalFrameState undoData = new ExternalFrameState(this);
				OpenExternalFrameAction undoAction = new OpenExternalFrameAction(undoData);
				CloseExternalFrameAction reverseAction = new CloseExternalFrameAction(undoData);
				UndoManager.ensureInstance().addUndoable(undoAction, reverseAction);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "External Frame - Close - Undo event");
		}
		
		try {
			EventReporter.report("Close external frame: " + getTitle(), getClass(), "called from " + title, LogDestination.SERVER);			
			releaseFrame();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "External Frame - Close - release");
		}
	}

	@Override
	public void setContent(AbstractContentPane pane) {
		if (contentPane == pane) {
			return;
		}
		if (contentPane != null) {
			contentPane.destroy();
		}
		contentPane = pane;
		if (closed) {
			pane.destroy();
		} else {
			ScreenHelper helper = ScreenHelper.getInstance();
			
			Rectangle usable =  helper.getUsableBounds(getGraphicsConfiguration());
			
			int cw = usable.width;
			int ch = usable.height;
			
			Rectangle bounds = new Rectangle(0, 0, cw, ch);
			if (pane.getTraversalMode() == 1) {
				bounds.height = getPreferredHeight();
			} else if (pane.getTraversalMode() == 2) {
				bounds.width = getPreferredWidth();
			}
			setMaximizedBounds(bounds);
			
			pane.setTitle(getTitle());
			pane.runOnUiThread();
			pane.setFrame(this);
			
			RunnableTask task = new ShowDialogTask(this);
			
			if (SwingUtils.isOnEventThread()) {
				task.run();
			} else {
				SwingUtils.invokeAndWait(task);
			}
			// Delivers a layout request recorded while the loading delegate was showing.
			if (pendingArrange) {
				pane.notifyReady();
			}
		}
	}
	
	@Override
	public void changeContent(String id, boolean highlight) {
		SettingsStore factory = CVSModulesFactory.getInstance();
		String title = null;
		if (id == null) {
			NewFrameDialog2 dialog = new NewFrameDialog2(frameRegistry);
			dialog.showPopupTitled(this, Messages.getMessage("General", "Set Content"), true);
			if (dialog.isConfirmed()) {			
				try {
					String type = dialog.getSelectedFrameType();
					// On Qt- or Ira-based builds this type opens a browser page instead of
					// changing content; a failure here is reported and the normal change
					// continues.
					if (type.equals(CVSModulesFactory.customerCenterName) && (ProductConfig.isQtBased() || ProductConfig.isIraBased())) { 
						FlaggedBrowserDescriptor params = new FlaggedBrowserDescriptor();
						params.enableBrowserControls(true);
						params.setUrlString(LinkLauncher.CONTACT_URL); 
						BrowserHelper.showBrowserInActiveWindow(params);
						return;
					}
				} catch (Throwable ex) {
					ErrorReporter.report(ex, getClass(), "link to a web page");
				}
				title = dialog.getFrameName();
				id = dialog.getSelectedFrameType();
			} else {
				return;
			}
		} else {
			if (!factory.isLoadBlocked(id, false)) {
				return;
			}
		}
		
		String name = factory.registerName(id, false);		
		ContentPaneManager manager = ContentPaneManager.ensureInstance();
		AbstractContentPane content = manager.getOrCreatePane(name);
		AbstractContentPane delegate = new LoadingDelegatePanel(content);
		
		contentPane.removeListener(this);
		delegate.addListener(this);
		
		setContent(delegate);		
		
		if (title != null) {
			setTitle(title);
		}
		
		delegate.close();
		
		// Set after setContent, so it is read by the next setContent call rather than this one.
		pendingArrange = highlight;
		// The manager gets the inner pane, not the delegate.
		manager.registerPane(content, this);
	}
	
	@Override
	public void openContentWithId(String oldTitle, String title, String id, boolean highlight) {
		if (oldTitle == null || title == null || id == null) {
			return;
		}
		try {
			if (id.equals(CVSModulesFactory.customerCenterName) && (ProductConfig.isQtBased() || ProductConfig.isIraBased())) {
				FlaggedBrowserDescriptor params = new FlaggedBrowserDescriptor();
				params.enableBrowserControls(true);
				params.setUrlString(LinkLauncher.CONTACT_URL); 
				BrowserHelper.showBrowserInActiveWindow(params);
				return;
			} 
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "link to a web page");
		}
		
		try {
			SettingsStore factory = CVSModulesFactory.getInstance();
			if (factory.isLoadBlocked(id, false)) {
				if (factory.renameContent(oldTitle, id, false)) {
					ContentPaneManager manager = ContentPaneManager.ensureInstance();
					AbstractContentPane content = manager.getOrCreatePane(oldTitle);
					AbstractContentPane delegate = new LoadingDelegatePanel(content);
					
					contentPane.removeListener(this);
					delegate.addListener(this);
					
					setContent(delegate);		
					
					setTitle(title);
					
					delegate.close();
					
					pendingArrange = highlight;
					manager.registerPane(content, this);
					return;
				} else {
					throw new Exception("Content Pane Id is already used");
				}
			}			
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}		
	}
	
	@Override
	public void onFrameDetached(WorkspaceFrame content) {
		if (closed) {
			return;
		}
		onClosing();
	}
	
	@Override
	public void onFrameAttached(WorkspaceFrame content) {
		
		if (closed) {
			return;
		}
		
		boolean wasOnline = CVSApplication.getInstance().getWorkspacesFrame().currentWorkspace().isOnline();
		ExternalFrameManager2.getInstance().onPrepareInternalize(this);
		
		ExternalFrameToggleAction doTogle = new ExternalFrameToggleAction(this, true, wasOnline);
		ExternalFrameToggleAction rolUndora = new ExternalFrameToggleAction(this, false, false);
		
		UndoManager.ensureInstance().addUndoable(doTogle, rolUndora);
		UndoManager.ensureInstance().block();
		
		autoArrange(false);		
		notifyListeners();
		UndoManager.ensureInstance().unblock();
	}
	
	/**
	 * Turns on auto-arrange in the current workspace; any failure is reported, not thrown.
	 */
	public void autoArrange(boolean keepNew) {
		try {
			CVSApplication.getInstance().getWorkspacesFrame().currentWorkspace().enableAutoArrange(keepNew);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "autoarrange current worksapce, triggered from external frame: " + this);
		}
	}

	/**
	 * Listeners are kept in a set, so adding the same listener twice has no effect.
	 */
	public void addListener(FrameStateChangeListener listener) {
		listeners.add(listener);
	}
	
	protected void onClosing() {}

	public void notifyListeners() {
		// A snapshot array lets listeners change the set during callbacks. Each listener gets
		// onFrameAttached and then onFrameDetached, and an exception from one is reported without
		// stopping the rest.
		Object[] notifyAll = listeners.toArray();
		for (int i = 0; i < notifyAll.length; i++) {
			FrameStateChangeListener each = (FrameStateChangeListener) notifyAll[i];
			try {
				each.onFrameAttached(this);
				each.onFrameDetached(this);
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "Workspaces / ExternalFrame - switched and toPersistent");
			}
		}
	}
	
	private void onShow() {}
	private void onHide() {}
	
	@Override
	public void actionPerformed(String event) {
		if (closed) {
			return;
		}
		if (event.equals("frame close")) {
			closeFrame("frame close", true);
		} else 	if (event.equals("frame reaname")) {
			InputWindow dialog = new InputWindow(Messages.getMessage("General", "Change frame name"), Messages.getMessage("General", "Frame name") + ":", getTitle());
			dialog.showPopupOnTop(this, true);
			if (dialog.isConfirmed()) {
				String result = dialog.getInputText();
				if (!result.equals(getTitle())) {
					if (frameRegistry.isTaken(result)) {
						HashMap params = new HashMap(1);
						params.put("frameName", result);
						String notify = Messages.getMessage("General", "id_frame_exists", params);
						String tip = Messages.getMessage("General", "Renaming Error");
						MessageWindow caution = new MessageWindow(notify, MessageWindow.errorLevel);
						caution.showPopupTitled(this, tip, true);
						caution.release();
					} else {
						setTitle(result);
					}
				}
			}
		}
	}

	@Override
	public void loadState(XmlNode state) {			
		try {
			String title = DoubleStrings.unescapeUnicode(state.getAttribute("title"));
			setTitle(ContentFrame.normalizeTitle(title)); 
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Error when laoding external frame title.");
		}
		try {
			setBounds(Integer.parseInt(state.getAttribute("x")), 
					  Integer.parseInt(state.getAttribute("y")),
					  Integer.parseInt(state.getAttribute("width")), 
					  Integer.parseInt(state.getAttribute("height")));
			validate();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Error when laoding external frame settings.");
		}
		try {
			int state1 = Integer.parseInt(state.getAttribute("state"));
			setExtendedState(state1);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	@Override
	public XmlNode saveState() {
		XmlNode frame = new XmlNode("frame");
		frame.setAttribute("x", String.valueOf(getX()));
		frame.setAttribute("y", String.valueOf(getY()));
		
		Dimension size = getSize();
		frame.setAttribute("width", String.valueOf(size.width));
		frame.setAttribute("height", String.valueOf(size.height));
		frame.setAttribute("title", DoubleStrings.escapeUnicode(getTitle()));
		frame.setAttribute("state", String.valueOf(getExtendedState()));
		frame.setAttribute("id", contentPane.getFrameName());
		return frame;
	}

	/**
	 * Unhooks this frame as the pane's listener and builds a ContentFrame around the same pane,
	 * registry and suffix; this frame keeps its own pane reference. Returns null once closed.
	 */
	public ContentFrame detachContent() {
		if (!closed && contentPane != null) {
			contentPane.removeListener(this);
			ContentFrame dialog = new ContentFrame(getTitle(), contentPane, frameRegistry);
			dialog.setTitleSuffix(titleSuffix);
			return dialog;
		} else {
			return null;
		}		
	}

	public boolean matchesContent(String id, Descriptor action) {
		if (!closed && contentPane != null) {
			// Uses the non-short-circuit & operator, so both comparisons always run; both must
			// match.
			boolean bb = SwingUtils2.equalsNullSafe(contentPane.getFrameType(), id) &
			SwingUtils2.equalsNullSafe(contentPane.createDefaultAction(), action);
			if (bb) {
				return true;
			} else {
				return false;
			}			
		} else {
			return false;
		}
	}
	
	/**
	 * Compares only the frame type, null-safely; false once closed.
	 */
	public boolean hasContentId(String id) {
		if (!closed && contentPane != null) {
			return SwingUtils2.equalsNullSafe(contentPane.getFrameType(), id);
		} else {
			return false;
		}
	}
	
	/** The id of the content shown (the one hasContentId matches), or null once closed. */
	public String getContentId() {
		if (closed || contentPane == null) {
			return null;
		}
		return contentPane.getFrameType();
	}
	
	/** The content shown now; same as {@link #getContent()}. */
	public AbstractContentPane getActiveContent() {
		return getContent();
	}
	
	@Override
	public AbstractContentPane getContent() {
		if (closed) {
			return null;
		}
		
		if (contentPane instanceof LoadingDelegatePanel) {
			try {
				AbstractContentPane pane = ((LoadingDelegatePanel) contentPane).findToolBar();
				if (pane != null) {
					return pane;
				} else {
					return contentPane;
				}
			} catch (ClassCastException ex) {
				return contentPane;
			}
		} else {
			return contentPane;
		}
	}
	
	/**
	 * Hands the whole usable rectangle and the placement to FrameBoundsTask, run inline on the
	 * event thread or waited for from any other thread.
	 */
	public void placeAt(WindowPlacement placement) {
		
		ScreenHelper helper = ScreenHelper.getInstance();
		
		Rectangle usable =  helper.getUsableBounds(getGraphicsConfiguration());
		
		int cw = usable.width;
		int ch = usable.height;
		
		int cx = usable.x;
		int cy = usable.y;
		
		Rectangle bounds0 = new Rectangle(cx, cy, cw, ch);
		
		RunnableTask runnable = new FrameBoundsTask(this, placement, bounds0, usable);
		if (SwingUtils.isOnEventThread()) {
			runnable.run();
		} else {
			SwingUtils.invokeAndWait(runnable);
		}		
	}

	/**
	 * Forwards straight to the pane.
	 */
	public Vector queryContent(CVS.collections.ObjectList descriptors, SettingChangeListener referenceListener) {
		return contentPane.changeContractMonth(descriptors, referenceListener);
	}

	/**
	 * Forwards activation to the pane when one is present.
	 */
	void onWindowActivated() {
		if (contentPane != null) {
			contentPane.onFrameActivated(this);
		}
	}

	void onWindowDeactivated() {
		if (contentPane != null) {
			contentPane.onFrameDeactivated(this);
		}
	}

	/**
	 * This frame supplies no progress callback.
	 */
	@Override
	public ProgressCallback getProgressCallback() {
		return null;
	}

	@Override
	public void onMouseEnter() {
		if (!FeatureGate.isLinkingEnabled()) {
			return;
		}
		highlighted = true;
		if (stateHolder != null && contentPane != null) { 
			stateHolder.setMode(contentPane.getStatus());
			refreshContent();
		}
	}

	@Override
	public void onMouseExit() {
		highlighted = false;
		if (stateHolder != null) {
			stateHolder.setMode(LinkRole.NEUTRAL);
			refreshContent();
		}
	}

	@Override
	public void setGroup(LinkedGroup state) {
		if (stateHolder != null) {
			stateHolder.setMasterAccount(state);
			refreshContent();
			if (state != null) {
				notifyGrouping(true);
			} else {
				notifyGrouping(false);
			}
		}
	}

	@Override
	public void setGroupNamed(String origin, LinkedGroup state) {
		if (stateHolder != null) {
			stateHolder.setAccount(origin, state);
			refreshContent();
			if (state == null) {
				notifyGrouping(false);
			} else {
				notifyGrouping(true);
			}
		}
	}

	@Override
	public void setDefaultGroup(LinkedGroup pseudoState) {
		if (stateHolder != null) {
			stateHolder.clearAccount(pseudoState);
			refreshContent();
			if (pseudoState != null) {
				notifyGrouping(false);
			}
		}
	}

	@Override
	public void removeGroup(LinkedGroup origin) {
		if (stateHolder != null) {
			stateHolder.removeMember(origin);
			refreshContent();
			if (origin != null) {
				notifyGrouping(false);
			}
		}		
	}

	@Override
	public void clearState() {
		if (stateHolder != null) {
			boolean wasSelected = false;
			if (getGroupList() != null && getGroupList().size() > 0) {
				wasSelected = true;
			}
			stateHolder.removeSlaves();
			if (wasSelected) {
				notifyGrouping(false);
			}
			refreshContent();
		}
	}

	@Override
	public void addGroup(LinkedGroup state) {
		if (stateHolder != null) {
			stateHolder.addMember(state);
			refreshContent();
			if (state != null) {
				notifyGrouping(true);
			}
		}
	}

	@Override
	public ObjectListView getGroupList() {
		if (stateHolder != null) {
			return stateHolder.getMemberIcons();
		} else {
			return null;
		}
	}
	
	public ObjectListView getSelectionCopy() {
		if (stateHolder != null) {
			return stateHolder.getOrderedIcons();
		} else {
			return null;
		}
	}

	@Override
	public LinkedGroup getMasterGroup() {
		if (stateHolder != null) {
			return stateHolder.getMasterAccount();
		} else {
			return null;
		}
	}

	@Override
	public LinkedGroup getLinkedGroup() {
		if (stateHolder != null) {
			return stateHolder.getLastAccount();
		} else {
			return null;
		}
	}

	@Override
	public LinkedGroup findGroup(String name) {
		if (stateHolder != null) {
			return stateHolder.getAccount(name);
		} else {
			return null;
		}
	}

	/**
	 * Reports NEUTRAL after release, when the holder is gone.
	 */
	@Override
	public LinkRole getLinkRole() {
		if (stateHolder != null) {	
			return stateHolder.getMode();
		} else {
			return LinkRole.NEUTRAL;
		}
	}

	/**
	 * True calls the pane's onShow and false its onHide; any failure, including a missing pane
	 * after release, is reported.
	 */
	public void notifyGrouping(boolean added) {
		try {
			if (added) {
				contentPane.onShow();
			} else {
				contentPane.onHide();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "External Frame - notify content pane about the frame grouping");
		}
	}

	public void addGroupListener(FrameTitleListener observer) {
		statusObservers.add(observer);
	}

	@Override
	public void removeGroupListener(FrameTitleListener observer) {
		statusObservers.removeIdentity(observer);
	}

	/**
	 * Each observer receives this frame and the new title.
	 */
	@Override
	public void notifyTitleChanged(String title) {
		for (Iterator it = statusObservers.iterator(); it.hasNext();) {
			FrameTitleListener lis = (FrameTitleListener) it.next();
			lis.applyTitle(this, title);
		}	
	}

	@Override
	public String getWorkspaceName() {
		if (workspace != null) {
			return workspace.getDesktopName();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the workspace's internal mode; false without a workspace.
	 */
	@Override
	public boolean isWorkspaceActive() {
		if (workspace != null) {
			return workspace.getInternalMode();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the workspace's online flag; false without a workspace.
	 */
	@Override
	public boolean isWorkspaceLocked() {
		if (workspace != null) {
			return workspace.isOnline();
		} else {
			return false;
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public Component getGlassComponent() {
		return getGlassPane();
	}

	/**
	 * Makes the toolbar of the shown pane visible, the inner pane when loading has finished.
	 */
	private void refreshContent() {
		AbstractContentPane content = getActiveContent();
		if (content != null) {
			content.setToolBarVisible(true);
		}
	}
	
	/**
	 * A null descriptor leaves the suffix unchanged.
	 */
	@Override
	public void setDescriptor(Descriptor params) {
		if (params == null) {
			return;
		}
		setTitleSuffix(params.getSuffix());
	}
	
	@Override
	public void setTitleSuffix(String suffix) {
		if (titleSuffix == null && suffix == null) {
			return;
		}
		if (suffix != null) {
			this.titleSuffix = suffix;
		} else {
			this.titleSuffix = null;
		}
		setTitle(getTitle());
	}
	
	/**
	 * The font is ignored.
	 */
	@Override
	public void applyFont(Font font){
	}
}
