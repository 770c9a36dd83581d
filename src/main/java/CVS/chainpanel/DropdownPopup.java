package CVS.chainpanel;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * The dropdown panel for QCCB.
 * 
 * This is the popup content hosting the pane in dropdown display mode.
 */
class DropdownPopup extends PopupContent implements PaneListener {

    /**
     * The pane displayed in this dropdown.
     */
    private ChainPane pane;

    /**
     * Constructs a new dropdown popup panel.
     * 
     * @param pane the dropdown panel.
     */
    public DropdownPopup(ChainPane pane) {
        // Get the owner panel.
        this.pane = pane;

        // Set the panel layout.
        setLayout(new BorderLayout());
        // Adding the pane here takes it out of any container it was in before, since a Swing
        // component has one parent.
        add(this.pane, BorderLayout.CENTER);

        // Get the underlying pane size.
        final Dimension size = this.pane.getPreferredSize();

        // Move this panel with pane size.
        moveBy(size.width, size.height);

        // Get the color for the panel border.
        Color color = ThemeColors.computeGridColor(this.pane.getContent().getBackground());

        // Set the panel border.
        setBorder(BorderFactory.createLineBorder(color));

        // Register the listener to the pane.
        this.pane.addListener(this);
    }

    /**
     * Releases the panel resources and extinct lifespan.
     */
    @Override
    public void destroy() {
        if (canClose()) return;

        // Release the pane listener.
        this.pane.removeListener(this);
        // The pane is detached but not destroyed; the controller owns it and passes it to each new
        // popup.
        this.pane = null;

        // Release the parent panel.
        super.destroy();
    }

    /**
     * Event fired when the pane contract has been selected.
     */
    @Override
    public void onContractSelected(Contract contract) {
    }

    /**
     * Event fired when the option chain selector width changed.
     */
    @Override
    public void onWidthChanged() {
        // The popup follows the pane's new preferred width and then repacks.
        try {
            // update the dropdown size.
            setWidth2(this.pane.getPreferredSize().width);

            // request re-pack to configuration.
            repack();
        }
        catch (Throwable cause) {
            // exception on resized.
            ErrorReporter.report(cause, this.getClass(), "QCCB - pane resized");
        }
    }

    /**
     * Event fired when the option chain selector height changed.
     */
    @Override
    public void onHeightChanged() {
        // The popup follows the pane's new preferred height and then repacks.
        try {
            // update the dropdown size.
            setHeight2(this.pane.getPreferredSize().height);

            // request re-pack to configuration.
            repack();
        }
        catch (Throwable cause) {
            // exception on resized.
            ErrorReporter.report(cause, this.getClass(), "QCCB - pane resized");
        }
    }

    /**
     * Event fired when mouse enterd in the inner pane.
     */
    @Override
    public void onMouseEntered() {
    }

    /**
     * Event fired when mouse exited from the containing pane.
     */
    @Override
    public void onMouseExited() {
    }
}
