package CVS.order.editors.instruction;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Shows a preset editor's model value in the editor whenever the model changes.
 */
class ModelListener implements PropertyListener {

	final EditorField editor;

	ModelListener(EditorField editor) {
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void propertyChanged(Property property) {
		editor.onModelChanged(property);
	}
}
