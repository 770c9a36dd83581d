/*
 * Holds the hover, pressed and armed flags that ButtonMouseHandler updates and ActionButtonBase
 * paints from. Every query and update goes through owner.stateHelper, which ActionButtonBase
 * initializes to this same instance.
 */
package CVS.ComponentsV2.buttons;

class ToggleStateHelper
{
	final ActionButtonBase owner;

	boolean hovered;
	private boolean pressed;
	private boolean armed;

	ToggleStateHelper(ActionButtonBase owner)
	{
		this.owner = owner;
		reset();
	}

	public void reset()
	{
		this.hovered=false;
		this.pressed=false;
		this.armed=false;
	}

	public boolean isHovered()
	{
		return owner.stateHelper.hovered && !owner.stateHelper.armed;
	}

	public boolean isIdle()
	{
		return !owner.stateHelper.hovered && !owner.stateHelper.armed;
	}

	public boolean isPressed()
	{
		return owner.stateHelper.pressed && owner.stateHelper.armed;
	}

	public boolean isReleasing()
	{
		return !owner.stateHelper.pressed && owner.stateHelper.armed;
	}

	/**
	 * armed marks a press that began on the button. It stays set when the pointer leaves, so
	 * leaving and entering again restores the pressed look.
	 */
	public void press()
	{
		owner.stateHelper.pressed = true;
		owner.stateHelper.armed = true;
	}

	public void release()
	{
		owner.stateHelper.pressed = false;
		owner.stateHelper.armed = false;
	}

	/**
	 * Copies armed into pressed, so entering again during a held press shows the pressed state
	 * once more.
	 */
	public void hover()
	{
		owner.stateHelper.hovered = true;
		owner.stateHelper.pressed = owner.stateHelper.armed;
	}

	public void exit()
	{
		owner.stateHelper.hovered = false;
		owner.stateHelper.pressed = false;
	}
}
