/*
 * A popup that edits alarm settings on a private copy of the source. The checkboxes and
 * transparency slider start from the source values. On Ok their states are written into the copy
 * and confirmed is set; on Cancel the copy is left as copied; both then close the popup. The
 * caller checks isConfirmed and reads getSettings, and the source object is not changed here.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class AlarmSettingsDialog extends PopupContent {
    
    private OkCancelPane buttonPanel;
    private AlarmSettings settings;
    /**
     * False until Ok is chosen; Cancel sets it false again.
     */
    private boolean confirmed;
    private CVSCheckBox autohideCheckBox;
    private CVSCheckBox tooltipCheckBox;
    private CVSCheckBox markingsCheckBox;
    private TransparencySlider transparencySlider;
    
    //**********************************************************************
    public AlarmSettingsDialog(AlarmSettings source,
                               AlarmHandle owner) {
        // A copy, so edits never reach the source unless the caller applies them.
        this.settings = new AlarmSettings(source);
        this.confirmed = false;
        
        setTitle(Messages.getMessage("Charts", "id_alm_settings_title"));
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS);
        buttonPanel.addListener(getActionListener());
        
        autohideCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_alm_autohide"));
        autohideCheckBox.setSelected(source.isAutohide());
        
        tooltipCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_alm_show_tooltip"));
        tooltipCheckBox.setSelected(source.isDisplayTooltip());
        
        markingsCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_alm_show_markings"));
        markingsCheckBox.setSelected(source.isDisplayMarkings());
        
        transparencySlider = new TransparencySlider("", source.getTransparency());
        // Caps the slider at 100.
        transparencySlider.setMaxValue(100);
        
        buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose())
            return;
        
        // Child widgets and the button listener are torn down before the settings copy is
        // released; the object returned by getSettings is released here, so read it before
        // destroy.
        transparencySlider.destroy();
        
        tooltipCheckBox.dispose();
        markingsCheckBox.dispose();
        autohideCheckBox.dispose();
        
        buttonPanel.removeListener(getActionListener());
        buttonPanel.destroy();
        
        settings.release();
        super.destroy();
    }

    //**********************************************************************
    private void buildLayout() {
        
        autohideCheckBox.setFixedWidth(80);
        
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(autohideCheckBox);
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(tooltipCheckBox);
        
        ComponentPanel middlePanel = new ComponentPanel();
        middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
        middlePanel.add(Box.createHorizontalStrut(5));
        middlePanel.add(new AutoSizeLabel(Messages.getMessage("Charts", "id_alm_transparency")));
        middlePanel.add(Box.createHorizontalGlue());
        middlePanel.add(transparencySlider);
        
        ComponentPanel bottomPanel = new ComponentPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(markingsCheckBox);
        bottomPanel.add(Box.createHorizontalGlue());
        
        ComponentPanel checkboxPanel = new ComponentPanel();
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));
        checkboxPanel.add(topPanel);
        checkboxPanel.add(Box.createVerticalStrut(5));
        checkboxPanel.add(middlePanel);
        checkboxPanel.add(Box.createVerticalStrut(5));
        checkboxPanel.add(bottomPanel);
        
        // Three rows are stacked with 5-pixel gaps: autohide and tooltip, then the transparency
        // label and slider, then markings; the buttons sit below with 10-pixel spacing and a
        // 10-pixel border.
        setLayout(new BorderLayout(10, 10));
        add(checkboxPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    //**********************************************************************
    public boolean isConfirmed() {
        return confirmed;
    }
    
    public AlarmSettings getSettings() {
        return settings;
    }

    //**********************************************************************
    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            confirmed = true;
            // Each call changes the copy only when the value differs, so options left as they were
            // cause no restart.
            settings.setAutohide(autohideCheckBox.isSelected());
            
            if (tooltipCheckBox.isSelected()) {
                settings.showTooltip();
            }
            else {
                settings.hideTooltip();
            }
            
            if (markingsCheckBox.isSelected()) {
                settings.showMarkings();
            }
            else {
                settings.hideMarkings();
            }
            
            settings.setTransparency(transparencySlider.getTransparency());
            handleClose();
        }
        else if (command.equals("Cancel")) {
            confirmed = false;
            handleClose();
        }
        else {
            // Any other command goes to the base popup handling.
            super.onCommand(command);
        }
    }
    
}
