/*
 * Builds a popup that shows a wrapped message beside an icon, a checkbox under it and a button row
 * at the bottom, and lets the caller read the checkbox once the popup has closed. The constructors
 * narrow to the six-argument one, which fixes the icon type, wraps the message with the default
 * plain font, creates the button pane and then lays everything out in buildContent. The button
 * pane must exist before buildContent runs, because that method gives it a border and adds it to
 * the south. The icon type also decides which sound beforeShow plays each time the popup is shown.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.mapping.SoundsManager;
import CVS.util.TextWrapper;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Brings up a message window and a checkbox option.
 */
public class CheckedMessageWindow extends PopupContent{

	
	/**
	 * Never null: the constructor falls back to Info, so buildContent and beforeShow can call its
	 * getters without a check.
	 */
	private IconType iconType;
	private CVSCheckBox checkBox;
	private OkPane buttonPanel;
	
	/**
	 * Centers the text and labels the button Ok.
	 */
	public CheckedMessageWindow(IconType iconType, String message, String checkLabel, boolean checkDefault){
		this(iconType,message,true, checkLabel, checkDefault);
	}
	
	public CheckedMessageWindow(IconType iconType, String message, boolean center, String checkLabel, boolean checkDefault){
		this(iconType,message, center, "Ok", checkLabel, checkDefault);
	}
	
	public CheckedMessageWindow(IconType iconType, String message, boolean center, String buttonLabel, String checkLabel, boolean checkDefault){
		/*Make sure iconType not null*/
		this.iconType = iconType == null?IconType.Info:iconType;
		
		/*Determine font*/	
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		/*Build panel*/
		buttonPanel = new OkPane(BoxLayout.X_AXIS, 10, buttonLabel);
		// The pane reports button presses to this window's action listener; dispose removes the
		// same listener again.
		buttonPanel.addListener(this.getActionListener());
		
		/*build message panel*/
		ObjectList lines = TextWrapper.splitLines(message,font);
		// buildContent copies each wrapped line into its own JLabel, so the list is released right
		// afterwards and not kept.
		this.buildContent(lines,center,checkLabel,checkDefault);
		lines.release();
	}
	
	/*Release the listeners on the buttons, etc.*/
	@Override
	public void dispose(){
		// Undoes the constructor's addListener call before the pane and then this window are
		// disposed.
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}
	
	private void buildContent(ObjectList lines, boolean center, String checkLabel, boolean checkDefault){
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		/*Build message*/
		ComponentPanel messagePanel = new ComponentPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel,BoxLayout.Y_AXIS));
		messagePanel.add(Box.createVerticalGlue());
		// Each line gets its own horizontal box with leading glue only when centering and trailing
		// glue always, so lines are left-aligned unless center is true; vertical glue between rows
		// shares spare height, e.g. two lines give glue, line, glue, line, glue.
		for (int i=0;i<lines.size();i++){
			ComponentPanel p = new ComponentPanel();
			JLabel label = new JLabel((String) lines.get(i));
			label.setFont(font);
			p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
			if (center) p.add(Box.createHorizontalGlue());
			p.add(label);
			p.add(Box.createHorizontalGlue());
			messagePanel.add(p);
			messagePanel.add(Box.createVerticalGlue());
		}
		
		/*Determine and add icon*/
		
		ComponentPanel iconPanel = new ComponentPanel();
		iconPanel.setLayout(new BoxLayout(iconPanel,BoxLayout.Y_AXIS));
		JLabel icon = new JLabel("");
		// The image name comes from the icon type, e.g. Warning loads Warning large.
		icon.setIcon(IconLoader.loadIcon(iconType.getIconName()));
		iconPanel.add(Box.createVerticalGlue());
		iconPanel.add(icon);
		iconPanel.add(Box.createVerticalGlue());
		
		
		/*Add Icon panel and message panel to horizontal panel*/
		ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
		topPanel.add(iconPanel);
		topPanel.add(Box.createHorizontalStrut(10));
		topPanel.add(messagePanel);
		
		/*Set border*/
		topPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		/*Add checkbox*/
		ComponentPanel checkPanel = new ComponentPanel();
		checkPanel.setLayout(new BoxLayout(checkPanel,BoxLayout.X_AXIS));
		// isChecked reads this box later; it starts at checkDefault.
		checkBox = new CVSCheckBox("",checkLabel);
		checkBox.setSelected(checkDefault);
		checkPanel.add(Box.createHorizontalGlue());
		checkPanel.add(checkBox);
		checkPanel.add(Box.createHorizontalGlue());
		
		
		/*Set border for button panel*/
		this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		/*Add main panels*/
		this.setLayout(new BorderLayout(10,10));	
		// NORTH holds the icon and message, CENTER the checkbox and SOUTH the buttons, with
		// 10-pixel gaps between regions.
		this.add(topPanel,BorderLayout.NORTH);
		this.add(checkPanel,BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
	}
	
	
	@Override
	protected void onCommand(String command){
		/*respond to Ok button*/
		if (command=="Ok") hidePopup();
		else super.onCommand(command);
	}
	
	/**
	 * Reads the live checkbox, so after the popup hides it still gives the user's choice, or
	 * checkDefault if the box was never toggled.
	 */
	public boolean isChecked(){
		return checkBox.isSelected();
	}
	
	/**
	 * Plays the icon type's sound before every show, e.g. Info plays the Confirmation event; the
	 * base class's preparation runs after the sound.
	 */
	@Override
	protected void beforeShow(){
		//Trigger alarm
		SoundsManager.getInstance().playEventAt(iconType.getAlertType(), this);
		
		super.beforeShow();
	}
	
	
}
