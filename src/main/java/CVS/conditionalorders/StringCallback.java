/*
 * Callback that receives a single string result.
 */
package CVS.conditionalorders;

public interface StringCallback {

    public void accept(String result);
}
