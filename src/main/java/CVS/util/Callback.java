/*
 * One-method interface for an action with no argument and no result.
 */
package CVS.util;

interface Callback {

    public void call();
}
