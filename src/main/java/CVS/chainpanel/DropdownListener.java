/*
 * Receives each dropdown button to attach to, and later to detach from.
 */
package CVS.chainpanel;

import CVS.chainpanel.model.DropdownButton;

interface DropdownListener {

    void attach(DropdownButton dropdown);

    void detach(DropdownButton dropdown);
}
