package CVS.workspace;

import CVS.AppIcons;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.browser.LinkLauncher;
import CVS.util.BrowserHelper;
import CVS.util.ConsoleLogger;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.LogDestination;
import CVS.util.RunnableTask;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import load.descriptors.Descriptor;
import CVS.M.frames.FrameResizer;
import CVS.M.linked.FrameTitleListener;
import CVS.M.linked.LinkedGroup;
import CVS.M.undo.ChangeFrameContentPaneAction;
import CVS.M.undo.CloseInternalFrameAction;
import CVS.M.undo.IconifyInternalFrameAction;
import CVS.M.undo.InternalFrameDescriptor;
import CVS.M.undo.InternalFrameToggleAction;
import CVS.M.undo.MaximizeInternalFrameAction;
import CVS.M.undo.OpenInternalFrameAction;
import CVS.M.undo.PersistentInternalFrameAction;
import CVS.M.undo.TitlebarAction;
import CVS.xml.XmlNode;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.plaf.InternalFrameUI;

/**
 * An internal frame of a workspace that hosts a content pane.
 */
public class ContentFrame extends JInternalFrame implements WorkspaceFrame, FrameStateChangeListener {

  private String frameType;
  private HashSet listeners;
  AbstractContentPane content;
  private String title;
  private String titleSuffix;
  private ObjectList titleListeners;
  IconRestoreListener ancestorListener;

  /** The listener that restores the frame's icon panel; it also knows the panel's items. */
  IconRestoreListener getAncestorListener() {
    return ancestorListener;
  }
  boolean iconified;
  boolean maximized;
  private FrameDragHandler mouseListener;
  IconDragListener motionListener = new IconDragListener(this);
  private FrameFocusListener internalFrameListener;
  private ObjectList maximumListeners;
  InternalFrameTitlePane titleBar;
  private int titleBarHeight = 18;
  private boolean titleBarVisible;
  private boolean boundsLocked;
  private FrameNameRegistry containerModel;
  private Vector arrangeListeners;
  boolean closed;
  private boolean activated;
  Object activeLock;
  JPanel contentPanel;
  boolean needsRefresh;
  Object layoutLock;
  private boolean debugLogging = CVSApplication.isGuiMode();
  private boolean enabledFlag = true;
  private boolean featureEnabled = false;
  private boolean skipLayout = false;
  private boolean animated = true;


  private Rectangle savedBounds = null;

  public InternalFrameTitlePane getTitleBar() {
    return titleBar;
  }

  public void setEnabledFlag(boolean enabledFlag) {
    this.enabledFlag = enabledFlag;
  }

  public boolean isFeatureEnabled() {
    return featureEnabled;
  }

  public void setFeatureEnabled(boolean featureEnabled) {
    this.featureEnabled = featureEnabled;
  }

  /**
   * Constructor.
   */
  public ContentFrame(String frameTitle, String contentPaneId, FrameNameRegistry containerModel, Descriptor d, boolean loading) {
    super(frameTitle, true, true, true, true);
    // Paired with finalize, which reports the release, so the instance monitor can count live
    // frames.
    InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

    // we need to use our custom UI for the frame
    super.setUI(new TitlelessFrameUI(this, this));

    setMinimumSize(new Dimension(15, 15));

    needsRefresh = false;

    this.containerModel = containerModel;
    // The title is reserved in the name registry and released again in releaseFrame.
    containerModel.add(frameTitle);

    arrangeListeners = new Vector(1);
    mouseListener = new FrameDragHandler(this);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // add listeners
    internalFrameListener = new FrameFocusListener(this);
    addInternalFrameListener(internalFrameListener);

    frameType = "internal";
    listeners = new HashSet(1);
    maximumListeners = new ObjectList(1);
    titleListeners = new ObjectList(1);

    ancestorListener = new IconRestoreListener(this);
    addAncestorListener(ancestorListener);

    iconified = false;
    maximized = false;

    title = frameTitle;

    // set the icon of the internal frame
    ImageIcon icon = AppIcons.getInstance().getIcon(16, 16);
    if (icon != null) {
      setFrameIcon(icon);
    }

    titleBarVisible = true;
    boundsLocked = false;

    addMouseListener(mouseListener);

    glassPane = new FrameResizer(this, 4);
    setGlassPane(glassPane);
    glassPane.setVisible(true);
    // The resizer listens to mouse events from the whole toolkit. releaseFrame must remove it.
    Toolkit.getDefaultToolkit().addAWTEventListener(glassPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

    closed = false;
    activated = false;
    activeLock = new Object();
    layoutLock = new Object();

    // Overrides the 15x15 minimum set earlier; setMinimumSize itself enforces at least 15x10.
    setMinimumSize(new Dimension(140, 18));

    this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

    // load content pane
    ContentPaneManager manager = ContentPaneManager.ensureInstance();

    contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());

    contentPanel.setBounds(0, 0, getWidth() + 50, getHeight() + 50);

    AbstractContentPane content2 = manager.getOrCreatePane(contentPaneId);

    this.setResizable(content2.canClose2());

    // When loading, the frame shows a delegate so the real pane stays unloaded. The real pane is
    // registered with the manager together with the descriptor.
    if (loading) {
      this.content = new LoadingDelegatePanel(content2);
    } else {
      this.content = content2;
    }

    content.setFrame(this);
    content.setTitle(frameTitle);

    contentPanel.removeAll();
    contentPanel.add(content, BorderLayout.CENTER);
    // set title
    titleBar = new InternalFrameTitlePane(this, true, true, true);
    titleBar.setTitleText(frameTitle);
    titleBar.setBounds(0, 0, getWidth(), titleBarHeight);

    JLayeredPane layers = new JLayeredPane();
    layers.add(contentPanel, new Integer(0));
    layers.add(titleBar, new Integer(1));

    this.setContentPane(layers);

    // a delegate content pane is used in order to
    // keep the original model in an unloaded state
    if (loading) {
      manager.registerPane(content2, this, d);
    }

    // set the special focus traversal for the frame
    // so we can tab between fields inside the frame
    try {
      ObjectListView selection = content2.getDefaultSelection();
      // The frame-wide focus traversal is installed only when the content offers a non-empty
      // default selection.
      if (selection != null && selection.size() > 0) {
        setFocusTraversalPolicy(new FrameContextProvider(this));
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "set internal frame focus policy");
    }

    savedBounds = this.getBounds();
    updateSettingsButton();

    // load the default font for the frame
    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    applyFont(defaultFont);
    // register the frame
    FrameRegistry.getInstance().frameCreated(this);

  }



  /**
   * Constructor.
   */
  public ContentFrame(String frameTitle, AbstractContentPane keepPane, FrameNameRegistry containerModel) {
    super(frameTitle, true, true, true, true);
    InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

    // we need to use our custom UI for the frame
    super.setUI(new TitlelessFrameUI(this, this));

    setMinimumSize(new Dimension(15, 15));

    needsRefresh = false;

    this.containerModel = containerModel;

    containerModel.add(frameTitle);

    arrangeListeners = new Vector(1);
    mouseListener = new FrameDragHandler(this);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // add listeners
    internalFrameListener = new FrameFocusListener(this);
    addInternalFrameListener(internalFrameListener);


    // set title
    titleBar = new InternalFrameTitlePane(this, true, true, true);
    titleBar.setTitleText(frameTitle);
    titleBar.setBounds(0, 0, getWidth(), titleBarHeight);

    this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
    title = frameTitle;

    contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());

    // The given pane is used as it is, with no loading delegate.
    this.content = keepPane;
    content.setFrame(this);
    content.setTitle(frameTitle);
    content.runOnUiThreadLater();

    content.setBounds(0, 0, getWidth() + 50, getHeight() + 50);

    contentPanel.removeAll();
    contentPanel.add(content, BorderLayout.CENTER);


    this.setResizable(content.canClose2());
    JLayeredPane layers = new JLayeredPane();
    layers.add(contentPanel, new Integer(0));
    layers.add(titleBar, new Integer(1));

    super.setContentPane(layers);

    frameType = "internal";
    listeners = new HashSet(1);
    maximumListeners = new ObjectList(1);
    titleListeners = new ObjectList(1);

    ancestorListener = new IconRestoreListener(this);
    addAncestorListener(ancestorListener);

    iconified = false;
    maximized = false;

    // set the icon of the internal frame
    ImageIcon icon = AppIcons.getInstance().getIcon(16, 16);
    if (icon != null) {
      setFrameIcon(icon);
    }

    titleBarVisible = true;
    boundsLocked = false;


    addMouseListener(mouseListener);

    glassPane = new FrameResizer(this, 4);
    setGlassPane(glassPane);
    glassPane.setVisible(true);
    Toolkit.getDefaultToolkit().addAWTEventListener(glassPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

    closed = false;
    activated = false;
    activeLock = new Object();
    layoutLock = new Object();


    try {
      ObjectListView selection = content.getDefaultSelection();
      if (selection != null && selection.size() > 0) {
        setFocusTraversalPolicy(new FrameContextProvider(this));
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "set internal frame focus policy");
    }

    savedBounds = this.getBounds();
    updateSettingsButton();

    // load the default font for the frame
    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    applyFont(defaultFont);

    FrameRegistry.getInstance().frameCreated(this);
  }

  /**
   * this method monitors frame instances,
   * we log it to see if we have any frame leaks
   */
  @Override
  protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
    super.finalize();
  }

  /**
   * Left empty so look-and-feel updates cannot replace the titleless UI installed in the
   * constructor.
   */
  @Override
  public void updateUI() {
  }

  /**
   * Get a string representation of the frame.
   */
  @Override
  public String toString() {
    return (getTitle() + ", " + getBounds());
  }

  /**
   * Determines if a frame is visible
   *
   * @return boolean
   */
  @Override
  public boolean isVisibleFrame() {
    // Visibility here means the activated flag, not Swing visibility.
    return isActivated();
  }

  /**
   * Replace the existing content pane
   * with a new one.
   *
   * @param newContent A content pane instance.
   */
  @Override
  public void setContent(AbstractContentPane newContent) {
    if (content == newContent) {
      return;
    }
    if (content != null) {
      content.destroy();
    }
    this.content = newContent;
    // The new content takes its ground from the frame's current layer: BACK maps to BACK, and
    // every other layer maps to FORE.
    newContent.setGround(this.layer == ColorTarget.BACK ? ColorRole.BACK : ColorRole.FORE);
    // A released frame does not adopt the new pane; the pane is released at once.
    if (closed) {
      newContent.destroy();
    } else {
      newContent.runOnUiThreadLater();
      newContent.setFrame(this);

      RunnableTask refreshTask = new ContentRefreshTask(this, newContent);

      // The refresh runs synchronously. On the event thread it runs inline, and from other threads
      // the caller blocks until it finishes.
      if (SwingUtils.isOnEventThread()) {
        refreshTask.run();
      } else {
        SwingUtils.invokeAndWait(refreshTask);
      }

    }



    // if the mouse pointer is over the area of the internal frame
    // we need to update the state of the icon
    if (this.contentMaximized && titleBar != null) {
      titleBar.setButtonState(newContent.getStatus());
    }
  }

  /**
   * Change the content pane of the frame.
   *
   * @param id        The content id or null to choose it in a dialog.
   * @param initFocus True if the focus should be set to the panel.
   */
  @Override
  public void changeContent(String id, boolean initFocus) {
    AbstractContentPane oldPane = this.content;
    if (oldPane == null) {
      return; // no content
    }
    CVSModulesFactory factory = CVSModulesFactory.getInstance();
    String frameTitle = null;

    // A null id lets the user pick type and name. Cancelling leaves the frame unchanged.
    if (id == null) { // show dialog

      NewFrameDialog2 newNamedFrameDialog = new NewFrameDialog2(containerModel);
      newNamedFrameDialog.showPopupTitled(this, Messages.getMessage("General", "Set Content"), true);

      if (newNamedFrameDialog.isConfirmed()) {

        try {
          // For this type on these products a browser opens instead, and the frame content stays
          // as it is.
          if (newNamedFrameDialog.getSelectedFrameType().equals(CVSModulesFactory.customerCenterName) && (ProductConfig.isQtBased() || ProductConfig.isIraBased())) {
            FlaggedBrowserDescriptor browser = new FlaggedBrowserDescriptor();
            browser.enableBrowserControls(true);
            browser.setUrlString(LinkLauncher.CONTACT_URL);
            BrowserHelper.showBrowserInActiveWindow(browser);
            return;
          }
        } catch (Throwable t) {
          ErrorReporter.report(t, getClass(), "link to a web page");
        }

        frameTitle = newNamedFrameDialog.getFrameName();
        id = newNamedFrameDialog.getSelectedFrameType();
      } else {
        return; // cancel
      }

    } else {
      // An explicit id of an unknown content type is ignored silently.
      if (!factory.getNames().contains(id)) {
        return;
      }
    }

    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();

      boolean isOnline = desktop != null ? desktop.isOnline() : false;

      String targetId = factory.registerName(id, isOnline);

      // undo action
      ChangeFrameContentPaneAction undo = new ChangeFrameContentPaneAction(targetId, oldPane.getFrameName(), oldPane.getTitle2(), oldPane.getFrameType());
      // redo action
      ChangeFrameContentPaneAction redo = new ChangeFrameContentPaneAction(oldPane.getFrameName(), targetId, frameTitle, id);

      // fix workspace template
      if (desktop != null) {
        try {
          desktop.renameFrameInTemplate(oldPane.getFrameName(), targetId);
        } catch (Exception e) {
          ErrorReporter.report(e, this.getClass(), "Cannot change conten pane");
        }
      }

      ContentPaneManager manager = ContentPaneManager.ensureInstance();
      AbstractContentPane keepPane = manager.getOrCreatePane(targetId);
      // The frame shows a loading delegate, and the manager is given the real pane, which is
      // registered after the swap.
      AbstractContentPane panel = new LoadingDelegatePanel(keepPane);

      setContent(panel);

      // change title
      if (frameTitle != null) {
        // The registry entry moves from the old name to the new one before the title changes,
        // because getTitle still returns the old name at this point.
        containerModel.remove(getTitle());
        containerModel.add(frameTitle);
        setTitle(frameTitle);
      }

      panel.close();

      // needsRefresh carries the focus request forward until the content is ready.
      this.needsRefresh = initFocus;

      manager.registerPane(keepPane, this);

      UndoManager undoManager = UndoManager.ensureInstance();
      undoManager.addUndoable(undo, redo);
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass());
    }
  }

  /**
   * Programmatically change the content pane id and title
   */
  @Override
  public void openContentWithId(String contentId, String newTitle, String frameType, boolean initFocus) {
    if (contentId == null || newTitle == null || frameType == null) {
      return;
    }

    AbstractContentPane oldPane = this.content;
    if (oldPane == null) {
      return; // no content
    }

    try {
      if (frameType.equals(CVSModulesFactory.customerCenterName) && (ProductConfig.isQtBased() || ProductConfig.isIraBased())) {
        FlaggedBrowserDescriptor browser = new FlaggedBrowserDescriptor();
        browser.enableBrowserControls(true);
        browser.setUrlString(LinkLauncher.CONTACT_URL);
        BrowserHelper.showBrowserInActiveWindow(browser);
        return;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "link to a web page");
    }


    try {
      CVSModulesFactory factory = CVSModulesFactory.getInstance();
      // An unknown frame type does nothing and reports nothing. An id already in use is reported,
      // and no change is made.
      if (factory.getNames().contains(frameType)) {
        WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
        // The id is free when no frame, loaded or waiting to load, holds it.
        boolean idAvailable = factory.getFrameSettings(contentId) == null && factory.findOpenFrame(contentId) == null;
        if (idAvailable) {
          // create the new model

          ChangeFrameContentPaneAction undo = new ChangeFrameContentPaneAction(contentId, oldPane.getFrameName(), oldPane.getTitle2(), oldPane.getFrameType());
          ChangeFrameContentPaneAction redo = new ChangeFrameContentPaneAction(oldPane.getFrameName(), contentId, newTitle, frameType);

          // fix workspace template
          desktop.renameFrameInTemplate(oldPane.getFrameName(), contentId);

          ContentPaneManager manager = ContentPaneManager.ensureInstance();
          AbstractContentPane keepPane = manager.getOrCreatePane(contentId);
          AbstractContentPane panel = new LoadingDelegatePanel(keepPane);
          setContent(panel);

          // change title
          containerModel.remove(getTitle());
          containerModel.add(newTitle);
          setTitle(newTitle);
          panel.close();

          this.needsRefresh = initFocus;
          manager.registerPane(keepPane, this);

          UndoManager undoManager = UndoManager.ensureInstance();
          undoManager.addUndoable(undo, redo);

        } else {
          throw new Exception("Content Pane Id is already used");
        }

      }
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass());
    }
  }

  /**
   * Get the Id of the content for which the internal frame was built
   */
  public String getContentId() {
    if (closed) {
      return null;
    }
    return content.getFrameName();
  }

  /**
   *  Get the content.
   */
  @Override
  public AbstractContentPane getContent() {
    if (closed) {
      return null;
    }
    // When the delegate has already loaded its pane, that pane is returned and the title bar
    // controls are switched off. Otherwise the delegate itself is returned.
    if (content instanceof LoadingDelegatePanel) {
      try {
        LoadingDelegatePanel delegate = (LoadingDelegatePanel) content;
        AbstractContentPane loaded = delegate.findToolBar();
        if (loaded != null) { // content already loaded
          titleBar.setControlsEnabled(false);
          return loaded;
        } else { // in loading state
          if (!content.isGlassActive()) {
            titleBar.setControlsEnabled(true);
          }
          return content;
        }
      } catch (ClassCastException e) { // should be a full content pane
        if (!content.isGlassActive()) {
          titleBar.setControlsEnabled(true);
        }
        return content;
      }
    } else {
      if (!content.isGlassActive()) {
        titleBar.setControlsEnabled(true);
      }

      return content;
    }
  }

  /**
   *  Returns the title of the internal frame.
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
   *  Changes the title of the internal frame
   */
  @Override
  public void setTitle(String t) {
    // The stored title excludes the suffix. Example: title "Chart" with suffix " - A" shows "Chart
    // - A" in the bar, while getTitle returns "Chart".
    if (closed) {
      return;
    }
    title = t;
    if (titleSuffix != null) {
      super.setTitle(title + titleSuffix);
      if (titleBar != null) {
        titleBar.setTitleText(title + titleSuffix);
      }
    } else {
      super.setTitle(title);
      if (titleBar != null) {
        titleBar.setTitleText(title);
      }
    }
    // The content always receives the title without the suffix.
    content.setTitle(title);
  }

  @Override
  public int getX() {
    return super.getX();
  }

  @Override
  public int getY() {
    return super.getY();
  }

  @Override
  public Dimension getSize() {
    return super.getSize();
  }

  /**
   *   Get the type of internal frame.
   */
  @Override
  public String getFrameType() {
    return frameType;
  }

  /**
   * @return byte indicating which dimension of the internal
   * frame is bound to the content size
   */
  public byte getTraversalMode() {
    // A released frame reports 127, which matches neither 1 nor 2, so no dimension is trimmed.
    if (closed) {
      return 127;
    }
    return content.getTraversalMode();
  }

  /**
   * toggles between an internal and a persistent frame
   */
  public void toggleFrameType() {
    if (closed) {
      return;
    }
    // Identity comparison works only because this private field is assigned nothing but the two
    // literals in this class. Assigning a built or read string would break the toggle.
    if (frameType == "internal") {
      frameType = "persistent";
      if (titleBar != null) {
        titleBar.setPersistent(true);
      }
    } else {
      frameType = "internal";
      if (titleBar != null) {
        titleBar.setPersistent(false);
      }
    }
  }

  @Override
  public void setBounds(Rectangle newBounds) {
    setBounds(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
  }

  /**
   *   Set the bounds of the frame
   *   and the content pane accordingly.
   */
  @Override
  public void setBounds(int x, int y, int width, int height) {
    if (closed) {
      return;
    }
    Rectangle preBounds = this.getBounds();

    // The deltas are taken from the requested bounds, before any trimming for the maximized state
    // below, and they are measured against the bounds held before this call.
    int deltaX = x - preBounds.x;
    int deltaY = y - preBounds.y;
    int deltaWidth = width - preBounds.width;
    int deltaHeight = height - preBounds.height;

    // if the frame is maximized, check if we should
    // trim the dimensions

    if (isMaximum()) {

      if (content != null) {

        // Traversal mode 1 binds the height to the content and mode 2 binds the width. While
        // maximized, only that dimension is capped at the content's default size, plus one pixel
        // and the title bar for height.
        if (content.getTraversalMode() == 1) {
          if (height > getMaximizedHeight()) {
            height = getMaximizedHeight();
          }

        } else if (content.getTraversalMode() == 2) {
          if (width > getMaximizedWidth()) {
            width = getMaximizedWidth();
          }
        }
      }
    }


    super.setBounds(x, y, width, height);

    // update the panel as well
    try {
      Insets i = this.getInsets();

      // The inner area excludes the insets and, when shown, the title bar. Example: bounds 400x300
      // with insets of 1 on every side and an 18 px bar give a content area of 398x280 placed at
      // y=18.
      int innerWidth = width - (i == null ? 0 : i.left + i.right);
      int innerHeight = height - (i == null ? 0 : i.top + i.bottom);

      int topOffset = 0;

      if (titleBarVisible) {
        innerHeight -= titleBarHeight;
        topOffset = titleBarHeight;
      }

      if (titleBar != null) {
        titleBar.setBounds(0, 0, innerWidth, titleBarHeight);
      }

      if (contentPanel != null) {
        contentPanel.setBounds(0, topOffset, innerWidth, innerHeight);
      }

      if (content != null) {
        content.setBounds(0, topOffset, innerWidth, innerHeight);
      }

      validate();
    } catch (NullPointerException e) {
      // fine not yet initialized
    }

    // notify the content about the resizing
    if (content != null && (deltaX != 0 || deltaY != 0 || deltaWidth != 0 || deltaHeight != 0)) {
      content.onResized(deltaX, deltaY, deltaWidth, deltaHeight);
    }

  }

  /** try to make sure that the frame size is not 100% of the desktop size */
  public void fitToDesktop() {
    Boolean maximize = (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Maximize the new internal frames").getValue();
    if (isMaximum() || maximize) {
      try {
        setMaximum(true);
      } catch (PropertyVetoException pve) {
      }
    }
    try {
      JDesktopPane desktop = this.getDesktopPane();
      if (desktop == null) {
        return;
      }

      // by default the frame takes 71% of the desktop
      int newWidth = (int) (desktop.getWidth() * 0.71);
      int newHeight = (int) (desktop.getHeight() * 0.71);

      if (content.getFocusMode() == 1) {
        newWidth = getMaximizedWidth();
        newHeight = getMaximizedHeight();
      } else if (content.getFocusMode() == 2) {
        try {
          setMaximum(true);
        } catch (PropertyVetoException pve) {
          ErrorReporter.report(pve, this.getClass(), "");
        }
      }

      // The traversal mode is applied after the focus mode, so a content-bound dimension overrides
      // the 71% value.
      if (content.getTraversalMode() == 1) {
        newHeight = getMaximizedHeight();
      } else if (content.getTraversalMode() == 2) {
        newWidth = getMaximizedWidth();
      }

      // A maximized frame keeps its current bounds, and the computed size becomes the size it
      // returns to when restored.
      if (isMaximum() || maximize) {
        setNormalBounds(new Rectangle(this.getX(), this.getY(), newWidth, newHeight));
      } else {
        this.setBounds(getX(), getY(), newWidth, newHeight);
      }



    } catch (NullPointerException e) {
      // fine not yet initialized
      ErrorReporter.report(e, this.getClass(), "");
    }
  }

  /**
   * Shows the frame and its content.
   */
  public void showFrame() {
    if (closed) {
      return;
    }
    setVisible(true);
    content.close();
  }

  /**
   *  Apply layout to content
   */
  public void applyLayout() {
    if (closed) {
      return;
    }
    // Layout is applied only when the real pane sits in contentPanel. Otherwise needsRefresh
    // defers it.
    synchronized (layoutLock) {
      if (content instanceof LoadingDelegatePanel || content.getParent() != contentPanel) {
        // the content is not loaded yet, refresh it later
        needsRefresh = true;
      } else {
        content.notifyReady();
      }
    }
    fitToDesktop();
  }

  /**
   *  Initialize the content of the internal frame.
   */
  @Override
  public void updateContent() {
    if (closed) {
      return;
    }
    content.initContent();
  }

  /**
   * Determines if the frame has been released
   *
   * @return boolean
   */
  public boolean isReleased() {
    return closed;
  }

  /**
   * releases the frame and its content pane
   */
  @Override
  public void releaseFrame() {
    if (closed) {
      return;
    }
    // closed is set first, so the guarded setters (setTitle, setBounds, setMaximum and others)
    // turn into no-ops during the teardown that follows.
    closed = true;

    // first remove the frame from the registry
    FrameRegistry.getInstance().frameReleased(this);
    setVisible(false);
    dispose();

    if (titleBar != null) {
      titleBar.release();
    }

    try {
      content.destroy();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "release content pane");
    }

    // a delegate does not have a real panel yet,
    // remove it from the content pane manager
    if (content instanceof LoadingDelegatePanel) {
      // A delegate that never loaded would otherwise stay registered with the content pane
      // manager.
      ContentPaneManager.ensureInstance().removePane(content.getFrameName());
    }

    // This frees the frame's name for reuse. It must run before titleBar and content are cleared,
    // while getTitle still answers.
    containerModel.remove(getTitle());

    // release the frame memory
    if (contentPanel != null) {
      contentPanel.removeAll();
    }

    // close and clear the internal listeners
    if (listeners != null) {
      listeners.clear();
      listeners = null;
    }

    maximumListeners.release();
    containerModel = null;
    titleListeners.release();


    removeAncestorListener(ancestorListener);
    ancestorListener = null;

    removeMouseListener(mouseListener);
    mouseListener = null;



    removeInternalFrameListener(internalFrameListener);
    internalFrameListener = null;


    this.containerModel = null;

    // The toolkit keeps global AWT event listeners, so the resizer must be removed here or the
    // frame stays reachable.
    Toolkit.getDefaultToolkit().removeAWTEventListener(glassPane);
    glassPane.dispose();

    arrangeListeners.clear();

    // super.setUI is called directly because this class's setUI ignores every call.
    super.setUI(null);
    content = null;
    titleBar = null;

    RunnableTask removalTask = new FrameRemovalTask(this);

    // The removal runs synchronously: inline on the event thread, otherwise by waiting for it.
    if (SwingUtils.isOnEventThread()) {
      removalTask.run();
    } else {
      try {
        SwingUtils.invokeAndWait(removalTask);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }



  }

  /**
   * recursively removes all components of the container
   */
  public static void disposeComponents(Component comp) {
    // Children are emptied depth-first before their parent is cleared.
    if (comp instanceof Container) {
      Component[] subComps = ((Container) comp).getComponents();
      for (int i = 0; i < subComps.length; i++) {
        disposeComponents(subComps[i]);
      }

      ((Container) comp).removeAll();

    }
  }

  /**
   * notifies the listeners that the frame has been switched
   */
  @Override
  public void onFrameAttached(WorkspaceFrame frame) {
    fireSwitched();
  }

  /**
   * notifies the listeners that the frame has become persistent
   */
  @Override
  public void onFrameDetached(WorkspaceFrame frame) {
    fireToPersistent();
  }

  /**
   * registers a listener of the frame state
   */
  public void addFrameListener(FrameStateChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * used to notify listeners that the
   * frame has become persistent
   */
  protected void fireToPersistent() {
    if (content != null) {
      content.notifyPersistent();
    }

    // Listeners are copied first so they can register or unregister while being notified. One
    // failing listener does not stop the rest.
    Object[] ls = listeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      FrameStateChangeListener l = (FrameStateChangeListener) ls[i];
      try {
        l.onFrameDetached(this);
      } catch (Exception e) {
        ErrorReporter.report(e, this.getClass(), "Workspaces / InternalFrame - toPersistent");
      }
    }
  }

  /**
   * used to notify listeners that the
   * frame has been switched
   */
  public void fireSwitched() {
    if (closed) {
      return;
    }
    // Switch notifications are suppressed while the content is still a loading delegate.
    if (content instanceof LoadingDelegatePanel) {
      return;
    }
    if (content != null) {
      content.notifySwitched();
    }

    Object[] ls = listeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      FrameStateChangeListener l = (FrameStateChangeListener) ls[i];
      try {
        l.onFrameAttached(this);
      } catch (Exception e) {
        ErrorReporter.report(e, this.getClass(), "Workspaces / InternalFrame - switched");
      }
    }
  }

  /**
   * Set the internal frame selected.
   *
   * @param selected If the frame should be selected.
   */
  @Override
  public void setSelected(boolean selected) {
    if (closed) {
      return;
    }

    // Selecting a frame that is already selected returns at once. Deselecting is always let
    // through, whether or not selection is currently allowed.
    if (isSelected() && selected) {
      return;
    }

    // turn off maximizable so that the
    // BasicInternalFrameTitlePane will not
    // restore the maximized state
    boolean maximizable = isMaximizable();
    boolean isMaximum = isMaximum();
    setMaximizable(false);

    try {
      if (selected == false || isSelectionAllowed()) {
        super.setSelected(selected);

        if (selected) {
          CVSApplication application = CVSApplication.getInstance();
          WorkspacesFrame workspacesFrame = (application != null) ? application.getWorkspacesFrame() : null;
          if (workspacesFrame != null && workspacesFrame.isActive()) {
            SwingUtils.invokeLater(new FrameRepaintTask(this));
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "set selected");
    }

    // Maximizable is restored first, then the maximum state captured before the selection change
    // is applied again. This undoes any restore the title pane may have made while selecting.
    setMaximizable(maximizable);

    try {
      setMaximum(isMaximum);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "set maximum when selected");
    }
  }

  /**
   * Push all the iconified internal frames either
   * to front or back
   */
  private void arrangeIcons(boolean bringUp) {
    WorkspaceDesktop desktop = (WorkspaceDesktop) getDesktopPane();
    if (desktop == null) {
      return;
    }
    JInternalFrame[] frames = desktop.getAllFrames();
    if (bringUp) {
      for (int i = 0; i < frames.length; i++) {
        if (frames[i].isIcon()) {
          frames[i].moveToFront();
        }
      }
    } else {
      for (int i = 0; i < frames.length; i++) {
        if (frames[i].isIcon()) {
          frames[i].moveToBack();
        }

      }
    }

  }

  /**
   * Determine if selection is allowed.
   */
  private boolean isSelectionAllowed() {
    // if none of the frames is maximized
    // then selection should be allowed
    boolean allowSelect = true;

    // get all frames
    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) getDesktopPane();
      if (desktop == null) {
        // With no desktop, or no frame list, selection is refused. An unexpected error, by
        // contrast, allows it.
        return false;
      }
      Vector frames = desktop.copyFrames();
      if (frames == null) {
        return false;
      }
      for (int i = 0; i < frames.size(); i++) {
        // The scan stops at the first iconified frame it meets and allows selection. Frames after
        // it in the desktop's list, maximized or not, are never checked.
        ContentFrame frame = (ContentFrame) frames.elementAt(i);

        // iconified frames don't prevent selection of other frames
        if (frame.isIcon) {
          return true;
        }

        MaximizedState status = frame.getMaximizedState();
        if (status == MaximizedState.MAXIMIZED_BOTH
                || status == MaximizedState.MAXIMIZED_WIDTH
                || status == MaximizedState.MAXIMIZED_HEIGHT) {
          // A maximized frame whose content fixes only one dimension (traversal mode not 0) does
          // not cover the desktop, so any frame may still be selected.
          if (frame.getTraversalMode() != 0) {
            return true;
          }
          // a fully maximized frame allows only its own selection
          allowSelect = (frame == this);
          break;
        }
      }

      // clean the vector
      frames.clear();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "check if the selection is allowed");
      return true;
    }

    return allowSelect;
  }

  /**
   * Set the minimized state of the frame.
   *
   * @param minimized The minimized state of the frame.
   */
  @Override
  public void setIcon(boolean minimized) {
    if (closed) {
      return;
    }
    if (minimized == isIcon()) {
      return;
    }

    if (!minimized) {
      UndoManager um = UndoManager.ensureInstance();
      if (um.isBlocked()) {
        IconifyInternalFrameAction undoAction = new IconifyInternalFrameAction(this);
        um.block();
        iconify(minimized);
        autoArrange(false);
        um.unblock();
        um.addUndoable(undoAction, new IconifyInternalFrameAction(this));
        return;
      }
    }

    // The icon change itself runs through a task, either now or later depending on the calling
    // thread.
    SwingUtils.invokeNowOrLater(new FrameMaximizeTask(this, minimized));

    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) getDesktopPane();
      FrameResizeManager autoArrange = desktop.getAutoArranger();

      if (autoArrange != null) {
        // when iconified we don't want
        // autoarrangement to work
        JDesktopIcon desktopIcon = getDesktopIcon();
        // An iconified frame leaves auto-arrangement, and its desktop icon gains the drag
        // listener. Restoring reverses both steps.
        if (minimized) {
          autoArrange.unregisterFrame(this);
          desktopIcon.addMouseMotionListener(motionListener);
        } else {
          desktopIcon.removeMouseMotionListener(motionListener);
          autoArrange.registerFrame(this);
        }
      }
      if (!titleBarVisible && titleBar != null) {
        titleBar.setExpanded(false);
      }
      if (minimized == false && !titleBarVisible) {
        validate();
      }


    } catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Iconifies or restores the frame through the base internal frame, without the undo and
   * auto-arrange handling of setIcon.
   */
  void applyIcon(boolean minimized) {
    try {
      super.setIcon(minimized);
    } catch (PropertyVetoException e) {
      ErrorReporter.report(e, getClass(), "iconify frame (" + minimized + ")");
    }
  }

  /**
   * Set the maximum state of the frame.
   *
   * @param maximum Whether the frame should be maximized.
   * @exception PropertyVetoException
   */
  @Override
  public void setMaximum(boolean maximum) throws PropertyVetoException {
    if (closed) {
      return;
    }
    boolean oldState = isMaximum();

    // While maximized, both the frame and the resizer glass pane refuse resizing. Icons are pushed
    // behind a maximized frame and brought forward again when it is restored.
    setResizable(!maximum);
    glassPane.setResizeEnabled(!maximum);
    arrangeIcons(!maximum);
    super.setMaximum(maximum);
    if (maximum) {
      try {
        // The trimming runs after the superclass maximizes, so a content-bound dimension shrinks
        // back to the content's default size.
        if (content.getTraversalMode() == 1) {
          setBounds(0, 0, getWidth(), getMaximizedHeight());
        } else if (content.getTraversalMode() == 2) {
          setBounds(0, 0, getMaximizedWidth(), getHeight());
        }
      } catch (Throwable t) {
      }// irrelevant
    }

    if (titleBar != null) {
      titleBar.setMaximized(maximum);
    }

    // Maximum listeners are told only about real state changes.
    if (oldState != maximum) {
      notifyMaximumListeners(maximum);
    }

  }

  /**
   * Get the extended state of this frame.
   */
  @Override
  public MaximizedState getMaximizedState() {
    if (isMaximum()) {
      return MaximizedState.MAXIMIZED_BOTH;
    } else {
      return MaximizedState.MAXIMIZED_NONE;
    }
  }

  /**
   * Set the extended state of the frame.
   */
  public void setExtendedState(MaximizedState state) {
    try {
      if (state == MaximizedState.MAXIMIZED_BOTH) {
        setMaximum(true);
      } else {
        setMaximum(false);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "set extended state: " + state + " to: " + getTitle());
    }
  }

  @Override
  public void setMinimumSize(Dimension minSize) {
    // The passed Dimension is changed in place. Width is at least 15 and height at least 10.
    if (minSize.width < 15) {
      minSize.width = 15;
    }
    if (minSize.height < 10) {
      minSize.height = 10;
    }
    super.setMinimumSize(minSize);
  }

  /**
   * Get the menu model from the content panel
   * It is used for building menus and popups.
   */
  public ToolsBar getContentMenu() {
    try {
      return content.getToolBarModel();
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Get the menu list from the content panel
   * It is used for building menus and popups.
   */
  public Vector getContentItems() {
    return content.getMenuList();
  }

  /**
   * Indicates if the title bar is visible.
   * @param visible
   */
  public void setTitleBarVisible(boolean visible) {
    if (closed) {
      return;
    }
    // While bounds are locked, title bar visibility cannot change.
    if (boundsLocked) {
      return;
    }
    if (this.titleBarVisible != visible) {
      this.titleBarVisible = visible;
      // Re-applying the bounds recomputes the content area for the new title bar state.
      setBounds(getX(), getY(), getWidth(), getHeight());
      if (titleBar != null) {
        titleBar.setTitlebarVisible(visible);
      }
      validate();
    }
  }

  /**
   * Indicates if the title bar is visible.
   *
   * @return boolean
   */
  public boolean isTitleBarVisible() {
    return titleBarVisible;
  }

  boolean isBoundsLocked() {
    return boundsLocked;
  }

  /**
   * Indicates whether the title bar visibility can
   * change.
   *
   * @param lock
   */
  void setBoundsLocked(boolean lock) {
    this.boundsLocked = lock;
  }

  /**
   * Passes the limits to the title bar.
   */
  public void updateTitleBar(int marketDepthColumns, int optionColumns, int optionRows) {
    if (titleBar != null) {
      titleBar.setLimits(marketDepthColumns, optionColumns, optionRows);
    }
  }

  /**
   * Get the maximized width of the frame.
   */
  public int getMaximizedWidth() {
    if (closed) {
      return 50;
    }
    return content.getDefaultWidth() + 1;
  }

  /**
   * Get the maximized height of the frame.
   */
  public int getMaximizedHeight() {
    if (closed) {
      return 50;
    }
    // Example: a content default height of 200 with the title bar shown and an 18 px bar gives
    // 219.
    int flexHeight = content.getDefaultHeight() + 1;
    if (titleBarVisible) {
      flexHeight += titleBarHeight;
    }

    return flexHeight;
  }

  /**
   * Load the state from XML.
   *
   * @param initNode node with the title, visible, x, y, width, height, iconified and maximum attributes
   */
  @Override
  public void loadState(XmlNode initNode) {
    if (closed) {
      return;
    }
    // title
    try {
      String normalTitle = DoubleStrings.unescapeUnicode(initNode.getAttribute("title"));
      normalTitle = normalizeTitle(normalTitle); // map old product names to current ones
      // The last space-separated token is kept untranslated when it is all digits. Example: "Quote
      // Board 2" looks up "Quote Board" and keeps " 2". A title ending in a space has an empty
      // token, which also counts as numeric.
      int index = normalTitle.lastIndexOf(" ");

      boolean isNumeric = true;

      if (index >= 0) {
        String commodityName = normalTitle.substring(0, index);
        String num = normalTitle.substring(index + 1);

        char onech[] = num.toCharArray();
        for (int i = 0; i < onech.length; i++) {
          if (!Character.isDigit(onech[i])) {
            isNumeric = false;
            break;
          }
        }
        if (isNumeric) {
          String translated = Messages.getMessage("MenuItems", commodityName);
          // String.replace substitutes every occurrence of the prefix, not just the leading one.
          normalTitle = normalTitle.replace(commodityName, translated);
        } else {
          normalTitle = Messages.getMessage("MenuItems", normalTitle);
        }
      } else {
        String translated = Messages.getMessage("MenuItems", normalTitle);
        normalTitle = translated;
      }

      containerModel.remove(getTitle());
      setTitle(normalTitle);
      // The restored title is reserved in the name registry in place of the name reserved by
      // the constructor.
      containerModel.add(getTitle());

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

    // title bar visibility
    try {
      // Boolean.parseBoolean yields false for a missing attribute or any value other than "true"
      // (any case), so a missing attribute hides the title bar.
      boolean visible = Boolean.parseBoolean(initNode.getAttribute("visible"));
      setTitleBarVisible(visible);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

    // normal position and size
    try {
      // If any of the four values fails to parse, the whole position block is skipped and the
      // frame keeps its bounds.
      int x = Integer.parseInt(initNode.getAttribute("x"));
      int y = Integer.parseInt(initNode.getAttribute("y"));
      int width = Integer.parseInt(initNode.getAttribute("width"));
      int height = Integer.parseInt(initNode.getAttribute("height"));

      setBounds(x, y, width, height);

      // The loaded bounds also become the normal bounds, so a frame maximized later restores to
      // them.
      setNormalBounds(new Rectangle(x, y, width, height));

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

    // see if the frame was iconified
    try {
      // The iconified and maximized flags are only recorded here. Both are also ORed into the
      // state written by saveState.
      iconified = Boolean.parseBoolean(initNode.getAttribute("iconified"));
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

    // see if the frame was maximized
    try {
      maximized = Boolean.parseBoolean(initNode.getAttribute("maximum"));
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

  }


  /**
   * Gets the English title of the frame, for use when persisting the frame title to XML.
   *
   * @return the English title or null if it cannot be found
   */
  private String getEnglishTitle() {
    Integer number = null;
    String currTitle = this.getTitle();
    try {
      String title;

      // split off any number
      if (currTitle.contains(" ")) {
        // Only the text after the last space is treated as a number. A title that starts with a
        // space yields an empty name and gives null.
        String suffix = currTitle.substring(currTitle.lastIndexOf(" ") + 1, currTitle.length());
        title = currTitle.substring(0, currTitle.lastIndexOf(" "));
        if (title.isEmpty()) {
          return null;
        }
        if (suffix.isEmpty()) {
          title = currTitle;
        } else {
          try {
            // Integer.valueOf normalizes the suffix, so "Chart 03" is saved as the English name
            // followed by " 3". A non-integer suffix makes the whole title the lookup key.
            number = Integer.valueOf(suffix);
          } catch (Exception e) {
            title = currTitle;
          }
        }

      } else {
        title = currTitle;
      }

      // compare title to localised names until find a match
      Vector vecLoc = CVSModulesFactory.getInstance().getNames();
      String locPaneName;

      for (int i = 0; i < vecLoc.size(); i++) {
        locPaneName = CVSModulesFactory.toDisplayName((String) vecLoc.elementAt(i));
        // The first registered module whose localized display name equals the title wins. With no
        // match the caller saves the title as shown.
        if (title.equals(Messages.getMessage("MenuItems", locPaneName))) {
          return number == null ? locPaneName : locPaneName + " " + number.toString();
        }
      }

      // couldn't find the title
      return null;

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "getTitleInEnglish()");
      return null;
    }
  }

  /**
   * Get the state to XML.
   *
   * @return XmlNode
   */
  @Override
  public XmlNode saveState() {
    if (closed) {
      return null;
    }

    // Returns null for a released frame. The id attribute is the content's frame name.
    final XmlNode frame = new XmlNode("frame");

    // While iconified or maximized, the normal bounds are saved so that reloading restores the
    // frame's own size, not the icon or full-desktop bounds.
    final Rectangle savedBounds = isIcon() || isMaximum() ? getNormalBounds() : getBounds();
    frame.setAttribute("x", String.valueOf(savedBounds.x));
    frame.setAttribute("y", String.valueOf(savedBounds.y));
    frame.setAttribute("width", String.valueOf(savedBounds.width));
    frame.setAttribute("height", String.valueOf(savedBounds.height));

    String englishTitle = this.getEnglishTitle();
    if (englishTitle == null) {
      englishTitle = this.getTitle();
    }
    String title = DoubleStrings.escapePseudoAscii(englishTitle);
    boolean iconified = isIcon() || this.iconified;
    boolean maximum = isMaximum() || this.maximized;

    frame.setAttribute("title", title);
    frame.setAttribute("iconified", String.valueOf(iconified));
    frame.setAttribute("maximum", String.valueOf(maximum));
    frame.setAttribute("visible", String.valueOf(titleBarVisible));
    frame.setAttribute("id", content.getFrameName());

    return frame;
  }

  /*
   * create a detached frame window for the content
   */
  public ExternalFrame2 createDetachedFrame(WorkspaceDesktop sourceDesktop, GraphicsConfiguration config) {
    ExternalFrame2 extFrame = new ExternalFrame2(sourceDesktop, config, getTitle(), content, containerModel);
    extFrame.setTitleSuffix(titleSuffix);
    return extFrame;
  }

  /**
   * reparent the frame pane to a distinct frame object
   */
  public ExternalFrame createFrameWindow(JFrame parent, WorkspaceDesktop sourceDesktop) {
    ExternalFrame extFrame = new ExternalFrame(parent, sourceDesktop, getTitle(), content, containerModel);
    extFrame.setTitleSuffix(titleSuffix);
    return extFrame;
  }

  /**
   * Move the content pane from the current frame to the
   * new frame and release this frame.
   */
  public void transferTo(ExternalFrame2 extFrame) {
    try {
      setAutoArrange(false);

      // The content pane moves to the external frame, so it is rewired and never released here.
      // closed turns this frame's guarded methods into no-ops from now on.
      content.removeListener((FrameStateChangeListener) this);
      content.setGround(ColorRole.FORE);
      content.addListener((FrameStateChangeListener) extFrame);

      // dispose of the title pane
      if (titleBar != null) {
        titleBar.release();
      }

      titleBar = null;

      // release self
      closed = true;


      super.setUI(null);

      if (listeners != null) {
        listeners.clear();
        listeners = null;
      }

      removeAncestorListener(ancestorListener);
      ancestorListener = null;

      removeMouseListener(mouseListener);
      mouseListener = null;

      removeInternalFrameListener(internalFrameListener);
      internalFrameListener = null;

      Toolkit.getDefaultToolkit().removeAWTEventListener(glassPane);

      // The name registry entry is not removed, because the external frame receives the same
      // registry and title.
      containerModel = null;

      arrangeListeners.clear();

      // flush child components
      getContentPane().removeAll();
      contentPanel.removeAll();
      super.removeAll();

      // Only references are dropped; the content now belongs to the external frame.
      content = null;
      contentPanel = null;
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    }
  }

  /**
   * Checks if the content of this frame matches the given id and descriptor.
   *
   * @param contentId - the content id
   * @param apiDesc - the descriptor
   */
  public boolean canOpenContent(String contentId, Descriptor apiDesc) {
    if (closed || content == null) {
      return false;
    }

    if (!SwingUtils2.equalsNullSafe(content.getFrameType(), contentId)) {
      return false;
    }

    // check if the frame is outside of an internal workspace
    String sourceFrameSet = content.getFrame().getWorkspaceName();
    boolean frameSetOutsideFrame = !content.getFrame().isWorkspaceActive();

    // check if the frame is in the current workspace
    boolean frameSetLoaded = sourceFrameSet.equals(CVSApplication.getInstance().getWorkspacesFrame().currentWorkspace().getWorkspaceName());

    boolean newWindowNeeded = CVSModulesFactory.getInstance().isSimpleContent(contentId);

    // Content in an internal workspace that is not the current one matches only when it is simple
    // content.
    if ((!frameSetOutsideFrame) && !frameSetLoaded && !newWindowNeeded) {
      return false;
    }

    // After type and workspace checks pass, the descriptors decide the match; two nulls count as
    // equal.
    return SwingUtils2.equalsNullSafe(content.createDefaultAction(), apiDesc);
  }

  /** links the frame to an arrange listener and passes it to the title bar
   */
  public void addArrangeListener(FrameStateListener2 frameL) {
    if (frameL != null) {
      arrangeListeners.addElement(frameL);
      // The title bar holds only the most recently added listener, and removing any listener
      // clears it.
      if (titleBar != null) {
        titleBar.setFrameListener(frameL);
      }
    }
  }

  /** unlinks the frame from an arrange listener
   */
  public void removeArrangeListener(FrameStateListener2 frameL) {
    if (frameL != null) {
      arrangeListeners.removeElement(frameL);
      if (titleBar != null) {
        titleBar.setFrameListener(null);
      }
    }
  }

  /** notifies the arrange listeners
   */
  public void setAutoArrange(boolean horizontal) {
    for (int i = 0; i < arrangeListeners.size(); i++) {
      FrameStateListener2 listener = (FrameStateListener2) arrangeListeners.elementAt(i);
      try {
        listener.onFrameStateChanged(horizontal, (WorkspaceDesktop) this.getDesktopPane());
      } catch (Exception e) {
        ErrorReporter.report(e, this.getClass(), "Workspaces / InternalFrame - enableAutoArrange");
      }
    }
  }

  /** sets the active state of the frame
   */
  public void setActive(boolean active) {
    setActiveState(active, true);
  }

  private void setActiveState(boolean activate, boolean invokeContent) {
    activated = activate;
    if (!invokeContent) {
      return;
    }
  }

  /** sets the active state, activation runs in a separate thread
   */
  public void setActiveSynchronized(boolean activate) {
    // Deactivation happens inline under the lock. Activation is handed to a separate thread.
    synchronized (activeLock) {
      if (!activate) {
        setActive(false);
        return;
      }
    }
    new ActiveStateThread(this, "Workspaces.InternalFrame - setActiveUnSynchronized").start();
  }

  public boolean isActivated() {
    return activated;
  }

  /**
   * paint the content on the event thread
   */
  public void paintContent(Graphics g, boolean offWhite) {
    try {
      // Painting runs on the event thread; callers on other threads wait for it to finish.
      ContentPaintTask paintTask = new ContentPaintTask(this, g, offWhite);

      if (SwingUtils.isOnEventThread()) {
        paintTask.run();
      } else {
        SwingUtils.invokeAndWait(paintTask);
      }
      
    } catch (Throwable e) {
      e.printStackTrace();
    }



  }

  /**
   * paint the frame content to graphics
   * this should be invoked from the awt thread
   */
  void paintToGraphics(Graphics g, boolean offWhite) {
    // The frame is painted at its own position inside a white, clipped area. Its bounds are
    // restored afterwards.
    Graphics2D g2 = (Graphics2D) g;

    Rectangle originalBounds = this.getBounds();
    Rectangle contextBounds = new Rectangle();
    contextBounds.x = this.getX();
    contextBounds.y = this.getY();
    contextBounds.width = this.getWidth();
    contextBounds.height = this.getHeight();

    this.setBounds(contextBounds);

    g2.translate(contextBounds.x, contextBounds.y);

    Shape originalClip = g2.getClip();


    g2.setClip(0, 0, contextBounds.width, contextBounds.height);
    g2.setBackground(Color.WHITE);
    g2.clearRect(0, 0, contextBounds.width, contextBounds.height);

    boolean oldDirtyStatus = content.isDirty();

    try {
      content.onActiveChanged(true);
      content.onVisibilityChanged(offWhite);
    } catch (NullPointerException npe) {
    }

    print(g2);

    try {
      content.onVisibilityChanged(oldDirtyStatus);
      content.onActiveChanged(false);
    } catch (NullPointerException npe) {
    }

    g2.translate(-contextBounds.x, -contextBounds.y);
    g2.setClip(originalClip);

    // bring the frame to its original bounds
    this.setBounds(originalBounds);


  }

  /** the UI is set once in the constructor */
  @Override
  public void setUI(InternalFrameUI ui) {
  }

  /** delegates to the content pane
   */
  public Vector findItems(ObjectList itemList, SettingChangeListener listener) {
    return content.changeContractMonth(itemList, listener);
  }

  /**
   * notifies the content that the frame has been activated
   */
  void attachContentListener() {
    if (content != null) {
      content.onFrameActivated(this);
    }
  }

  /**
   * notifies the content that the frame has been deactivated
   */
  void detachContentListener() {
    if (content != null) {
      content.onFrameDeactivated(this);
    }
  }

  /**
   * handles the commands of the title pane
   */
  void handleAction(String cmd) {

    if (cmd.equals("int_frame_visible")) {

      // undoable action
      boolean oldState1 = titleBarVisible;
      setTitleBarVisible(!titleBarVisible);


      TitlebarAction u1 = new TitlebarAction(this, oldState1);
      TitlebarAction u2 = new TitlebarAction(this, !oldState1);
      UndoManager um = UndoManager.ensureInstance();
      um.addUndoable(u1, u2);



    } else if (cmd.equals("int_frame_persistent")) {
      // This uses the same identity comparison as toggleFrameType, so it relies on frameType
      // holding one of the literals.
      if (getFrameType() != "persistent") { // enabling persistence

        // limit of persistent frames reached
        if ((CVSApplication.getInstance().getWorkspacesFrame().currentWorkspace().getPersistentCount()) >= 9) {
          MessageWindow mb = new MessageWindow(Messages.getMessage("General", "id_persistent_frame_limit"));
          String windowTitle = Messages.getMessage("General", "id_persistent_frame");
          mb.showRelativeTitled(WindowScope.FRAME, this, windowTitle, true);
          mb.release();
          return;
        }

      }

      // disabled when content is initialized
      if (!content.isGlassActive()) {

        // switch <--> persistence
        String oldState = getFrameType();
        String newState = (oldState == "persistent") ? "internal" : "persistent";

        onFrameDetached(this);

        // undoable actions
        PersistentInternalFrameAction p1 = new PersistentInternalFrameAction(this, oldState);
        PersistentInternalFrameAction p2 = new PersistentInternalFrameAction(this, newState);
        UndoManager um = UndoManager.ensureInstance();
        um.addUndoable(p1, p2);
      }



    } else if (cmd.equals("int_frame_switch")) {

      // disabled when content is initialized
      if (!content.isGlassActive()) {

        ExternalFrameManager2.getInstance().prepareExternalize(this);

        InternalFrameToggleAction frameAction1 = new InternalFrameToggleAction(this, true);
        InternalFrameToggleAction frameAction2 = new InternalFrameToggleAction(this, false);
        UndoManager um = UndoManager.ensureInstance();
        um.addUndoable(frameAction1, frameAction2);
        // The undo manager is blocked so that the frame changes below do not record undoables of
        // their own beyond the pair added here.
        um.block();
        autoArrange(false);
        onFrameAttached(this);
        um.unblock();
      }

    } else if (cmd.equals("int_frame_iconify")) {


      // undo action records the state before iconifying
      IconifyInternalFrameAction iconAction1 = new IconifyInternalFrameAction(this);
      boolean iconified = true;
      boolean autoArrange = false;

      UndoManager um = UndoManager.ensureInstance();
      um.block(); // no successive events

      iconify(iconified);
      autoArrange(autoArrange);

      um.unblock();
      // redo action records the state after iconifying
      IconifyInternalFrameAction iconAction2 = new IconifyInternalFrameAction(this);

      um.addUndoable(iconAction1, iconAction2);



    } else if (cmd.equals("int_frame_maximize")) {

      MaximizeInternalFrameAction saction1 = new MaximizeInternalFrameAction(this);
      UndoManager undoManager = UndoManager.ensureInstance();
      undoManager.block(); // no successive events

      boolean maximize = !isMaximum() ? true : false;
      boolean arrange = false;
      
      
      // Restoring triggers auto-arrangement only when the desktop opens frames maximized by
      // default.
      if (!maximize) {
        arrange = ((WorkspaceDesktop)getDesktopPane()).isAutoArrange();
      }

      maximize(maximize);
      autoArrange(arrange);

      undoManager.unblock();

      // redo action records the state after maximizing
      MaximizeInternalFrameAction saction2 = new MaximizeInternalFrameAction(this);

      undoManager.addUndoable(saction1, saction2);


    } else if (cmd.equals("int_frame_close")) {

      closeFrame("x button", true);

    } else if (cmd.equals("int_frame_settings")) {

      openSettings();
    }

    // Title listeners receive every command after it has been handled, including close.
    notifyTitleChanged(cmd);

  }

  /**
   * opens the preferences of the content
   */
  void openSettings() {
    AbstractContentPane current = getContent(); // may as well be a delegate
    // getContent may return a loading delegate, which then receives the command.
    current.performAction("Preferences");
  }

  /**
   * iconifies or restores the frame
   */
  public void iconify(boolean iconified) {
    try {
      setIcon(iconified);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "iconify frame (" + iconified + "): " + this);
    }
  }

  /**
   * maximizes or restores the frame
   */
  public void maximize(boolean maximize) {
    try {
      setMaximum(maximize);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "maximize frame (" + maximize + "): " + this);
    }
  }

  /**
   * notifies the frame listener of the title bar
   */
  public void autoArrange(boolean autoArrange) {
    try {
      FrameStateListener2 frameL = null;
      if (titleBar != null) {
        frameL = titleBar.getFrameListener();
      }
      if (frameL != null) {
        frameL.onFrameStateChanged(autoArrange, (WorkspaceDesktop) this.getDesktopPane());
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "autoarrange frame (" + autoArrange + "): " + this);
    }
  }

  /**
   *   removes from desktop
   */
  public void removeFromDesktop() {
    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) getDesktopPane();
      desktop.detachFrame(this);
    } catch (ClassCastException e) {
      ErrorReporter.report(e, this.getClass(), "close frame: " + this);
    }

  }

  /**
   * removes the frame from workspaces
   */
  @Override
  public final void closeFrame(String source, boolean undoable) {

    try {

      // ask for confirmation
      if (undoable) {
        // Confirmation is asked only for undoable closes. A refusal returns before anything is
        // removed.
        boolean shouldClose = CVSApplication.getInstance().getWorkspacesFrame().confirmFrameClose(getTitle());
        if (!shouldClose) {
          return;
        }
      }

      if (content != null) {
        content.onBeforeClose();
      }

      // The open/close pair is recorded before removal, while the desktop and frame state can
      // still be read.
      if (undoable) {
        InternalFrameDescriptor frameInfo = new InternalFrameDescriptor(this);
        WorkspaceDesktop wdesktop = (WorkspaceDesktop) this.getDesktopPane();
        boolean maximize = wdesktop.isAutoArrange();

        // open
        OpenInternalFrameAction open = new OpenInternalFrameAction(wdesktop.getIdentity(), frameInfo, maximize);
        // close
        CloseInternalFrameAction close = new CloseInternalFrameAction(wdesktop.getIdentity(), frameInfo, false);
        UndoManager um = UndoManager.ensureInstance();
        um.addUndoable(open, close);
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Internal Frame - close");
    }

    try {
      // Removal is attempted even if preparing the undo pair failed.
      EventReporter.report("Close internal frame: " + this.getTitle(), this.getClass(), "called from " + source, LogDestination.SERVER);

      UndoManager um = UndoManager.ensureInstance();

      um.block();
      autoArrange(false);
      removeFromDesktop();
      um.unblock();


    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Internal Frame - close");
    }
  }

  /**
   * highlight the titlebar
   */
  void setTitleBarEnabled(boolean titleBarEnabled) {
    if (titleBar != null) {
      titleBar.setTitleBarHighlighted(titleBarEnabled);
    }
  }

  /**
   * maps old product names in a title to the current ones
   * @param normalTitle
   * @return the mapped title
   */
  public static String normalizeTitle(String normalTitle) {
    String oldPriceLadder = "MD Trader\ufffd Static Price Ladder / Single Action Order Entry";
    String newPriceLadder = "Price Ladder";

    // Only titles that begin with the old name are renamed, but replace substitutes every
    // occurrence.
    if (normalTitle.startsWith(oldPriceLadder)) {
      normalTitle = normalTitle.replace(oldPriceLadder, newPriceLadder);
    }

    if (normalTitle.startsWith(CVSModulesFactory.commodityFoneName)) {
      String newCommodityFoneName = CVSModulesFactory.toDisplayName(CVSModulesFactory.commodityFoneName); // localize
      normalTitle = normalTitle.replace(CVSModulesFactory.commodityFoneName, newCommodityFoneName);
    }

    return normalTitle;
  }

  /**
   * enables the persistent control of the title bar
   */
  public void setTitleBarLocked(boolean locked) {
    titleBar.setPersistentEnabled(locked);
  }
  /** represents the layer where the frame is being placed 
   */
  private ColorTarget layer = ColorTarget.FORE;
  private boolean contentMaximized;
  private FrameResizer glassPane;

  public void setLayer(ColorTarget layer) {

    // The log line is written before the null check, so a null layer is logged and then ignored.
    if (debugLogging) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("[...]Internal Frame [");
      builder.append(getContentId());
      builder.append(" - ");
      builder.append(getTitle());
      builder.append(" - ");
      builder.append(getGroundLayer());
      builder.append("] - set ground ");
      builder.append(layer);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    if (layer == null) {
      return;
    }
    this.layer = layer;

    AbstractContentPane content = this.content;
    if (content == null) {
      return;
    }

    content.setGround(layer == ColorTarget.BACK ? ColorRole.BACK : ColorRole.FORE);

  }

  public ColorTarget getGroundLayer() {
    return this.layer;
  }

  public void addMaximumListener(FrameStateListener l) {
    maximumListeners.add(l);
  }

  public void removeMaximumListener(FrameStateListener l) {
    maximumListeners.removeIdentity(l);
  }

  private void notifyMaximumListeners(boolean maximum) {
    if (maximumListeners == null) {
      return;
    }
    for (int i = 0; i < maximumListeners.size(); i++) {
      try {
        FrameStateListener l = (FrameStateListener) maximumListeners.get(i);
        l.onFrameStateChange(this, maximum);
      } catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "notify maximum listeners:" + maximum);
      }
    }
  }

  /**
   * Sets the auto-hide timings of the title bar, in milliseconds.
   */
  public void setTitleBarTimings(int showTimeout, int hideTimeout, int hideDelay) {
    if (titleBar != null) {
      titleBar.setTimings(showTimeout, hideTimeout, hideDelay);
    }
  }

  public void setTitleBarFocus(boolean focus) {
    if (titleBar != null) {
      titleBar.setTitleBarHighlighted(focus);
    }
  }

  @Override
  public void setSize(int newWidth, int newHeight) {
    savedBounds = getBounds();
    super.setSize(newWidth, newHeight);
  }

  @Override
  public void setSize(Dimension d) {
    savedBounds = getBounds();
    super.setSize(d);
  }

  public void setMaximized(boolean maximized) {
    this.maximized = maximized;
  }

  @Override
  public void onMouseEnter() {
    if (!FeatureGate.isLinkingEnabled()) {
      return;
    }
    contentMaximized = true;
    if (titleBar != null) {
      titleBar.setButtonState(content.getStatus());
    }
  }

  @Override
  public void onMouseExit() {
    // Leaving the frame resets the buttons to neutral even when linking is disabled.
    contentMaximized = false;
    if (titleBar != null) {
      titleBar.setButtonState(LinkRole.NEUTRAL);
    }
  }

  //-------------------------------------------------- linkage extension

  /**
   * sets a group of the title bar and notifies the content
   */
  @Override
  public void setGroupNamed(String key, LinkedGroup group) {
    if (titleBar != null) {
      titleBar.setGroupValue(key, group);
      // A null group means the frame has been ungrouped; onShow and onHide carry the grouping
      // state to the content.
      if (group == null) {
        notifyContentGrouping(false);
      } else {
        notifyContentGrouping(true);
      }
    }
  }

  /**
   * clears a group of the title bar and notifies the content
   */
  @Override
  public void setDefaultGroup(LinkedGroup group) {
    if (titleBar != null) {
      titleBar.clearGroupValue(group);
      if (group != null) {
        notifyContentGrouping(false);
      }
    }
  }

  /**
   * removes a group from the title bar and notifies the content
   */
  @Override
  public void removeGroup(LinkedGroup group) {
    if (titleBar != null) {
      titleBar.removeGroup(group);
      if (group != null) {
        notifyContentGrouping(false);
      }
    }
  }

  /**
   * selects a group of the title bar and notifies the content
   */
  @Override
  public void setGroup(LinkedGroup group) {
    if (titleBar != null) {
      titleBar.setSelectedGroupValue(group);
      if (group != null) {
        notifyContentGrouping(true);
      } else {
        notifyContentGrouping(false);
      }
    }
  }

  /**
   * removes the added groups
   */
  @Override
  public void clearState() {
    if (titleBar != null) {
      boolean linked = false;
      // The content is told about ungrouping only if the frame had groups to remove.
      if (this.getGroupList() != null && this.getGroupList().size() > 0) {
        linked = true;
      }
      titleBar.removeAddedGroups();
      if (linked) {
        notifyContentGrouping(false);
      }
    }
  }

  /**
   * adds a group to the title bar and notifies the content
   */
  @Override
  public void addGroup(LinkedGroup group) {
    if (titleBar != null) {
      titleBar.addGroup(group);
      if (group != null) {
        notifyContentGrouping(true);
      }
    }
  }

  /**
   * returns the groups of the frame
   */
  @Override
  public ObjectListView getGroupList() {
    return (titleBar == null) ? null : titleBar.collectGroupValues();
  }

  @Override
  public LinkedGroup getMasterGroup() {
    return (titleBar == null) ? null : titleBar.getSelectedGroupValue();
  }

  @Override
  public LinkedGroup getLinkedGroup() {
    return (titleBar == null) ? null : titleBar.getLastGroupValue();
  }

  /**
   * This returns the assigned group according to the id sent
   */
  @Override
  public LinkedGroup findGroup(String id) {
    return (titleBar == null) ? null : titleBar.getGroupValue(id);
  }

  @Override
  public LinkRole getLinkRole() {
    return content == null ? LinkRole.NEUTRAL : content.getStatus();
  }

  /**
   * notifies the content pane about the frame grouping
   */
  public void notifyContentGrouping(boolean enable) {
    try {
      if (enable) {
        content.onShow();
      } else {
        content.onHide();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Internal Frame - notify content pane about the frame grouping");
    }
  }

  public void addGroupListener(FrameTitleListener titleListener) {
    titleListeners.add(titleListener);
  }

  @Override
  public void removeGroupListener(FrameTitleListener titleListener) {
    titleListeners.removeIdentity(titleListener);
  }

  /*
   * passes a title bar command to the registered listeners
   */
  @Override
  public void notifyTitleChanged(String cmd) {
    for (int i = 0; i < titleListeners.size(); i++) {
      ((FrameTitleListener) titleListeners.get(i)).applyTitle(this, cmd);
    }
  }

  public void addGlassPaneListener(FrameDockListener listener) {
    this.glassPane.addListener(listener);
  }

  public void removeGlassPaneListener(FrameDockListener listener) {
    this.glassPane.removeListener(listener);
  }

  @Override
  public ProgressCallback getProgressCallback() {
    return this.titleBar;
  }

  @Override
  public Component getComponent() {
    return this;
  }

  @Override
  public String getWorkspaceName() {
    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
      if (desktop == null) {
        return null;
      } else {
        return desktop.getDesktopName();
      }
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass(), "Internal Frame - Get desktop pane id");
      return null;
    }
  }

  @Override
  public boolean isWorkspaceActive() {
    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
      if (desktop == null) {
        return false;
      } else {
        return desktop.getInternalMode();
      }
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass(), "Internal Frame - Get workspace is internal");
      return false;
    }
  }

  @Override
  public boolean isWorkspaceLocked() {
    try {
      WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
      if (desktop == null) {
        return false;
      } else {
        return desktop.isOnline();
      }
    } catch (Exception e) {
      ErrorReporter.report(e, this.getClass(), "Internal Frame - Is the workspace mobile");
      return false;
    }
  }

  @Override
  public Component getGlassComponent() {
    return this.getGlassPane();
  }

  /**
   * takes the title suffix from the descriptor
   */
  @Override
  public void setDescriptor(Descriptor descriptor) {
    if (descriptor == null) {
      return;
    }
    setTitleSuffix(descriptor.getSuffix());
  }

  /**
   * sets the suffix appended to the title
   */
  @Override
  public void setTitleSuffix(String titleSuffix) {
    // Clearing an absent suffix does nothing. Any other call re-applies the stored title so the
    // bar text is rebuilt.
    if (this.titleSuffix == null && titleSuffix == null) {
      return;
    }
    if (titleSuffix != null) {
      this.titleSuffix = titleSuffix;
    } else {
      this.titleSuffix = null;
    }
    this.setTitle(getTitle());
  }

  public void updateSettingsButton() {
    InternalFrameTitlePane titlePane = this.titleBar;
    if (titlePane == null) {
      return;
    }
    AbstractContentPane current = this.getContent();
    if (current != null) {
      ToolbarAction action = current.getActionModel().getActionById("Preferences");
      titlePane.setCollapseVisible(action != null);
    }
  }

  /**
   * updates the title bar font and height
   */
  @Override
  public void applyFont(Font font) {
    if (titleBar == null || font == null) {
      return;
    }

    // The bar font is two points smaller than the given font, but not below 11. Example: 16 gives
    // 14, while 12 gives 11 rather than 10.
    float barFontSize = Math.max(font.getSize() - 2, 11);
    Font barFont = font;
    if (barFontSize != font.getSize()) {
      barFont = barFont.deriveFont(barFontSize);
    }
    // The bar is at least 18 px high. Example: a line height of 15 gives 18, and a line height of
    // 22 gives 25.
    titleBarHeight = Math.max(FallbackFont.getMetrics(barFont).getHeight() + 3, 18);
    titleBar.setTitleFont(barFont, titleBarHeight);
    titleBar.setBounds(this.getX(), this.getY(), this.getWidth(), titleBarHeight);
    // Re-applying the current bounds lays the content out again below the new title bar height.
    setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
  }

  /**
   * delegates the keyboard binding to the workspace desktop pane
   */
  public void addKeyStroke(String keyStroke, KeyStroke stroke) {
    // Without a key stroke, desktop or binding registry, the binding calls do nothing or answer
    // false.
    if (stroke == null) {
      return;
    }
    WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
    if (desktop == null) {
      return;
    }
    KeyBindingRegistry wsKeyBindings = desktop.getLayoutStrategy();
    if (wsKeyBindings != null) {
      wsKeyBindings.addKeyStroke(keyStroke, stroke);
    }
  }

  /**
   * delegates the keyboard binding to the workspace desktop pane
   */
  public boolean hasKeyStroke(String keyStroke, KeyStroke stroke) {
    if (stroke == null) {
      return false;
    }
    WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
    if (desktop == null) {
      return false;
    }
    KeyBindingRegistry wsKeyBindings = desktop.getLayoutStrategy();
    if (wsKeyBindings == null) {
      return false;
    }

    return wsKeyBindings.consumeKeyStroke(keyStroke, stroke);
  }

  /**
   * delegates the keyboard binding to the workspace desktop pane
   */
  public void removeKeyStroke(String keyStroke, KeyStroke stroke) {
    if (stroke == null) {
      return;
    }
    WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
    if (desktop == null) {
      return;
    }
    KeyBindingRegistry wsKeyBindings = desktop.getLayoutStrategy();
    if (wsKeyBindings != null) {
      wsKeyBindings.removeKeyStroke(keyStroke, stroke);
    }

  }

  /**
   * delegates the keyboard binding to the workspace desktop pane
   */
  public boolean isKeyBound(String keyStroke) {
    if (keyStroke == null) {
      return false;
    }
    WorkspaceDesktop desktop = (WorkspaceDesktop) this.getDesktopPane();
    if (desktop == null) {
      return false;
    }
    KeyBindingRegistry wsKeyBindings = desktop.getLayoutStrategy();
    if (wsKeyBindings == null) {
      return false;
    }

    return wsKeyBindings.hasAction(keyStroke);
  }

  /**
   * Title bar mouse state, kept by the title bar's drag handler: pressed while a button is held on
   * the title bar, dragging once the frame moves.
   */
  private boolean titlePressed;
  private boolean titleDragging;

  public void setPressed(boolean pressed) {
    titlePressed = pressed;
  }

  public void setDragging(boolean dragging) {
    titleDragging = dragging;
  }

  /**
   * Whether the title bar holds a location (its dimensions) that the frame goes back to when the
   * press ends. An unset location, 0,0, is none.
   */
  public boolean hasSavedLocation() {
    return titleBar != null && (titleBar.dimensions[0] != 0 || titleBar.dimensions[1] != 0);
  }
}
