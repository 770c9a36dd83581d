package CVS.chart2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes clicks on a ChartSettingsEditor to it, so that the check box its border paints can be
 * toggled.
 */
class SettingsEditorMouseListener extends MouseAdapter {

    final ChartSettingsEditor editor;

    SettingsEditorMouseListener(ChartSettingsEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        editor.handleClick(e.getX(), e.getY());
    }
}
