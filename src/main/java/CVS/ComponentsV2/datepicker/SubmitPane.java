/*
 * Horizontal bar with OK and Cancel buttons that turns their clicks into calls on registered
 * SubmitCallbacks. Each button gets this pane as its listener and a fixed action string, so a
 * click reaches onAction, which calls onOk or onCancel on each callback in order. The labels come
 * from the General message set, while the action strings stay fixed, so localization does not
 * affect dispatch.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;

class SubmitPane extends ComponentPanel implements SubmitListener {

    private SubmitButton okButton;
    private SubmitButton cancelButton;
    private ObjectList<SubmitCallback> callbacks;
    private Color background;

    public SubmitPane(ComponentPanel component) {
        String ok = Messages.getMessage("General", "OK");
        String cancel = Messages.getMessage("General", "Cancel");
        okButton = new SubmitButton("Ok", ok, this);
        cancelButton = new SubmitButton("Cancel", cancel, this);
        callbacks = new ObjectList<>(1);
        background = Color.WHITE;
        // Glue before, between and after the buttons spreads the spare width around them.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalGlue());
        add(okButton);
        add(Box.createHorizontalGlue());
        add(cancelButton);
        add(Box.createHorizontalGlue());
        setBackground(background);
        int deflt = FontFactory.getInstance().resolveDefaultSize();
        // The second argument is four times the default font size; resizeButtons uses twice that
        // size for each button.
        moveBy(getPreferredSize().width, deflt * 4);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
        okButton.destroy();
        cancelButton.destroy();
        callbacks.release();
    }

    @Override
    public void onAction(String action) {
        try {
            // == compares references; it matches because the buttons were given these same
            // literals and equal literals are interned, while an equal string built at runtime
            // would not match.
            if (action == "Ok") {
                // Iterates while holding the list's lock; an exception from one callback stops the
                // remaining ones and is reported below.
                synchronized (callbacks) {
                    for (SubmitCallback c : callbacks) {
                        c.onOk();
                    }
                }
            } else if (action == "Cancel") {
                synchronized (callbacks) {
                    for (SubmitCallback c : callbacks) {
                        c.onCancel();
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Date picker - SubmitPane - eventPerformed");
        }
    }

    public void addCallback(SubmitCallback cb) {
        callbacks.add(cb);
    }

    public void removeCallback(SubmitCallback c) {
        callbacks.removeIdentity(c);
    }

    /**
     * Passes the given width and twice the default font size to each button's moveBy.
     */
    public void resizeButtons(int width) {
        int deflt = FontFactory.getInstance().resolveDefaultSize();
        int size = deflt * 2;
        if (okButton != null) {
            okButton.moveBy(width, size);
        }
        if (cancelButton != null) {
            cancelButton.moveBy(width, size);
        }
    }
}
