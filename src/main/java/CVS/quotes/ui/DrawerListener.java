package CVS.quotes.ui;

/**
 * Foreground or background priority of the quotes shown in a drawer.
 */
public enum DrawerListener {

    /**
     * Under BACK, stocks are unregistered and other top contracts fall back to NO_BID_ASK.
     */
    FORE, BACK
}
