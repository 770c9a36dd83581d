/*
 * Single operation with no arguments or result, invoked through fire.
 */
package CVS.rfq;

interface Trigger {

    void fire();
}
