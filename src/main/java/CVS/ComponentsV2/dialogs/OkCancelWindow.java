/*
 * Shows a titled popup with a large warning icon left of a message and an Ok/Cancel button row
 * below, and records which button closed it. The constructor sets the title, creates the button
 * pane and hooks it to this window's action listener before buildContent adds it to the south. The
 * message is passed as a one-element array and is not wrapped, so it appears as a single
 * AutoSizeLabel.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**  Ok to confirm, cancel to decline
  */
public class OkCancelWindow extends PopupContent{

	private OkCancelPane buttonPanel;
	/**
	 * Starts false; only Ok and Cancel in onCommand change it.
	 */
	private boolean confirmed;
	
	public OkCancelWindow(String title, String message){
		this.setTitle(title);
		buttonPanel = new OkCancelPane(BoxLayout.X_AXIS);
		buttonPanel.addListener(this.getActionListener());
		String[] ar = new String[1];
		ar[0] = message;
		this.buildContent(ar);
	}
	
	@Override
	public void dispose(){
		if (canClose()) return;
		// Undoes the constructor's addListener call before the pane and this window are disposed.
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}
	
	private void buildContent(String[] lines){
		
		ComponentPanel messagePanel = new ComponentPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel,BoxLayout.Y_AXIS));
		messagePanel.add(Box.createVerticalGlue());
		// Fixed 20-pixel struts above and below the text keep that space even when the glue gets
		// no height; lines after the first are separated by 5 pixels.
		messagePanel.add(Box.createVerticalStrut(20));
		for (int i=0;i<lines.length;i++){
			if (i>0) messagePanel.add(Box.createVerticalStrut(5));
			AutoSizeLabel label = new AutoSizeLabel(lines[i]);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			messagePanel.add(label);
		}
		messagePanel.add(Box.createVerticalStrut(20));
		messagePanel.add(Box.createVerticalGlue());
		
		messagePanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,20));
		
		
		// The icon is always the warning one; the 20-pixel empty border around its panel spaces it
		// from the window edge and the text.
		JLabel l2 = new JLabel(IconLoader.loadIcon("Warning large"));
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(l2,BorderLayout.CENTER);
		
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		
		ComponentPanel bodyPanel = new ComponentPanel();
		bodyPanel.setLayout(new BorderLayout(5,5));
		bodyPanel.add(contentPanel,BorderLayout.WEST);
		bodyPanel.add(messagePanel,BorderLayout.CENTER);
		
		
		this.setLayout(new BorderLayout(5,5));	
		this.add(bodyPanel,BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
		
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		
		
	}
	
	public boolean isConfirmed(){return confirmed;}
	
	@Override
	protected void onCommand(String command){
		// Both buttons record the answer and then close through handleClose; any other command
		// goes to the base class unchanged.
		if (command.equals("Ok")){
			confirmed = true;
			handleClose();
		}
		else if (command.equals("Cancel")){
			confirmed = false;
			handleClose();
		}
		else super.onCommand(command);
	}
	

}
