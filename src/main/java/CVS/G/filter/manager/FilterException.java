package CVS.G.filter.manager;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * An exception thrown by the filter manager. It indicates an error while
 * applying, editing or modifying the filter.
 */
public class FilterException extends Exception {

    /**
     * Constructs a new filter exception, with the specified message text. This
     * exception does not chain other exceptions.
     *
     * @param message Error message
     */
    public FilterException(String message) {
        super(message);
    }

    /**
     * Shows a message dialog that creates a warning message as "Invalid Filter".
     * The dialog is centered with respect to the specified Component.
     *
     * @param parent
     */
    public void showInvalidDialog(Component parent) {
        // JOptionPane dialogs are modal and block the calling thread until dismissed, so call this
        // from the Swing event thread. A null parent uses a default frame.
        JOptionPane.showMessageDialog(parent, getMessage(), "Invalid Filter", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows a message dialog that creates an error message as "Fatal Exception".
     * The dialog is centered with respect to the specified Component.
     *
     * @param parent
     */
    public void showFatalDialog(Component parent) {
        // Same modal behaviour as showInvalidDialog(), with the error icon.
        JOptionPane.showMessageDialog(parent, getMessage(), "Fatal Exception", JOptionPane.ERROR_MESSAGE);
    }
}
