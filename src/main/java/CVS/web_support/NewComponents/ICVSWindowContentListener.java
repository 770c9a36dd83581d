package CVS.web_support.NewComponents;

/**
 * Told when a browser window opens, changes size and closes.
 */
public interface ICVSWindowContentListener {

    void windowResized(int width, int height);

    void windowOpened();

    /** The window closed; its browser is released. */
    void windowClosed();
}
