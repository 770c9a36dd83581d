package CVS.blocktrades;

/**
 * Receives each popup-menu choice together with its target.
 */
interface MenuActionListener {
    void onMenuAction(ActionContext context);
}
