/*
 * Callback that a HoverTracker calls when the pointer starts or stops hovering over its tracked
 * component.
 */
package CVS.contractview;

import java.awt.Component;

public interface HoverCallback {
    void onHoverStart(Component c);
    void onHoverEnd(Component c);
}
