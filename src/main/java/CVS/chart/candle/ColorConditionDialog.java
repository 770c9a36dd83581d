/*
 * Popup form for creating or editing one color condition, with a name field, an id field, a color
 * swatch and Ok and Cancel buttons. The constructor fills the fields from the given condition, or
 * leaves them empty for null. Ok checks that both texts are non-empty, then marks the dialog
 * confirmed and hides it. Cancel hides it unconfirmed. After the popup returns, the caller checks
 * isConfirmed and calls getCondition, which builds a new condition from the fields. The default
 * flag is carried over from the edited condition.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.indicator.builder.FormulaTextSync;
import CVS.indicator.builder.InputDocument;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

//===============================================================
/**
 * ColorConditionDialog
 */
//===============================================================
class ColorConditionDialog extends PopupContent
{
	private EditorField idField;
	private EditorField nameField;
	private ColorSwatch colorField;
	private OkCancelPane buttons;
	
	/**
	 * Set to true only after Ok passes validation. Cancel leaves it false.
	 */
	private boolean confirmed;
	/**
	 * Copied from the edited condition, so getCondition keeps that condition's default flag. It is
	 * false for a new condition.
	 */
	private boolean isDefault;
	
	//---------------------------------------------------------------
	//Constructor.
	//---------------------------------------------------------------
	public ColorConditionDialog(ColorCondition cd)
	{
		this.isDefault = cd != null ? cd.isDefault() : false;
		this.confirmed = false;
		initComponents(cd);
		// Created after initComponents, which assigns the final field objects that this sync
		// links.
		new FormulaTextSync(this.nameField, this.idField, ""); //Synch id and name fields
	}
	
	@Override
	public void releaseResources()
	{
		// Returns without releasing anything when canClose() reports true.
		if(canClose()) return;
		this.idField.dispose();
		this.nameField.dispose();
		this.colorField.destroy();
		this.buttons.dispose();
		super.releaseResources();
	}
	
	//----------------------------------------------------------------
	//Initializes the gui components.
	//----------------------------------------------------------------
	private void initComponents(ColorCondition cc)
	{
		this.idField = new EditorField("");
		this.nameField = new EditorField("");
		this.colorField = new ColorSwatch("");
				
		this.nameField = new EditorField("");
		
		this.idField = new EditorField("");
		
		this.idField.setDocument(new InputDocument());
		
		//Set data from the selected element
		if(cc!=null)
		{
			// The id field carries the condition's name and the name field its id. getCondition
			// reads them back the same way, so an unedited condition comes back with the same name
			// and id.
			this.idField.setText(cc.getName());
			this.nameField.setText(cc.getId());
			this.colorField.setColor(cc.getColor());
		}
		
		
		this.buttons = new OkCancelPane(BoxLayout.X_AXIS, 10, "Ok", "Cancel");
		// The labels Ok and Cancel given above are the command strings that onCommand tests.
		this.buttons.setCommandListener(getActionListener());
		this.buttons.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// The name field sits under the variable name label and the id field under the variable id
		// label.
		add(createLabeledRow(Messages.getMessage("IndicatorBuilder","id_variable_name"), this.nameField));
		add(Box.createVerticalStrut(5));
		add(createLabeledRow(Messages.getMessage("IndicatorBuilder","id_variable_id"), this.idField));
		add(Box.createVerticalStrut(5));
		add(createLabeledRow(Messages.getMessage("IndicatorBuilder","id_color"), this.colorField));
		add(this.buttons);
	}
	
	//----------------------------------------------------------------
	//Create a nice 2 columns row.
	//----------------------------------------------------------------
	private ComponentPanel createLabeledRow(String lbl, JComponent c)
    {
    	//Calculate the preferred dimensions for the editors
    	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);    	
    	// The width is six W characters plus 30 px, and at least 100. An 11 px W gives 96, so 100
    	// is used. A 14 px W gives 114.
    	int w = Math.max(fm.charWidth('W') * 6 +30, 100);
    	// The height is the font height plus 6, and at least 20. A 16 px font gives 22.
    	int h = Math.max(fm.getHeight()+6,20);
    	Dimension d = new Dimension(w,h);
    	
    	//Configure the editors
    	c.setFont(font);
    	// Minimum, preferred and maximum size are all d, so BoxLayout keeps every editor at one
    	// fixed size.
    	c.setMinimumSize(d);
    	c.setPreferredSize(d);
    	c.setMaximumSize(d);
    	
    	JLabel label = new JLabel(lbl);
        label.setFont(font);
                
    	ComponentPanel row = new ComponentPanel();
		
    	//Add the label and the editor to the row
    	row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    	row.add(label);
    	row.add(Box.createHorizontalStrut(20));
    	// The glue pushes the editor to the right edge of the row, with the label on the left.
    	row.add(Box.createHorizontalGlue());
    	row.add(c);
    	
    	return row;
    }
	
	
	//--------------------------------------------------------------
	//Function for handling actions from the interior components.
	//--------------------------------------------------------------
	@Override
	protected void onCommand(String command)
	{
		if(command.equals("Ok"))
		{
			String name = this.nameField.getText();
			String id =this.idField.getText();
			//Validate user input
			if(!isValidName(name))
			{
				//Issue the error message
				String msg = Messages.getMessage("IndicatorBuilder","id_error_enter_valid_variable_name"); 
				// On invalid input the error popup is shown, the field's text is selected and
				// focused, and the dialog stays open with confirmed still false.
				new MessageWindow(msg,true, MessageWindow.errorLevel).showPopupTitled(this,"Error", true);
				this.nameField.select(0, this.nameField.getText().length());
				this.nameField.requestFocus();
				return;
			}
			if(!isValidId(id))
			{
				String msg = Messages.getMessage("IndicatorBuilder","id_error_enter_valid_variable_id"); 
				new MessageWindow(msg,true, MessageWindow.errorLevel).showPopupTitled(this,"Error", true);
				this.idField.select(0, this.idField.getText().length());
				this.idField.requestFocus();
				return;
			}
			// Set before hiding, so the caller sees it as soon as the popup returns.
			this.confirmed = true;
			hidePopup();
		}
		else if (command.equals("Cancel"))
		{
			hidePopup();
		}
		else
		{
			// Any other command goes to the base class's handling.
			super.onCommand(command);
		}
	}
	//----------------------------------------------------------
	//Checks if the id is valid
	//----------------------------------------------------------
	private boolean isValidId(String id)
	{
		// Only emptiness is checked, so any non-empty text passes, even spaces.
		return id.length()>0;
	}
	//----------------------------------------------------------
	//Checks if the name is valid
	//----------------------------------------------------------
	private boolean isValidName(String name)
	{
		// Same rule as isValidId, applied to the name field's text.
		return name.length()>0;
	}
	
	//----------------------------------------------------------
	//Returns true if the dialog was closed with Ok
	//----------------------------------------------------------
	public boolean isConfirmed()
	{
		return confirmed;
	}
	
	//----------------------------------------------------------
	//Returns a brand new ColorCondition object
	//----------------------------------------------------------
	public ColorCondition getCondition()
	{
		// Builds a new object on each call. The id field's text becomes the name and the name
		// field's text becomes the id.
		return new ColorCondition(this.idField.getText(),this.nameField.getText(),this.colorField.getColor(), isDefault);
	}
}
