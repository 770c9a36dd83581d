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
 * Provides a component that allows selecting the number of legs able to trade
 *
 */
class LegsNumberSelector extends ComponentPanel {

    // The actual combo box
    private JComboBox<LegCount> legsNumberCombo = new JComboBox<>(LegCount.values());

    // Selection listener
    private LegsNumberItemListener selectionListener;

    // The last number read out
    private LegCount legsNumber;

    // The registered listeners
    private ObjectList listeners;

    /**
     * Creates a legs number selector
     */
    public LegsNumberSelector() {
        // The tooltip text is looked up once here, so a later language change does not update it.
        legsNumberCombo.setToolTipText(Messages.getMessage("MenuItems", "ticket_entry_legs_number_tooltip"));

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
        add(Box.createHorizontalStrut(5));
        add(legsNumberCombo);
        add(Box.createHorizontalStrut(5));
        setOpaque(false);
        // Sizes the combo before the first selection is made; updateFont fixes its width and
        // height from the font's metrics.
        updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Set up the initial numbers
        legsNumber = LegCount.SIDEBYSIDE;
        // The field is set and the item selected before the item listener is attached, so startup
        // raises no change notification.
        legsNumberCombo.setSelectedItem(legsNumber);

        // Create a listener
        selectionListener = new LegsNumberItemListener(this);
        legsNumberCombo.addItemListener(selectionListener);
        // The listener list is created after the item listener is attached, so no selection event
        // may fire between these two lines.
        listeners = new ObjectList(1);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        listeners.release();
        legsNumberCombo.removeItemListener(selectionListener);
        super.dispose();
    }

    /**
     * Returns the legs number read out
     */
    public LegCount getLegsNumber() {
        return legsNumber;
    }

    /**
     * Sets the legs number read out
     */
    public void setLegsNumber(final LegCount legsNumber) {
        try {
            // Check if we need to do anything
            if (this.legsNumber == legsNumber || legsNumber == null) {
                return;
            }

            // Record the value, update the selection and notify the listeners
            this.legsNumber = legsNumber;
            // The field is updated first. The SELECTED event raised here then reaches
            // onSelectionChanged, which finds no difference, so listeners are notified only once.
            legsNumberCombo.setSelectedItem(legsNumber);
            notifyListeners(legsNumber);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs number selector - set legs number");
        }
    }

    /**
     * Notifies the value that the selection has changed
     */
    final void onSelectionChanged() {
        try {
            // Grab the selected value
            LegCount selItem = (LegCount) legsNumberCombo.getSelectedItem();

            // Check if we have something new selected
            if (selItem != legsNumber) {
                // Values come from LegCount.values(), so comparing by identity is enough to detect
                // a change made by the user.
                legsNumber = selItem;
                notifyListeners(selItem);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs number selector - selection changed");
        }
    }

    /**
     * Updates the font.
     */
    public void updateFont(Font font) {
        try {
            legsNumberCombo.setFont(font);

            // Resize the items to be the correct size
            FontMetrics fm = FallbackFont.getMetrics(font);
            int h = fm.getHeight() + 6;
            // Room for ten 'W' characters plus 40 px for the arrow and insets. For example, a 12
            // px 'W' and a 15 px font height give 160 x 21.
            int w = (int) Math.ceil(fm.charWidth('W') * 10d) + 40;
            // Minimum, preferred and maximum are all the same, so BoxLayout cannot stretch or
            // shrink the combo.
            legsNumberCombo.setMinimumSize(new Dimension(w, h));
            legsNumberCombo.setPreferredSize(new Dimension(w, h));
            legsNumberCombo.setMaximumSize(new Dimension(w, h));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs number selector - update font");
        }
    }

    /**
     * Adds a listener to listen to the legs number selector
     */
    public void addListener(LegsNumberListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener from listening to the legs number selector
     */
    public void removeListener(LegsNumberListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Sends order legs number to the observers
     */
    private void notifyListeners(final LegCount legsNumber) {
        try {
            // A listener that throws ends the loop, and listeners after it in the list are not
            // called for this change.
            for (int i = 0; i < listeners.size(); ++i) {
                ((LegsNumberListener) listeners.get(i)).legsNumberChanged(legsNumber);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs number selector - notify listeners");
        }
    }
}
