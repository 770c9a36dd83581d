/*
 * Settings pane for login testing that edits a UatConfig (data server URL and port; Keycloak URL,
 * realm and callback port; paper trading host and port) plus an auth mode. The constructor only
 * builds the components. loadConfig fills the fields from the saved user settings, or from the
 * defaults when their versions differ. saveSettings writes the trimmed values, auth mode and
 * version back and reloads AuthConfig. Each section's Reset listener calls back here to restore
 * that section from the defaults. applyFont restyles labels and fields, then gives the text fields
 * fixed sizes.
 */
package CVS.hub.testsettings;

import CVS.AppVersion;
import CVS.auth3.AuthConfig;
import CVS.auth3.AuthMode;
import CVS.auth3.UatConfig;
import CVS.auth3.UatDefaults;
import CVS.auth3.UserSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.MatteBorder;

/**
 * Settings editing pane for Login Testing 
 *
 */
public class LoginTestPane extends ComponentPanel {

    /**
     * Sole child of this pane; it holds every section and is disposed after the sections.
     */
    private ComponentPanel rootPanel;

    /**
     * Data server section: a title row with Reset, a label row and a field row.
     */
    private ComponentPanel dataServerPanel;
    private ComponentButton resetDataButton;
    private EditorField serverUrlField;
    private EditorField serverPortField;
    private AutoSizeLabel dataServerLabel;
    private AutoSizeLabel serverUrlLabel;
    private AutoSizeLabel serverPortLabel;

    /**
     * Keycloak section; callbackField is a CallbackPortPane, read and written through getPort and
     * setPort rather than text.
     */
    private ComponentPanel kcPanel;
    private ComponentButton resetKcButton;
    private EditorField kcUrlField;
    private EditorField kcRealmField;
    private CallbackPortPane callbackField;
    private AutoSizeLabel kcLabel;
    private AutoSizeLabel kcUrlLabel;
    private AutoSizeLabel kcRealmLabel;
    private AutoSizeLabel kcCallbackLabel;

    /**
     * Paper trading section, laid out like the data server section.
     */
    private ComponentPanel ptsPanel;
    private ComponentButton resetPtsButton;
    private EditorField ptsHostField;
    private EditorField ptsPortField;
    private AutoSizeLabel ptsLabel;
    private AutoSizeLabel ptsHostLabel;
    private AutoSizeLabel ptsPortLabel;

    /**
     * Created at declaration, so both exist before the constructor body runs; createAuthPanel and
     * dispose rely on that, and dispose calls authInfoPanel without a null check.
     */
    private AuthModePane authInfoPanel = new AuthModePane();
    private AutoSizeLabel authLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_authentication"));

    /**
     * Create a new settings editor for login testing
     */
    public LoginTestPane() {
        // initRootPanel must run first, because layoutPane adds rootPanel, which is null until
        // then.
        initRootPanel();
        layoutPane();
    }

    @Override
    public void dispose(){
        if(canClose()){
            return;
        }
        // The parent is disposed before its children. All the child disposals share one try, so
        // the first one that throws is reported and the rest are skipped.
        super.dispose();
        try{
            // The null checks let dispose run even for components that were never built.
            if(resetDataButton != null){
                resetDataButton.dispose();
            }
            if(serverUrlField != null){
                serverUrlField.dispose();
            }
            if(serverPortField != null){
                serverPortField.dispose();
            }
            if(resetKcButton != null){
                resetKcButton.dispose();
                resetKcButton = null;
            }
            if(kcUrlField != null){
                kcUrlField.dispose();
            }
            if(kcRealmField != null){
                kcRealmField.dispose();
            }
            if(callbackField != null){
                callbackField.dispose();
            }
            if(resetPtsButton != null){
                resetPtsButton.dispose();
            }
            if(ptsHostField != null){
                ptsHostField.dispose();
            }
            if(ptsPortField != null){
                ptsPortField.dispose();
            }
            if(dataServerPanel != null){
                dataServerPanel.dispose();
            }
            if(kcPanel != null){
                kcPanel.dispose();
            }
            if(ptsPanel != null){
                ptsPanel.dispose();
            }
            if(rootPanel != null){
                rootPanel.dispose();
            }
            authInfoPanel.dispose();
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Release");
        }
    }
    
    //Build the root panel for building layout
    private void initRootPanel(){
        rootPanel = createRootPanel();
    }

    //Build the root panel and its children panel
    private ComponentPanel createRootPanel(){
        ComponentPanel panel = new TransparentPanel();

        // Each builder also stores its buttons, labels and fields in instance fields that
        // populateFields, collectFields, applyFont and the reset methods use later.
        dataServerPanel = createDataServerPanel();
        kcPanel = createKcPanel();
        ptsPanel = createPtsPanel();
        ComponentPanel authPanel = createAuthPanel();

        //Final panel layout
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(authPanel);
        // Leaves 10px of space on each side of the separator between the auth row and the server
        // sections.
        panel.add(Box.createVerticalStrut(10));
        panel.add(new ToolsBarSeparator());
        panel.add(Box.createVerticalStrut(10));
        panel.add(dataServerPanel);
        panel.add(kcPanel);
        panel.add(ptsPanel);

        return panel;
    }

    //Create data server's row
    private ComponentPanel createDataServerPanel(){
        // Its fire listener calls back into resetDataServerFields on this pane.
        resetDataButton = new ComponentButton("reset_data_server");
        resetDataButton.setText("Reset");
        resetDataButton.addFireListener(new DataServerResetListener(this));
        
        
        dataServerLabel = new AutoSizeLabel("Data Server");
        serverUrlLabel = new AutoSizeLabel("URL:");
        serverPortLabel = new AutoSizeLabel("Port:");
        serverUrlField = new EditorField("serverUrl");
        serverPortField = new EditorField("serverPort");

        //Create a panel holding the title row, the label row and the text row
        dataServerPanel = new TransparentPanel();
        dataServerPanel.setLayout(new BoxLayout(dataServerPanel, BoxLayout.Y_AXIS));

        ComponentPanel labelRow = new TransparentPanel();
        labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
        labelRow.add(Box.createHorizontalStrut(5));
        labelRow.add(dataServerLabel);
        // Horizontal glue pushes the Reset button to the right, held 12px off the edge by the
        // trailing strut.
        labelRow.add(Box.createHorizontalGlue());
        labelRow.add(resetDataButton);
        labelRow.add(Box.createHorizontalStrut(12));

        ComponentPanel labelUrlRow = new TransparentPanel();
        labelUrlRow.setLayout(new BoxLayout(labelUrlRow, BoxLayout.X_AXIS));
        labelUrlRow.add(Box.createHorizontalStrut(5));
        labelUrlRow.add(serverUrlLabel);
        // Glue splits the row: the URL label stays at the left and the Port label is pushed right,
        // held off the edge by the trailing strut.
        labelUrlRow.add(Box.createHorizontalGlue());
        labelUrlRow.add(serverPortLabel);
        labelUrlRow.add(Box.createHorizontalStrut(185));

        ComponentPanel textRow = new TransparentPanel();
        textRow.setLayout(new BoxLayout(textRow, BoxLayout.X_AXIS));
        textRow.add(Box.createHorizontalStrut(5));
        textRow.add(serverUrlField);
        textRow.add(Box.createHorizontalGlue());
        textRow.add(serverPortField);
        textRow.add(Box.createHorizontalStrut(111));


        dataServerPanel.add(labelRow);
        dataServerPanel.add(Box.createVerticalStrut(8));
        dataServerPanel.add(labelUrlRow);
        dataServerPanel.add(Box.createVerticalStrut(2));
        dataServerPanel.add(textRow);
        dataServerPanel.add(Box.createVerticalStrut(8));

        // Draws only a bottom rule; the PTS section draws a top rule, so the Keycloak section sits
        // between two lines.
        MatteBorder border = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY);
        dataServerPanel.setBorder(border);

        return dataServerPanel;
    }

    //Create Keycloak server's panel
    private ComponentPanel createKcPanel(){

        // Fires resetKcFields through KcResetListener's LoginTestPane constructor.
        resetKcButton = new ComponentButton("reset");
        resetKcButton.setText("Reset");
        resetKcButton.addFireListener(new KcResetListener(this));
        
        kcLabel = new AutoSizeLabel("Keycloak Server");
        kcUrlField = new EditorField("kcUrl");
        // The fields start empty until loadConfig fills them.
        kcUrlField.setText("");
        kcRealmField = new EditorField("kcRealm");
        kcRealmField.setText("");
        callbackField = new CallbackPortPane();

        ComponentPanel labelRow = new TransparentPanel();
        labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
        labelRow.add(Box.createHorizontalStrut(5));
        labelRow.add(kcLabel);
        labelRow.add(Box.createHorizontalGlue());
        labelRow.add(resetKcButton);
        labelRow.add(Box.createHorizontalStrut(12));

        //Create a panel (with grid bag layout) to arrange three fields:
        //url, callback port, and realm, each with its label and text field.
        ComponentPanel fieldPanel = new TransparentPanel();
        fieldPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell; GridBagLayout copies the constraints on
        // add, so changing kcc afterwards does not affect cells already added.
        GridBagConstraints kcc = new GridBagConstraints();
        kcc.anchor = GridBagConstraints.NORTHWEST;
        kcUrlLabel = new AutoSizeLabel("URL: ");
        kcRealmLabel = new AutoSizeLabel("Realm: ");
        kcCallbackLabel = new AutoSizeLabel("Callback: ");

        //Render label and text field
        kcc.weighty = 0.5;
        kcc.weightx = 1.0;
        kcc.insets = new Insets(2, 5, 0, 5);
        kcc.gridx = 0;
        kcc.gridy = 0;
        fieldPanel.add(kcUrlLabel, kcc);
        // Field rows get a 7px bottom inset as spacing, and label rows get 2px on top.
        kcc.insets = new Insets(0, 5, 7, 5);
        kcc.gridx = 0;
        kcc.gridy = 1;
        fieldPanel.add(kcUrlField, kcc);

        kcc.insets = new Insets(2, 5, 0, 5);
        kcc.gridx = 1;
        kcc.gridy = 0;
        fieldPanel.add(kcCallbackLabel, kcc);
        kcc.insets = new Insets(0, 5, 7, 5);
        kcc.gridx = 1;
        kcc.gridy = 1;
        fieldPanel.add(callbackField, kcc);

        kcc.insets = new Insets(2, 5, 0, 5);
        kcc.gridx = 0;
        kcc.gridy = 2;
        fieldPanel.add(kcRealmLabel, kcc);
        // No bottom inset for the realm field, which is the last item in the grid.
        kcc.insets = new Insets(0, 5, 0, 5);
        kcc.gridx = 0;
        kcc.gridy = 3;
        fieldPanel.add(kcRealmField, kcc);
        
        kcc.insets = new Insets(2, 5, 0, 5);
        kcc.gridx = 1;
        kcc.gridy = 2;
        
        kcc.insets = new Insets(0, 5, 7, 5);
        kcc.gridx = 1;
        kcc.gridy = 3;

        ComponentPanel emptyRow = new TransparentPanel();
        emptyRow.setLayout(new GridBagLayout());
        GridBagConstraints ekcc = new GridBagConstraints();
        ekcc.anchor = GridBagConstraints.NORTHWEST;
        ekcc.weighty = 0.5;
        ekcc.weightx = 1.0;

        //Create organized panel
        ComponentPanel kcPanel = new TransparentPanel();
        kcPanel.setLayout(new BoxLayout(kcPanel, BoxLayout.Y_AXIS));
        kcPanel.add(Box.createVerticalStrut(5));
        kcPanel.add(labelRow);
        kcPanel.add(Box.createVerticalStrut(5));
        kcPanel.add(fieldPanel); 
        kcPanel.add(emptyRow);
        // Vertical glue at the bottom absorbs any extra height given to this section.
        kcPanel.add(Box.createVerticalGlue());

        return kcPanel;
    }

    //Create Paper Trading Server's panel
    private ComponentPanel createPtsPanel(){
        // Fires resetPtsFields through PtsResetListener.
        resetPtsButton = new ComponentButton("reset_pts_server");
        resetPtsButton.setText("Reset");
        resetPtsButton.addFireListener(new PtsResetListener(this));
           
        ptsLabel = new AutoSizeLabel("Paper Trading Server");
        ptsHostLabel = new AutoSizeLabel("Host:");
        ptsPortLabel = new AutoSizeLabel("Port:");
        ptsHostField = new EditorField("ptsHost");
        ptsPortField = new EditorField("ptsPort");


        ptsPanel = new TransparentPanel();
        ptsPanel.setLayout(new BoxLayout(ptsPanel, BoxLayout.Y_AXIS));

        ComponentPanel labelRow = new TransparentPanel();
        labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
        labelRow.add(Box.createHorizontalStrut(5));
        labelRow.add(ptsLabel);
        labelRow.add(Box.createHorizontalGlue());
        labelRow.add(resetPtsButton);
        labelRow.add(Box.createHorizontalStrut(12));

        ComponentPanel labelUrlRow = new TransparentPanel();
        labelUrlRow.setLayout(new BoxLayout(labelUrlRow, BoxLayout.X_AXIS));
        labelUrlRow.add(Box.createHorizontalStrut(5));
        labelUrlRow.add(ptsHostLabel);
        labelUrlRow.add(Box.createHorizontalGlue());
        labelUrlRow.add(ptsPortLabel);
        labelUrlRow.add(Box.createHorizontalStrut(185));

        ComponentPanel textRow = new TransparentPanel();
        textRow.setLayout(new BoxLayout(textRow, BoxLayout.X_AXIS));
        textRow.add(Box.createHorizontalStrut(5));
        textRow.add(ptsHostField);
        textRow.add(Box.createHorizontalGlue());
        textRow.add(ptsPortField);
        textRow.add(Box.createHorizontalStrut(111));


        // Unlike the data server section, this one starts with a 5px strut below its top rule.
        ptsPanel.add(Box.createVerticalStrut(5));
        ptsPanel.add(labelRow);
        ptsPanel.add(Box.createVerticalStrut(8));
        ptsPanel.add(labelUrlRow);
        ptsPanel.add(Box.createVerticalStrut(2));
        ptsPanel.add(textRow);
        ptsPanel.add(Box.createVerticalStrut(8));

        MatteBorder border = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY);
        ptsPanel.setBorder(border);

        return ptsPanel;
    }

    //Create auth information panel for selecting an auth method for login testing 
    private ComponentPanel createAuthPanel(){
        // A horizontal row holding the auth label, then authInfoPanel, with trailing glue keeping
        // both at the left.
        ComponentPanel authPanel = new TransparentPanel();
        authPanel.setLayout(new BoxLayout(authPanel, BoxLayout.X_AXIS));
        authPanel.add(Box.createHorizontalStrut(5));
        authPanel.add(authLabel);
        authPanel.add(Box.createVerticalStrut(5));
        authPanel.add(authInfoPanel);
        authPanel.add(Box.createHorizontalGlue());
        return authPanel;
    }

    //Layout this panel's content - there is only the rootPanel 
    private void layoutPane(){
        try{
            // Failures here are reported rather than thrown, so an error leaves the pane possibly
            // without its content instead of aborting construction.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(rootPanel);
            setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "build hub test settings pane");
        }
    }

    /**
     * Load either the defaults or the user's current config
     * into the fields
     */
    public void loadConfig(){
        
        // Example: defaults at version 4 and user settings at version 3 load the defaults, while
        // equal versions load the saved config. saveSettings stores the defaults' version, so
        // saved values are used until the defaults' version changes.
        int uatDefaultsVersion = UatDefaults.getInstance().getConfigVersion();
        int usersConfigSetting = UserSettings.getInstance().getVersion();
        if(usersConfigSetting != uatDefaultsVersion){
            //Use defaults
            UatConfig defaultsConfig = UatDefaults.getInstance().getDefaults();
            populateFields(defaultsConfig);
        }else{
            //Use user's current settings
            UatConfig saved = UserSettings.getInstance().getSettings();
            populateFields(saved);
        }
    }
    
    /*
     * Load the fields with the configuration values
     */
    private void populateFields(final UatConfig config){
        // The whole fill runs in one try: a null config or a failing getter stops it at that
        // point, leaving earlier fields filled and later ones unchanged, and the error is
        // reported.
        try{
            String dataHost = config.getServerHost();
            serverUrlField.setText(dataHost);

            String dataPort = config.getServerPort();
            serverPortField.setText(dataPort);

            String kcHost = config.getAuthHost();
            kcUrlField.setText(kcHost);

            String kcRealm = config.getRealm();
            kcRealmField.setText(kcRealm);

            String kcCallbackPort = config.getCallbackPort();
            // The callback port goes through CallbackPortPane.setPort, not setText.
            callbackField.setPort(kcCallbackPort);

            String ptsHost = config.getPtsHost();
            ptsHostField.setText(ptsHost);

            String ptsPort = config.getPtsPort();
            ptsPortField.setText(ptsPort);

            // The auth mode is loaded only in development or test builds; otherwise authInfoPanel
            // keeps whatever state it already has.
            if(AppVersion.isDevelOrTest()){
                final AuthMode authMode = UserSettings.getInstance().getAuthMode();
                authInfoPanel.setAuthType(authMode);
            }
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "UAT - loading login testing config");
        }
    }


    /*
     * Save the settings
     */
    public void saveSettings(){
        UatDefaults uatDefaults = UatDefaults.getInstance();
        UserSettings userSettings = UserSettings.getInstance();
        // Recording the defaults' version makes the next loadConfig read these saved settings
        // rather than the defaults.
        userSettings.setVersion(uatDefaults.getConfigVersion());
        // Unlike populateFields, this saves the auth mode in every build.
        final AuthMode authMode = authInfoPanel.getAuthType();
        userSettings.setAuthMode(authMode);
        // collectFields writes into this config object before save() is called. If collecting
        // fails partway, the error is reported and save still runs with whatever was set.
        final UatConfig uatConfig = userSettings.getSettings();
        collectFields(uatConfig);
        userSettings.save();
        AuthConfig.getInstance().reload();
    }

    /*
     * Collect the field values and populate the uatConfig
     * param uatConfig a config to save the user config.
     */
    private void collectFields(final UatConfig uatConfig){
        try{
            // Values are trimmed before storing; a throw at any step skips the remaining fields.
            String dataUrl = serverUrlField.getText().trim();
            String dataPort = serverPortField.getText().trim();
            // Host and port are stored through one call; the PTS pair below works the same way.
            uatConfig.setServer(dataUrl, dataPort);

            String kcUrl = kcUrlField.getText().trim();
            uatConfig.setAuthHost(kcUrl);

            String kcRealm = kcRealmField.getText().trim();
            uatConfig.setRealm(kcRealm);

            String kcCallbackPort = callbackField.getPort();
            uatConfig.setCallbackPort(kcCallbackPort);

            String ptsUrl = ptsHostField.getText().trim();
            String ptsPort = ptsPortField.getText().trim();
            uatConfig.setPts(ptsUrl, ptsPort);
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "UAT - saving login testing config");
        }
    }

    
    /*
     * Apply font to all components and update their sizes
     */
    public void applyFont(final Font font){
        if(canClose()){
            return;
        }

        if(font == null){
            return;
        }
        
        // This is an identity check: a different but equal Font instance still goes through the
        // full update.
        if(getFont() == font){
            return;
        }
        // setFont runs before resizeFields at the end, which sizes the fields from getFont(). That
        // is the only call to resizeFields here, so the fields have no fixed size until applyFont
        // is called.
        setFont(font);

        //let's update label and text field
        try{
            // Section titles and the auth label get a bold variant; everything else gets the font
            // as passed.
            final Font heavy = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            dataServerLabel.setFont(heavy);
            serverUrlLabel.setFont(font);
            serverPortLabel.setFont(font);
            serverUrlField.setFont(font);
            serverPortField.setFont(font);
            
            kcLabel.setFont(heavy);
            kcUrlLabel.setFont(font);
            kcRealmLabel.setFont(font);
            kcCallbackLabel.setFont(font);
            kcUrlField.setFont(font);
            kcRealmField.setFont(font);
            callbackField.setFont(font);
            
            ptsLabel.setFont(heavy);
            ptsHostLabel.setFont(font);
            ptsPortLabel.setFont(font);
            ptsHostField.setFont(font);
            ptsPortField.setFont(font);
            
            authLabel.setFont(heavy);
            authInfoPanel.setFont(font);
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Test Login Settings Pane - Update components font");
        }

        //resize components
        resizeFields();
    }

    
    /*
     * Update sizes for the text field and port box in page
     * the size depends on the current font
     */
    private void resizeFields(){
        if(canClose()){
            return;
        }
        final Font font = getFont();
        if(font == null){
            return;
        }
        
        try{
            FontMetrics fontMetrics = FallbackFont.getMetrics(font);
            // Height is at least 20px, and the base width is at least 100px or six 'W' widths.
            // Example: with height 16 and 'W' 12px wide, fieldHeight = 20 and fieldWidth = max(72,
            // 100) = 100, giving realm 200x20, URL/host 300x20 and port 100x20 (the width that the
            // 185/111 struts place under the "Port:" label). With 'W' 20px wide,
            // fieldWidth = 120, giving URL 360 wide.
            final int fieldHeight = Math.max(fontMetrics.getHeight(), 20);
            final int fieldWidth = Math.max(fontMetrics.charWidth('W') * 6, 100);

            final Dimension realmSize = new Dimension(fieldWidth * 2, fieldHeight);
            kcRealmField.setFixedSize(realmSize);

            final Dimension mainSize = new Dimension(fieldWidth * 3, fieldHeight);
            serverUrlField.setFixedSize(mainSize);
            kcUrlField.setFixedSize(mainSize);
            ptsHostField.setFixedSize(mainSize);

            final Dimension portSize = new Dimension(fieldWidth, fieldHeight);
            // The callback port pane is not given a fixed size here.
            serverPortField.setFixedSize(portSize);
            ptsPortField.setFixedSize(portSize);
            
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Test Login Settings Pane - Update components size");
        }
    }

    /**
     * Reset the fields to their original defaults
     */
    final void resetDataServerFields(){
        try{
            // Both defaults are read before either field is set, so a failure while reading leaves
            // the fields unchanged. Only this section changes, and nothing is saved until
            // saveSettings runs.
            UatConfig defaultConfig = UatDefaults.getInstance().getDefaults();
           
            String dataHost = defaultConfig.getServerHost();
            String dataPort = defaultConfig.getServerPort(); 
            
            serverUrlField.setText(dataHost);
            serverPortField.setText(dataPort);
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Test Login Settings Pane - reset Data Server fields");
        }
    }
    
    
    final void resetKcFields(){
        try{
            // Restores the three Keycloak values from the defaults for KcResetListener; the values
            // are read before any field is set.
            UatConfig defaultConfig = UatDefaults.getInstance().getDefaults();
            String kcUrl = defaultConfig.getAuthHost();
            String kcRealm = defaultConfig.getRealm();
            String kcPort = defaultConfig.getCallbackPort();
            
            kcUrlField.setText(kcUrl);
            kcRealmField.setText(kcRealm);
            callbackField.setPort(kcPort);
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Test Login Settings Pane - reset KC fields");
        }
    }
    
    final void resetPtsFields(){
        try{
            // Restores the paper trading host and port for PtsResetListener; the values are read
            // before any field is set.
            UatConfig defaultConfig = UatDefaults.getInstance().getDefaults();
            String ptsHost = defaultConfig.getPtsHost();
            String ptsPort = defaultConfig.getPtsPort(); 
            
            ptsHostField.setText(ptsHost);
            ptsPortField.setText(ptsPort);
            
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Test Login Settings Pane - reset PTS fields");
        }
    }
}
