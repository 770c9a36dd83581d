package CVS.workspace;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window that tells the user the application is busy. SplashScreenManager shows it over
 * the active window; any click or typed key (ActivityListener) dismisses it.
 */
class ActivityWindow extends PopupContent {

    private final JLabel label;
    private final ActivityListener inputListener;
    private final SplashScreenManager splash;
    private volatile boolean ready;

    ActivityWindow(String message) {
        setLayout(new BorderLayout());
        label = new JLabel(message != null ? message : Messages.getMessage("General", "loading_message") + "...",
                SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
        add(label, BorderLayout.CENTER);
        inputListener = new ActivityListener(this);
        addMouseListener(inputListener);
        addKeyListener(inputListener);
        setFocusable(true);
        splash = new SplashScreenManager(this);
    }

    /** The manager that shows this window, at once or after a delay. */
    SplashScreenManager getSplashManager() {
        return splash;
    }

    /** True once the window has been shown; the splash manager then leaves it alone. */
    boolean isReady() {
        return ready;
    }

    void setMessage(String message) {
        label.setText(message);
    }

    /** Shows the window centred over the given component. */
    void showOver(Component anchor, boolean modal) {
        ready = true;
        showPopupOnTop(anchor, modal);
    }

    /** Hides the window and stops any pending splash display. */
    void dismiss() {
        hidePopup();
        splash.release();
    }

    @Override
    public void dispose() {
        removeMouseListener(inputListener);
        removeKeyListener(inputListener);
        splash.release();
        super.dispose();
    }
}
