/*
 * Wraps an OpenCloseEditor in a horizontal box behind leading glue with 10 pixels of left padding,
 * and mirrors the editor's visibility onto this pane and its other children. A VisibilityListener
 * registered on the editor calls updateVisibility on every show and hide; destroy unregisters it.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.order.session.OpenCloseEditor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class VisibilityAwarePane extends TransparentPanel {

	private final OpenCloseEditor content;
	private final VisibilityListener visibilityListener;

	public VisibilityAwarePane(OpenCloseEditor content) {
		this.content = content;
		this.visibilityListener = new VisibilityListener(this);
		content.addComponentListener(visibilityListener);
		buildLayout();
		// Matches the editor's visibility at construction, before any event arrives.
		updateVisibility(content.isVisible());
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		content.removeComponentListener(visibilityListener);
		super.destroy();
	}

	private void buildLayout() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(content);
		content.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	}

	void updateVisibility(boolean visible) {
		setVisible(visible);
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			// The editor is skipped because its own visibility drives this method.
			if (c != content) {
				c.setVisible(visible);
			}
		}
	}
}
