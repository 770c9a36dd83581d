package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

/**
 * Mouselistener which deselects/selects an element in the filterlist to
 * be used in the Filter deletion popup.
 */
class FilterToggleListener extends MouseListenerAdapter
{
	/** calling class */
	final FilterRemovalDialog owner;

	/**
	 * Creates a new instance.
	 *
	 * @param owner The Filter removal popup dialog.
	 */
	FilterToggleListener(FilterRemovalDialog owner)
	{
         super();

         this.owner = owner;
	}

	/**
	 * Uses the list's selected index as the clicked row. Repaint is needed because the renderer
	 * checkbox is not a live child of the list.
	 */
	@Override
	public void handleClicked(MouseEvent mouseEvent)
	{
		// get selected filter and toggle its (de-)selection.
		int index = owner.filterList.getSelectedIndex();
		if (index < 0)
		{
			return;
		}
		CVSCheckBox rb = (CVSCheckBox) owner.model.checkBoxes.get(index);
		rb.setSelected(!rb.isSelected());
		owner.filterList.repaint();
  }

}
