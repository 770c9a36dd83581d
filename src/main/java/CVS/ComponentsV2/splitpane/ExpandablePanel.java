/*
 * Wraps one component in a BorderLayout panel, filling its centre, tied to a required Splitter
 * parent.
 */
package CVS.ComponentsV2.splitpane;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

class ExpandablePanel extends ComponentPanel
{
	final Splitter	parent;
	private Component		component;
	private double			savedPosition;
	private double			savedLength;

	public ExpandablePanel(Splitter parent, Component component)
	{
		super();

		Objects.requireNonNull(parent);

		this.parent = parent;

		this.component = component;
		// Both saved values start as NaN, meaning nothing stored yet; the component itself is not
		// null-checked.
		savedPosition = Double.NaN;
		savedLength = Double.NaN;

		setLayout(new BorderLayout());
		this.add(component, BorderLayout.CENTER);
	}
}
