package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

/**
 * Provides a component that allows selecting a legs type
 *
 */
class LegsTypeSelector extends ComponentPanel {

    // The actual combo box
    private JComboBox<LegType> legsTypeCombo = new JComboBox<>(LegType.values());

    // Selection listener
    private LegsTypeItemListener selectionListener;

    // The last legs type read out
    private LegType legsType;

    // The registered listeners
    private ObjectList listeners;

    /**
     * Creates a legs type selector
     */
    public LegsTypeSelector() {
        // The tooltip text is fetched only once, when the selector is built.
        legsTypeCombo.setToolTipText(Messages.getMessage("MenuItems", "ticket_entry_legs_type_tooltip"));

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
        add(Box.createHorizontalStrut(5));
        add(legsTypeCombo);
        add(Box.createHorizontalStrut(5));
        setOpaque(false);
        // Sizes the combo from the default plain font before the initial type is selected.
        updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Set up the initial type
        legsType = LegType.FUTURES;
        // The type is recorded and selected before the item listener is added, so no listener
        // hears about the initial FUTURES value.
        legsTypeCombo.setSelectedItem(legsType);

        // Create a listener
        selectionListener = new LegsTypeItemListener(this);
        legsTypeCombo.addItemListener(selectionListener);
        // No item event may occur between attaching the item listener and creating this list.
        listeners = new ObjectList(1);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        listeners.release();
        legsTypeCombo.removeItemListener(selectionListener);
        super.dispose();
    }

    /**
     * Returns the legs type selected
     */
    public LegType getLegsType() {
        return legsType;
    }

    /**
     * Sets the legs type selected
     */
    public void setLegsType(final LegType legsType) {
        try {
            // Check if we need to do anything
            if (this.legsType == legsType || legsType == null) {
                return;
            }

            // Record the value, update the selection and notify the listeners
            this.legsType = legsType;
            // Because legsType already holds the new value, the SELECTED event fired here is
            // absorbed by onSelectionChanged without a second notification.
            legsTypeCombo.setSelectedItem(legsType);
            notifyListeners(legsType);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs type selector - set legs type");
        }
    }

    /**
     * Notifies the value that the selection has changed
     */
    final void onSelectionChanged() {
        try {
            // Grab the selected value
            LegType selItem = (LegType) legsTypeCombo.getSelectedItem();

            // Check if we have something new selected
            if (selItem != legsType) {
                // This path is reached only from the combo, through LegsTypeItemListener, when the
                // user picks another LegType constant.
                legsType = selItem;
                notifyListeners(selItem);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs type selector - selection changed");
        }
    }

    /**
     * Updates the font.
     */
    public void updateFont(Font font) {
        try {
            legsTypeCombo.setFont(font);

            // Resize the items to be the correct size
            FontMetrics fm = FallbackFont.getMetrics(font);
            int h = fm.getHeight() + 6;
            // Example: a 'W' 11 px wide gives w = 110 + 40 = 150. Height is the font height plus
            // 6.
            int w = (int) Math.ceil(fm.charWidth('W') * 10d) + 40;
            // A fixed size keeps the X_AXIS box from resizing the combo.
            legsTypeCombo.setMinimumSize(new Dimension(w, h));
            legsTypeCombo.setPreferredSize(new Dimension(w, h));
            legsTypeCombo.setMaximumSize(new Dimension(w, h));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs type selector - update font");
        }
    }

    /**
     * Adds a listener to listen to the legs type selector
     */
    public void addListener(LegsTypeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener from listening to the legs type selector
     */
    public void removeListener(LegsTypeListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Sends order legs type to the observers
     */
    private void notifyListeners(final LegType ltype) {
        try {
            // If one listener throws, the remaining listeners miss this type change.
            for (int i = 0; i < listeners.size(); ++i) {
                ((LegsTypeListener) listeners.get(i)).legsTypeChanged(ltype);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs type selector - notify listeners");
        }
    }
}
