/*
 * Shows a message beside a large notification icon, centred inside a bordered box with wide
 * margins. The outer layout gives the box most of the width between two thin struts, and font
 * changes rescale the icon and enlarge the message text.
 */
package CVS.ComponentsV2.q;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class NotificationPanel extends DisposablePanel{
    
    public static final Color BORDER_COLOR = new Color(200, 200, 200);
    public static final Border border = BorderFactory.createLineBorder(BORDER_COLOR);
    private final JLabel messageLabel;
    private JLabel largeLabel;
    
    public NotificationPanel(String s){
	largeLabel = createLargeLabel();
	// Wrapping in html makes the label render its text as HTML, so markup in the message is
	// interpreted.
	messageLabel = new MessageLabel(this, "<html>" + s + "</html>");
	layoutComponents();
	setBackground(Color.WHITE);
    }
    
    private JLabel createLargeLabel(){
	// Reads the panel's current font, so the icon size follows the font in use when called.
	int size = (int)SwingUtils.linearScale(60.0, 130.0, getFont().getSize());
	return new JLabel(IconLoader.loadIconScaled("Notification Large", size));
    }
    
    private void layoutComponents(){
	TransparentPanel panel = new TransparentPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	panel.add(Box.createHorizontalGlue());
	panel.add(largeLabel);
	panel.add(Box.createHorizontalStrut(10));
	panel.add(messageLabel);
	panel.add(Box.createHorizontalGlue());
	
	TransparentPanel panel2 = new TransparentPanel();
	panel2.setBorder(border);
	
	panel2.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1;
	// Leaves 150 pixels above and below the content and 30 on each side.
	gbc.insets = new Insets(150, 30, 150, 30);
	panel2.add(panel, gbc);
	
	setLayout(new GridBagLayout());
	GridBagConstraints gbc1 = new GridBagConstraints();
	// The side struts take 0.1 of spare width each and the bordered box 0.8.
	gbc1.weightx = 0.1;
	gbc1.fill = GridBagConstraints.HORIZONTAL;
	
	add(Box.createHorizontalStrut(5), gbc1);
	
	gbc1.weightx = 0.8;
	add(panel2, gbc1);
	
	gbc1.weightx = 0.1;
	add(Box.createHorizontalStrut(5), gbc1);
    }
    
    @Override public void setFont(Font font){
	super.setFont(font);
	
	// Null when this runs before the constructor has created the labels.
	if(messageLabel == null){
	    return;
	}
	
	// Message text is ten points larger than the font, capped at 36: size 14 gives 24, size 30
	// gives 36.
	int size = Math.min(font.getSize() + 10, 36);
	
	// Builds a throwaway label only to reuse its rescaled icon.
	largeLabel.setIcon(createLargeLabel().getIcon());
	largeLabel.setFont(font);
	
	font = FontFactory.deriveFontBySize(font, size);
	messageLabel.setFont(font);
    }
    
    @Override public void setForeground(Color color){
	super.setForeground(color);
	
	if(messageLabel != null){
	    messageLabel.setForeground(color);
	}
    }
}
