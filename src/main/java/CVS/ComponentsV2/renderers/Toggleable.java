/*
 * Something whose on/off toggled state can be set.
 */
package CVS.ComponentsV2.renderers;

public interface Toggleable {

    void setToggled(boolean on);
}
