/*
 * Callback that receives action command strings forwarded by the themes list panel.
 */
package CVS.themes;

interface ActionHandler {
    void handleAction(String ac);
}
