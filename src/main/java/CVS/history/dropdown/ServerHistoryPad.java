package CVS.history.dropdown;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.MouseOverMonitor;
import CVS.LifecycleObject;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;

/**
 * Helps with the display / hiding logic for the dropdown list.
 */
class ServerHistoryPad extends LifecycleObject {
    
    // The pad.
    private PopupContent owner;
    // Anchor component the pad is positioned against.
    private Component parentComponent;
    
    // Current pad bounds on screen.
    private Rectangle targetBounds;
    
    // Watches the pointer over the anchor.
    private MouseOverMonitor targetWatcher;
    // Listener for pointer events over the anchor.
    private PadMotionListener motionListener;
    // Hides the pad when the watched component is moved or hidden.
    private PadComponentListener componentListener;
    
    // Anchor bounds.
    private Rectangle parentBounds;
    // Watches the pointer over the pad.
    private MouseOverMonitor parentWatcher;
    // Listens to whether the pad is hovered.
    private PadHoverListener hoverListener;
    
    // Offset over the X axis.
    private int offsetX;
    // Offset over the Y axis.
    private int offsetY;
    
    
    // == Volatile states ==
    // True if the pointer is inside the pad.
    private volatile boolean pointerOverPad;
    // True if the pointer is hovering the parent.
    private volatile boolean pointerOverParent;
    
    // Task used to check if the pad should be hidden.
    private HideCheckTask hideTask;
    
    /**
     * Create a new pad.
     * 
     * @param c The pad.
     */
    public ServerHistoryPad(PopupContent c) {
        super();

        // owner is the popup that is shown and hidden, and the pad's bounds are read from it.
        owner = c;

        // Create the components.
        parentBounds = new Rectangle();
        targetBounds = new Rectangle();
        // This watcher tracks the pointer over the popup itself. Through hoverListener it drives
        // pointerOverPad.
        parentWatcher = new MouseOverMonitor(c);

        // Create listeners.
        hoverListener = new PadHoverListener(this);
        
        // -- parentWatcher --
        // Track the pointer entering and leaving the pad.
        parentWatcher.addListener(hoverListener);
    }
    
    /**
     * Hide the pad if the pointer is idle, e.g.
     * if it is not hovering the anchor or the pad.
     */
    final void hideIfIdle() {
        // Check that all is not hovered.
        boolean hovered = pointerOverPad || pointerOverParent;
        
        // The pad is hidden only when neither the pad nor the anchor is hovered. HideCheckTask
        // calls this after its delay, so the flags are read after the delay.
        if ( !hovered )
            hidePad();
    }
    
    @Override
    public void release() {
        if ( isReleased2() )
            return;
        
        // Hide and detach the target.
        detachTarget();
        
        // Release the pad watcher.
        parentWatcher.removeListener(motionListener);
        // The pad watcher is released after the anchor is detached.
        parentWatcher.release();
        
        owner = null;
        
        parentComponent = null;
        
        super.release();
    }
    
    /**
     * Update the anchor hover state from the pointer position.
     */
    public void onPointerMove() {
        // Check if the pointer hovers the parent.
        if ( isPointerInParent() )
            markParentHovered();
        else
            markParentExited();
    }
    
    /**
     * Indicate that the parent is above by 
     * marking its hovered state.
     */
    private void markParentHovered() {
        // Check if we must show the pad.
        boolean wasHovered = pointerOverPad || pointerOverParent;
        
        // Set the anchor's hovered state.
        pointerOverParent = true;
        
        // Show the pad.
        if ( !wasHovered )
            showPad();
    }
    
    /**
     * Show the pad.
     */
    public void showPad() {
        // Execute the action on the event thread.
        if ( !SwingUtils.isOnEventThread() ) {
            // Off the event thread, showing is handed to ShowPadTask, which calls this method
            // again.
            SwingUtils.invokeNowOrLater( new ShowPadTask(this) );
            return;
        }
        
        try {
            // Get everything locally.
            Component cParent = parentComponent;
            // The fields are copied to locals so a concurrent detach or release that nulls them
            // cannot fail this method halfway.
            PopupContent c = owner;
            
            // If something wrong happened, return immediately.
            if ( cParent == null || c == null )
                return;
            
            // If the anchor is not visible, do nothing.
            if ( !cParent.isVisible() )
                return;
            
            // Position the pad relative to the anchor.
            updateParentBounds();
            // The pad is placed at the anchor's screen origin plus the offsets. An anchor at
            // (100,200) with offsets (0,24) puts the pad at (100,224).
            int x = offsetX + parentBounds.x;
            int y = offsetY + parentBounds.y;
            // The anchor is passed along with the screen position.
            c.showAtXY(cParent, x, y);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Server History Pad - Show Pad");
        }
    }
    
    /**
     * Hide the pad.
     */
    final void hidePad() {
        if ( !SwingUtils.isOnEventThread() ) {
            // Off the event thread, hiding is posted through HidePadTask.
            SwingUtils.invokeLater( new HidePadTask(this) );
            return;
        }
        
        try {
            // The pad flag is cleared first, so a later idle check does not treat the closed pad
            // as hovered.
            pointerOverPad = false;
            PopupContent c = owner;
            
            if ( c == null )
                return;
            
            if ( c.isPopupShowing() )
                c.closeWindow();
            
            // The pad watcher is reset after closing, so it starts from a clean state the next
            // time the pad is shown.
            parentWatcher.reset();
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Server History Pad - Hide Pad");
        }
    }
    
    /**
     * Indicate that the anchor is not hovered.
     */
    private void markParentExited() {
        // The pad is not hidden at once here. The delayed check lets the pointer cross from the
        // anchor to the pad.
        pointerOverParent = false;
        
        // Schedule the hide - we should stop
        // displaying the pad if the pointer is not
        // over it for a long enough period of time.
        scheduleHideCheck();
    }
    
    /**
     * Update the pad hover status and schedule a hide check.
     */
    public void refreshPadHover() {
        // The pointer position is read again rather than trusting the exit event, and then a
        // delayed hide check is scheduled.
        pointerOverPad = isPointerInPad();
        scheduleHideCheck();
    }
    
    /**
     * Update the pad hover status.
     */
    public void updatePadHover() {
        // This only refreshes the flag. Entering the pad never schedules a hide.
        pointerOverPad = isPointerInPad();
    }
    
    /**
     * Check if the mouse is inside the pad.
     * @return 'true' is the mouse is inside the pad.
     */
    private boolean isPointerInPad() {
        try {
            // Get the position of the mouse on the screen.
            PointerInfo pInfo = MouseInfo.getPointerInfo();
            Point mLoc = pInfo.getLocation();
            
            // Check if the inside the pad.
            updatePadBounds();
            // targetBounds is refreshed only while the popup is showing. Otherwise the last known
            // bounds are tested.
            return targetBounds.contains(mLoc);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Check if the mouse is inside target pad bounds");
        }
        
        // Any failure while reading the pointer or the bounds counts as not hovering.
        return false;
    }
    
    /**
     * Check if the pointer is hovering the parent component.
     * @return 'true' if the pointer is inside the parent component.
     */
    private boolean isPointerInParent() {
        try {
            // Get the position of the mouse.
            PointerInfo pInfo = MouseInfo.getPointerInfo();
            Point mLoc = pInfo.getLocation();
            
            // Check if the pointer is over the anchor.
            updateParentBounds();
            return parentBounds.contains(mLoc);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Check if the mouse is inside parent bounds");
        }
        
        return false;
    }
    
    /**
     * Refresh the parent component bounds.
     */
    private void updateParentBounds() {
        try {
            // getLocationOnScreen throws when the anchor is not showing. The failure is reported,
            // and parentBounds keeps its previous values.
            Point pOrig = parentComponent.getLocationOnScreen();

            // Update the parent bounds.
            parentBounds.setBounds(pOrig.x, pOrig.y, parentComponent.getWidth(), parentComponent.getHeight());
        }
        catch(Throwable t) { 
            ErrorReporter.report(t, getClass(), "Update parent bounds");
        }
    }
    
    private void updatePadBounds() {
        // owner must be non-null here.
        if ( !owner.isPopupShowing() )
            return;
        
        try {
            // -- origin --
            // Get the pad's origin.
            Point origin = owner.getLocationOnScreen();
            
            targetBounds.setBounds(origin.x, origin.y, owner.getWidth(), owner.getHeight());
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Update target pad bounds");
        }
    }
    
    /**
     * Use the input component as the position anchor for the pad.
     * 
     * @param c The anchor.
     * @param target Component whose moving or hiding hides the pad.
     * @param targetOfs X offset for the pad.
     * @param targetOfsY  Y offset for the pad.
     */
    public void attachTo(Component c, Component target, int targetOfs, int targetOfsY) {
        // A null anchor is ignored, and any current attachment stays.
        if ( c == null )
            return;
        
        // Remove any existing components watch listeners
        // from the possibly previous target.
        if ( parentComponent != null )
            detachTarget();
        
        // Setup the offset.
        offsetX = targetOfs;
        // These offsets are added to the anchor's screen origin in showPad.
        offsetY = targetOfsY;
        
        // Use the input component as the parent.
        parentComponent = c;
        
        // Watch the parent component.
        targetWatcher = new MouseOverMonitor(c);
        // Pointer moves, entries and exits over the anchor all update pointerOverParent.
        motionListener = new PadMotionListener(this);
        targetWatcher.addListener(motionListener);
        
        // target must be non-null. Its moving or hiding hides the pad, and it may differ from the
        // anchor c.
        componentListener = new PadComponentListener(this, target);
    }
    
    /**
     * Hide the pad and stop watching the anchor.
     */
    public void detachTarget() {
        // Expects attachTo to have run, because targetWatcher is used without a null check.
        hidePad();
        
        targetWatcher.removeListener(motionListener);
        targetWatcher.release();
        motionListener = null;
        
        if ( componentListener != null ) {
            componentListener.release();
            componentListener = null;
        }

        parentComponent = null;
    }
    
    private void scheduleHideCheck() {
        // One task instance is created lazily and scheduled again on every call.
        if ( hideTask == null )
            hideTask = new HideCheckTask(this);
        
        ContextRegistry.getOrCreateInstance().getDefaultContext().schedule(hideTask);
    }
}
