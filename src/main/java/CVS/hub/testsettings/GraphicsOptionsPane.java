/*
 * Panel for editing graphics options on the settings object obtained from
 * WindowsSettings.copySettings(): five enable/disable/default rows plus the display mode buttons
 * of an OpenGlOptionsPane. The stored values are the rows' own action commands, so selectByCommand
 * and applyChange use the same strings. Every radio click reaches actionPerformed, which maps the
 * command to its option. applyChange writes a changed value into the settings object and shows the
 * restart warning once. Commands not recognized here go to OpenGlPane's handler, and getSetting
 * hands out the edited object.
 */
package CVS.hub.testsettings;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.settings.OSSettings;
import CVS.settings.WindowsSettings;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class GraphicsOptionsPane extends OpenGlPane {
    
    private final WindowsSettings settings;
    private final OpenGlOptionsPane displayModeButtons ;
    /**
     * Set by the first restart warning so that later changes stay silent; dispose clears it.
     */
    private boolean restartWarningShown2;
    private final GraphicsOptionRow directDrawOption;
    private final GraphicsOptionRow transformOption;
    private final GraphicsOptionRow tripleBufferOption;
    private final GraphicsOptionRow vsyncOption;
    private final GraphicsOptionRow scalingOption;
    
    GraphicsOptionsPane(){
        super();
        // Every setter call in this pane targets the object returned here, which is also the
        // object getSetting hands out.
        settings = WindowsSettings.getInstance().copySettings();
        displayModeButtons = new OpenGlOptionsPane(settings, this);
        // These command strings must stay identical to those tested in the matching is...Command
        // method; otherwise clicks on the row fall through to the superclass handler.
        directDrawOption = new GraphicsOptionRow(this,
        "enable direct draw", "disable direct draw", "default direct draw","Direct Draw");
        // Programmatic selection fires no ActionEvent, so building the rows never reaches
        // applyChange or the restart warning.
        directDrawOption.selectByCommand(settings.getDirectDraw());
        transformOption = new GraphicsOptionRow(this,
        "enable transform acceleration", "disable transform acceleration", "default transform acceleration","Trans Acceleration");
        transformOption.selectByCommand(settings.getTransformAcceleration());
        // The disable and default commands for triple buffering omit the word "triple";
        // isTripleBufferCommand tests exactly these strings.
        tripleBufferOption = new GraphicsOptionRow(this,
        "enable triple buffering", "disable buffering", "default buffering","Triple Buffer");
        tripleBufferOption.selectByCommand(settings.getTripleBuffering());
        vsyncOption = new GraphicsOptionRow(this,
        "enable vsync", "disable vsync", "default vsync","Vsync");
        vsyncOption.selectByCommand(settings.getVsync());
        scalingOption = new GraphicsOptionRow(this,
        "enable scaling", "disable scaling", "default scaling","Scaling");
        scalingOption.selectByCommand(settings.getScaling());
        buildLayout();
        setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    }
    
    @Override
    public void dispose() {
        if(canClose()){
            return;
        }
        // Disposing each row removes this pane as the listener on that row's buttons.
        displayModeButtons.dispose();
        directDrawOption.dispose();
        transformOption.dispose();
        tripleBufferOption.dispose();
        vsyncOption.dispose();
        scalingOption.dispose();
        restartWarningShown2 = false;
        super.dispose();
    }
    
    private void buildLayout(){
        // Uses the same one-row, four-cell grid as GraphicsOptionRow, so the display mode controls
        // line up with the other rows; they sit second, under Direct Draw.
        final JPanel radioPanel = new JPanel(new GridLayout(1,4,2,0));
        radioPanel.add(displayModeButtons.getTitleLabel());
        radioPanel.add(displayModeButtons.getEnableButton());
        radioPanel.add(displayModeButtons.getDisableButton());
        radioPanel.add(displayModeButtons.getDefaultButton());
        
        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        contentPanel.add(directDrawOption);
        contentPanel.add(radioPanel);
        contentPanel.add(transformOption);
        contentPanel.add(tripleBufferOption);
        contentPanel.add(vsyncOption);
        contentPanel.add(scalingOption);
        
        // A single cell with full weights and a NORTHWEST anchor: the content keeps its preferred
        // size in the top-left corner and the spare space stays empty.
        setLayout(new GridBagLayout());
        
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        add(contentPanel, gbc);
    }
    
    @Override
    public void actionPerformed(final ActionEvent event){
        // Example: clicking disable on the Direct Draw row gives "disable direct draw", which
        // isDirectDrawCommand matches, so applyChange compares it with settings.getDirectDraw().
        final String command = event.getActionCommand();
        
        if(isDirectDrawCommand(command)){
            final String currentSetting = settings.getDirectDraw();
            applyChange(currentSetting, command, "direct draw");
            return;
        }else if(isTransformCommand(command)){
            final String currentSetting = settings.getTransformAcceleration();
            applyChange(currentSetting, command, "transform acceleration");
            return;
        }else if(isTripleBufferCommand(command)){
            final String currentSetting = settings.getTripleBuffering();
            applyChange(currentSetting, command, "triple buffering");
            return;
        }else if(isVsyncCommand(command)){
            final String currentSetting = settings.getVsync();
            applyChange(currentSetting, command, "vsync");
        }
        
        if(isScalingCommand(command)){
            final String currentSetting = settings.getScaling();
            applyChange(currentSetting, command, "scaling");
        }else{
            super.actionPerformed(event);
        }
    }
    
    private void applyChange(final String currentSetting, 
    final String newSetting, 
    final String option){
        // Objects.equals tolerates a null stored value, and reselecting the current choice changes
        // nothing and shows no warning. Example: with "default vsync" stored, clicking enable
        // calls setVsync("enable vsync") and then shows the warning.
        if(!Objects.equals(currentSetting, newSetting)){
            // option must be one of these literals; an unmatched one writes nothing but still
            // shows the warning.
            switch(option){
                case "direct draw":
                settings.setDirectDraw(newSetting);
                break;
                case "transform acceleration":
                settings.setTransformAcceleration(newSetting);
                break;
                case "triple buffering":
                settings.setTripleBuffering(newSetting);
                break;
                case "vsync":
                settings.setVsync(newSetting);
                break;
                case "scaling":
                settings.setScaling(newSetting);
                break;
            }
            showRestartWarning();
        }
    }
    
    private boolean isDirectDrawCommand(final String command){
        return command.equals("disable direct draw")
        || command.equals("enable direct draw")
        || command.equals("default direct draw");
    }
    
    private boolean isTransformCommand(final String command){
        return command.equals("enable transform acceleration")
        || command.equals("disable transform acceleration")
        || command.equals("default transform acceleration");
    }
    
    private boolean isTripleBufferCommand(final String command){
        return command.equals("enable triple buffering")
        || command.equals("disable buffering")
        || command.equals("default buffering");
    }
    
    private boolean isVsyncCommand(final String command){
        return command.equals("enable vsync")
        || command.equals("disable vsync")
        || command.equals("default vsync");
    }
    
    private boolean isScalingCommand(final String command){
        return command.equals("enable scaling")
        || command.equals("disable scaling")
        || command.equals("default scaling");
    }
    
    //Warn only once that a restart is needed for the changes to apply
    private void showRestartWarning(){
        // The popup is parented to the application's active window and titled with the localized
        // warning text.
        if(!restartWarningShown2){
            final String message = Messages.getMessage("General" , "id_application_must_restart");
            new MessageWindow(message , MessageWindow.warningLevel).showPopupTitled(
            CVSApplication.getInstance().getActiveWindow2(),
            Messages.getMessage("General" , "Warning"), true);
            restartWarningShown2 = true;
        }
    }
    
    @Override
    public OSSettings getSetting() {
        // The same object was passed to OpenGlOptionsPane at construction.
        return settings;
    }
    
}
