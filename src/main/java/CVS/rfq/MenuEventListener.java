/*
 * Receives the MenuEvent2 that RfqMenu.notifyListeners builds from the current menu selection.
 */
package CVS.rfq;

interface MenuEventListener {

    void onMenuEvent( MenuEvent2 me );
}
