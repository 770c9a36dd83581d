/*
 * Label whose maximum size equals its preferred size, so layouts such as BoxLayout do not stretch
 * it; the owning panel is kept but not used here.
 */
package CVS.ComponentsV2.q;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JLabel;

class MessageLabel extends JLabel{
    
    final NotificationPanel owner;
    
    MessageLabel(NotificationPanel owner, String s){
	super(s);
	this.owner = Objects.requireNonNull(owner);
    }
    
    /**
     * Caps the maximum size at the preferred size.
     */
    @Override public Dimension getMaximumSize(){
	return super.getPreferredSize();
    }
}
