/*
 * Tracks hover, press and armed flags for an AbstractToolButton and derives four paint states from
 * them. The queries and updates act on the owner's buttonState helper, while the constructor's
 * reset clears this instance's own fields.
 */
package CVS.ComponentsV2.buttons;

public class ButtonStateHelper
{
	final AbstractToolButton owner;

	boolean hovered;
	private boolean pressed;
	private boolean armed;

	ButtonStateHelper(AbstractToolButton owner)
	{
		this.owner = owner;
		this.reset();
	}

	public void reset()
	{
		this.hovered=false;
		this.pressed=false;
		this.armed=false;
	}

	public boolean isHovered()
	{
		return owner.buttonState.hovered && !owner.buttonState.armed;
	}

	public boolean isIdle()
	{
		return !owner.buttonState.hovered && !owner.buttonState.armed;
	}

	public boolean isPressed()
	{
		// Example: press sets pressed and armed, giving isPressed. Leaving clears only pressed,
		// giving isReleasing. Entering again copies armed back into pressed.
		return owner.buttonState.pressed && owner.buttonState.armed;
	}

	public boolean isReleasing()
	{
		return !owner.buttonState.pressed && owner.buttonState.armed;
	}

	public void press()
	{
		owner.buttonState.pressed = true;
		owner.buttonState.armed = true;
	}

	public void release()
	{
		owner.buttonState.pressed = false;
		owner.buttonState.armed = false;
	}

	public void hover()
	{
		owner.buttonState.hovered = true;
		owner.buttonState.pressed = owner.buttonState.armed;
	}

	public void exit()
	{
		owner.buttonState.hovered = false;
		owner.buttonState.pressed = false;
	}
}
