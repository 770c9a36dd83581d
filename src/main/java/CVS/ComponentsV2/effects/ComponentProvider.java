/*
 * Declares a source of an AWT component that accepts or declines a group id.
 */
package CVS.ComponentsV2.effects;

import java.awt.Component;

public interface ComponentProvider {
    boolean accepts(long groupId);

    Component getComponent();
}
