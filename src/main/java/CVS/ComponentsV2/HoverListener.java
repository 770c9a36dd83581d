/*
 * Forwards mouse events to its HoverEffect: entering starts the fade-in, while both pressing and
 * leaving start the fade-out, so the highlight also fades once the component is pressed.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

public class HoverListener	extends MouseListenerAdapter
{
	final HoverEffect		owner;
	
	public HoverListener(HoverEffect owner)
	{
		// Every handler calls the owner, so it must be present from the start.
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	/** Runs the fade-out animation. */
	
	@Override
	public void handlePressed(MouseEvent ev)
	{owner.fadeOut();}
	
	/** Runs the fade-in animation. */
	
	@Override
	public void handleEntered(MouseEvent event) 
	{owner.fadeIn();}
	
    /** Runs the fade-out animation. */
    
    @Override
    public void handleExited(MouseEvent event) 
    {owner.fadeOut();}
  
}
