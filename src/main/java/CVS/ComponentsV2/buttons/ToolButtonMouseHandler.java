/*
 * Turns mouse events on a tool button into ButtonStateHelper transitions, glow changes, repaints
 * and click dispatch. Every handler first checks the enabled flag; a disabled button has its state
 * reset, is repainted and ignores the event. Glow calls go to whichever effect alternateGlow
 * selects, and only while interactive is true.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ToolButtonMouseHandler extends MouseAdapter{

	final AbstractToolButton toolButton;
	
	ToolButtonMouseHandler(AbstractToolButton toolButton){
		Objects.requireNonNull(toolButton);
		this.toolButton = toolButton;
	}
	

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		
		if(isDisabled()){
			return;
		}
		
		toolButton.buttonState.press();
		if(toolButton.interactive){
			if(toolButton.alternateGlow){
				toolButton.alternateGlowEffect.reset();
			} else {
				toolButton.glowEffect.reset();
			}
		}
		toolButton. repaint();
	}
	
	/**
	 * A release counts as a click only if the pointer is still over the button. Left button sends
	 * "action_performed" and right button sends "right_click_performed" to clickAction, while
	 * other buttons send nothing. A release outside only resets the glow.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	
		super.mouseReleased(e);
		
		if(isDisabled()){
			return;
		}
		
		
		toolButton.buttonState.release();
		
		if (!toolButton.buttonState.hovered) {
			
			if(toolButton.interactive){
				if (toolButton.alternateGlow) {
					toolButton.alternateGlowEffect.reset();
				} else {
					toolButton.glowEffect.reset();
				}
			}
			
			toolButton.repaint();
		} else {	
					
			if (toolButton.interactive) {
			
				if (toolButton.alternateGlow) {
					toolButton.alternateGlowEffect.show();
				} else {
					toolButton.glowEffect.show();
				}
			}
			toolButton.repaint();
			
			if (e.getButton() == MouseEvent.BUTTON1) {
				toolButton.clickAction.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_FIRST, "action_performed"));
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				toolButton.clickAction.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_FIRST, "right_click_performed"));
			} 

		}
	}

	/**
	 * Marks the button hovered and shows the glow before repainting.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		
		if(isDisabled()){
			return;
		}
		
		toolButton.buttonState.hover();
		
		if(toolButton.interactive){
			if(toolButton.alternateGlow){
				toolButton.alternateGlowEffect.show();
			} else {
				toolButton.glowEffect.show();
			}
		}
		
		toolButton.repaint();
	}

	/**
	 * Leaves hover state and hides the glow before repainting.
	 */
	@Override
	public void mouseExited(MouseEvent e) {

		super.mouseExited(e);
		
		if(isDisabled()){
			return;
		}
		
		toolButton.buttonState.exit();
		
		if(toolButton.interactive){
			if(toolButton.alternateGlow){
				toolButton.alternateGlowEffect.hide();
			} else {
				toolButton.glowEffect.hide();
			}
		}
		
		toolButton.repaint();
	}
	
	/**
	 * Has the side effect of resetting state and repainting when disabled, so a button disabled
	 * mid-gesture drops any hover or press look.
	 */
	private boolean isDisabled(){
		
		if(!toolButton.isEnabled()){
			toolButton.buttonState.reset();
			toolButton.repaint();
			return true;
		}
		
		return false;
	}
	
}
