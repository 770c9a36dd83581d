package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse entering sets pressed and exiting clears it. Pressing sets hovered and releasing clears
 * it. A click fires the actions.
 */
class HyperlinkMouseHandler extends MouseListenerAdapter
{
	final HyperlinkPane owner;
	
	HyperlinkMouseHandler(HyperlinkPane owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	
		@Override
		public void handleClicked(MouseEvent event) 
		{owner.onClick();}
		
        /** Implementation of the mouse listener interface for hyperlink panels. */
        
        @Override
        public void handleEntered(MouseEvent event) 
        {owner.onPress();}

        /** Implementation of the mouse listener interface for hyperlink panels. */
        
        @Override
        public void handleExited(MouseEvent event) 
        {owner.onRelease();}

        /** Implementation of the mouse listener interface for hyperlink panels. */
        
        @Override
        public void handlePressed(MouseEvent event) 
        {owner.onHoverEnter();}
        
        /** Implementation of the mouse listener interface for hyperlink panels. */
        
        @Override
        public void handleReleased(MouseEvent event) 
        {owner.onHoverExit();}
}
