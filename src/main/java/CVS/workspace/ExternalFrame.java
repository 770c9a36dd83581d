/*
 * Hosts a workspace content pane in a separate document-modal dialog and implements the workspace
 * frame contract for it. Both constructors register the dialog's title with a FrameNameRegistry,
 * wire the pane in through initialize, size the dialog to the usable screen area, and announce it
 * to FrameRegistry. Content can later be swapped for a LoadingDelegatePanel wrapping a pane from
 * ContentPaneManager via changeContent or openContentWithId. The window can be docked left, right
 * or centred, and its title and bounds are saved and restored as XML. Closing runs through
 * closeFrame into releaseFrame, which is guarded by the closed flag so teardown happens once.
 * Grouping and linking methods are empty or return null.
 */
package CVS.workspace;

import CVS.AppIcons;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ProductConfig;
import CVS.tabs.KeyedActionListener;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.browser.LinkLauncher;
import CVS.util.BrowserHelper;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.LogDestination;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.collections.ObjectListView;
import load.descriptors.Descriptor;
import CVS.M.frames.GlassOverlayPanel;
import CVS.M.linked.FrameTitleListener;
import CVS.M.linked.LinkedGroup;
import CVS.M.overlay.OverlayManager;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ExternalFrame 
			extends JDialog 
			implements
				WorkspaceFrame,
				FrameStateChangeListener, 			
				KeyedActionListener,
				WindowListener {
	/**
	 * Serializes setBounds. Because setBounds can run from the JDialog constructor before field
	 * initializers, it may still be null at that point.
	 */
	private final Object lock = new Object();
	private final Object boundsLock = new Object();

	private FrameComponentListener componentListener;
	private ExternalFrameHoverListener mouseListener;
	private GlassOverlayPanel glassPane; 
	
	
	/**
	 * The pane currently shown. It may be a LoadingDelegatePanel wrapping the real pane, and it is
	 * nulled by releaseFrame.
	 */
	AbstractContentPane content;
	/**
	 * Holds the titles in use. setTitle and releaseFrame keep it in step with this frame's title.
	 */
	private FrameNameRegistry frameHost;
	private boolean showOnSet;
	/**
	 * Set once by releaseFrame. Most public entry points return early when it is true.
	 */
	boolean closed;
	private ToolsBar customizer;
	private String title;
	/**
	 * Appended to the displayed window title only. getTitle returns the bare title, so the
	 * registry and saved state never contain the suffix.
	 */
	private String titleSuffix;
	private WorkspaceDesktop frameConfig;
	

	private OverlayManager dragHandler;

	/**
	 * Builds a single Customize item each time, but shows the menu only for the right mouse
	 * button.
	 */
	private void showPopupMenu(MouseEvent event) {
		int x = event.getX();
		int y = event.getY();
				
		JPopupMenu popup = new JPopupMenu();	           

		JMenuItem item = new JMenuItem("Customize" );
		
		item.setActionCommand("Customize");
		item.setText(Messages.getMessage("MenuItems", "Customize"));
		item.addActionListener((ActionEvent listenerEvent) -> customizer.customize(customizer));

		popup.add(item);

		if (event.getButton() == MouseEvent.BUTTON3) {			
			popup.show((Component)event.getSource(), x, y);            
	    }
	}

	/**
	 * The focus traversal policy is installed only when the pane's default selection is non-empty.
	 * Registration with FrameRegistry comes last, after the frame is fully set up.
	 */
	public ExternalFrame(JFrame parentFrame, WorkspaceDesktop frameConfig, String title, AbstractContentPane content, FrameNameRegistry frameHost) {
		super(parentFrame, title, ModalityType.DOCUMENT_MODAL, parentFrame.getGraphicsConfiguration());
		
		this.frameConfig = frameConfig;

		InstanceMonitor.getInstance().onInstanceCreated(getClass());

		initialize(title, content, frameHost);		
		this.title = title;
		
		try {
			ObjectListView frameList = content.getDefaultSelection();
			if (frameList != null && frameList.size() > 0) {
				setFocusTraversalPolicy(new FrameStateSupplier(this));
			}

		} 
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "set external frame focus policy");
		}

		FrameRegistry.getInstance().frameCreated(this);
	}
	
	public ExternalFrame(JFrame parentFrame, 
						 String title, 
						 String contentId, 
						 Descriptor descriptor,
						 FrameNameRegistry frameHost,
						 boolean lazyLoading) {
		super(parentFrame, title, ModalityType.DOCUMENT_MODAL, parentFrame.getGraphicsConfiguration());

		InstanceMonitor.getInstance().onInstanceCreated(getClass());

		ContentPaneManager paneManager = ContentPaneManager.ensureInstance();
		AbstractContentPane c = paneManager.getOrCreatePane(contentId);
		// With lazy loading the dialog first shows a LoadingDelegatePanel, and the real pane is
		// handed to ContentPaneManager together with the descriptor to be loaded later.
		if (lazyLoading) {
			initialize(title, new LoadingDelegatePanel(c), frameHost);
			paneManager.registerPane(c, this, descriptor);				
		}
		else {
			initialize(title, c, frameHost);			
		}

		this.title = title;		

		try {
			ObjectListView frameList = content.getDefaultSelection();
			if (frameList != null && frameList.size() > 0) {
				setFocusTraversalPolicy(new FrameStateSupplier(this));
			}

		} 
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "set external frame focus policy");
		}

		FrameRegistry.getInstance().frameCreated(this);
	}

	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	/**
	 * The workspace desktop the frame was taken from.
	 */
	WorkspaceDesktop getSourceDesktop() {
		return frameConfig;
	}

	@Override
	public void releaseFrame() {
		
		
		// The closed flag is set before any teardown, so a second call, for example from
		// windowClosing after a menu close, returns here.
		if (isClosed()) return;
		
		closed = true;
		

		FrameRegistry.getInstance().frameReleased(this);
		
		
		try {
			if (dragHandler != null) dragHandler.release();			
			removeComponentListener(componentListener);

			// dispose of the AWT frame on the event dispatch thread
			SwingUtils.invokeNowOrLater(new DisposeFrameTask(this));			

			// getTitle is read while title is still set, so the registry drops exactly the name
			// that initialize or setTitle added.
			frameHost.remove(getTitle());
			frameHost = null;
			
			
			if (glassPane != null) {
				glassPane.dispose();
				glassPane = null;
			}			
			
			SwingUtils.invokeNowOrLater(new RemoveAllTask(this));			

			if (content instanceof LoadingDelegatePanel) {				
				ContentPaneManager.ensureInstance().removePane(content.getFrameName());								
			}

			content.removeListener((FrameStateChangeListener)this);

			if (content.getToolBarModel() != null) {
				content.getToolBarModel().removeMouseListener(mouseListener);				
			}
						
			// Destroy has its own handler so a failing pane still ends with content set to null.
			try {
				content.destroy();			
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "release content pane");				
			}
			content = null;
		}		
		catch (Exception E) {
			ErrorReporter.report(E, getClass());
		}
	}
	
	public boolean isClosed() {
		return closed;
	}

	private void initialize(String title, AbstractContentPane content, FrameNameRegistry frameHost) {
		this.frameHost = frameHost;
		// The title is registered before anything else, so a failure later in setup still leaves
		// the name marked as taken.
		frameHost.add(title);
		
		closed = false;
		
		this.content = content;
		this.customizer = content.getToolBarModel();
		this.mouseListener = new ExternalFrameHoverListener(this);		
		
		this.content.getToolBarModel().addMouseListener(mouseListener);
		
		content.setFrame(this);
		content.runOnUiThread();

		content.setTitle(title);
		
		content.setOpaque(true);
		
		setResizable(content.canClose2());	
		
		glassPane = new GlassOverlayPanel();		
			
		setGlassPane(glassPane);
		
		dragHandler = new OverlayManager(this);
				
		setDefaultGroup(null);
		
		// Closing the window does nothing by itself. windowClosing routes it to closeFrame so the
		// frame is released properly.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);		
		
		try {			
			SwingUtils.invokeAndWait(new ShowContentTask(this, content));						
		}
		catch (Error E) {
			super.setContentPane(content);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), title );
		}

		showOnSet = false;		

		List<Image> images = AppIcons.getInstance().getIcons();
		if (images != null && !images.isEmpty()) {			
			setIconImages(images);			
		}

		Rectangle screenBounds = ScreenHelper.getInstance().getUsableBounds(this.getGraphicsConfiguration());  

		int x = screenBounds.width;
		int y = screenBounds.height;
		int screenX = screenBounds.x;
		int screenY = screenBounds.y;

		// Starts from the full usable area. Traversal mode 1 replaces the height and mode 2 the
		// width with the content's preferred size.
		Rectangle r = new Rectangle( screenX, screenY, x, y);

		if (content.getTraversalMode() == 1) {
			r.height = getContentHeight();
		}
		else if (content.getTraversalMode() == 2) {
			r.width = getContentWidth();
		}
		
		Rectangle bounds = r.getBounds();
		
		// Moving to origin-relative coordinates sets x and y to 0. setBounds then clamps them up
		// to the usable area's edge: on a screen whose usable area starts at x 1920, x goes from 0
		// back to 1920.
		bounds.x -= screenBounds.x;
		bounds.y -= screenBounds.y;
		
		
		setBounds(bounds);

		// Focus mode 1 overrides both dimensions with the content's preferred size and keeps the
		// position.
		if (content.getFocusMode() == 1) {
			Rectangle rawBounds = new Rectangle(bounds);
			rawBounds.width = getContentWidth();
			rawBounds.height = getContentHeight();
			setBounds(rawBounds);
		}
		
		addWindowListener(this);
		
		componentListener = new FrameComponentListener(this); 
		
		addComponentListener(componentListener); 


	}
			
	@Override
	public boolean isVisibleFrame() {
		// This frame counts as visible only while it holds focus, not merely while it is shown.
		return isFocused();
	}
	
	@Override 
	public String getTitle() {
		if (title != null) {
			return title;
		}
		return super.getTitle();		
	}

	@Override
	public void setTitle(String title) {
		try {
			// The old title is read before the field changes so the registry entry can be swapped.
			// For example, with suffix " [A]", setTitle("Chart") shows "Chart [A]" and registers
			// "Chart".
			String oldTitle = getTitle();
			this.title = title;						
			
			if (titleSuffix != null) {
				super.setTitle(this.title + titleSuffix);
			}
			else {
				super.setTitle(title);				
			}				
			
			frameHost.remove(oldTitle);
			frameHost.add(title);

			content.setTitle(title);
		}
		catch (Exception E) {
			ErrorReporter.report(E, getClass());
		}
	}


	@Override
	/** Methods used to write/read frame state */
	public int getX() {
		return super.getBounds().x;
	}

	@Override
	public int getY() {
		return super.getBounds().y;
	}

	public int getContentWidth() {
		if (content != null) {
			return content.getDefaultWidth();
		}
		else {
			return 250;
		}
	}

	/**
	 * Adds 30 and the toolbar height to the pane's default height: a default of 200 with a
	 * 24-pixel toolbar gives 254. With no content it returns 80.
	 */
	public int getContentHeight() {
		if (content != null) {
			int height = content.getDefaultHeight()
					+ 30 
					+ content.getToolBarModel().getHeight();
			
			return height;
		}
		else {
			return 80;
		}
	}

	/** interface methods */
	@Override
	public String getFrameType() {
		return "external";
	}

	@Override
	/** standard methods */
	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)  {	
		// may be called before the fields are initialized
		if (lock == null) {
			return;
		}
		
		synchronized(lock) {
			
			Rectangle desktopBounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());

			int minVisibleWidth = 20;
			int minVisibleHeight = 20;

			// Keeps at least 20 pixels of the window inside the usable area. With a usable area at
			// x 0 and width 1920, x 1910 becomes 1900, and width 3000 is cut to 1900.
			if (x < desktopBounds.x) {
				x = desktopBounds.x;
			}

			if (y < desktopBounds.y) {
				y = desktopBounds.y;
			}

			if (  x > desktopBounds.x + desktopBounds.width - minVisibleWidth) {
				x = desktopBounds.x + desktopBounds.width - minVisibleWidth;
			}

			if (y > desktopBounds.y + desktopBounds.height - minVisibleHeight) {
				y = desktopBounds.y + desktopBounds.height - minVisibleHeight;
			}

			int w = Math.min( width, desktopBounds.getSize().width - minVisibleWidth);
			int h = Math.min( height, desktopBounds.getSize().height -minVisibleHeight);

			super.setBounds(x, y, w, h);

			// The pane is sized to the clamped width and height, not to the requested ones.
			if (content != null){							 
				content.setBounds(0, 0, w, h);
			}			

		}
	}

	private void setContentBounds(int x, int y, int width, int height) {
		if (content != null) {		
			content.onResized(x, y, width, height);
		}
	}

	/**
	 * After a close this does nothing. Otherwise it subscribes this frame to the pane's state
	 * changes and makes the dialog visible if it is hidden.
	 */
	public void showContent() {
		if (closed) return;
		
		try {
			content.close();				
			content.addListener((FrameStateChangeListener)this);			

		}
		catch (NullPointerException E) {
			ErrorReporter.report(E, getClass());
		}

		if (!isVisible()) {
			setVisible(true);
		}
	}

	@Override
	public void updateContent() {	 
		if (isClosed()) return;
				
		if (content != null) {
			content.initContent();						
		}		
	}
	
	@Override
	public void closeFrame(String why, boolean closeMenuItem) {
		// The pane's before-close hook runs in its own handler so a failure there does not stop
		// releaseFrame.
		try {
			AbstractContentPane currentContent = this.content;
			if (currentContent != null) {
				currentContent.onBeforeClose();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "External Frame - Run when frame is closing");
		}
		
		try {
			EventReporter.report("Close external frame: " + getTitle(), getClass(), "called from " + why, LogDestination.SERVER);
			releaseFrame();
		}		
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "External Frame - Close - release");
		}
	}

	@Override
	public void setContent(AbstractContentPane newPane) {
		// Setting the same pane again is a no-op, which avoids destroying the pane being
		// installed.
		if (this.content == newPane) return;
		
		if (this.content != null) {
			this.content.destroy();
		}
		
		this.content = newPane;
		
		// A pane handed to a closed frame is destroyed at once instead of being attached.
		if (isClosed()) {
			newPane.destroy();
		}
		else {
			newPane.setTitle(getTitle());			
			newPane.runOnUiThread();
			newPane.setFrame(this);
			RunnableTask task = new ShowFrameTask(this);
			
			// The show task runs synchronously either way, so the pane is on screen before
			// notifyReady is called.
			if (SwingUtils.isOnEventThread()) {
				task.run();
			}
			else {
				SwingUtils.invokeAndWait(task);				
			}
			
			if (showOnSet) {
				newPane.notifyReady();
			}
		}

	}

	/** Puts new content in the frame. */
	@Override
	public void changeContent(String desiredContentName, boolean showOnSet) {				
		CVSModulesFactory factory = CVSModulesFactory.getInstance();
		
		// frame name chosen in the dialog
		String newFrameLocation = null;

		// With no name given, the user picks a type and frame name in a dialog. The customer
		// center type in Qt or Ira builds opens a browser window instead and changes nothing.
		if (desiredContentName == null) {
			//show the dialog
			
			NewFrameDialog2 d = new NewFrameDialog2(frameHost);
			d.showPopupTitled(this, Messages.getMessage("General", "Set Content"), true);

			if (!d.isConfirmed())
				return;

			try {
			if (
				d.getSelectedFrameType().equals(CVSModulesFactory.customerCenterName)
					&& (ProductConfig.isQtBased() || ProductConfig.isIraBased()) 
				) {					
					FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();			
					descriptor.enableBrowserControls(true);			
					descriptor.setUrlString(LinkLauncher.CONTACT_URL);			
					BrowserHelper.showBrowserInActiveWindow(descriptor);		
					return;
				}
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "link to a web page");
			}
			
			newFrameLocation = d.getFrameName();
			desiredContentName = d.getSelectedFrameType();

		}
		else {
			//check if the frame with the given id can be created

			if (!factory.isReadyToLoad(desiredContentName, false)) return;
		}
				
		String allocatedContentKey = factory.allocateStaticName(desiredContentName, false);
		
		ContentPaneManager paneManager = ContentPaneManager.ensureInstance();
				
		AbstractContentPane c = paneManager.getOrCreatePane(allocatedContentKey);
		
		AbstractContentPane delegate = new LoadingDelegatePanel(c);
				
		// The listener moves to the delegate before setContent, because setContent destroys the
		// old pane.
		content.removeListener((FrameStateChangeListener)this);
		delegate.addListener((FrameStateChangeListener)this);
		
		setContent(delegate);

		if (newFrameLocation != null) {
			setTitle(newFrameLocation);
		}

		delegate.close();
		
		// Stored after setContent, so the showOnSet check inside setContent sees the value from
		// before this call.
		this.showOnSet = showOnSet;

		paneManager.registerPane(c, this);		
	
	}

	@Override
	public void openContentWithId(String oldName, String newName, String id, boolean showOnSet) {

		// Any null argument makes this a no-op.
		if (oldName == null || newName == null || id == null) return;
		
		try {
			if (id.equals(CVSModulesFactory.customerCenterName)
					&& (ProductConfig.isQtBased() || ProductConfig.isIraBased())) {					
					FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();			
					descriptor.enableBrowserControls(true);			
					descriptor.setUrlString(LinkLauncher.CONTACT_URL);			
					BrowserHelper.showBrowserInActiveWindow(descriptor);		
					return;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "link to a web page");
		}

		try {

			CVSModulesFactory factory = CVSModulesFactory.getInstance();

			if (factory.isReadyToLoad(id, false)) {

				// A failed rename is raised as an exception and only reported, leaving the current
				// content in place.
				if (!factory.renameContent(oldName, id, false)) {
					throw new Exception("Content Pane Id is already used");
				}
				
				ContentPaneManager paneManager = ContentPaneManager.ensureInstance();

				AbstractContentPane c = paneManager.getOrCreatePane(oldName);

				AbstractContentPane delegate = new LoadingDelegatePanel(c);
				

				content.removeListener((FrameStateChangeListener)this);
				delegate.addListener((FrameStateChangeListener)this);


				setContent(delegate);
				setTitle(newName);

				delegate.close();

				this.showOnSet = showOnSet;

				paneManager.registerPane(c, this);

			}
		}		
		catch (Exception E) {
			ErrorReporter.report(E, getClass());
		}
	}

	@Override
	/** called when user selects a menu item */
	public void actionPerformed(String cmd) {
		
		if (closed) return;
		
		if (cmd.equals("frame close")) {			
			closeFrame("frame close", true);
		}		
		else if (cmd.equals("frame rename")) {				
			InputWindow input = new InputWindow( Messages.getMessage("General", "Change frame name"), Messages.getMessage("General", "Frame name") + ":", getTitle());
			input.showPopupOnTop( this, true );

			if (!input.isConfirmed()) return;
			
			String s = input.getInputText();

			// Renaming to the current title does nothing. A name already in the registry shows an
			// error message and keeps the old title.
			if (s.equals(getTitle())) return;

			if (frameHost.isTaken(s)) {
				HashMap<String, String> map = new HashMap<>(1);
				map.put("frameName", s);

			    String error = Messages.getMessage("General", "id_frame_exists", map);
			    String errorTitle  = Messages.getMessage("General", "Renaming Error");
			    
			    MessageWindow m = new MessageWindow(error, MessageWindow.errorLevel);			 	
			 	m.showPopupTitled(this, errorTitle, true);
			 	m.release();
			}
			else {
				setTitle(s);
			}
		}
	}

	@Override
	public void loadState(XmlNode settings) {
		try {

			// The title and the bounds are restored in separate handlers, so a bad title still
			// lets the bounds load. A missing coordinate makes parseInt throw and leaves the
			// bounds unchanged.
			String title = ContentFrame.normalizeTitle(DoubleStrings.unescapeUnicode(settings.getAttribute("title")));
			setTitle(title);

		} 
		catch (Throwable t) { 
			ErrorReporter.report(t, getClass(), "Error when laoding external frame title.");			
		}

		try {
			int x = Integer.parseInt(settings.getAttribute("x"));
			int y = Integer.parseInt(settings.getAttribute("y"));
			int w = Integer.parseInt(settings.getAttribute("width"));
			int h = Integer.parseInt(settings.getAttribute("height"));

			setBounds(x, y, w, h);

			validate();
		} catch (Throwable t) { ErrorReporter.report(t, getClass(), "Error when loading external frame settings."); }

		
	}

	@Override
	public XmlNode saveState() {
		// Mirrors loadState: position, size, the escaped bare title without suffix, and the
		// content's frame name as id.
		XmlNode frameSettings = new XmlNode("frame");
		
		frameSettings.setAttribute("x", String.valueOf(getX()));
		frameSettings.setAttribute("y", String.valueOf(getY()));

		Dimension size = getSize();
		frameSettings.setAttribute("width", String.valueOf(size.width));
		frameSettings.setAttribute("height", String.valueOf(size.height));
		frameSettings.setAttribute("title", DoubleStrings.escapeUnicode(getTitle()));
		frameSettings.setAttribute("id", content.getFrameName());

		return frameSettings;
	}
	
	/** The id of the content shown, or null once closed. */
	@Override
	public String getContentId() {
		if (closed || content == null) {
			return null;
		}
		return content.getFrameType();
	}

	@Override
	public AbstractContentPane getContent() {
		if (closed) {
			return null;
		}
		
		if (content instanceof LoadingDelegatePanel) {
			try {
				// For a loading delegate this returns the pane found by findToolBar when there is
				// one, and otherwise the delegate itself.
				AbstractContentPane pane = ((LoadingDelegatePanel)content).findToolBar();

				if (pane != null) {
					return pane;
				}
				else {
					return content;
				}
			}
			catch (ClassCastException ce) {				
				return content;
			}
		}
		else {
			return content;
		}
	}

	/**
	 * Runs the dock task synchronously on the event thread, then shows the content.
	 */
	public void dockTo(WindowPlacement placement) {		
		RunnableTask task = new DockTask(this, placement);
		
		if (SwingUtils.isOnEventThread()) {
			task.run();
		}
		else {
			SwingUtils.invokeAndWait(task);
		}				

		showContent();
	}
	
	void applyDock(WindowPlacement placement) {
		try {
			Rectangle screenBounds = ScreenHelper.getInstance().getUsableBounds(this.getGraphicsConfiguration()); 

			int x;
			int y;
			
			// Focus mode 1 docks at the content's default size. Otherwise the frame starts from
			// the whole usable area.
			if (content.getFocusMode() == 1) {
				x = content.getDefaultWidth();
				y = content.getDefaultHeight();		
			}
			else {
				x = screenBounds.width;
				y = screenBounds.height;									
			}
			
			int screenX = screenBounds.x;

			int screenY = screenBounds.y;

			Rectangle r = new Rectangle( screenX, screenY, x, y);			

			adjustSize(placement, r, screenBounds);
			adjustLocation(placement, r, screenBounds);				

			if (!isVisible()) {
				setVisible(true);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}			
	}

	private void adjustSize(WindowPlacement placement, Rectangle r, Rectangle screenBounds) {
		if (placement == null) return;
		// A placement that is not maximized keeps the full rectangle. A maximized one takes half
		// the width: for a usable area at x 100 and width 1920, LEFT keeps width 960, and RIGHT
		// moves x to 1060 with width 960.
		if (!placement.isMaximized()) {
			setBounds(r);
			return;
		}

		Alignment alignment = placement.getAlignment();

		if (alignment == Alignment.LEFT) {
			r.width = r.width / 2;
		}
		else if (alignment == Alignment.RIGHT) {				
			r.x = screenBounds.x + r.width / 2;
			r.width -= r.x - screenBounds.x;
		}

		setBounds(r);
	}

	private void adjustLocation(WindowPlacement placement, Rectangle r, Rectangle screenBounds) {
		if (placement == null) return;

		Alignment alignment = placement.getAlignment();

		// LEFT and RIGHT pin the frame to that edge and centre it vertically. For a usable height
		// of 1040 and a frame height of 400, y becomes 320 above the area's top. CENTER centres on
		// both axes. Any other alignment keeps the position from adjustSize.
		if (alignment == Alignment.LEFT) {
			r.x = screenBounds.x;
			r.y = screenBounds.y + (screenBounds.height - r.height) / 2;				
		}
		else if (alignment == Alignment.RIGHT) {
			r.x = screenBounds.x + screenBounds.width - r.width; 
			r.y = screenBounds.y + (screenBounds.height - r.height) / 2;			
		}
		else if (alignment == Alignment.CENTER) {
			r.x = screenBounds.x + (screenBounds.width - r.width) / 2;
			r.y = screenBounds.y + (screenBounds.height - r.height) / 2;
		}

		setLocation(r.x, r.y);
	}

	@Override
	public String getWorkspaceName() {
		if (frameConfig != null) {
			return frameConfig.getDesktopName();												
		}
		
		return null;
	}

	@Override
	public boolean isWorkspaceLocked() {
		if (frameConfig != null) {
			return frameConfig.isOnline();												
		}
		
		return false;
	}
	

	/**
	 * Called from windowActivated and windowDeactivated, so the pane is told each time this dialog
	 * gains or loses activation.
	 */
	void attachContentListener() {
		if (content != null) {
			content.onFrameActivated(this);
		}		
	}

	void detachContentListener() {
		if (content != null) {
			content.onFrameDeactivated(this);
		}		
	}

	@Override
	public ProgressCallback getProgressCallback() {
		return null;
	}

	@Override
	public boolean isWorkspaceActive() {
		if (frameConfig != null) {
			return frameConfig.getInternalMode();												
		}
		return false;
	}

	@Override
	public Component getComponent() {		
		return this;
	}

	@Override
	public Component getGlassComponent() {
		return getGlassPane(); 
	}


	@Override
	public void setDescriptor(Descriptor descriptor) {
		if (descriptor == null) return;
		
		setTitleSuffix(descriptor.getSuffix());		
	}
	
	@Override
	public void setTitleSuffix(String suffix) {		
		if (titleSuffix == null && suffix == null) return;
		
		titleSuffix = suffix;
		
		setTitle(getTitle());
	}

    @Override
    public void onFrameDetached(WorkspaceFrame frame) {
    	//not implemented
    }

    @Override
    public void onFrameAttached(WorkspaceFrame frame) {
    	//not implemented
    }

	@Override
	public void windowActivated(WindowEvent e) {
		attachContentListener();
		
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// not implemented		
	}

	@Override
	public void windowClosing(WindowEvent e) {
        closeFrame("ext frame title", true);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		detachContentListener();		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		//not implemented
	}

	@Override
	public void windowIconified(WindowEvent e) {
		//not implemented
	}

	@Override
	public void windowOpened(WindowEvent e) {
		//not implemented
	}

	@Override
	public void onMouseEnter() {
		//not implemented
	}
	
	@Override
	public void onMouseExit() {
		//not implemented
	}
	
	@Override
	public void setGroup(LinkedGroup group) {
		//not implemented
	}

	@Override
	public void setGroupNamed(String action, LinkedGroup group) {
		//not implemented
	}

	@Override
	public void addGroup(LinkedGroup group) {
		//not implemented
	}

	@Override
	public void removeGroup(LinkedGroup group) {
		//not implemented

	}

	@Override
	public MaximizedState getMaximizedState() {		
		return null;
	}
	
	@Override
	public void clearState() {
		//not implemented

	}

	@Override
	public void setDefaultGroup(LinkedGroup group) {
		//not implemented
	}

	@Override
	public ObjectListView getGroupList() {		
		return null;
	}

	@Override
	public LinkedGroup getLinkedGroup() {		
		return null;
	}

	@Override
	public LinkedGroup getMasterGroup() {
		return null;
	}

	@Override
	public LinkedGroup findGroup(String groupId) {
		return null;
	}

	@Override
	public LinkRole getLinkRole() {		
		return LinkRole.NEUTRAL;
	}

	@Override
	public void addGroupListener(FrameTitleListener groupListener) {
		
	}

	@Override
	public void removeGroupListener(FrameTitleListener groupListener) {
		
	}

	@Override
	public void notifyTitleChanged(String title) {
		
	}

	@Override
	public void applyFont(Font font) {
		
	}


}
