/*
 * Task that calls EditorField.setFont again with a font; setFont queues it through ThreadSupport
 * when called off the event thread.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

class FontApplier extends RunnableTask {
	final Font target;
	final EditorField field;

	FontApplier(EditorField editorField, Font font) {
		target = font;
		Objects.requireNonNull(editorField);
		this.field = editorField;
	}

	@Override
	public void execute() {
		field.setFont(target);
	}

}
