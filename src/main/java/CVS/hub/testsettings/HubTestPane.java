/*
 * Builds a settings pane for overriding the hub endpoints in development or test builds. An
 * Override checkbox gates a Secured checkbox and editable web address and port, server address and
 * port, and server path fields. The constructor builds the components with createSettingsPanel and
 * then mounts them with layoutPane. loadConfig copies a HubSettings into the controls and
 * saveConfig writes them back; both do nothing unless ProductConfig.isDevelOrTest() is true, and
 * the same check guards the Override toggle handled in onOverrideAction. updateFonts pushes one
 * font to every label and input, then recomputes the field sizes from that font's metrics.
 */
package CVS.hub.testsettings;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.Hub.HubSettings;
import CVS.tabs.ListenableCheckBox;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class HubTestPane extends ComponentPanel {

    /**
     * Outer panel holding the checkbox row and the fields grid. It is created by initPanel and
     * added to this pane by layoutPane, so it must exist before layoutPane runs.
     */
    private ComponentPanel contentPanel;
    private ListenableCheckBox overrideCheckBox;
    private ListenableCheckBox securedCheckBox;
    /**
     * Kept so that dispose can detach it from the override checkbox before that box is reset.
     */
    private DrawerListener overrideListener;

    private EditorField webAddressField;
    private IntegerField2 webPortField;
    private EditorField serverAddressField;
    private IntegerField2 serverPortField;
    private EditorField pathField;
    /**
     * The labels are kept in fields rather than created inline so that updateFonts can restyle
     * them; the separator is not kept and is not refonted.
     */
    private AutoSizeLabel webLabel;
    private AutoSizeLabel serverColonLabel;
    private AutoSizeLabel webColonLabel;
    private AutoSizeLabel serverLabel;
    private AutoSizeLabel slashLabel;

    //----------------------------------------------------------------------------------------------
    public HubTestPane() {

        // Order matters: layoutPane adds contentPanel, which initPanel creates.
        initPanel();
        layoutPane();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void dispose() {

        // Returns without releasing anything when canClose() reports true. Otherwise the base
        // class is disposed first and then each owned component.
        if (canClose())
            return;
        super.dispose();

        // One try covers every release step, so the first failure is reported under "Release" and
        // the steps after it are skipped instead of the exception escaping.
        try {

            // The listener is detached before the box is reset and nulled, and the fields are
            // cleared so that a second pass skips these steps.
            if (overrideCheckBox != null && overrideListener != null) {
                overrideCheckBox.removeActionListener(overrideListener);
                overrideListener = null;
            }

            if (overrideCheckBox != null) {
                overrideCheckBox.reset();
                overrideCheckBox = null;
            }

            if (securedCheckBox != null) {
                securedCheckBox.reset();
                securedCheckBox = null;
            }

            if (webAddressField != null)
                webAddressField.dispose();

            if (webPortField != null)
                webPortField.dispose();

            if (serverAddressField != null)
                serverAddressField.dispose();

            if (webPortField != null)
                serverPortField.dispose();

            if (contentPanel != null)
                contentPanel.dispose();

            if (pathField != null)
                pathField.dispose();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Release");
        }
    }

    //----------------------------------------------------------------------------------------------
    private void initPanel() {

        contentPanel = createSettingsPanel();
    }

    //----------------------------------------------------------------------------------------------
    private ComponentPanel createSettingsPanel() {

        // create the listener
        overrideListener = new DrawerListener(this);

        // create the override checkbox
        overrideCheckBox = new ListenableCheckBox("Override");
        // This command string must match the one onOverrideAction tests; that method ignores
        // events carrying any other command.
        overrideCheckBox.setActionCommand("Override");
        overrideCheckBox.addActionListener(overrideListener);

        // create the checkbox
        securedCheckBox = new ListenableCheckBox("Secured");

        // create the fields
        webAddressField = new EditorField("webAddress");
        webAddressField.setText("testhub.example");

        // Port fields are limited to 0–65535, the full TCP/UDP port range.
        webPortField = new IntegerField2("webAddressPort");
        webPortField.setText("9100");
        webPortField.setMinimum(0);
        webPortField.setMaximum(65535);

        serverAddressField = new EditorField("serverAddress");
        serverAddressField.setText("testhub.example");

        serverPortField = new IntegerField2("serverAddressPort");
        serverPortField.setText("9101");
        serverPortField.setMinimum(0);
        serverPortField.setMaximum(65535);

        pathField = new EditorField("pathField");

        // disable the override by default
        overrideCheckBox.setSelected(false);
        securedCheckBox.setSelected(false);
        webAddressField.setEnabled(false);
        webPortField.setEnabled(false);
        serverAddressField.setEnabled(false);
        serverPortField.setEnabled(false);
        pathField.setEnabled(false);

        // create the button panel
        ComponentPanel buttonPanel = new ComponentPanel();
        // Override sits at the left, the glue pushes Secured to the right edge, and the 3-pixel
        // strut keeps it off that edge.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(overrideCheckBox);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(securedCheckBox);
        buttonPanel.add(Box.createHorizontalStrut(3));

        // create the fields panel
        ComponentPanel fieldsPanel = new ComponentPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        // Each cell gets a 5-pixel gap below and to its right, and NORTHWEST pins a component to
        // the top-left of a cell larger than it is.
        gc.insets = new Insets(0, 0, 5, 5);
        // weightx 1 spreads extra width across the columns. weighty 0.5 applies only to the web
        // row and the separator, which share the extra height until it is reset below.
        gc.weighty = 0.5;
        gc.weightx = 1;

        webLabel = new AutoSizeLabel("Web");
        webColonLabel = new AutoSizeLabel(":");
        serverColonLabel = new AutoSizeLabel(":");
        serverLabel = new AutoSizeLabel("Server");
        slashLabel = new AutoSizeLabel("/");

        // add the web row
        fieldsPanel.add(webLabel, gc);
        fieldsPanel.add(webAddressField, gc);
        fieldsPanel.add(webColonLabel, gc);
        // REMAINDER ends the row after the port field, so the web row fills columns 0–3 as label,
        // address, colon, port.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        fieldsPanel.add(webPortField, gc);
        
        // add divider
        gc.fill = GridBagConstraints.HORIZONTAL;
        fieldsPanel.add(new ToolsBarSeparator(), gc);
        
        // Restore single-column, unstretched cells with no vertical weight for the server row.
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.gridwidth = 1;

        // add the server row
        fieldsPanel.add(serverLabel, gc);
        fieldsPanel.add(serverAddressField, gc);
        fieldsPanel.add(serverColonLabel, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        fieldsPanel.add(serverPortField, gc);

        // An explicit gridx puts the slash in column 2 under the colons and the path in column 3
        // under the ports. With gridy left relative, each goes below the last component in its
        // column, forming a third row that reads "/ path".
        gc.gridx = 2;
        gc.gridwidth = 1;
        fieldsPanel.add(slashLabel, gc);
        gc.gridx = 3;
        fieldsPanel.add(pathField, gc);

        // create the composite panel
        ComponentPanel panel = new ComponentPanel();
        // Stacks the checkbox row, a 5-pixel gap and the grid; the trailing glue takes spare
        // height so the content stays at the top.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buttonPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(fieldsPanel);
        panel.add(Box.createVerticalGlue());

        // return the panel
        return panel;
    }

    //----------------------------------------------------------------------------------------------
    void onOverrideAction(ActionEvent e) {

        // Only events carrying the "Override" command, the one set on the override checkbox,
        // change anything.
        if (!e.getActionCommand().equals("Override"))
            return;

        // Outside development or test builds the toggle leaves the fields as they are.
        if (!ProductConfig.isDevelOrTest())
            return;

        // Reads the box's state after the click: ticking it enables the Secured box and all five
        // inputs, and unticking disables them.
        boolean value = overrideCheckBox.isSelected();
        setFieldsEnabled(value);
    }

    //----------------------------------------------------------------------------------------------
    private void setFieldsEnabled(boolean enabled) {

        securedCheckBox.setEnabled(enabled);
        webAddressField.setEnabled(enabled);
        webPortField.setEnabled(enabled);
        serverAddressField.setEnabled(enabled);
        serverPortField.setEnabled(enabled);
        pathField.setEnabled(enabled);
    }

    //----------------------------------------------------------------------------------------------
    private void layoutPane() {

        try {

            // create the panel
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // contentPanel must already have been built by initPanel. A failure here is reported
            // rather than thrown.
            add(contentPanel);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "build hub test settings pane");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void loadConfig(HubSettings settings) {

        // Outside development or test builds the controls keep their construction-time values.
        if (!ProductConfig.isDevelOrTest())
            return;

        try {
            boolean override = settings.isOverride();
            overrideCheckBox.setSelected(override);

            boolean secured = settings.isSecured();
            securedCheckBox.setSelected(secured);

            // The five text inputs follow the loaded override flag.
            webAddressField.setEnabled(override);
            webPortField.setEnabled(override);
            serverAddressField.setEnabled(override);
            serverPortField.setEnabled(override);
            pathField.setEnabled(override);

            String webAddress = settings.getWebAddress();
            webAddressField.setText(webAddress);

            String serverAddress = settings.getServerAddress();
            serverAddressField.setText(serverAddress);

            // Ports are shown as decimal text; their 0–65535 limits were set in
            // createSettingsPanel.
            int webPort = settings.getWebPort();
            webPortField.setText(Integer.toString(webPort));
            int serverPort = settings.getServerPort();
            serverPortField.setText(Integer.toString(serverPort));

            String serverPath = settings.getServerPath();
            pathField.setText(serverPath);

        } catch (Throwable t) {
            // Any failure, such as a null settings argument, is reported. Controls set before the
            // failure keep their new values.
            ErrorReporter.report(t, getClass(), "Loading hub testing config");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void saveConfig(HubSettings settings) {

        try {

            // Nothing is written outside development or test builds. Otherwise every value is
            // saved whether or not Override is ticked.
            if (!ProductConfig.isDevelOrTest())
                return;

            settings.setOverride(overrideCheckBox.isSelected());
            settings.setSecured(securedCheckBox.isSelected());
            // Addresses and the path are trimmed before storing. The web endpoint is saved with a
            // null path, while the server endpoint gets the path field's text.
            settings.setWebEndpoint(webAddressField.getText().trim(), webPortField.getValue(), null);
            settings.setServerEndpoint(serverAddressField.getText().trim(), serverPortField.getValue(), pathField.getText().trim());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "save the hub testing config");
        }

    }

    //----------------------------------------------------------------------------------------------
    public void updateFonts(Font font) {

        // Skips the work when canClose() is true, when no font is given, or, in the next check,
        // when this exact Font instance is already set. That check compares by reference, so an
        // equal but distinct Font is applied again.
        if (canClose() || font == null)
            return;

        if (getFont() == font)
            return;

        // store the font
        setFont(font);

        try {

            // update the labels font
            serverColonLabel.setFont(font);
            webColonLabel.setFont(font);
            slashLabel.setFont(font);
            serverLabel.setFont(font);
            webLabel.setFont(font);

            // update the components fonts
            overrideCheckBox.setFont(font);
            securedCheckBox.setFont(font);
            webAddressField.setFont(font);
            webPortField.setFont(font);
            serverAddressField.setFont(font);
            serverPortField.setFont(font);
            pathField.setFont(font);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Test Hub Settings Pane - Update components font");
        }

        // update the components size
        updateSizes();
    }

    //----------------------------------------------------------------------------------------------
    private void updateSizes() {

        if (canClose())
            return;

        Font font = getFont();
        if (font == null)
            return;

        try {

            // get the font metrics
            FontMetrics fm = FallbackFont.getMetrics(font);

            // The field height is the font's line height but never under 20 pixels; for example, a
            // 16-pixel line height gives 20.
            int height = fm.getHeight();
            height = Math.max(height, 20);

            // The unit width is six 'W' glyphs, with a minimum of 100 pixels. A 12-pixel W gives
            // 72, which is raised to 100, while a 20-pixel W gives 120.
            int W = fm.charWidth('W') * 6;
            W = Math.max(W, 100);

            // create the components sizes
            Dimension rectDim = new Dimension(2 * W, height);
            Dimension sqrDim = new Dimension(W, height);

            // update the components sizes
            pathField.setFixedSize(sqrDim);
            serverAddressField.setFixedSize(rectDim);
            webAddressField.setFixedSize(rectDim);
            webPortField.setFixedSize(sqrDim);
            serverPortField.setFixedSize(sqrDim);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Test Hub Settings Pane - Update components size");
        }
    }

}
