/*
 * Callback that receives the new visibility each time a PasswordField toggle click flips it.
 */
package CVS.ComponentsV2.editors;

public interface PasswordVisibilityObserver {
    public void onVisibilityChanged(boolean visible);
}
