package CVS.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A double click on an area of the template canvas asks for its frame type, where the template
 * allows types.
 */
class TemplateMouseListener extends MouseAdapter {

	final TemplateEditor editor;

	TemplateMouseListener(TemplateEditor editor) {
		this.editor = Objects.requireNonNull( editor );
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if ( e.getClickCount() != 2 || !editor.allowTypeSelection )
			return;
		if ( editor.canvas.selectAt( e.getX(), e.getY() ) != null )
			editor.canvas.setContentType();
	}
}
