package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer decorator that enforces the combo alignment in its list cells.
 */
class AlignedCellRenderer implements ListCellRenderer {
	/**
	 * Base renderer delegated for content painting.
	 */
	private final ListCellRenderer delegate;
	/**
	 * Horizontal alignment applied to rendered labels.
	 */
	private Alignment2 alignment;

	/**
	 * Creates an aligned renderer.
	 *
	 * @param comboBox owner combo box
	 * @param delegate underlying renderer
	 * @param alignment text alignment enforced on rendered labels
	 */
	public AlignedCellRenderer(TextComboBox comboBox, ListCellRenderer delegate, Alignment2 alignment) {
		// Only checked for null; the renderer keeps no reference to the combo.
		Objects.requireNonNull(comboBox);
		this.delegate = delegate;
		this.alignment = alignment;
	}

	/**
	 * Creates an aligned renderer for the cells of an action value list.
	 *
	 * @param list owner list, not kept
	 * @param delegate underlying renderer
	 * @param alignment text alignment enforced on rendered labels
	 */
	public AlignedCellRenderer(final ActionValueList list, final ListCellRenderer delegate, final Alignment2 alignment) {
		super();
		this.delegate = delegate;
		this.alignment = alignment;
	}
	
	@Override
	public Component getListCellRendererComponent(JList arg0, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component c = delegate.getListCellRendererComponent(arg0, value, index, isSelected, cellHasFocus);
		// The default combo renderer returns a JLabel; any other component is reported on every
		// render and returned unaligned.
		try {
			((JLabel)c).setHorizontalAlignment(alignment.getValue());
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "set text allignement");
		}
		return c;
	}
}
