package CVS.paper.enlt;

import CVS.CVSApplication;

/**
 * Provides access to a single instance of the test dialog.
 * The class listens to application events to be able to close the
 * dialog on the corresponding event.
 *
 * Instantiations: singleton
 */
public class TesterWindowManager {

    /**
     * Double-checked locking: the volatile field ensures other threads only see a fully
     * constructed instance.
     */
    public static TesterWindowManager getInstance() {
        if (instance == null) {
            synchronized (TesterWindowManager.class) {
                if (instance == null)
                    instance = new TesterWindowManager();
            }
        }
        return instance;
    }
    
    private static volatile TesterWindowManager instance = null;

    /**
     * Displays the test dialog. If the dialog
     * has not been lazy loaded prior to this call
     * it will be instantiated.
     */
    public void show() {
        // Created on first show and reused until closeDialog drops it.
        if (dialog == null)
            dialog = new EnltTestPanel();
        dialog.show( CVSApplication.getInstance().getWorkspacesFrame() ,false);
    }

    /**
     * Closes the current Test Window if there is one.
     */
    final void closeDialog() {
        if (dialog != null) {
            dialog.hide();
            dialog.destroy();
            // Cleared after destroy so the next show builds a fresh panel.
            dialog = null;
        }
    }

    /**
     * Private so that only getInstance creates it. The listener registered here calls closeDialog
     * on the event type ConnectionListener reacts to.
     */
    private TesterWindowManager() {
        // Hook in a listener
        CVSApplication.getInstance().addListener(new ConnectionListener(this));
    }

    /**
     * Contains a single instance of the dialog if the dialog
     * was ever loaded and instantiated
     */
    private EnltTestPanel dialog = null;
}
