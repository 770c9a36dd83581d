package CVS.workspace;

import CVS.AppIcons;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.M.linked.LinkedGroup;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultDesktopManager;
import javax.swing.DesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

/**
 * Title pane of a ContentFrame. The thin top-edge strip sits on layer 0 and the title bar on layer
 * 1 above it. As a ProgressCallback it shows the loading percentage in the title text.
 */
public class InternalFrameTitlePane extends JLayeredPane implements ProgressCallback
{
	/**
	 * Assigned in the static block at the end of the class.
	 */
	private static final Color titleTextColor; //Color for text in Title Bar
	
	int maxWidth = 2000;
	int maxHeight = 1500;
	int maxDepth = 1000;
	/**
	 * Set only by setTitleFont. It is the height setExpanded restores, whatever the current height
	 * is.
	 */
	private int titleHeight; // The height of the title
	/**
	 * Derived in updateSizes, never below 17.
	 */
	int buttonSize;
	/**
	 * Title bar auto-hide timings in milliseconds: the hover time before a hidden title bar shows,
	 * the time it stays shown after the mouse leaves, and the time shown before that delay applies
	 * (left sooner, it hides at once). Set from the desktop settings.
	 */
	int hoverDelay = 500;
	int hideTimeout = 1000;
	int hideDelay = 1000;
	private static final Color inactiveCaptionColor; //Color for inactive window title bar
	
	StringActionListener actionListener; //Action listener for buttons
	private FrameMenuListener menuItemListener; // Action lsitener for popup menu items
	private LeftClickHandler iconMouseListener; // Mouse listener for the icon label
	private MouseInputAdapter mouseHandler; // Mouse listeners for buttons
	private FrameHoverListener contentMouseListener; // Mouse listeners for the top-edge panel, which is only visible when the title bar is hidden
	private EdgeScrollTask refreshTask;
	
	/**
	 * Non-null only between begin and finish. It is replaced and cleared under
	 * titleLock.
	 */
	private IntHolder loadingState;
	ContentFrame frame;
	
	/**
	 * True if the title bar is visible;
	 */
	boolean titlebarVisible;
	
	/**
	 * True when title bar is not hidden.
	 * When false, {@link #titlebarVisible} should also be false, but not the other way around
	 */
	boolean expanded; 
	boolean enabledFlag;
	boolean hiddenFlag;
	int selectedIndex;
	int pressedIndex;
	int focusIndex;
	boolean highlighted;
	
	private JLabel titleLabel; // The title label
	JLabel iconLabel; // The icons label
	
	Object frameLock; //Lock handling changes in the frames state
	private Object titleLock; //Lock handling changes to the title text
	Object highlightLock; //Lock handling changes to the highlighting flag
	/**
	 * Set by refreshGroupButtons and cleared only through clearGroupsUpdating.
	 */
	private boolean groupsUpdating;
	
	/* group buttons */
	private ComponentPanel groupButtonsPanel; // Panel containing the group buttons
	/**
	 * Holds ItemButtons. Index 0 is the first group button, which removeAddedGroups always keeps.
	 */
	private ObjectList groups;
	/**
	 * Only ever incremented, so a removed button's name is never handed out again.
	 */
	private int groupCounter;
	/**
	 * Applied to every group button, including ones added later.
	 */
	private LinkRole buttonState;
	
	/* Title Bar Buttons */
	private IconifyToolButton minimizeButton; // The frame minimise button
	private ToggleIconButton maximizeButton; // The frame maximise button
	private CloseButton extraButton; // The frame settings button
	private FrameTitlebarToggle visibilityButton; // The visibility button for the frame
	private FrameSwitchButton leftButton; // The frame switchboard button
	private PersistentButton persistentButton; // Controlls if the frame is persistent or not
	private FrameSettingsButton collapseButton;
	
	/**
	 * Kept as the last child of the title bar by each setXShown method.
	 */
	private Component spacer; // Spacer for after buttons
	/**
	 * These three flags record which of the optional buttons are currently in the title bar.
	 */
	private boolean minimizeShown=false;
	private boolean maximizeShown=false;
	private boolean settingsShown=false;
	
	private JPanel topEdgePanel;
	FrameTitleButton titleBar; // Panel holding the title bar
	private boolean persistent;
	private String titleText;
	/**
	 * Makes release run at most once.
	 */
	private boolean released;
	FrameStateListener2 frameListener;
	
	int[] dimensions=new int[2];
	
	/**
	 * The frame must be assigned before initComponents, which reads its title. The listeners must
	 * exist before it too, because it registers them on every button.
	 */
	public InternalFrameTitlePane(ContentFrame frame, boolean minimize, boolean maximize, boolean settings)
	{
        super();       
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.frame=frame;
        // Read before initComponents because addGroup applies buttonState to the first button.
        // initComponents then resets it to NEUTRAL.
        buttonState=frame.getLinkRole();
        groupCounter=0;
        frameLock = new Object(); // Object handling changes in the frame
        titleLock = new Object(); // Object handling title changes in the frame
        highlightLock = new Object(); // Object handling highlighting changes in the frames
         
        titleText = "";
        
        actionListener = new FrameActionListener(this);
        mouseHandler=new FrameDragHandler2(this);
        iconMouseListener = new LeftClickHandler(this);
        menuItemListener = new FrameMenuListener(this);
        initComponents();
		
		selectedIndex=0;
		pressedIndex=0;
		contentMouseListener=new FrameHoverListener(this);
        TimerGroup group = TimerRegistry.getInstance().getDefaultGroup();
		refreshTask= new EdgeScrollTask(this);
		try {
			// Runs every 100 ms after a 100 ms delay. If scheduling fails, the error is reported
			// and the pane works without the repeating task.
			group.scheduleRepeating(refreshTask, 100L, 100L);
		} catch (IllegalStateException exception) {
            ErrorReporter.report(exception, getClass());
		}
		
		// The flags start false, so passing true adds the button. This must follow initComponents,
		// because the title bar has to exist.
		setMinimizeShown(minimize);
		setMaximizeShown(maximize);
		setSettingsShown(settings);
		
        setFocusable(false);
		titlebarVisible = true;
		expanded = true;
		persistent = false;
		highlighted = false;
		
	}
	
	
	/**
	 * This method will release the resources held by this panel.
	 */
	public void release(){
		// Calling this again does nothing. An exception partway through is reported, and the
		// remaining steps are not retried.
		if (released)
			return;
		try {
			// Set first, so a re-entrant call returns at once.
			released=true;
			//cancel the repeating timer
			if (refreshTask!=null)
				refreshTask.cancel();
			//remove listeners for the buttons in the title bar/top edge panel;
			minimizeButton.removeListener(actionListener);
			minimizeButton.removeMouseListener(mouseHandler);
			minimizeButton.removeMouseMotionListener(mouseHandler);

			maximizeButton.removeListener(actionListener);
			maximizeButton.removeMouseListener(mouseHandler);
			maximizeButton.removeMouseMotionListener(mouseHandler);

			extraButton.removeListener(actionListener);
			extraButton.removeMouseListener(mouseHandler);
			extraButton.removeMouseMotionListener(mouseHandler);

			leftButton.removeListener(actionListener);
			leftButton.removeMouseListener(mouseHandler);
			leftButton.removeMouseMotionListener(mouseHandler);

			visibilityButton.removeListener(actionListener);
			visibilityButton.removeMouseListener(mouseHandler);
			visibilityButton.removeMouseMotionListener(mouseHandler);

			collapseButton.removeListener(actionListener);
			collapseButton.removeMouseListener(mouseHandler);
			collapseButton.removeMouseMotionListener(mouseHandler);

			persistentButton.removeListener(actionListener);
			persistentButton.removeMouseListener(mouseHandler);
			persistentButton.removeMouseMotionListener(mouseHandler);

			titleBar.removeMouseListener(mouseHandler);
			titleBar.removeMouseMotionListener(mouseHandler);
			
			iconLabel.removeMouseListener(iconMouseListener);

			topEdgePanel.removeMouseListener(contentMouseListener);
			topEdgePanel.removeMouseMotionListener(contentMouseListener);

			//removing all grup buttons
			if (groups!=null) {
                // Every group button gets the same listeners as the fixed buttons, so each one is
                // detached here.
                for (ItemButton button : (Iterable<ItemButton>) groups) {
                    if (button != null) {
                        button.removeListener(actionListener);
                        button.removeMouseListener(mouseHandler);
                        button.removeMouseMotionListener(mouseHandler);
                        button.dispose();
                    }
                }
				groups.release();
				groups=null;
			}

			
			if (groupButtonsPanel !=null) {
				groupButtonsPanel.dispose();
				groupButtonsPanel =null;
			}
			//releasing the frame object
			frame=null;
			frameListener=null;
		} catch (Exception exception) {
            ErrorReporter.report(exception, getClass(), "Release");
		}
	}
	
	
	/**
	 * delegates to the parent class and unregisters the object
	 */
	@Override
	protected void finalize() throws Throwable {
		// Counterpart of onInstanceCreated in the constructor.
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();		
	}
	
	/**
	 * This method returns the frame that the title pane belongs to
	 * @return the image frame that owns this title pane
	 */
	final ContentFrame getFrame()
	{
		return frame;
	}

    private void initComponents() {
		topEdgePanel = createTopPanel();
		ImageIcon i = AppIcons.getInstance().getIcon(16, 16);
		iconLabel=new JLabel(i);
		iconLabel.addMouseListener(iconMouseListener);
		// Needs frame to be set already.
		titleLabel = new JLabel(frame.getTitle());
		titleLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 11.0F));
		titleLabel.setForeground(titleTextColor);
		
		//button to show the settings popup menu
		collapseButton = new FrameSettingsButton();
		collapseButton.addListener(actionListener);
		collapseButton.addMouseListener(mouseHandler);
		collapseButton.addMouseMotionListener(mouseHandler);

        // The list and the panel must both exist before the first addGroup call below. addGroup
        // appends to the list and lays the panel out.
        groups = new ObjectList(1);

		//panel containing the buttons for the groups
		groupButtonsPanel = new ComponentPanel();
		groupButtonsPanel.setLayout(new BoxLayout(groupButtonsPanel, BoxLayout.X_AXIS));
		groupButtonsPanel.setOpaque(false);
		groupButtonsPanel.addMouseListener(mouseHandler);
		groupButtonsPanel.addMouseMotionListener(mouseHandler);

		//create the first group button
		addGroup(null);

		//set its initial state to NEUTRAL
		setButtonState(LinkRole.NEUTRAL);
		//button to show or hide the title bar
		visibilityButton = new FrameTitlebarToggle();
		visibilityButton.addListener(actionListener);
		visibilityButton.addMouseListener(mouseHandler);
		visibilityButton.addMouseMotionListener(mouseHandler);

		//button to set the frame to persistent
		persistentButton = new PersistentButton();
		persistentButton.addListener(actionListener);
		persistentButton.addMouseListener(mouseHandler);
		persistentButton.addMouseMotionListener(mouseHandler);

		//button to show the frame in the switchboard
		leftButton = new FrameSwitchButton();
		leftButton.addListener(actionListener);
		leftButton.addMouseListener(mouseHandler);
		leftButton.addMouseMotionListener(mouseHandler);

		minimizeButton = new IconifyToolButton();
		minimizeButton.addListener(actionListener);
		minimizeButton.addMouseListener(mouseHandler);
		minimizeButton.addMouseMotionListener(mouseHandler);

		maximizeButton = new ToggleIconButton();
		maximizeButton.addListener(actionListener);
		maximizeButton.addMouseListener(mouseHandler);
		maximizeButton.addMouseMotionListener(mouseHandler);

		extraButton = new CloseButton();
		extraButton.addListener(actionListener);
		extraButton.addMouseListener(mouseHandler);
		extraButton.addMouseMotionListener(mouseHandler);

		// Holds a 2-pixel gap after the last button.
		spacer = Box.createHorizontalStrut(2);

		//the panel on which the titlebar is drawn
		titleBar = new FrameTitleButton(this);
		titleBar.setLayout(new BoxLayout(titleBar, BoxLayout.X_AXIS));
		titleBar.add(Box.createHorizontalStrut(2));
		titleBar.add(iconLabel);
		titleBar.add(Box.createHorizontalStrut(4));
		titleBar.add(titleLabel);
		// The glue pushes every following component to the right-hand end.
		titleBar.add(Box.createHorizontalGlue());
		titleBar.add(groupButtonsPanel);
		titleBar.add(collapseButton);
		titleBar.add(visibilityButton);
		titleBar.add(persistentButton);
		// The minimise, maximise and settings buttons are appended after this by the setXShown
		// calls in the constructor.
		titleBar.add(leftButton);
		titleBar.add(spacer);
		titleBar.setBackground(inactiveCaptionColor);
		titleBar.addMouseListener(mouseHandler);
		titleBar.addMouseMotionListener(mouseHandler);

		//the panel at tob of frame that will be visible when the titlebas is hidden.
		add(topEdgePanel, Integer.valueOf(0));
		add(titleBar, Integer.valueOf(1));
		
		
	}

	/**
	 * create the panel at the top of the frame
	 * @return the new panel
	 */
	private JPanel createTopPanel()
	{
		JPanel topPanel = new JPanel();
		// This runs from the constructor, where the pane width is still 0. setBounds later sizes
		// the strip to the full width and 4 pixels high.
		topPanel.setBounds(0, 0, getWidth(), 4);
		topPanel.setOpaque(false);
		topPanel.setFocusable(false);
		return topPanel;
	}
	
	/**
	 * Set the frame listener assigned to the top pane
	 * @param listener
	 */
	public void setFrameListener(FrameStateListener2 listener)
	{
		frameListener=listener;
	}
	
	/**
	 * Get the frame listener assigned to the top pane
	 * @return
	 */
	public FrameStateListener2 getFrameListener()
	{
		return frameListener;
	}
	
	/**
	 * Set the title of the frame
	 * @param title
	 */
	public void setTitleText(String title)
	{
		synchronized(titleLock)
		{
			titleText=title;
			updateTitle();
		}
	}
	
	/**
	 * Update the label text
	 */
	private void updateTitle()
	{
		// Every caller holds titleLock. The pooled builder goes back to the pool after use.
		StringBuilder text=StringBuilderPool.borrow();
		try
		{
			// For example, title "Scan", persistent, and progress 150 give "Scan - P - Loading
			// 100%".
			if (titleText!=null)
				text.append(titleText);
			if (persistent)
				text.append(" - P");
			
			IntHolder state=loadingState;
			if (state!=null)
			{
				// Only the displayed value is clamped to 0..100. The stored value keeps whatever
				// was passed in.
				int percent=state.value;
				percent=Math.max(percent, 0);
				percent=Math.min(percent, 100);
				text.append(" - Loading ");
				text.append(percent);
				text.append('%');
			}
		}
		catch (Throwable t)
		{
            ErrorReporter.report(t, getClass(), "Internal Frame - update title");
		}
		// Also runs after a caught failure, showing whatever text was appended so far.
		titleLabel.setText(text.toString());
        StringBuilderPool.recycle(text);
	}
	
	/** Set the frame title bar hightlighting */
	public void setHighlighted(boolean highlight)
	{
		synchronized(highlightLock)
		{
			highlighted=highlight;
		}
		// Repaints outside the lock so the paint is not done while holding highlightLock.
		titleBar.repaint();
	}
	
	/** Set the frame as persistent or non-persistent */
	public void setPersistent(boolean per)
	{
		synchronized(titleLock)
		{
			// The button is toggled rather than set, so it must only flip on a real change to stay
			// in step with the flag.
			if (per==persistent)
			{
				return;
			}
			persistent=per;
			updateTitle();
		}
		persistentButton.togglePersistent();
	}
	
	/** Show or hide the settings button */
	public void setSettingsShown(boolean s)
	{
		//if becomming visible
		if (s && !settingsShown)
		{
			//add the button
			titleBar.add(extraButton);
		}
		else if (!s && settingsShown)
		{
			//if no longer visible remove it
			titleBar.remove(extraButton);
		}
		//cycle the position of the spacer so that it is the last component in the title bar
		titleBar.remove(spacer);
		titleBar.add(spacer);
		settingsShown=s;
	}
	
	/** Show or hide the maximise button */
	public void setMaximizeShown(boolean m)
	{
		// Adding a component that is already a child moves it to the end. Re-adding extraButton
		// therefore keeps it after the maximise button.
		if (m && !maximizeShown)
		{
			//if becoming visible add it
			titleBar.remove(maximizeButton);
			titleBar.add(maximizeButton);
			if (settingsShown)
				titleBar.add(extraButton);
			if (frame.isMaximum())
				maximizeButton.setMaximized(true);
			else
				maximizeButton.setMaximized(false);
		}
		else if (!m && maximizeShown)
		{
			//remove it if needed
			titleBar.remove(maximizeButton);
		}
		//cycle the position of the spacer so that it is the last component in the title bar
		titleBar.remove(spacer);
		titleBar.add(spacer);
		maximizeShown=m;
	}
	
	/** Show or hide the minimise button */
	public void setMinimizeShown(boolean m)
	{
		//if making the button visible
		if (m && !minimizeShown)
		{
			//draw the button
			titleBar.remove(extraButton);
			// Both buttons are taken out and appended again after minimise, keeping the order
			// minimise, maximise, settings whatever order the setters run in.
			titleBar.remove(maximizeButton);
			titleBar.add(minimizeButton);
			if (maximizeShown)
				titleBar.add(maximizeButton);
			if (settingsShown)
				titleBar.add(extraButton);
		}
		else if (!m && minimizeShown)
		{
			//if hiding the button
			titleBar.remove(minimizeButton);
		}
		//cycle the position of the spacer so that it is the last component in the title bar
		titleBar.remove(spacer);
		titleBar.add(spacer);
		minimizeShown=m;
	}
	
	/** Update the size of the frame rehapes the title pane */
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		try
		{
			//if the titlebar is visible
			if (expanded)
			{
				//call the super setbounds with the intended location and size
				super.setBounds(x, y, width, height);
				// Expanded: the title bar fills the whole pane.
				titleBar.setBounds(0, 0, width, height);
			}
			else
			{
				//if the titlebar is collapsed
				super.setBounds(x, y, width, 4);
				// Collapsed: the pane is 4 pixels high and only the top-edge strip is left.
				titleBar.setBounds(0, 0, 0, 0);
			}
			// The strip always spans the full width, so hovering anywhere along the top edge
			// reaches it.
			topEdgePanel.setBounds(0,0,width,4);
		}
		// the child panels may not exist yet
		catch (NullPointerException e)
		{}
	}
	
	/** Show or hide the title bar */
	public void setTitlebarVisible(boolean b)
	{
		//cache the original state of the title bar
		boolean old = titlebarVisible;
		//apply the new state
		titlebarVisible = b;
		//update the visibility button according to the new state
		visibilityButton.setTitlebarVisible(b);
		// Only real transitions add or remove the hover listeners, so they are never registered
		// twice.
		if (old && !b)
		{
			//if changing from visible to hidden
			synchronized(frameLock)
			{
				//register a mouse listener on the top panel - used when the title
				//bar is hidden to drop the title bar in response to mouse movement
				topEdgePanel.addMouseListener(contentMouseListener);
				topEdgePanel.addMouseMotionListener(contentMouseListener);
				//collapse the frame until mouse moves over frame edge
				setExpanded(false);
			}
		}
		else if (!old && b)
		{
			//if changing from hidden to visible
			synchronized(frameLock)
			{
				//remove any mouse listeners for the hidden mode
				topEdgePanel.removeMouseListener(contentMouseListener);
				topEdgePanel.removeMouseMotionListener(contentMouseListener);
				//expand if neccessary
				setExpanded(true);
			}
		}
	}
	
	/** Set the maximise button to appear in it's maximised state */
	public void setMaximized(boolean b)
	{
		maximizeButton.setMaximized(b);
	}

	/** Expand or collapse the title bar and update the bounds to the title height */
	public void setExpanded(boolean b)
	{
		synchronized(frameLock)
		{
			//if the frame is to be expanded and is currently collapsed
			if (b && !expanded)
			{
				expanded = true;
			}
			else if (!b && expanded)
			{
				//if the frame is to be collapsed and is currently expanded
				expanded = false;
			}
		}
		// Uses titleHeight rather than the current height. Expanding restores the title height,
		// and collapsing becomes 4 pixels in setBounds.
		setBounds(getX(),getY(),getWidth(),titleHeight);
		validate();
	}
	
	/** This method retrieves the desktop manager from the JDesktopPane that this internal frame belongs to */
	final DesktopManager getDesktopManager()
	{
		// Falls back to a new DefaultDesktopManager on every call when the frame has no desktop
		// pane or the lookup throws.
		DesktopManager desktopManager=null;
	    try
	    {
	    	JDesktopPane pane = frame.getDesktopPane();
	    	if (pane!=null)
	    		desktopManager = pane.getDesktopManager();
		}
	    catch (Throwable t)
	    {
		}
	    //if there isn't an associated Desktop, create a new desktop manager
		if (desktopManager==null)
			desktopManager = new DefaultDesktopManager();
		return desktopManager;
	}
	
	private static Color lighten(Color c) {
        float avg = (c.getRed()+c.getGreen()+c.getBlue())/3f;
        int avgR = Math.round((c.getRed()+avg*2)/3);
        int avgG = Math.round((c.getGreen()+avg*2)/3);
        int avgB = Math.round((c.getBlue()+avg*2)/3);
        
        return new Color(avgR, avgG, avgB).brighter();
    }
	
	public void setLimits(int dep, int metrics, int volume)
	{
		maxDepth=dep;
		maxHeight=metrics;
		maxWidth=volume;
	}

	/** Set the enabled state - of the frame controls rather than frame functionality */
	public void setControlsEnabled(boolean b)
	{
		// base call enabled subcomponents
		super.setEnabled(b);

		// disable children
		if (minimizeButton != null)
            minimizeButton.setEnabled(b);
		if (maximizeButton != null)
            maximizeButton.setEnabled(b);
		if (extraButton != null)
            extraButton.setEnabled(b);
		if (visibilityButton != null)
            visibilityButton.setEnabled(b);
		if (persistentButton != null)
            persistentButton.setEnabled(b);
		if (leftButton != null)
            leftButton.setEnabled(b);
		// The collapse button and the group buttons keep their own enabled state here.
		topEdgePanel.setEnabled(b);
		titleBar.setEnabled(b);
	}
	
	/**
	 * Inverted: enabling navigation disables the persistent and switch buttons, and disabling it
	 * enables them.
	 */
	public void setNavigationEnabled(boolean enabled)
	{
		// disable children
		if (persistentButton != null)
            persistentButton.setEnabled(!enabled);
		if (leftButton != null)
            leftButton.setEnabled(!enabled);
	}
	
	/**
	 * Handle all the standard actions
	 */
	void handleAction(String action)
	{
		if (action.equals("int_frame_visible"))
            frame.handleAction("int_frame_visible");
		else if (action.equals("int_frame_persistent"))
            frame.handleAction("int_frame_persistent");
		else if (action.equals("int_frame_switch"))
            frame.handleAction("int_frame_switch");
		else if (action.equals("int_frame_iconify"))
            frame.handleAction("int_frame_iconify");
		else if (action.equals("int_frame_maximize"))
            frame.handleAction("int_frame_maximize");
		else if (action.equals("int_frame_rename"))
		{
            ((WorkspaceDesktop) frame.getDesktopPane()).renameActiveFrame();
		}
		else if (action.equals("int_frame_close"))
            frame.closeFrame("x button", true);
		else if (action.equals("int_frame_settings"))
            frame.handleAction("int_frame_settings");
	}
	
	void setTitleBarHighlighted(boolean b)
	{
		titleBar.setHighlighted(b);
	}
	
	public void setPersistentEnabled(boolean b)
	{
		persistentButton.setPersistent(b);
	}

	/**
	 * This method creates and returns a menu item for the given action using the text and icon
	 * @param name
	 * @param label
	 * @param icon
	 * @param font
	 * @return
	 */
	private JMenuItem createMenuItem(String name, String label, ImageIcon icon, Font font)
	{
		// The action command is the name, so the shared menu listener can tell the items apart.
		JMenuItem item = new JMenuItem(label, icon);
        item.setActionCommand(name);
		item.setFont(font);
		return item;
	}
	
	/**
	 * This method creates and shows the popup menu of the frame
	 * @param source
	 * @param e
	 */
	public void showPopupMenu(Component source, MouseEvent e)
	{
		JMenuItem item;
		JPopupMenu m = new JPopupMenu("");
		ObjectList items=new ObjectList();
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		item = createMenuItem("int_frame_switch", Messages.getMessage("General", "Switch to full screen"),
				IconLoader.loadIcon("Switch to fullscreen"), font);
		items.add(item);
		item = createMenuItem("int_frame_iconify", Messages.getMessage("General", "Minimize"),
				IconLoader.loadIcon("Minimize"), font);
		items.add(item);
		
		// These two items are collected first and placed after the visibility and persistence
		// items. The menu order is visible, persistent, switch, minimise, maximise or restore,
		// settings, separator, rename, close.
		for (int i=0; i<items.size(); i++)
		{
			((JMenuItem) items.get(i)).addActionListener(menuItemListener);
		}
		if (!titlebarVisible)
			item = createMenuItem("int_frame_visible", Messages.getMessage("General", "Show the titlebar"),
					IconLoader.loadIcon("Show"), font);
		else
			item = createMenuItem("int_frame_visible",Messages.getMessage("General", "Hide the titlebar"),
					IconLoader.loadIcon("Hide"), font);
		item.addActionListener(menuItemListener);
		m.add(item);
		if (!persistent)
		{
			item = createMenuItem("int_frame_persistent", Messages.getMessage("General", "Switch to persistent frame"),
					IconLoader.loadIcon("Switch to persistent frame"), font);
		}
		else
		{
			item = createMenuItem("int_frame_persistent", Messages.getMessage("General", "Switch to regular frame"),
					IconLoader.loadIcon("Switch to regular frame"), font);
		}
		item.addActionListener(menuItemListener);
		m.add(item);
		for (int i=0; i<items.size(); i++)
		{
			m.add((JMenuItem) items.get(i));
		}
		if (!frame.isMaximum())
			item = createMenuItem("int_frame_maximize", Messages.getMessage("General", "Maximize"),
					IconLoader.loadIcon("Maximize Menu"), font);
		else
			item = createMenuItem("int_frame_maximize", Messages.getMessage("General", "Restore"),
					IconLoader.loadIcon("Restore"), font);
		item.addActionListener(menuItemListener);
		m.add(item);
		item = createMenuItem("int_frame_settings", Messages.getMessage("General", "Change properties"),
				IconLoader.loadIcon("Preferences Simple"), font);
		item.addActionListener(menuItemListener);
		m.add(item);
		m.addSeparator();
		item = createMenuItem("int_frame_rename", Messages.getMessage("General", "Rename"),
				IconLoader.loadIcon("Rename"), font);
		// Renaming is unavailable while the frame's bounds are locked.
		item.setEnabled(!frame.isBoundsLocked());
		item.addActionListener(menuItemListener);
		m.add(item);
		item = createMenuItem("int_frame_close", Messages.getMessage("General", "Close"),
				IconLoader.loadIcon("Close Menu"), font);
		item.addActionListener(menuItemListener);
		m.add(item);
		// Opens at the click's x position, just below the pane's bottom edge, relative to source.
		m.show(source, e.getX(), this.getHeight());
	}
	
	/**
	 * Create an object list view containing the linked group
	 * @return
	 */
	public ObjectListView collectGroupValues()
	{
		// Buttons without a group are skipped.
		ObjectList builder=new ObjectList(0);
		
		for (ItemButton button: (Iterable<ItemButton>) groups)
        {
			LinkedGroup group = button.getFormat();
			if (group!=null)
				builder.add(group);
		}
		// Returns null rather than an empty view when no button has a group.
		if (builder.size()>0)
		{
			return builder.getView();
		}
		return null;
	}
	
	/**
	 * Return the linked group selected in the first group button
	 * @return null if no linked group assigned
	 */
	public LinkedGroup getSelectedGroupValue()
	{
		if (groups!=null && groups.size()>0 && groups.first()!=null)
		{
			return ((ItemButton) groups.first()).getFormat();
		}
		return null;
	}
	
	public void setSelectedGroupValue(LinkedGroup value)
	{
		if (groups!=null && groups.size()>0 && groups.first()!=null)
		{
			((ItemButton) groups.first()).setFormat(value);
		}
	}

	/**
	 * Return the linked group selected in the last group button
	 * @return
	 */
	public LinkedGroup getLastGroupValue()
	{
		if (groups!=null && groups.size()>0 && groups.last()!=null)
		{
			return ((ItemButton) groups.last()).getFormat();
		}
		return null;
	}
	
	
	/**
	 * Return the linked group selected in the group button with the specified name
	 * @param group
	 * @return null if no linked group assigned
	 */
	public LinkedGroup getGroupValue(String group)
	{
		LinkedGroup value=null;
		// Names are the generated "int_frame_group_N" values.
		if (group!=null && groups!=null && groups.size()>0)
		{
			for (ItemButton item: (Iterable<ItemButton>) groups)
            {
				if (group.equals(item.getName()))
				{
					value=item.getFormat();
					break;
				}
			}
		}
		return value;
	}
	
	
	public void clearGroupValue(LinkedGroup value)
	{
		if (value!=null && groups!=null && groups.size()>0)
		{
			for (ItemButton item: (Iterable<ItemButton>) groups)
            {
				// Matches by identity, and only the first matching button is cleared.
				if (value==item.getFormat())
				{
					item.setFormat((LinkedGroup)null);
					break;
				}
			}
		}
	}
	
	/**
	 * remove the group button using the specfied linked groups
	 * @param value
	 */
	public void removeGroup(LinkedGroup value)
	{
		try
		{
			if (groups!=null && groups.size()>0)
			{
				for (ItemButton item: (Iterable<ItemButton>) groups)
                {
					// A null value matches the first button that has no group.
					if (value==item.getFormat())
					{
						groups.removeIdentity(item);
                        item.dispose();
						refreshGroupButtons();
						// Stops straight after removing, so the loop does not go on over a list
						// that has just changed.
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
            ErrorReporter.report(e, getClass(), "Removing a group");
		}
	}
	
	/**
	 * past the first group, remove all group buttons
	 *
	 */
	public void removeAddedGroups()
	{
		ItemButton button;
		try
		{
			if (groups!=null && groups.size()>0)
			{
				// Starts at 1, so the first button is never disposed.
				for (int i=1; i<groups.size(); i++)
				{
					button=(ItemButton) groups.get(i);
					if (button!=null)
					{
						button.removeListener(actionListener);
						button.removeMouseListener(mouseHandler);
						button.removeMouseMotionListener(mouseHandler);
						button.dispose();
					}
				}
				//remove all but the first button
				groups.removeRange(1, groups.size()-1);
				// Only the first button is left in the panel.
				refreshGroupButtons();
			}
		}
		catch (Exception e)
		{
            ErrorReporter.report(e, getClass(), "Removing all added groups");
		}
	}
	
	
	
	public void setGroupValue(String name, LinkedGroup value)
	{
		ItemButton button;
		try
		{
			if (groups!=null && groups.size()>0)
			{
				for (ItemButton item: (Iterable<ItemButton>) groups)
                {
					if (item!=null)
					{
						// A null name throws here. The exception is caught and reported below.
						if (name.equals(item.getName()))
						{
							button=item;
							button.setFormat(value);
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
            ErrorReporter.report(e, getClass(), "Changing a button group");
		}
	}
	
	/**
	 * Set the link role of all group buttons
	 * @param state
	 */
	public void setButtonState(LinkRole state)
	{
		ItemButton button;
		// Stored so that addGroup gives new buttons the same role.
		buttonState=state;
		if (groups!=null && groups.size()>0)
		{
			for (ItemButton item: (Iterable<ItemButton>) groups)
            {
				button=item;
				button.setType(buttonState);
			}
		}
		refreshGroupButtons();
	}
	
	/**
	 * Add a new group button.
	 *
	 */
	public void addGroup(LinkedGroup value)
	{
		try
		{
			// The counter makes each button name unique.
			String name=nextGroupName();
			ItemButton button= new ItemButton(name);
			button.setFormat(value);
			button.addListener(actionListener);
			button.addMouseListener(mouseHandler);
			button.addMouseMotionListener(mouseHandler);	
			button.setType(buttonState);
			groups.add(button);
			refreshGroupButtons();
		}
		catch (Exception e)
		{
            ErrorReporter.report(e, getClass(),"Adding a new group button");
		}
	}
	
	/**
	 * Draw the buttons in the bnuttons list to the button panel
	 * 
	 *
	 */
	private void refreshGroupButtons()
	{
		ItemButton button;
		if (groupButtonsPanel!=null)
		{
			if (groups!=null && groups.size()>0)
			{
				try
				{
					// Stays true until clearGroupsUpdating is called.
					groupsUpdating=true;
					groupButtonsPanel.removeAll();
					// The first button always comes leftmost.
					button=(ItemButton) groups.get(0);
					if (button!=null)
					{
						groupButtonsPanel.add(button);
						button.resize(buttonSize);
					}
                    // The remaining buttons go in reverse, so the newest sits next to the first.
                    // For example, [g0, g1, g2] is laid out as g0, g2, g1.
                    for (int i = groups.size() - 1; i >= 1; i--)
                    {
						button=(ItemButton) groups.get(i);
						button.resize(buttonSize);
						if (button!=null)
							groupButtonsPanel.add(button);
					}
					groupButtonsPanel.repaint();
					this.revalidate();
					this.repaint();
				}
				catch (Exception e)
				{
                    ErrorReporter.report(e, getClass(), "Internal Frma Title pane - Updating the groupe buttons panel");
				}
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent callers never get the same number.
	 */
	private synchronized String nextGroupName()
	{
		return "int_frame_group_"+(groupCounter++);
	}
	
	final boolean isGroupsUpdating()
	{
		return groupsUpdating;
	}
	
	final void clearGroupsUpdating()
	{
		groupsUpdating=false;
	}
	
	final int getGroupsWidth()
	{
		if (groupButtonsPanel!=null)
			return groupButtonsPanel.getWidth();
		// Returns 0 once release has cleared the panel.
		return 0;
	}
	/**
	 * Start the loading animation and progress message
	 */
	@Override
	public void begin()
	{
		synchronized(titleLock)
		{
			loadingState=new IntHolder(this);
			updateTitle();
		}
	}
	
	/**
	 * Increment the loading progress percentage
	 * @param percent
	 */
	@Override
	public void setProgress(int percent)
	{
		// Reads the holder once, so a concurrent finish cannot turn it null partway through.
		IntHolder temp=loadingState;
		if (temp!=null)
		{
			// An unchanged value returns without taking the lock or rebuilding the text.
			if (temp.value==percent)
			{
				return;
			}
			synchronized(titleLock)
			{
				temp.value=percent;
				updateTitle();
			}
		}
	}
	
	/**
	 * Stop loading Animation and Progress message
	 */
	@Override
	public void finish()
	{
		synchronized(titleLock)
		{
			// Clearing the holder drops the loading suffix from the title.
			loadingState=null;
			updateTitle();
		}
	}

	public void setTimings(int showTimeout, int hideTimeout, int hideDelay) {
		synchronized (frameLock) {
			this.hoverDelay = showTimeout;
			this.hideTimeout = hideTimeout;
			this.hideDelay = hideDelay;
		}
	}

	public void setCollapseVisible(boolean visible) {
        if (collapseButton != null) {
            collapseButton.setVisible(visible);
        }
	}
	
	/**
	 * @return	Whether titlebar is expanded or not
	 */
	public boolean isExpanded()
	{
		return expanded;
	}
	
	/**
	 * @return	Whether frame is persistent or not
	 */
	public boolean isPersistent()
	{
		return persistent;
	}
	
	public void setTitleFont(Font tF, int height) {
		titleLabel.setFont(tF);
		titleHeight=height;
		updateSizes();
	}

	public void updateSizes() {
		// For example, titleHeight 22 gives 21, and titleHeight 12 gives the minimum of 17.
		buttonSize = Math.max(titleHeight-1, 17);
		for (ItemButton button: (Iterable<ItemButton>) groups)
        {
			button.resize(buttonSize);
		}
		collapseButton.resize(buttonSize);
		visibilityButton.resize(buttonSize);
		persistentButton.resize(buttonSize);
		leftButton.resize(buttonSize);
		minimizeButton.resize(buttonSize);
		maximizeButton.resize(buttonSize);
		extraButton.resize(buttonSize);
		titleLabel.setBounds(new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight()));
		//set the icon to be the appropriate size
		int size =Math.max(titleHeight-2, 16);
		// Two pixels smaller than the title height, at least 16. For example, titleHeight 22 gives
		// a 20x20 icon.
		ImageIcon icon = AppIcons.getInstance().getIcon(size, size);
		iconLabel.setIcon(icon);
		revalidate();
		repaint();
	}
	
	static {
		titleTextColor = new Color(250, 250, 250);
		inactiveCaptionColor = SystemColor.inactiveCaption;
	}
}
