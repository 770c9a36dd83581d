/*
 * Shows text in a scrollable, line-wrapping text area with an Ok button below, optionally editable
 * and optionally with a sound. The shorter constructors fill in not editable, the default plain
 * font, 600 and 300, and no sound. The full constructor stores the sound, builds the text area and
 * button pane, and only then applies editability, so setTextEditable finds textArea already
 * created.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
* Simple content pane to display some text
*/
public class TextWindow extends PopupContent{

	protected JTextArea textArea;
	private OkPane buttonPanel;
	/**
	 * Null means silent; only the full constructor can set it.
	 */
	private SoundEvent alertType = null;
	
	public TextWindow(String text){
		this(text, false);
	}
	
	public TextWindow(String text, boolean editable){
		this(text,editable,FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		
	}
	
	public TextWindow(String text, boolean editable, Font font){
		this(text, editable, font, 600, 300, null);
	}
	
	public TextWindow(String text, boolean editable, Font font, int width, int height, SoundEvent alertType){
		this.alertType = alertType; 
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		buildContent(text,font);
		setTextEditable(editable);
		moveBy(width,height);
		this.setResizable(true);
	}

	@Override
	public void dispose(){
		if (canClose()) return;
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		super.dispose();
	}

		
	private void buildContent(String text, Font font){
		textArea = new JTextArea(text);
		textArea.setBackground(this.getBackground());
		textArea.setFont(font);
		// Lines wrap at the area's width, and by character, since setWrapStyleWord is not called.
		textArea.setLineWrap(true);
		
		// buttonPanel is created only here, so dispose relies on buildContent having run.
		buttonPanel = new OkPane(BoxLayout.X_AXIS);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttonPanel.addListener(this.getActionListener());
		
		setLayout(new BorderLayout());
		
		add(new JScrollPane(textArea),BorderLayout.CENTER);

		add(buttonPanel,BorderLayout.SOUTH);
		
	}

	
	@Override
	protected void onCommand(String command){
		/*respond to Ok button*/
		if (command=="Ok") hidePopup();
		else super.onCommand(command);
	}
	
	/**
	 * Public so callers can switch editing on or off after construction.
	 */
	public void setTextEditable(boolean editable){
		this.textArea.setEditable(editable);
	}
	
	/**
	 * Runs after the base class has shown the popup, and plays on getPopup() rather than on this
	 * content panel.
	 */
	@Override
	protected void afterShow(){
		/*Determine if sound event is set*/
		super.afterShow();
		//Trigger alarm
		if(this.alertType!=null)
			SoundsManager.getInstance().playEventOnPanel(alertType, this.getPopup());
	}
	
	
}
