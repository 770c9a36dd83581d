/*
 * A binding map whose invoke does nothing, so a match still returns true and ends dispatch. It
 * adds an active flag and an optional owner, which notifyOwner tells of state changes by passing
 * this object.
 */
package CVS.q.c.hotkeys;

public class HotkeyAction extends BindingMap implements HotkeyHolder {
	private boolean active = false;
	private HotkeyOwner owner = null;
	
	public void release() {
		if(isReleased2())
			return;
			
		owner = null;
			
		super.release();
	}
	
	public void activate() {
		this.active = true;
	}
	
	public void deactivate() {
		this.active = false;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public void setOwner(HotkeyOwner owner) {
		this.owner = owner;
	}
	
	public HotkeyOwner getOwner() {
		return this.owner;
	}
	
	public void notifyOwner() {
		if(this.owner == null)
			return;
		
		this.owner.onStateChanged(this);
	}
	
	public KeyBindingSource getMap() {
		return this;
	}
	
	protected void invoke(String action) {
	}
}
