package CVS.G.f.a.orderentry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles a doubleclick on a specific value in the possible values list.
 */
class DoubleClickListener extends MouseAdapter
{
	/** the calling class */
	final PossibleValuesDialog owner;

	/**
	 * Creates a new instance.
	 *
	 * @param owner The possible values dialog instance to handle the user
	 * 				selecting an element of its list.
	 */
	DoubleClickListener(PossibleValuesDialog owner)
	{
         super();

         this.owner = owner;
	}

	/**
	 * A double click counts as Ok. confirmed is set before hiding, so the owner reads the accepted
	 * result once the popup has closed.
	 */
	@Override
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if (mouseEvent.getClickCount() == 2) // double click?
		{
			owner.confirmed = true; // behaviour like a click to ok-button
			owner.hidePopup();
		}
	}

}
