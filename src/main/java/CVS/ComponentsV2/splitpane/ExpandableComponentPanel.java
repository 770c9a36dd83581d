/*
 * Wraps one component in a BorderLayout panel, filling its centre, and keeps a link to the owning
 * SingleSplitterPane. getWrappedComponent hands the wrapped component back.
 */
package CVS.ComponentsV2.splitpane;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

class ExpandableComponentPanel extends ComponentPanel
{
	final SingleSplitterPane	parent;
	private final Component		component;
	private double				savedPosition;
	private double				savedLength;

	public ExpandableComponentPanel(SingleSplitterPane parent, Component component)
	{
		super();

		// Only the parent is null-checked; the component is added as given.
		Objects.requireNonNull(parent);

		this.parent = parent;

		this.component = component;
		// NaN marks that no position or length has been stored yet.
		savedPosition = Double.NaN;
		savedLength = Double.NaN;

		setLayout(new BorderLayout());
		this.add(component, BorderLayout.CENTER);
	}

	public Component getWrappedComponent()
	{
		return component;
	}
}
