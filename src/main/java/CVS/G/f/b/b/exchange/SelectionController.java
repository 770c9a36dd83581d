/*
 * Callbacks the filter panels use; they call refresh2 after each selection change.
 */
package CVS.G.f.b.b.exchange;

interface SelectionController {

    void refresh2();

    void clearSelection();
}
