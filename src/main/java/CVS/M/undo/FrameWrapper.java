package CVS.M.undo;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.LifecycleObject;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * JFrame wrapper for undo
 */
public class FrameWrapper extends LifecycleObject implements ManagedFrame {
    /** the wrapped frame */
    private JFrame frame;

    /** the restored-size bounds */
    private Rectangle restoredBounds;

    /** the bounds before the last configured event */
    private Rectangle lastBounds;

    /** the locked state */
    private boolean locked;

    /** Constructor */
    public FrameWrapper(JFrame frame) {
        this.frame = frame;

        // make lastbounds
        lastBounds = new Rectangle();
    }

    /**
     * Releases references
     */
    @Override
	public void release() {
        // Release runs only once; repeated calls return here.
        if (isReleased()) {
            return;
        }

        frame = null;
        super.release();
    }

    /**
     * @return frame title
     */
    @Override
	public String getTitle() {
        return frame.getTitle();
    }

    /**
     * @return window state
     */
    public WindowState getState() {
        int state = frame.getExtendedState();
        return WindowState.fromExtendedState(state);
    }

    /** {@inheritDoc} */
    @Override
	public void setState(WindowState state) {
        if (frame == null) {
            return;
        }
        // set the locked flag - this is a user action
        lock();
        // The lock stays set until unlock is called; no other code here clears it.
        frame.setExtendedState(state.getCode());
    }

    /** Lock the state for the frame */
    public void lock() {
        locked = true;
    }

    /** Unlocks the state for the frame */
    public void unlock() {
        locked = false;
    }

    /** @return locked state */
    public boolean isLocked() {
        return locked;
    }

    /** @return frame bounds */
    public Rectangle getFrameBounds() {
        return frame.getBounds();
    }

    /** {@inheritDoc} */
    @Override
	public void setBounds(Rectangle bounds) {
        if (frame == null) {
            return;
        }
        // set the restored size bounds
        if (restoredBounds == null) {
            restoredBounds = new Rectangle();
        }
        // restoredBounds is null until the first setBounds call.
        restoredBounds.setBounds(bounds);
        // set the last bounds; we carefully adjust the instance (do not replace it)
        lastBounds.setBounds(bounds);

        frame.setBounds(bounds);
    }

    /** @return restored-size bounds */
    public Rectangle getRestoredBounds() {
        return restoredBounds;
    }

    /**
     * Adjusts the last bounds (not the managed frame)
     * @param bounds to be set/adjusted
     */
    public void setLastBounds(Rectangle bounds) {
        // Mutated in place, so a Rectangle returned earlier by getLastBounds sees the new values.
        lastBounds.setBounds(bounds);
    }

    /** @return the last bounds */
    public Rectangle getLastBounds() {
        return lastBounds;
    }

    /**
     * Tells if the bounds fill the screen
     * @param bounds bounds to be tested
     * @return true if these bounds cover the whole screen
     */
    public boolean fillsScreen(java.awt.Rectangle bounds) {
        Rectangle scrBounds = getScreenBounds();

        // The equals test also catches an empty rectangle equal to empty screen bounds, where
        // contains is false. For example, on a 1920x1040 usable screen, bounds of -8,-8,1936,1056
        // fill it.
        if (bounds.contains(scrBounds) || bounds.equals(scrBounds)) {
            return true;
        }

        return false;
    }

	/** @return screen bounds for the graphics configuration of the frame */
	public Rectangle getScreenBounds() {
		// Usable bounds of the screen the frame is currently on.
		return ScreenHelper.getInstance().getUsableBounds(frame.getGraphicsConfiguration());
	}
}
