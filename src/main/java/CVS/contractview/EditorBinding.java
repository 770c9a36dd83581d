package CVS.contractview;

import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Ties one editor of a DataPageSettingsPanel to the edited data page: a colour pick or an ENTER in
 * the font size editor is applied to the page, ESCAPE and refresh put the page value back into the
 * editor.
 */
class EditorBinding implements StringActionListener, StartStopListener {
    /** The colour editor, or null for a font size binding. */
    private final ColorSwatch swatch;
    /** The font size editor, or null for a colour binding. */
    private final IntegerEditor editor;
    final DataPageSettingsPanel panel;

    EditorBinding(DataPageSettingsPanel panel, ColorSwatch swatch) {
        this.panel = Objects.requireNonNull(panel);
        this.swatch = swatch;
        this.editor = null;
    }

    EditorBinding(DataPageSettingsPanel panel, IntegerEditor editor) {
        this.panel = Objects.requireNonNull(panel);
        this.swatch = null;
        this.editor = editor;
    }

    /** The swatch colour changed. */
    @Override
    public void actionPerformed(String command) {
        if (swatch != null) panel.applyEditorChange(swatch);
    }

    /** ENTER in the font size editor. */
    @Override
    public void onStart() {
        if (editor != null) panel.applyEditorChange(editor);
    }

    /** ESCAPE in the font size editor. */
    @Override
    public void onStop() {
        refresh();
    }

    /**
     * Shows the page's current value in the editor; nothing happens once the panel dropped its
     * page.
     */
    void refresh() {
        DataSuite page = panel.page;
        if (page == null) return;
        if (swatch != null) {
            ThemeColor color = ThemeColor.fromLabel(ThemeColor.values(), swatch.getEditorName());
            if (color != null) swatch.setColor(page.getColor(color));
        } else if (editor != null) {
            ThemeFont font = ThemeFont.fromLabel(ThemeFont.values(), editor.getEditorName());
            if (font != null) editor.setValue(page.getFont(font).getSize());
        }
    }
}
