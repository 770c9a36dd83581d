/*
 * A popup that collects the settings for a new theme: a name, a base color, and checkboxes for
 * black-and-white foreground and for different odd and even row colors. The layout stacks four
 * rows above an Ok/Cancel pane. Changing the color swatch flips the odd/even box through
 * BaseColorChangeListener, which reads the two package-private fields. onCommand closes on Ok only
 * when a name was typed; afterwards callers check isAccepted and read getNewTheme.
 */
package CVS.themes;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.tabs.ListenableCheckBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

class NewThemeDialog extends PopupContent {

	private boolean accepted = false;
	private JTextField nameField;
	private ListenableCheckBox blackAndWhiteCheckBox;
	/**
	 * Package-private so BaseColorChangeListener can read the swatch and set this box.
	 */
	ListenableCheckBox oddEvenRowsCheckBox;
	ColorSwatch baseColorButton;
	private OkCancelPane buttonPanel;

	public NewThemeDialog() {
		

		setTitle(CVS.i18n.Messages.getMessage("General", "New Theme"));
		layoutComponents();
	}

	@Override
	public void destroy(){

		if(canClose()){
			return;
		}

		
		buttonPanel.destroy();
		
		super.destroy();
	}

	private void layoutComponents(){

		Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		FontMetrics metr = FallbackFont.getMetrics(font);
		// Row controls are the font line height plus 6, for example 16 gives 22; the Ok and Cancel
		// buttons add 4 more, giving 26.
		int heightControl=metr.getHeight()+6;

		nameField = new JTextField();
		nameField.setFont(font);
		
		ComponentPanel lineOne=new ComponentPanel();
		lineOne.setLayout(new BoxLayout(lineOne,BoxLayout.X_AXIS));
		lineOne.add(Box.createHorizontalStrut(5));
		JLabel nameLabel=new JLabel(CVS.i18n.Messages.getMessage("OrderEntry","Name"));
		nameLabel.setFont(font);
		
		// Unbounded maximum width with the preferred height lets BoxLayout stretch the field
		// across the row without growing it vertically.
		nameField.setMaximumSize(new Dimension(Integer.MAX_VALUE,nameField.getPreferredSize().height));
		
		lineOne.add(nameLabel);
		// Glue pushes the field to the right edge, while the strut keeps at least 20 pixels
		// between it and the label.
		lineOne.add(Box.createHorizontalGlue());
		lineOne.add(Box.createHorizontalStrut(20));
		lineOne.add(nameField);
		lineOne.add(Box.createHorizontalStrut(5));
		
		baseColorButton = new ColorSwatch("color",Color.BLACK);
		baseColorButton.setHeight2(heightControl);
		
		// The listener only runs on a change, so the first state comes from the setSelected calls
		// below: a black swatch with the odd/even box cleared.
		baseColorButton.addListener(new BaseColorChangeListener(this));
		
		
		ComponentPanel lineThree=new ComponentPanel();
		lineThree.setLayout(new BoxLayout(lineThree,BoxLayout.X_AXIS));
		lineThree.add(Box.createHorizontalStrut(5));
		JLabel label=new JLabel(CVS.i18n.Messages.getMessage("Properties", "Base Color"));
		label.setFont(font);
		
		lineThree.add(label);
		lineThree.add(Box.createHorizontalGlue());
		lineThree.add(Box.createHorizontalStrut(20));
		lineThree.add(baseColorButton);
		lineThree.add(Box.createHorizontalStrut(5));
		
		ComponentPanel lineFour=new ComponentPanel();
		lineFour.setLayout(new BoxLayout(lineFour,BoxLayout.X_AXIS));
		
		blackAndWhiteCheckBox = new ListenableCheckBox(CVS.i18n.Messages.getMessage("Properties", "Use Black And White Foreground"));
		blackAndWhiteCheckBox.setFont(font);
		// Width is the label text width plus 40, for example 200 gives 240; the same rule sizes
		// the odd/even box.
		int width=metr.stringWidth(CVS.i18n.Messages.getMessage("Properties", "Use Black And White Foreground"))+40;
		blackAndWhiteCheckBox.setFixedSize(new Dimension(width,heightControl));
		blackAndWhiteCheckBox.setSelected(true);
		lineFour.add(blackAndWhiteCheckBox);
		
		lineFour.add(Box.createHorizontalStrut(5));
		lineFour.add(Box.createHorizontalGlue());
		
		ComponentPanel lineFive=new ComponentPanel();
		lineFive.setLayout(new BoxLayout(lineFive,BoxLayout.X_AXIS));
		
		oddEvenRowsCheckBox= new ListenableCheckBox("Different Odd And Even Rows Color");
		oddEvenRowsCheckBox.setFont(font);
		width=metr.stringWidth("Different Odd And Even Rows Color")+40;
		oddEvenRowsCheckBox.setFixedSize(new Dimension(width,heightControl));
		oddEvenRowsCheckBox.setSelected(false);
		
		lineFive.add(oddEvenRowsCheckBox);
		
		
		
		lineFive.add(Box.createHorizontalStrut(5));
		lineFive.add(Box.createHorizontalGlue());
		
		
		buttonPanel = new OkCancelPane(0,5,"Ok","Cancel",IconLoader.loadIcon("ok"),IconLoader.loadIcon("cancel"));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.addListener(getActionListener());
		buttonPanel.setControlHeight("Ok",heightControl+4);
		buttonPanel.setControlHeight("Cancel",heightControl+4);
		
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(5));
		add(lineOne);
		add(Box.createVerticalStrut(5));
		add(lineThree);
		add(Box.createVerticalStrut(5));
		add(lineFour);
		add(Box.createVerticalStrut(5));
		add(lineFive);
		add(Box.createVerticalStrut(5));
		add(buttonPanel);
	}

	@Override
	protected void onCommand(String command) {
		if(command=="Ok"){
			// A blank or spaces-only name shows a warning and keeps the dialog open, leaving
			// accepted unchanged.
			if(nameField.getText().trim().length()==0){
				new MessageWindow(CVS.i18n.Messages.getMessage("General", "You have to enter a name."),MessageWindow.warningLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),CVS.i18n.Messages.getMessage("General", "Warning"),true);
				return;
			}
			accepted = true;
			requestClose();
		}else if(command=="Cancel"){
			accepted = false;
			requestClose();
		}else{
			// Any other command goes to PopupContent's own handling.
			super.onCommand(command);
		}
	}

	public boolean isAccepted(){
		return accepted;
	}
	
	
	public ThemeSettings getNewTheme(){
		// The name is passed as typed, surrounding spaces included; only the emptiness check trims
		// it.
		return new ThemeSettings(nameField.getText(),baseColorButton.getColor(),blackAndWhiteCheckBox.isSelected(),oddEvenRowsCheckBox.isSelected());
	}
	
	
	
}
