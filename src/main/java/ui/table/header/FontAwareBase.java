package ui.table.header;

import CVS.DisposableBase;

import java.awt.Font;

public abstract class FontAwareBase extends DisposableBase {

    /**
     * Does nothing here; subclasses that size or draw text override it.
     */
    public void applyFont(final Font font) {
    }

}
