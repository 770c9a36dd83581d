package CVS.uds.ui;

import java.util.Objects;

/**
 * Passes the template picked in the templates pane to the builder pane.
 */
class TemplatesListener implements TemplateListener {

	final UdsBuilderPane pane;

	TemplatesListener(UdsBuilderPane pane) {
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	public void onTemplateSelected(TemplateItem template) {
		pane.forwardAction(template);
	}
}
