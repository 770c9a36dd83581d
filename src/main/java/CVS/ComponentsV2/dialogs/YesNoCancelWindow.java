/*
 * Asks a question with Yes, No and Cancel buttons beside a large confirmation icon and reports the
 * answer through two flags. The constructors default to left-aligned text, the labels Yes, No and
 * Cancel, and the default plain font when none is given. The button pane is created and hooked to
 * this window's action listener before the message is wrapped and laid out, because buildContent
 * gives it a border and adds it to the south. Each show resets both flags and plays the
 * Confirmation sound; onCommand then sets them from the pressed button and hides the popup.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class YesNoCancelWindow extends PopupContent{


	private YesNoCancelPane buttonPanel;
	/**
	 * The answers map to (yes, cancelled) as Yes (true, false), No (false, false) and Cancel
	 * (false, true).
	 */
	private boolean yes = false;
	private boolean cancelled = false;
	/**
	 * Always Confirmation; nothing in this class changes it.
	 */
	private SoundEvent alertType = SoundEvent.Confirmation;
	
	
	public YesNoCancelWindow(String message){
		this(message, false);
	}
	
	public YesNoCancelWindow(String message, boolean center){
		this(message, center, "Yes","No","Cancel");
	}
	
	public YesNoCancelWindow(String message, boolean center, String yesLabel, String noLabel, String cancelLabel){
		this(message,center, yesLabel, noLabel, cancelLabel, null);
	}
	
	
	public YesNoCancelWindow(String message, boolean center, String yesLabel, String noLabel, String cancelLabel, Font font){		
		buttonPanel = new YesNoCancelPane(BoxLayout.X_AXIS,10,yesLabel,noLabel,cancelLabel);
		buttonPanel.addListener(this.getActionListener());
		
		// A null font falls back to the default plain font before wrapping, so buildContent
		// receives the font the lines were wrapped with.
		if(font==null)
			font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		ObjectList lines = TextWrapper.splitLines(message,font);
		this.buildContent(lines,center,font);
		// Each line is already in a JLabel, so the list is released and not kept.
		lines.release();
		
	}
	
	@Override
	public void dispose(){
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}
	
	private void buildContent(ObjectList lines, boolean center, Font font){
		ComponentPanel messagePanel = new ComponentPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel,BoxLayout.Y_AXIS));
		messagePanel.add(Box.createVerticalGlue());
		for (int i=0;i<lines.size();i++){
			ComponentPanel p = new ComponentPanel();
			JLabel label = new JLabel((String) lines.get(i));
			// The default font is set first and replaced by the given font when one is passed.
			label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			if(font!=null)
				label.setFont(font);
			p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
			if (center) p.add(Box.createHorizontalGlue());
			p.add(label);
			p.add(Box.createHorizontalGlue());
			messagePanel.add(p);
			messagePanel.add(Box.createVerticalGlue());
		}
		
		ComponentPanel iconPanel = new ComponentPanel();
		// Icon and message share one horizontal row, with a 10-pixel strut between them.
		iconPanel.setLayout(new BoxLayout(iconPanel,BoxLayout.X_AXIS));
		JLabel label = new JLabel("");
		label.setIcon(IconLoader.loadIcon("Confirmation large"));
		iconPanel.add(label);
		iconPanel.add(Box.createHorizontalStrut(10));
		iconPanel.add(messagePanel);
		
		//set border
		iconPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		
		this.setLayout(new BorderLayout());
		this.add(iconPanel, BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
	}

	
	/**
	 * A show that ends without any of these three commands leaves both flags false, which reads
	 * the same as No.
	 */
	@Override
	protected void onCommand(String command){
		/*respond to Yes, No and Cancel buttons*/
		if (command.equals("Yes")){yes = true;cancelled = false; hidePopup();}
		else if (command.equals("No")){yes=false; cancelled = false;hidePopup();}
		else if (command.equals("Cancel")){yes=false;cancelled = true;hidePopup();}
		else super.onCommand(command);
	}
	
	@Override
	protected void beforeShow(){
		// Both flags are reset on show, so nothing carries over from the last showing.
		yes = false;
		cancelled = false;
		// The sound plays before the base class's preparation.
		if(this.alertType!=null) SoundsManager.getInstance().playEventAt(alertType, this);
		super.beforeShow();
	}

	/**
	 * True only if Yes ended the last showing.
	 */
	public boolean isYes() {
		return yes;
	}

	public boolean isCancelled(){
		return cancelled;
	}
	
}
