/*
 * Builds one labelled row of three mutually exclusive radio buttons (enable, disable, default)
 * whose action commands are supplied by the caller and whose clicks all go to one shared
 * ActionListener. The constructor creates, groups and wires the buttons before laying them out, so
 * the setFont override can reach them. selectByCommand sets the initial choice from a stored
 * command string. dispose unhooks the listener and drops the components.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public  class GraphicsOptionRow extends TransparentPanel {

    /**
     * Button captions are fetched once, at class initialization, and shared by every row.
     */
    private static final String ENABLE_LABEL = Messages.getMessage("General", "id_enable");
    private static final String DISABLE_LABEL = Messages.getMessage("General", "id_disable");
    private static final String DEFAULT_LABEL = Messages.getMessage("General", "id_default");

    private JRadioButton defaultButton;
    private  JRadioButton enableButton;
    private  JRadioButton disableButton;
    private   ActionListener listener;
    private JLabel titleLabel;

    public  GraphicsOptionRow(final ActionListener listener,
                                     final String enableCommand,
                                     final String disableCommand,
                                     final String defaultCommand,
                                     final String title){
        super();
        // initRow must run before layoutRow, which adds the components initRow creates and calls
        // setFont on them.
        initRow(listener, enableCommand, disableCommand, defaultCommand, title);
        layoutRow();
    }

    @Override
    public void dispose() {
        if(canClose()){
            return;
        }
        // Each button is unhooked before being dropped, so none of them still holds the shared
        // listener.
        defaultButton.removeActionListener(listener);
        defaultButton  = null;
        enableButton.removeActionListener(listener);
        enableButton = null;
        disableButton.removeActionListener(listener);
        disableButton = null;
        listener = null;
        titleLabel = null;
        super.dispose();
    }

    private void initRow( final ActionListener listener,
                                     final String enableCommand,
                                     final String disableCommand,
                                     final String defaultCommand,
                                     final String title){
        //Populate the instance field
        this.listener = listener;
        // createButtons must come first, because groupButtons and addListeners work on the buttons
        // it creates.
        createButtons(enableCommand, disableCommand, defaultCommand);
        groupButtons();
        addListeners();
        titleLabel = new JLabel(title);
    }


    private void addListeners(){
        enableButton.addActionListener(listener);
        disableButton.addActionListener(listener);
        defaultButton.addActionListener(listener);
    }

    private void createButtons(final String enableCommand,
                               final String disableCommand,
                               final String defaultCommand){
        enableButton = new JRadioButton(ENABLE_LABEL);
        enableButton.setActionCommand(enableCommand);
        disableButton = new JRadioButton(DISABLE_LABEL);
        disableButton.setActionCommand(disableCommand);
        defaultButton = new JRadioButton(DEFAULT_LABEL);
        defaultButton.setActionCommand(defaultCommand);
    }

    private void groupButtons(){
        // The group is kept only in a local variable: adding a button stores the group in that
        // button's model, so selecting one button still deselects the others.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(enableButton);
        buttonGroup.add(disableButton);
        buttonGroup.add(defaultButton);
    }

    private void layoutRow(){
        // Pushes the factory's plain font, or the inherited one, onto the title and the buttons,
        // which all exist by this point.
        setFont( getFont());
        // One row of four equal cells with 2px horizontal gaps, filled in order with the title,
        // enable, disable and default.
        setLayout(new GridLayout(1 , 4, 2, 0));
        add(titleLabel);
        add(enableButton);
        add(disableButton);
        add(defaultButton);
    }

    @Override
    public Font getFont(){
        // The factory's plain default always wins when it is non-null, so a font passed to setFont
        // reaches the children but is not reported back here.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if(font == null){
            return super.getFont();
        }
        return font;
    }

    @Override
    public void setFont(final Font font){
        super.setFont(font);
        // titleLabel is null before initRow and after dispose; the check keeps setFont from
        // touching buttons that are not there.
        if(titleLabel == null){
            return;
        }
        titleLabel.setFont(font);
        enableButton.setFont(font);
        disableButton.setFont(font);
        defaultButton.setFont(font);
    }


    public void selectByCommand(final String command){
       
        // command must be non-null. Example: "disable vsync" on the vsync row selects the disable
        // button, and any value matching neither the enable nor the disable command selects
        // default. setSelected fires no ActionEvent, so this does not notify the listener.
        if(command.equals(enableButton.getActionCommand())){
            enableButton.setSelected(true);
        }else if(command.equals(disableButton.getActionCommand())){
            disableButton.setSelected(true);
        }else{
            defaultButton.setSelected(true);       
        }
    }
}
