package CVS.chainpanel;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Controller of the QCCB pane and its trigger button.
 * 
 * In dropdown display mode it shows the pane in a popup, otherwise
 * it requests the owner to open or close the panel.
 */
public class DropdownController extends LifecycleObject {

    /**
     * The owner of the current QCCB dropdown panel.
     */
    private DropdownCallbacks owner;

    /**
     * The settings of the current QCCB dropdown panel.
     */
    private QccbSettings config;

    /**
     * The pane of the current dropdown QCCB panel.
     */
    private ChainPane pane;

    /**
     * The trigger button of the current dropdown QCCB panel.
     */
    private QccbButton button;

    /**
     * The pane listener forwarding pane events to this controller.
     */
    private DropdownBridge bridge;

    /**
     * The button action and ancestor listener.
     */
    private AncestorWatcher watcher;

    /**
     * The active pop-up dropdown panel.
     */
    private DropdownPopup dropdown;

    /**
     * Specifies if the QCCB dropdown has been disabled in the panel.
     */
    private boolean enabled;

    /**
     * The contract to be used with this controller.
     */
    private Contract contract;

    /**
     * Constructs a new QCCB panel controller.
     * 
     * @param owner    the owner of the current controller.
     * @param settings the configuration settings for the underlying QCCB panel.
     */
    public DropdownController(DropdownCallbacks owner, QccbSettings settings) {
        // Initialize the panel owner.
        this.owner = owner;
        // The same settings object is shared with the pane and the button created below.
        this.config = settings;

        // set the default state.
        this.enabled = false;
        // Here enabled == true means the QCCB was disabled by an external call; false is the
        // working state.
        this.contract = null;

        // Create the quick contract selector panel.
        this.pane = new ChainPane(settings);

        // Create the quick contract selector button.
        this.button = new QccbButton(settings);

        // creates the action linker.
        this.bridge = new DropdownBridge(this);
        // The bridge forwards pane events to this controller. release removes it from the pane
        // before releasing it.
        this.pane.addListener(this.bridge);

        // Create the toggle action listener.
        this.watcher = new AncestorWatcher(this);
        // One watcher serves as both the button's action listener and its ancestor listener.
        this.button.addListener(this.watcher);

        // Add the button removal listener.
        this.button.addAncestorListener(this.watcher);
    }

    /**
     * Releases the allocated resources and extinct the controller lifespan.
     */
    @Override
    public void release() {
        // A second release returns here.
        if (isReleased()) return;

        // close the dropdown panel.
        hideDropdown();

        // Remove the action listener from the pane.
        this.pane.removeListener(this.bridge);
        // The bridge is detached from the pane before it is released, so the pane stops calling
        // into it.
        this.bridge.release();

        // Release the button removal listener.
        this.button.removeAncestorListener(this.watcher);

        // Release the toggle action listener.
        this.button.removeListener(this.watcher);

        // Release the panel button.
        this.button.dispose();

        // Release the panel container and resources.
        this.pane.destroy();

        // release the pointers.
        this.config = null;
        // With owner and config null, toggleVisibility does nothing and getButton returns null.
        this.owner = null;

        super.release();
    }

    /**
     * Sets the display component font.
     * 
     * @param font the font to set for the underlying components.
     */
    public void setFont(Font font) {
        if (this.pane != null) {
            this.pane.updateComponentsFont(font);
        }
    }

    /**
     * Resizes the dropdown pane according to the display font size.
     * 
     * @param font the font based on which to resize the pane.
     */
    public void resizeForFont(Font font) {
        // resize the dropdown pane.
        if (this.pane != null) {
            // calculate the new pane size.
            int base = 250;
            // Height grows 10px per font point above 9: size 12 gives 250 + 3 * 10 = 280, and size
            // 9 gives 250. applySize then keeps it within 50 to 500.
            int size = base + (font.getSize() - 9) * 10;

            // base is reused for the width.
            base = 150;
            // Width grows 6px per font point above 9: size 12 gives 150 + 18 = 168. applySize
            // keeps it within 50 to 300.
            int width = base + (font.getSize() - 9) * 6;

            // set the new pane size.
            this.pane.applySize(width, size);
        }
    }

    /**
     * Reloads the panel state from settings.
     */
    public void reload() {
        // reload the content from memory settings.
        this.pane.loadState();
    }

    /**
     * Saves the panel state to settings.
     */
    public void saveState() {
        // save the content pane state to settings.
        this.pane.saveState();
    }

    /**
     * Sets the contract display settings.
     * 
     * @param contract the underlying display contract of the current panel.
     */
    public void setContract(Contract contract) {
        // keep contract reference.
        this.contract = contract;

        // update the internal controls.
        if (!this.enabled) this.pane.populate(contract);
    }

    /**
     * Returns the pane of current quick option chain selector.
     * 
     * @return the dialog content for the quick contract selector.
     */
    public ChainPane getPane() {
        return this.pane;
    }

    /**
     * Returns the button trigger of the current quick contract selector.
     * 
     * @return the button for opening the selector panel or <code>null</code>
     *         if not allowed.
     */
    public QccbButton getButton() {
        // return the button is allowed.
        if (this.config != null) {
            // check if the system allows the display.
            if (this.config.getAllowed()) {
                // The button is returned only while config exists and allows display; otherwise
                // null.
                return this.button;
            }
        }

        return null;
    }

    /**
     * Toggles the input dialog visibility.
     */
    final void toggleVisibility() {
        try {
            // if there is no config.
            if (this.config == null) return;
            // After release both owner and config are null, so toggling does nothing.
            if (this.owner == null) return;

            // if display mode is dropdown.
            if (this.config.getDisplay() == DisplayMode2.DROPDOWN) {
                // if we have vizible dropdown.
                if (hasDropdown()) {
                    // hide the dropdown pane.
                    hideDropdown();
                }
                else { // no dropdown visible.
                    // show a dropdown of the QCCB panel.
                    showDropdown();
                }
            }
            else { // display mode is panel.
                // for active mode.
                if (this.config.getActive() && ! this.enabled) {
                    // request panel open state.
                    this.owner.open();
                }
                else { // for noninteractive mode.
                    // request panel close state.
                    this.owner.close();
                }
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB - toggle visibility");            
        }
    }

    /**
     * Returns whether a dropdown pane is currently shown.
     * 
     * @return <code>true</code> if a dropdown is constructed 
     *  and <code>false</code> otherwise.
     */
    private boolean hasDropdown() {
        return this.dropdown != null;
    }

    /**
     * Hides the current visible dropdown panel.
     */
    final void hideDropdown() {
        try {
            // close the dropdown pane.
            this.pane.hideDropdown();

            // release the active panel.
            if (this.dropdown != null) {
                // dispose the panel.
                this.dropdown.destroy();
                // Clearing the field makes hasDropdown false, so the next toggle builds a fresh
                // popup. Pad closing is disarmed only if a popup existed, but the pane's own
                // dropdowns are always hidden.
                this.dropdown = null;

                // on release.
                this.button.disarmPadClosing();
            }
        }
        catch (Throwable e) {
            // exception on dropdown release.
            ErrorReporter.report(e, getClass(), "QCCB - release dropdown");
        }
    }

    /**
     * Shows the quick contract selector dialog.
     */
    private void showDropdown() {
        try {
            // create a new dropdown pane.
            this.dropdown = new DropdownPopup(this.pane);

            // Get the button position.
            Point point = this.button.getLocationOnScreen();

            // Get the screen helper.
            ScreenHelper helper = ScreenHelper.getInstance();

            // Get the screen bounds.
            Rectangle bounds = helper.getUsableBounds(this.dropdown.getGraphicsConfiguration());

            // Get the dialog height.
            final int height = this.dropdown.getPreferredSize().height;

            // Calculate the dialog position and ensure on screen.
            int x = point.x;
            // The popup is created before measuring so its preferred height is known. It opens
            // below the button unless it would pass the bottom of the usable bounds. For example,
            // a button at y=900 that is 20px high with a 300px popup and a bottom at 1040 gives
            // 1220 > 1040, so y becomes 600. x is not adjusted.
            int y = point.y + this.button.getHeight();

            // Check for overflow on the bottom.
            if ((y + height) > (bounds.y + bounds.height)) {
                // shift the dialog above the button.
                y = point.y - height;
            }

            // Show the dialog at the computed position.
            this.dropdown.showAtXY(this.button, x, y);

            // set pad closing rule.
            this.button.armPadClosing();
        }
        catch (Throwable e) {
            // exception on dropdown show.
            ErrorReporter.report(e, getClass(), "QCCB - create dropdown");
        }
    }

    /**
     * On button frame destructed.
     */
    final void onAncestorRemoved() {
        // hide dropdown panes.
        hideDropdown();
    }

    /**
     * On button frame moved.
     */
    final void onAncestorMoved() {
        // hide dropdown panes.
        hideDropdown();
    }

    /**
     * On button frame added.
     */
    final void onAncestorAdded() {
    }

    /**
     * Notifies that a contract has been selected by the user.
     * 
     * @param contract the selected contract by the user.
     */
    void notifyContractSelected(Contract contract) {
        try {
            // Verify the owner.
            if (this.owner != null) {
                // Notify the owner for the change.
                this.owner.onContractSelected(contract);
            }
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB - notify contract selected");
        }
    }

    /**
     * Returns a value indicating if the underlying QCCB has been disabled
     * by an external call.
     * 
     * @return <code>true</code> if the QCCB has been disabled and
     *  <code>false</code> otherwise.
     */
    public boolean isEnabled() {
        // true means the QCCB is disabled, not active.
        return this.enabled;
    }

    /**
     * Handles the disable request from the panel controlled.
     * 
     * @param value <code>true</code> if the QCCB should be disabled
     *  and <code>false</code> otherwise.
     */
    public void setEnabled(boolean value) {
        // Ignore the same state changes.
        if (this.enabled == value) return;

        // keep the new state.
        this.enabled = value;

        // notify the current buttons.
        this.button.setEnabled(! value);
        // The controls get the inverse flag. On re-enabling, a remembered contract is applied
        // again, because setContract skipped populate while disabled.
        this.pane.setEnabled(! value);

        // if the QCCB has been enabled.
        if (! value && this.contract != null) {
            // restore the current contract.
            setContract(this.contract);
        }
    }
}
