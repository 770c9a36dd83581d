/*
 * Settings listener that a TimeEditor registers; a change to the arrows property schedules a
 * TimeEditorRefreshTask to rebuild that editor's layout.
 */
package CVS.ComponentsV2.editors;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

/*package*/ class TimeEditorPropertyListener implements PropertyListener {

    final TimeEditor editor;

    /*package*/ TimeEditorPropertyListener(TimeEditor editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void propertyChanged(Property property) {
        // Other properties are ignored; the rebuild is deferred through SwingUtils.invokeLater
        // instead of running inside the callback.
        if (property.getName().equals("Use UP / DOWN arrows in number editors")) {
            SwingUtils.invokeLater(new TimeEditorRefreshTask(this));
        }
    }
}
