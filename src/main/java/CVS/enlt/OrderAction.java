/*
 * Lists the four outcomes the simulator's throttled random step can choose.
 */
package CVS.enlt;

enum OrderAction {
    DO_NOTHING,
    ADD_ORDER,
    REMOVE_ORDER,
    REPLACE_ORDER
}
