/*
 * A single callback receiving the new boolean value of a toggle.
 */
package CVS.ladder.view;

public interface ToggleListener {
    void onToggled(boolean newValue);
}
