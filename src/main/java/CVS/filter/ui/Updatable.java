/*
 * Single refresh callback; CollapsiblePanel calls it after each settled selection change.
 */
package CVS.filter.ui;

interface Updatable {

    void refresh();
}
