/*
 * Keeps AreaEditor's breakpoint number field enabled only while the "Enable Breakpoint" setting is
 * true. On each change it re-reads that setting through the editor's owner, and it ignores changes
 * to any other property.
 */
package CVS.chart.renderer;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class BreakpointListener
        implements PropertyListener {
    final AreaEditor editor;

    BreakpointListener(AreaEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void propertyChanged(Property property) {
        if (property.getName().equals("Enable Breakpoint")) {
            Boolean enabled = (Boolean) this.editor.owner.getViewSettings("Area")
                    .getProperty("Enable Breakpoint").getValue();

            this.editor.breakpointField.setEnabled(enabled);
        }
    }
}
