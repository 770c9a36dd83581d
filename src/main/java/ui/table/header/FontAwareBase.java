/*
 * Lifecycle base class whose applyFont hook does nothing unless a subclass overrides it.
 */
package ui.table.header;

import CVS.LifecycleObject;

import java.awt.Font;

public abstract class FontAwareBase extends LifecycleObject {

    public void applyFont(final Font font) {
    }

}
