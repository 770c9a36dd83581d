package CVS.ComponentsV2;

import CVS.CVSApplication;
import CVS.OperatingSystem;
import CVS.ComponentsV2.window.ContentDialog;
import CVS.ComponentsV2.window.ContentFrame;
import CVS.ComponentsV2.window.RepositionableWindow;
import CVS.ComponentsV2.window.ShowMode;
import CVS.ComponentsV2.window.WindowContent;
import CVS.ComponentsV2.listener.RangeListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.VersionType;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.KeyStrokes;
import CVS.workspace.WorkspaceFrame;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.util.Vector;
import javax.swing.JComponent;

/**
 * Represents a component that can be displayed in a stand-alone window.
 */
public class PopupContent extends DisposablePanel
{
	/**
	 * The window that contains this component in the Frame/Dialog.
	 */
	private WindowContent popup;

	/**
	 * Registered window listeners.
	 */
	private Vector listeners;

	/*
	 * Store the last size so we know when we have a change in size.
	 */
	private int lastWidth2;
	/**
	 * Both sizes start at 0, so the first checkResize reports the full size as the delta.
	 */
	private int lastHeight2;

	/**
	 * Manages the keyboard shortcuts associated with the window and the
	 * registered action listener.
	 */
	private KeyboardManager shortcuts;

	/**
	 * Private window title property.
	 * <p />
	 * Can be accessed via get and set accessors regardless on whether
	 * or not the popup has been created.
	 */
	private String title;

	/**
	 * The type of close operation to apply to the window. Default hides the
	 * window.
	 * 
	 */
	private int windowType;

	/**
	 * If false then the window will not be lengthened or widened . Default is
	 * false.
	 * 
	 */
	private boolean resizable;

	/**
	 * Set if showAtComponents is used.
	 */
	private Component anchor;

	/**
	 * Listens for resize events to report the change to the listeners.
	 */
	private ComponentResizeListener componentListener;

	private TextCommandListener actionListener;

	/**
	 * Creates a default instance of a window.
	 */
	public PopupContent()
	{
		super();

		this.title = "";
		this.popup = null;
		this.componentListener = new ComponentResizeListener(this);
		addComponentListener(this.componentListener);

		// create listener list
		this.listeners = new Vector(1);

		// initialize size
		this.lastWidth2 = 0;
		this.lastHeight2 = 0;

		// setup the default window action listener
		this.actionListener = new TextCommandListener(this);

		// setup the shortcut manager
		this.shortcuts = new KeyboardManager(this);
		// Ctrl+Shift+S is registered under the command name "take screenshot", which onCommand
		// matches exactly.
		this.shortcuts.addActionListener(this.actionListener);
		this.shortcuts.registerAction(
			new KeyActionDescriptor(
				"take screenshot",
				KeyStrokes.ctrlShiftS2.getKeyCode(),
				KeyStrokes.ctrlShiftS2.getModifiers()
			),
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);

		// default behavior for popup windows
		this.windowType = 1;
		this.resizable = false;
		if(!CVS.ProductConfig.isConsoleOrServlet())
		{
			// Outside production, a call off the event thread is only reported; construction still
			// continues.
			if((!SwingUtils.isOnEventThread()) && (CVS.ProductConfig.getVersionType() != VersionType.VERSION_TYPE_PROD))
			{
				ErrorReporter.report(new Exception("CVSWindowContent.init NOT in events thread!"), this.getClass());
			} // if
		} // if (!CVS.ProductConfig.isConsoleOrServlet())
	} // init

	/**
	 * Deallocates the resources held by this class.
	 */
	public void release()
	{
		// Does nothing while canClose() returns true; handleClose makes the same check before
		// calling here.
		if(canClose()) {
			return;
		}

		// Shortcuts and listeners are detached before the popup is released and before the
		// superclass release runs.
		this.shortcuts.removeActionListener(this.actionListener);
		this.shortcuts.release();
		this.actionListener = null;

		// remove all the listeners
		this.listeners.clear();
		removeComponentListener(this.componentListener);

		this.anchor = null;

		// release the popup
		releaseCurrentPopup();
		super.dispose();
	} // release

	/**
	 * The same as release.
	 */
	@Override
	public void dispose()
	{
		release();
	}

	/**
	 * Shows the popup in a window centered on the parent window.
	 * 
	 * @param anchor
	 *        The parent component to locate the window against, may be
	 *        <code>null</code>.
	 */
	public void showPopup(final Component anchor, final String windowTitle, final boolean modal, final boolean asDialog)
	{
		showPopupAt(anchor, null, windowTitle, modal, asDialog);
	}

	/**
	 * Shows the popup in a window at a specific location of the screen.
	 * <p>
	 * If the window has not been created, this method just sets the default
	 * position of the window.
	 * 
	 * @param anchor
	 *        The parent component to locate the window against, may be
	 *        <code>null</code> when <code>loc</code> is not <code>null</code>
	 *        .
	 * @param loc
	 *        The locaection of the window on the screen, may be
	 *        <code>null</code>, in which case the window is centered on the
	 *        parent component.
	 */
	public void showPopupAt(
		Component anchor,
		final Point loc,
		final String windowTitle,
		final boolean modal,
		final boolean asDialog)
	{
		// validate the anchor component
		if((anchor != null) && (!anchor.isShowing()))
		{
			// A hidden anchor is replaced by the active window, which may itself be null; the
			// graphics configuration is then taken from the replacement.
			anchor = CVSApplication.getInstance().getActiveWindow2();
		} // if
		final GraphicsConfiguration gc = (anchor != null) ? anchor.getGraphicsConfiguration() : null;

		this.showPopupInternal(anchor, loc, gc, windowTitle, modal, asDialog);
	} // showPopupAt

	/**
	 * Displays the component on the specified screen.
	 * 
	 * @param graphicsConfiguration
	 *        the graphic card where the window should be shown
	 */
	public void showOn(final GraphicsConfiguration graphicsConfiguration)
	{
		showOnWithTitle(graphicsConfiguration, this.title);
	} // showOn

	/**
	 * Displays the component on the specified screen.
	 * 
	 * @param graphicsConfiguration
	 *        the graphic card where the window should be shown
	 */
	public void showOnWithTitle(final GraphicsConfiguration graphicsConfiguration, final String windowTitle)
	{
		this.showPopupInternal(null, null, graphicsConfiguration, windowTitle, false, false);
	} // showOnWithTitle

	/**
	 * Shows the popup. Handles the hierarchy of callers.
	 * 
	 * @param anchor
	 *        A component anchor for the popup position.
	 * @param loc
	 *        The popup location.
	 * @param gc
	 *        The desired graphics configuration.
	 * @param windowTitle
	 *        The title of the window
	 * @param modal
	 *        Whether the window should be modal.
	 * @param asDialog
	 *        Whether the window should be shown as a dialog.
	 */
	private void showPopupInternal(
		Component anchor,
		Point loc,
		final GraphicsConfiguration gc,
		final String windowTitle,
		final boolean modal,
		final boolean asDialog)
	{
		// called from the console or a servlets...
		if(CVS.ProductConfig.isConsoleOrServlet())
		{
			// No window is created in console or servlet mode, and nothing is shown.
			return;
		} // if

		// validate moderless/modal constraints
		if(modal && (!canShow()))
		{
			// we are in the middle of a modal dialog. Don't display this
			// one.
			return;
		}

		// already visible?
		if(this.popup != null)
		{
			// An existing popup is reused. Only the show mode and, when loc is given, the position
			// change; the title, anchor, modal and asDialog arguments are ignored.
			this.popup.setShowMode(this.popupMode);
			// relocate the window
			if(loc != null)
			{
				final Rectangle bounds = this.popup.getBounds();
				// Moves the window but keeps its current size.
				this.popup.setBounds(loc.x, loc.y, bounds.width, bounds.height);
			} // if

			// show
			showWindow();
			return;
		} // if
		if(anchor == null)
		{
			// Without an anchor, macOS gets an ownerless dialog and other systems get a frame.
			// Only the frame path calls showLater before attaching.
			final boolean isMacOSX = OperatingSystem.detect() == OperatingSystem.MAC;
			if(isMacOSX)
			{
				// create the popup using a dialog
				WindowContent tmp = new ContentDialog(windowTitle, modal, this);
				tmp.setShowMode(this.popupMode);
				attachPopup(tmp);
				tmp.setAlwaysOnTop(modal);
			} // if (isMacOSX)
			else
			{
				// create the popup using a frame
				WindowContent tmp = new ContentFrame(windowTitle, gc, asDialog, this);
				tmp.setShowMode(this.popupMode);
				tmp.showLater();
				attachPopup(tmp);
				tmp.setAlwaysOnTop(modal);
			} // else
		} // if (anchor == null)
		else
		{
			// find the parent window
			final Window parentWindow = findWindow(anchor);

			// fix the location so that it is correctly contextualized
			if((loc != null) && (parentWindow != null))
			{
				// loc arrives relative to the anchor and is shifted into the parent window's
				// coordinates. For example, an anchor at (300, 200), a window at (100, 50) and loc
				// (10, 10) give (210, 160).
				final Point anchorLoc = anchor.getLocationOnScreen();
				final Point windowLoc = parentWindow.getLocationOnScreen();
				if((anchorLoc != null) && (windowLoc != null))
				{
					loc = new Point(loc.x + anchorLoc.x - windowLoc.x, loc.y + anchorLoc.y - windowLoc.y);
				} // if
			} // if

			final WindowContent tmp;
			if(parentWindow instanceof Frame)
			{
				// create the popup using a modal dialog
				ContentDialog tmp2 = new ContentDialog((Frame)parentWindow, loc, windowTitle, modal, asDialog, this, gc);

				// when the parent window is iconified, center the popup on
				// the screen
				final Frame frame = (Frame)parentWindow;
				// With the owner iconified, the dialog is centred on gc's bounds instead. A
				// 400x300 dialog on a 1920x1080 screen at (0, 0) goes to (760, 390). gc must not
				// be null on this path.
				if(frame.getState() == Frame.ICONIFIED)
				{
					// calculate size differential
					final Dimension size = tmp2.getBounds().getSize();
					final Rectangle rect = gc.getBounds();
					final int tmpDeltaW = (int)(rect.width - size.getWidth());
					final int tmpDeltaH = (int)(rect.height - size.getHeight());

					// set the new bounds
					tmp2.setBounds(rect.x + tmpDeltaW / 2, rect.y + tmpDeltaH / 2, (int)size.getWidth(), (int)size
						.getHeight());
				}

				// keep the value outside the block
				tmp = tmp2;
			} // if (parentWindow instanceof Frame)
			else if(parentWindow instanceof Dialog)
			{
				// create the popup using the dialog
				tmp = new ContentDialog((Dialog)parentWindow, loc, windowTitle, modal, asDialog, this, gc);
			} // else if (parentWindow instanceof Dialog)
			else
			{
				// create the popup using a frame
				tmp = new ContentFrame(windowTitle, gc, asDialog, this);
			} // else
			// The show mode is set before showLater and attachPopup, the same order used on the
			// other creation paths.
			tmp.setShowMode(this.popupMode);
			// show all
			tmp.showLater();
			attachPopup(tmp);
		} // else

		// Records the anchor actually used, which may be the active window substituted earlier.
		this.anchor = anchor;
		showWindow();

		// pump events while the modal window is visible
		if((modal) && (isPopupVisible()))
		{
			// Off the event thread, the caller simply polls every 100 ms until the popup is
			// hidden; an interrupt ends the wait early.
			if(!SwingUtils.isOnEventThread())
			{
				while(isPopupVisible())
				{
					try
					{
						Thread.sleep(100);
					} // try
					catch(final Throwable t)
					{
						break;
					} // catch
				} // while
				return;
			} // if (!SwingUtils.isOnEventThread())

			// use the system event queues.
			final EventQueue eventQueue = this.getToolkit().getSystemEventQueue();
			// On the event thread, events are pumped by hand, so the caller blocks until the popup
			// closes while the rest of the interface keeps responding.
			while(isPopupVisible())
			{
				try
				{
					// get the next event
					final AWTEvent event = eventQueue.getNextEvent();
					final Object source = event.getSource();

					// check from which window
					final boolean isFromAnchor = (source == anchor);

					// dispatch active events...
					if(event instanceof ActiveEvent)
					{
						((ActiveEvent)event).dispatch();
					} // if
					else if(event instanceof PaintEvent)
					{
						((Component)source).dispatchEvent(event);
					} // if
					else if(source instanceof Component)
					{
						// Mouse and key events aimed at the anchor itself are dropped while the
						// modal popup is up; all other component events are dispatched.
						if(event instanceof MouseEvent || event instanceof KeyEvent)
						{
							if(!isFromAnchor)
							{
								((Component)source).dispatchEvent(event);
							} // if
						} // if
						else
						{
							((Component)source).dispatchEvent(event);
						} // else
					} // if
					else
					{
						// ignore the rest
					} // else
				} // try
				catch(final Throwable t)
				{
					// A failure is reported and the pump continues while the popup is visible.
					ErrorReporter.report(t, this.getClass(), "modal event pump");
				} // catch
			} // while
		} // if (modal)
	} // showPopupInternal

	public void showPopupTitled(final Component anchor, final String windowTitle, final boolean modal)
	{
		showPopup(anchor, windowTitle, modal, false);
	}

	/**
	 * Displays the window above the component; the same as showPopupOnTop.
	 */
	public void buildContent(final Component c, final boolean modal)
	{
		showPopupOnTop(c, modal);
	}

	/**
	 * Displays the window above the component with the given title; the same as showPopupTitled.
	 */
	public void buildContent(final Component c, final String windowTitle, final boolean modal)
	{
		showPopupTitled(c, windowTitle, modal);
	}

	/**
	 * Displays the window above the component.
	 * 
	 * @param c
	 *        The component to locate the window against, may be
	 *        <code>null</code>.
	 * @param modal
	 *        Whether or not the window is modal.
	 */
	public void showPopupOnTop(final Component c, final boolean modal)
	{
		showPopup(c, this.getTitle(), modal, false);
	} // showPopupOnTop

	/**
	 * Shows the popup in a window at a specific location of the screen.
	 * 
	 * @param c
	 *        The parent component to locate the window against, may be
	 *        <code>null</code>.
	 * @param loc
	 *        The locaection of the window on the screen, must not be
	 *        <code>null</code>.
	 * @param modal
	 *        Whether or not the window is modal.
	 */
	public void showPopupAtPoint(final Component c, final Point loc, final boolean modal)
	{
		showPopupAt(c, loc, this.getTitle(), modal, false);
	} // showPopupAtPoint

	/**
	 * Displays the window above the parent component.
	 * 
	 * @param c
	 *        The component to locate the window against, may be
	 *        <code>null</code>.
	 * @param modal
	 *        Whether or not the window is modal.
	 * @param asDialog
	 *        Whether or not the window is shown as a dialog.
	 */
	public void showPopupFlags(final Component c, final boolean modal, final boolean asDialog)
	{
		this.showPopup(c, this.getTitle(), modal, asDialog);
	} // showPopupFlags

	/**
	 * Shows the window with the given title.
	 * 
	 * @param title
	 *        The window title
	 */
	public void showWithTitle(final String title)
	{
		this.showPopupTitled(null, title, false);
	} // showWithTitle

	@Override
	public void show()
	{
		this.showPopupTitled(null, this.getTitle(), false);
	}

	/**
	 * Displays the window above the parent component.
	 * 
	 * @param scope
	 *        Whether the window is to be cemtered on the screen of on the
	 *        related component.
	 * @param c
	 *        The component to locate the window against, may be
	 *        <code>null</code>.
	 * @param modal
	 *        The modal flag
	 */
	public void showRelative(final WindowScope scope, final Component c, final boolean modal)
	{
		this.showRelativeTitled(scope, c, this.getTitle(), modal);
	} // showRelative

	/**
	 * Displays the window above the parent component.
	 * 
	 * @param scope
	 *        Whether the window is to be cemtered on the screen of on the
	 *        related component.
	 * @param c
	 *        The component to locate the window against, may be
	 *        <code>null</code>.
	 * @param title
	 *        The window title.
	 * @param modal
	 *        Whether the window is modal.
	 */
	public void showRelativeTitled(final WindowScope scope, final Component c, final String title, final boolean modal)
	{
		this.showRelativeTo(scope, c, title, modal, false);
	} // showRelativeTitled

	/**
	 * Displays the window above the parent component.
	 * 
	 * @param scope
	 *        Whether the window is to be cemtered on the screen of on the
	 *        related component.
	 * @param c
	 *        The component to locate the window against, may be
	 *        <code>null</code>.
	 * @param title
	 *        The window title.
	 * @param modal
	 *        Whether the window is modal.
	 * @param asDialog
	 *        Whether the window is to be shown as a dialog or not.
	 */
	public void showRelativeTo(
		final WindowScope scope,
		final Component c,
		final String title,
		final boolean modal,
		final boolean asDialog)
	{
		// The owner depends on the scope. The location is computed relative to that owner and
		// later shifted into window coordinates in showPopupInternal.
		final Component anchor = findOwner(scope, c);
		final Point loc = computeLocation(scope, anchor);
		GraphicsConfiguration gc;
		// The graphics configuration falls back from the owner, to c, and then to the
		// application's own.
		if(anchor == null)
		{
			gc = (c != null) ? c.getGraphicsConfiguration() : null;
		} // if
		else
		{
			gc = anchor.getGraphicsConfiguration();
		} // else
		if(gc == null)
		{
			gc = CVSApplication.getInstance().getGraphicsConfiguration();
		} // if

		this.showPopupInternal(anchor, loc, gc, title, modal, asDialog);
	} // showRelativeTo

	/**
	 * Hides the popup and removes it from the screen without destroying it and
	 * releasing all the associated resources.
	 */
	@Override
	public void hide()
	{
		this.hidePopup();
	} // hide

	/**
	 * Indicates if the window is visible.
	 * 
	 * @return <code>true</code> if the window is visible, <code>false</code>
	 *         when it is not.
	 */
	public boolean isPopupVisible()
	{
		try
		{
			WindowContent w = this.getPopup();
			// A missing popup throws here, and that case is reported as not visible.
			return w.isVisible();
		} // try
		catch(Throwable t)
		{
			return false;
		} // catch
	} // isPopupVisible

	/**
	 * Shows the component as a dialog.
	 * 
	 * @param c
	 *        - The component to use as the parent of the popup.
	 */
	public void showDialog(final Component c)
	{
		this.showAtComponent(c, false);
	} // showDialog

	/**
	 * The forms under which callers show the window: with a modal flag the same as
	 * showAtComponent, with a title the same as showPopupTitled.
	 */
	public void showDialog()
	{
		this.show();
	}

	public void showDialog(final Component c, final boolean modal)
	{
		this.showAtComponent(c, modal);
	}

	public void showDialog(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void show(final Component c, final boolean modal)
	{
		this.showAtComponent(c, modal);
	}

	public void show(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void show(final Component c, final boolean modal, final boolean asDialog)
	{
		this.showPopupFlags(c, modal, asDialog);
	}

	public void show(final Component c, final Point loc, final boolean modal)
	{
		this.showPopupAtPoint(c, loc, modal);
	}

	public void show(final WindowScope scope, final Component c, final boolean modal)
	{
		this.showRelative(scope, c, modal);
	}

	public void showWithTitle(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void showMessage(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void showModal(final Component c, final boolean modal)
	{
		this.showAtComponent(c, modal);
	}

	public void showModal(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void showWindow(final Component c, final boolean modal)
	{
		this.showAtComponent(c, modal);
	}

	public void showWindow(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void showWithOwner(final Component c, final boolean modal)
	{
		this.showAtComponent(c, modal);
	}

	public void buildTitledContent(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	public void buildContentWithTitle(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	/**
	 * Centered on the component's window with the current title; the same as showPopupOnTop.
	 */
	public void showPopup(final Component c, final boolean modal)
	{
		this.showPopupOnTop(c, modal);
	}

	public void showPopupTitled(final Component c, final boolean modal)
	{
		this.showPopupOnTop(c, modal);
	}

	public void showPopupFlags(final Component c, final boolean modal)
	{
		this.showPopupOnTop(c, modal);
	}

	public void showRelative(final Component c, final boolean modal)
	{
		this.showPopupOnTop(c, modal);
	}

	public void showRelativeTo(final Component c, final boolean modal)
	{
		this.showPopupOnTop(c, modal);
	}

	public void showRelativeTo(final Component c, final String windowTitle, final boolean modal)
	{
		this.showPopupTitled(c, windowTitle, modal);
	}

	/**
	 * Closes the window without releasing it; the same as hidePopup.
	 */
	public void closePopup()
	{
		this.hidePopup();
	}

	/**
	 * The names under which callers release the window once a modal show has returned; the same
	 * as release.
	 */
	public void releaseResources()
	{
		this.release();
	}

	public void disposeDialog()
	{
		this.release();
	}

	public void disposeWindow()
	{
		this.release();
	}

	public void disposePopup()
	{
		this.release();
	}

	public void finish()
	{
		this.release();
	}

	public void finishShowing()
	{
		this.release();
	}

	/**
	 * Sets the size the window opens with (the preferred size of the content), and packs a
	 * window that stands already.
	 */
	public void setPopupSize(final int width, final int height)
	{
		setPreferredSize(new Dimension(width, height));
		if(this.popup != null)
		{
			repack();
		} // if
	}

	public void setPopupSize(final Dimension size)
	{
		setPopupSize(size.width, size.height);
	}

	public void setDialogSize(final int width, final int height)
	{
		setPopupSize(width, height);
	}

	public void setDialogSize(final Dimension size)
	{
		setPopupSize(size.width, size.height);
	}

	public void setDefaultSize(final int width, final int height)
	{
		setPopupSize(width, height);
	}

	public void setInitialSize(final int width, final int height)
	{
		setPopupSize(width, height);
	}

	public void setWindowSize(final int width, final int height)
	{
		setPopupSize(width, height);
	}

	public void setPopupWidth(final int width)
	{
		setPopupSize(width, getPreferredSize().height);
	}

	public void setContentWidth(final int width)
	{
		setPopupSize(width, getPreferredSize().height);
	}

	public void setWidth(final int width)
	{
		setPopupSize(width, getPreferredSize().height);
	}

	public Rectangle getPopupBounds()
	{
		return getWindowBounds();
	}

	public void setPopupBounds(final int x, final int y, final int width, final int height)
	{
		setWindowBounds(x, y, width, height);
	}

	/**
	 * Shows the component at the specified screen as a dialog.
	 * 
	 * @param gc
	 *        - The graphics configuration for the window. May be an null.
	 */
	public void showOnScreen(final GraphicsConfiguration gc)
	{
		this.showOnScreenFlag(gc, false);
	} // showOnScreen

	/**
	 * Shows the popup.
	 * 
	 * @param c
	 *        - The compoenent to use as the parent of the popup.
	 * @param modal
	 *        - Whether or not the dialog should be modal.
	 */
	public void showAtComponent(final Component c, final boolean modal)
	{
		// A window cannot be modal: a modal popup is the dialog of showPopupOnTop, which waits
		// until it is closed.
		if(modal)
		{
			this.showPopupOnTop(c, modal);
			return;
		} // if

		// Always builds a new window. attachPopup hides and releases any previous window first.
		final WindowContent tmp = new RepositionableWindow(c, modal, this);
		tmp.setShowMode(this.popupMode);
		tmp.showLater();
		attachPopup(tmp);
		showWindow();
	} // showAtComponent

	/**
	 * Shows the component at the specified screen.
	 * 
	 * @param gc
	 *        - The graphics configuration for the window. May be an null.
	 * @param modal
	 *        - Whether or not the dialog should be modal.
	 */
	public void showOnScreenFlag(final GraphicsConfiguration gc, final boolean modal)
	{
		// Always builds a new window, replacing and releasing any previous one.
		final WindowContent tmp = new RepositionableWindow(gc, modal, this);
		tmp.setShowMode(this.popupMode);
		tmp.showLater();
		attachPopup(tmp);
		showWindow();
	} // showOnScreenFlag

	/**
	 * Shows the popup at position x, y.
	 * 
	 * @param c
	 *        - The parent component.
	 * @param x
	 *        - The x coordinate.
	 * @param y
	 *        - The y coordinate.
	 */
	public void showAtXY(final Component c, final int x, final int y)
	{
		// Always builds a new window, replacing and releasing any previous one.
		final WindowContent tmp = new RepositionableWindow(c, x, y, this);
		tmp.setShowMode(this.popupMode);
		tmp.showLater();
		attachPopup(tmp);
		showWindow();
	} // showAtXY

	/**
	 * Shows the popup at position x, y on the given display device.
	 * 
	 * @param c
	 *        - The parent component.
	 * @param gc
	 *        - Display device.
	 * @param x
	 *        - The x coordinate.
	 * @param y
	 *        - The y coordinate.
	 */
	public void showAtBounds(final Component c, final GraphicsConfiguration gc, final int x, final int y)
	{
		// Always builds a new window, replacing and releasing any previous one.
		final WindowContent tmp = new RepositionableWindow(c, gc, x, y, this);
		tmp.setShowMode(this.popupMode);
		tmp.showLater();
		attachPopup(tmp);
		showWindow();
	} // showAtBounds

	/**
	 * Closes the window. Does not destry it or release any of its resources.
	 */
	public void closeWindow()
	{
		this.hidePopup();
	} // closeWindow

	/**
	 * Move the window to a new position. Thread-safe method that uses hopping to
	 * guarantee that events occur on the event-dispatching thread.
	 * 
	 * @param x
	 *        - The new x location.
	 * @param y
	 *        - The new y location.
	 */
	public final void movePopup(final int x, final int y)
	{
		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				// get the current window content
				final RepositionableWindow w = (RepositionableWindow)this.getPopup();
				if(w != null)
				{
					// move the window
					w.setLocationClamped(x, y);
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "move popup");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// Blocks the caller until the move has run on the event thread, where this method
				// takes its first branch.
				SwingUtils.invokeAndWait(new MovePopupTask(this, x, y));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "move popup - invoke and wait");
			} // catch
		} // else
	} // movePopup

	/**
	 * Verifies if the popup is currently being displayed.
	 * 
	 * @return <code>true</code> when the popup is visible, <code>false</code>
	 *         when it is not.
	 */
	public boolean isPopupShowing()
	{
		return (this.getPopup() == null) ? false : this.getPopup().isVisible();
	}

	/**
	 * Pack the window to adjust to the new size. Thread-safe method that uses
	 * hopping to guarantee that events occur on the event-dispatching thread.
	 */
	public final void repack()
	{
		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				// get the current window content
				final Window w = (Window)this.getPopup();
				if(w != null)
				{
					// pack the window
					w.pack();
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "repack popup");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// Blocks the caller until the pack has run on the event thread.
				SwingUtils.invokeAndWait(new RepackPopupTask(this));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "repack popup - invoke and wait");
			} // catch
		} // else
	}

	/**
	 * Attaches the popup to this component.
	 * 
	 * @param p
	 *        - The popup.
	 */
	protected void attachPopup(final WindowContent p)
	{
		// release the current popup
		if(this.popup != null)
		{
			// The previous window is hidden and released before it is replaced.
			this.releasePopup(this.popup);
		} // if

		// create a new one
		this.popup = p;
		// The close operation and the resizable flag are copied to each new window here; their
		// setters also update the current one.
		this.popup.setCloseOperation(this.windowType);
		this.popup.setResizable(this.resizable);
		// Lifecycle events of the window reach the resize listener; releasePopup removes it again.
		p.addLifecycleListener(this.componentListener);
	} // attachPopup

	/**
	 * Returns the currently associated popup.
	 * 
	 * @return The popup that represents this widget, may be <code>null</code>.
	 */
	protected WindowContent getPopup()
	{
		return this.popup;
	} // getPopup

	/**
	 * Resizes the component if it is larger than the screen to fit the popup.
	 */
	protected void fitToScreen()
	{
		try
		{
			// fitting a popup window to the size of the screen
			final Rectangle rect = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
			final int currentScreenWidth = (int)rect.getWidth();
			final int currentScreenHeight = (int)rect.getHeight();

			final Rectangle bounds = this.getWindowBounds();
			// Only shrinks the window and keeps its position. A 2000x900 window on 1920x1040
			// usable bounds becomes 1920x900. Without a popup the bounds are null, and the
			// resulting failure is reported.
			if((bounds.getWidth() > currentScreenWidth) || (bounds.getHeight() > currentScreenHeight))
			{
				final int width = (int)Math.min(bounds.getWidth(), currentScreenWidth);
				final int height = (int)Math.min(bounds.getHeight(), currentScreenHeight);
				this.setWindowBounds(bounds.x, bounds.y, width, height);
			} // if
		} // try
		catch(final Exception t)
		{
			ErrorReporter.report(t, this.getClass(), "Resizing window to fit");
		} // catch
	} // fitToScreen

	/**
	 * Invoked before the window is shown.
	 */
	protected void beforeShow()
	{
		// template method
	}

	/**
	 * Invoked after the window is shown.
	 */
	protected void afterShow()
	{
		// template method
	}

	/**
	 * Thread safe way of showing the window.
	 */
	public final void showWindow()
	{
		// called on a console or on a remote server
		if(CVS.ProductConfig.isConsoleOrServlet())
		{
			// No window is shown in console or servlet mode.
			return;
		} // if

		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				WindowContent win = this.getPopup();
				// The hooks run only when the window goes from hidden to shown, so repeated calls
				// do not run them again.
				if((win != null) && (!win.isVisible()))
				{
					beforeShow();
					win.setVisible(true);
					afterShow();
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "show window");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// Blocks the caller until the window has been shown on the event thread.
				SwingUtils.invokeAndWait(new ShowPopupTask(this));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "show window - invoke and wait");
			} // catch
		} // else
	} // showWindow

	/**
	 * Invoked before the window is hidden.
	 */
	protected void beforeHide()
	{
		// template method
	}

	/**
	 * Invoked after the window is hidden.
	 */
	protected void afterHide()
	{
		// template method
	}

	/**
	 * Thread safe way of hiding the window.
	 */
	public final void hidePopup()
	{
		// events occur on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				final WindowContent win = this.getPopup();
				// The hooks run only when the window goes from shown to hidden.
				if((win != null) && (win.isVisible()))
				{
					beforeHide();
					win.setVisible(false);
					afterHide();
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "hide window");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// Blocks the caller until the window has been hidden on the event thread.
				SwingUtils.invokeAndWait(new HidePopupTask(this));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "hide window - invoke and wait");
			} // catch
		} // else
	} // hidePopup

	/**
	 * Release the given popup.
	 * <p>
	 * The current window is hidden before the actual release.
	 * 
	 * @param w
	 *        - The window to release.
	 */
	protected final void releasePopup(final WindowContent w)
	{
		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				// Hides through hidePopup, which acts on the current popup rather than on w. It
				// then detaches the listener from w and releases w.
				if(w != null)
				{
					// hide and then release
					this.hidePopup();
					if(w != null)
					{
						// remove the resize listener
						w.removeLifecycleListener(this.componentListener);
						w.release();
					} // if
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "release window");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// Unlike show and hide, release is queued with invokeLater, so this returns before
				// the window is actually released.
				SwingUtils.invokeLater(new ReleasePopupTask(this, w));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "release window - invoke later");
			} // catch
		} // else
	} // releasePopup

	/**
	 * Release the current popup and forget it.
	 */
	protected final void releaseCurrentPopup()
	{
		this.releasePopup(this.popup);
		// Cleared at once, even when the release is still queued; the task keeps its own reference
		// to the window.
		this.popup = null;
	} // releaseCurrentPopup

	/**
	 * Returns the anchor component (See showAtComponent, etc...)
	 * 
	 * @return The anchor component, may be <code>null</code>.
	 */
	public Component getComponent()
	{
		return this.anchor;
	} // getComponent

	/**
	 * Verifies if there are no active modal windows.
	 * 
	 * @return <code>true</code> when there are no active modal windows,
	 *         <code>false</code> when there are.
	 */
	protected boolean canShow()
	{
		// do we have a container
		final CVSApplication app = CVSApplication.getInstance();
		// Without an application instance there is no modal state to check, so showing is allowed.
		if(app == null)
		{
			return true;
		} // if

		// in the middle of a hierarchy of modal dialogs
		return !app.isModalDisabled();
	} // canShow

	/**
	 * Override in subclass to perform additional processing when the window is
	 * shown.
	 */
	protected void onOpened()
	{
		// fire the opened event to all the listeners
		fireOpened();
	} // onOpened

	/**
	 * Performs the task of closing a window.
	 */
	public void handleClose()
	{
		// fire the closed event to all the listeners
		this.fireClosed();

		// Listeners get onEnd before the close operation runs. 1 hides, 2 releases unless
		// canClose() is true, and 3 exits the process; any other value only notifies.
		switch(this.windowType)
		{
			case 1:
			{
				// closing a window hides it
				this.hidePopup();
				break;
			} // case
			case 2:
			{
				// kills the window and any associated resources
				if(!this.canClose())
				{
					this.destroy();
				} // if
				break;
			} // case
			case 3:
			{
				// kills the VM
				CVSApplication.exitProcess(0);
				break;
			} // case
		} // switch
	} // handleClose

	/**
	 * Checks to see if the current width has changed from the previous value. If
	 * it has then the width listeners are notified of the difference.
	 */
	protected void checkResize()
	{
		// get the size. The first time set the local values with the actual
		// values.
		final int width = this.getWidth();
		final int height = this.getHeight();
		// Deltas are reported, not sizes. Going from 300x200 to 320x180 fires (20, -20).
		if((width != this.lastWidth2) || (height != this.lastHeight2))
		{
			// fire the resize event to all the listeners
			this.fireResized(width - this.lastWidth2, height - this.lastHeight2);

			// save the current size so we know next time
			this.lastWidth2 = width;
			this.lastHeight2 = height;
		} // if
	} // checkResize

	/**
	 * Requests the formal closing of the current popup.
	 */
	public void requestClose()
	{
		this.handleClose();
	} // requestClose

	/**
	 * The plain default font, which dialogs give their buttons and labels.
	 */
	public Font getDialogFont()
	{
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	/**
	 * Lays the content out and repaints it; subclasses first refresh the parts they size by font.
	 */
	public void updateStyle()
	{
		if (canClose())
			return;
		refreshStyle();
	}

	/**
	 * Changes the title used for this window.
	 * <p>
	 * Can be called regardless on whether or not the window has been created.
	 * 
	 * @param title
	 *        The new title.
	 */
	public void setTitle(final String title)
	{
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			win.setTitle(title);
		} // if
		// The title is stored even when a window exists; getTitle prefers the window's own title
		// whenever there is one.
		this.title = title;
	} // setTitle

	/**
	 * Returns the current title used for this window.
	 * <p>
	 * Can be called regardless on whether or not the window has been created.
	 * 
	 * @return The current title or <code>null</code> none was specified.
	 */
	public String getTitle()
	{
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			return win.getTitle();
		} // if
		return this.title;
	} // getTitle

	/**
	 * Changes the close operation applied to the associated window.
	 * <p>
	 * Can be called without a window having being already created.
	 * 
	 * @param windowType
	 *        The operation applied when closing the window: 1 hides the
	 *        window, 2 releases it, 3 exits the application.
	 */
	public void setWindowType(final int windowType)
	{
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			win.setCloseOperation(windowType);
		} // if
		// The value applies to the current window and to any window attached later.
		this.windowType = windowType;
	} // setWindowType

	/**
	 * Adds the specified window listener.
	 * 
	 * @param listener
	 *        the window listener.
	 */
	public void addListener(final RangeListener listener)
	{
		this.listeners.addElement(listener);
	} // addListener

	/**
	 * Removes the specified window listener.
	 * 
	 * @param listener
	 *        the window listener
	 */
	public void removeListener(final RangeListener listener)
	{
		this.listeners.removeElement(listener);
	} // removeListener

	/**
	 * Notifies the listeners that the window has been opened.
	 */
	protected void fireOpened()
	{
		// The size is re-read on every pass. Each listener's exception is reported and the loop
		// continues, so one failure does not silence the rest.
		for(int i = 0; i < this.listeners.size(); i++)
		{
			RangeListener e = (RangeListener)this.listeners.elementAt(i);
			try
			{
				e.onBegin();
			} // try
			catch(final Exception ex)
			{
				ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSWindowContent - windowOpened");
			} // catch
		} // for
	} // fireOpened

	/**
	 * Notifies the listeners that the window has been closed.
	 */
	protected void fireClosed()
	{
		// Same rule as fireOpened: a failing listener is reported and the rest are still notified.
		for(int i = 0; i < this.listeners.size(); i++)
		{
			RangeListener e = (RangeListener)this.listeners.elementAt(i);
			try
			{
				e.onEnd();
			} // try
			catch(final Exception ex)
			{
				ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSWindowContent - windowClosed");
			} // catch
		} // for
	} // fireClosed

	/**
	 * Notifies the listeners that the window has been resized.
	 */
	protected void fireResized(final int xDelta, final int yDelta)
	{
		// Same rule as fireOpened: a failing listener is reported and the rest are still notified.
		for(int i = 0; i < this.listeners.size(); i++)
		{
			final RangeListener e = (RangeListener)this.listeners.elementAt(i);
			try
			{
				e.onMove(xDelta, yDelta);
			} // try
			catch(final Exception ex)
			{
				ErrorReporter.report(ex, this.getClass(), "ComponentsV2/CVSWindowContent - windowResized");
			} // catch
		} // for
	} // fireResized

	/**
	 * Returns the versatile keyboard shortcuts manager for this panel.
	 *
	 * @return The keyboard shortcut manager, may be <code>null</code>.
	 */
	public KeyboardManager getShortcuts()
	{
		return this.shortcuts;
	} // getShortcuts

	/**
	 * Returns the default action listener for this panel.
	 *
	 * @return The action listener, may be <code>null</code>.
	 */
	public StringActionListener getActionListener()
	{
		return this.actionListener;
	} // getActionListener

	/**
	 * The same as getActionListener.
	 */
	public StringActionListener getCommandListener()
	{
		return this.actionListener;
	}

	/**
	 * Handles a text command; takes a screenshot on "take screenshot".
	 */
	protected void onCommand(final String command)
	{
		// Matches the name registered for Ctrl+Shift+S in the constructor; a null command throws.
		if(command.equals("take screenshot"))
		{
			// Queued, so the screenshot task runs after the current event has finished.
			SwingUtils.invokeLater(new ScreenshotTask(this, true));
		} // if
	} // onCommand

	/**
	 * Indicates if the window should be delayed until it is first displayed
	 * or not.
	 */
	private ShowMode popupMode = ShowMode.EXECUTE_WHEN_CALLED;

	/**
	 * Indicates the invocation mode to be used by the window of the popup when
	 * shown.
	 *
	 * @param popupMode2
	 *        {@link InvocationMode#DELAY_UNTIL_VISIBLE} or any other value
	 *        for {@link ShowMode#EXECUTE_WHEN_CALLED}.
	 */
	public void setPopupMode(final InvocationMode popupMode2)
	{
		// Any value other than DELAY_UNTIL_VISIBLE, null included, maps to EXECUTE_WHEN_CALLED.
		this.popupMode = popupMode2 == InvocationMode.DELAY_UNTIL_VISIBLE ?
			ShowMode.DELAY_UNTIL_VISIBLE :
			ShowMode.EXECUTE_WHEN_CALLED;
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			win.setShowMode(this.popupMode);
		} // if
	} // setPopupMode

	/**
	 * Packs the window.
	 */
	@Override
	public final void onAction()
	{
		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				final WindowContent win = this.getPopup();
				if(win != null)
				{
					// Recenters the current window; nothing happens when there is none.
					win.recenter();
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "pack");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// invoke on the event processing thread
				SwingUtils.invokeAndWait(new RefreshAction(this));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "pack - invoke and wait");
			} // catch
		} // else
	} // onAction

	/**
	 * Gets the bounding rectangle of the window.
	 * 
	 * @return the bounding rectangle of the window, or <code>null</code> when
	 *         there is no window.
	 */
	public Rectangle getWindowBounds()
	{
		// pass the request to the owner
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			return win.getBounds();
		} // if
		else
		{
			return null;
		} // else
	} // getWindowBounds

	/**
	 * Sets the bounds of the window.
	 * 
	 * @param x
	 *        the left coordinate of the window
	 * @param y
	 *        the upper coordinate of the window
	 * @param width
	 *        the witdh of the window
	 * @param height
	 *        the hieght of the window
	 */
	public final void setWindowBounds(final int x, int y, int width, int height)
	{
		// Call on the event-dispatching thread.
		if(SwingUtils.isOnEventThread())
		{
			try
			{
				WindowContent win = this.getPopup();
				// Without a popup, the requested bounds are dropped silently.
				if(win != null)
				{
					win.setBounds(x, y, width, height);
				} // if
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "set window bounds");
			} // catch
		} // if (SwingUtils.isOnEventThread())
		else
		{
			try
			{
				// invoke on the event processing thread
				SwingUtils.invokeAndWait(new SetBoundsAction(this, x, y, width, height));
			} // try
			catch(final Throwable t)
			{
				ErrorReporter.report(t, this.getClass(), "set window bounds - invoke and wait");
			} // catch
		} // else
	} // setWindowBounds

	/**
	 * Set if the window is resizable. Default value is false.
	 * 
	 * @param resizable
	 *        A value of true allows the window to be resized. A value of false
	 *        prohibits resizing.
	 */
	public void setResizable(final boolean resizable)
	{
		final WindowContent win = this.getPopup();
		if(win != null)
		{
			win.setResizable(resizable);
		} // if
		// store the value
		this.resizable = resizable;
	}

	/**
	 * Brings the current window to the front of other open windows when
	 * applicable.
	 */
	public void bringToFront()
	{
		// catch any possible exception
		try
		{
			final WindowContent win = this.getPopup();
			if(win != null)
			{
				win.toFront();
			} // if
		} // main try block
		catch(final Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "CVSWindowContent - to front");
		} // catch
	} // bringToFront

	/**
	 * Locates the enclosing <code>Window</code> of the component.
	 * 
	 * @param c
	 *        The additional component associated with the window.
	 * @return The first window found in the parent hierarchy of the given
	 *         component. The search is stopped when a window is found. When no
	 *         window is found, the method returns <code>null</code>.
	 * @see #showPopupTitled(Component, String, boolean)
	 */
	private Window findWindow(Component c)
	{
		while(c != null)
		{
			if(c instanceof Window)
			{
				return (Window)c;
			} // if
			c = c.getParent();
		} // while
		return null;
	} // findWindow

	/**
	 * Locates the first frame parent.
	 * 
	 * @param c
	 *        The additional component associated with the window.
	 * @return The first frame found in the parent hierarchy of the given
	 *         component. When no frame is found, the method returns
	 *         <code>null</code>.
	 */
	private Component findFrame(Component c)
	{
		while(c != null)
		{
			// Stops at the first WorkspaceFrame, which may sit inside a larger window.
			if(c instanceof WorkspaceFrame)
			{
				return c;
			} // if
			c = c.getParent();
		} // while
		return null;
	} // findFrame

	/**
	 * Returns the desired owner for the modal window.
	 * 
	 * @param scope
	 *        The scope of the window.
	 * @param c
	 *        Component associated with the scope.
	 * @return The desired owner window. May be null if c is null.
	 */
	private Component findOwner(final WindowScope scope, final Component c)
	{
		// A null component always gives null. Scopes other than FRAME, APPLICATION and SCREEN, and
		// any failure, also give null.
		if(c != null)
		{
			try
			{
				// make sure we have a parent
				if(scope == WindowScope.FRAME)
				{
					// check if it support proper scoping
					Component tmp = findFrame(c);
					// Falls back to the enclosing window when no WorkspaceFrame contains c.
					if(tmp == null)
					{
						// fall back to the enclosing window
						tmp = findWindow(c);
					} // if
					return tmp;
				} // if
				else if(scope == WindowScope.APPLICATION)
				{
					return findWindow(c);
				} // else if
				else if(scope == WindowScope.SCREEN)
				{
					// not associated with any windows
					return c;
				} // else if
			} // try
			catch(final Exception t)
			{
				ErrorReporter.report(t, this.getClass(), "Searching for dialog owner");
			} // catch
		} // if
		return null;
	} // findOwner

	/**
	 * Computes the location of the window relative to the given component.
	 * 
	 * @param c
	 *        Component associated with the scope.
	 * @return The desired location of the window.
	 */
	private Point computeLocation(final WindowScope scope, final Component c)
	{
		if(c != null)
		{
			try
			{
				// Centres the panel's preferred size on c's screen, expressed relative to c. A
				// screen centre of (960, 540), c at (100, 100) and a 400x300 panel give (660,
				// 290).
				if(scope == WindowScope.SCREEN)
				{
					// get the size of the panel
					final Dimension d = this.getPreferredSize();

					final int tmpWidth = d.width;
					final int tmpHeight = d.height;

					// center of screen
					final Point p = ScreenHelper.getInstance().getScreenCenter(c);

					// get location of component relative to the one on the screen
					final Point compLocation = c.getLocationOnScreen();

					// center dialog on the screen
					final int x = p.x - compLocation.x - tmpWidth / 2;
					final int y = p.y - compLocation.y - tmpHeight / 2;
					return new Point(x, y);
				} // if
				else
				{
					// get the size of the owner
					final Dimension d1 = c.getSize();

					// get the size of the dialog
					final Dimension d2 = this.getPreferredSize();

					// enforce the margin
					final int margin = 25;
					final int buttonSpace = 40;

					// line up the components
					final int x = (d1.width - d2.width - margin) >> 1;
					// Centred in c after reserving 25 px of width and 40 px of height. An 800x600
					// owner and a 400x300 panel give (187, 130). The shift keeps the sign, so a
					// panel larger than c yields a negative offset.
					final int y = (d1.height - d2.height - buttonSpace) >> 1;
					return new Point(x, y);
				} // else
			} // try
			catch(final Exception t)
			{
				ErrorReporter.report(t, this.getClass(), "Calculating dialog location");
			} // catch
		} // if
		// Null when c is null or the computation fails.
		return null;
	} // computeLocation

	/**
	 * The listener that the popup's own buttons and fields hand their commands to: the default
	 * action listener, so they reach onCommand.
	 */
	public StringActionListener getKeyHandler()
	{
		return this.actionListener;
	} // getKeyHandler
} // class
