package CVS.image;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JFileChooser;

/**
 * Follows the chooser's filter (type and file extension) and the image settings of the dialog.
 */
class SettingsChangeListener implements PropertyChangeListener, PropertyListener {
    final ImageSavingDialog dialog;

    SettingsChangeListener(ImageSavingDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (!JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(event.getPropertyName())) {
            return;
        }
        // The chosen filter sets the saved type, and the selected file takes its extension.
        dialog.saveTypeFromFilter();
        if (event.getNewValue() == dialog.jpgFilter) {
            dialog.replaceExtension("jpg");
        } else if (event.getNewValue() == dialog.pngFilter) {
            dialog.replaceExtension("png");
        }
        dialog.updateSizeLabel();
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.onSettingChanged(property);
    }
}
