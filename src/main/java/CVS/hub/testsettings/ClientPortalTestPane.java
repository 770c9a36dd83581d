package CVS.hub.testsettings;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.clientportal.ClientPortalSettings;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * It shows the configuration for the client portal override used for testing
 * purposes.
 */
class ClientPortalTestPane extends ComponentPanel implements CheckListener
{

    /** Enables the client portal override. */
    private CVSCheckBox overrideCheckBox = new CVSCheckBox("ovr", "Override");
    /** The client portal host. */
    private EditorField hostField;
    /** The client portal port. */
    private IntegerField2 portField;

    /**
     * Builds the panel.
     */
    public ClientPortalTestPane()
    {
        // register the listener to update the gui
        overrideCheckBox.addCheckListener(this);
        hostField = new EditorField("host");
        portField = new IntegerField2("port");
        portField.setMinimum(0);    // ports between 0 and 65535
        portField.setMaximum(65535);

        // Create layout and size the components
        buildLayout();
        // Sizing reads getFont(). If the panel has no font yet this returns without sizing, and
        // updateFont sizes the fields later.
        updateComponentSizes();
    }

    /**
     * Releases the panel resources and listeners.
     */
    @Override
    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        hostField.dispose();
        portField.dispose();
        overrideCheckBox.removeCheckListener(this);
        overrideCheckBox.dispose();
        super.destroy();
    }

    /**
     * Builds the components layout.
     */
    private void buildLayout()
    {
        // A failure while building is reported instead of thrown, so the constructor still
        // completes with a partly built layout.
        try
        {
            // the checkbox to enable/disable the override
            ComponentPanel pnCheckbox = new ComponentPanel();
            pnCheckbox.setLayout(new BoxLayout(pnCheckbox, BoxLayout.X_AXIS));
            pnCheckbox.add(overrideCheckBox);
            pnCheckbox.add(Box.createHorizontalGlue());
            pnCheckbox.add(Box.createHorizontalStrut(3));

            // the address fields in a grid bag layout
            ComponentPanel pnGrid = new ComponentPanel();
            pnGrid.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(0, 0, 5, 5);
            c.weighty = 0.5;
            c.weightx = 1;
            AutoSizeLabel lbAddress = new AutoSizeLabel("Address");
            AutoSizeLabel lbColon = new AutoSizeLabel(":");
            pnGrid.add(lbAddress, c);
            pnGrid.add(hostField, c);
            pnGrid.add(lbColon, c);
            // REMAINDER on the last cell ends the grid row, so label, host, colon and port share
            // one line.
            c.gridwidth = GridBagConstraints.REMAINDER;
            pnGrid.add(portField, c);

            // aggregate the checkbox with the address fields grid
            ComponentPanel pnLayout = new ComponentPanel();
            pnLayout.setLayout(new BoxLayout(pnLayout, BoxLayout.Y_AXIS));
            pnLayout.add(pnCheckbox);
            pnLayout.add(Box.createVerticalStrut(5));
            pnLayout.add(pnGrid);
            pnLayout.add(Box.createVerticalGlue());

            // set the main pane layout
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(pnLayout);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Test - build client portal test settings pane");
        }
    }

    /**
     * Updates the font of the pane and its components, then resizes the
     * components to fit the new font.
     *
     * @param font is the new panel font.
     */
    public void updateFont(Font font)
    {
        if (canClose() || font == null)
        {
            return;
        }

        if (getFont() == font) // font seems to be the same
        {
            return;
        }

        setFont(font);
        hostField.setFont(font);
        overrideCheckBox.setFont(font);
        portField.setFont(font);

        // properly adjust the size of the components
        updateComponentSizes();
    }

    /**
     * Will be called when the checkbox changes the state.
     * @param name is the name of the event source.
     * @param checked is the new check state.
     */
    @Override
    public void checkPerformed(String name, boolean checked)
    {
        // Host and port follow the checkbox. Their text is kept while they are disabled and is
        // still stored by saveConfig.
        hostField.setEnabled(checked);
        portField.setEnabled(checked);
    }

    /**
     * Loads the configuration to the GUI.
     * @param settings is the client portal configuration.
     */
    public void loadConfig(ClientPortalSettings settings)
    {
        // Outside development or test builds nothing is loaded, and the fields keep their empty
        // defaults.
        if (!ProductConfig.isDevelOrTest())
        {
            return;
        }

        try
        {
            boolean enabled = settings.isEnabled();
            overrideCheckBox.setSelected(enabled);
            hostField.setEnabled(enabled);
            portField.setEnabled(enabled);

            String host = settings.getHost();
            hostField.setText(host);

            int port = settings.getPort();
            portField.setText(Integer.toString(port));
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Load the testing config");
        }
    }

    /**
     * Saves the GUI data to the configuration object.
     * @param settings is the client portal settings object to store the config
     * to.
     */
    public void saveConfig(ClientPortalSettings settings)
    {
        try
        {
            // Same build check as loadConfig: in other builds the settings object is left
            // unchanged.
            if (!ProductConfig.isDevelOrTest())
            {
                return;
            }

            settings.setEnabled(overrideCheckBox.isSelected());
            // The host is trimmed before storing, and the port comes from the field bounded to
            // 0..65535.
            settings.setConnection(hostField.getText().trim(), portField.getValue());
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Save the testing config");
        }
    }

    /**
     * Recalculates the size of the address fields from the current font.
     */
    private void updateComponentSizes()
    {
        if (canClose())
        {
            return;
        }

        Font font = getFont();

        if (font == null)
        {
            return;
        }

        try
        {
            FontMetrics fm = FallbackFont.getMetrics(font);
            int tall = Math.max(fm.getHeight(), 20);
            // Example: with a 'W' 12 px wide and an 18 px line, aw = max(72, 100) = 100 and tall =
            // max(18, 20) = 20. The host field is then 200x20 and the port field 100x20.
            int aw = Math.max(fm.charWidth('W') * 6, 100);
            Dimension dim = new Dimension(aw * 2, tall);
            Dimension half = new Dimension(aw, tall);
            hostField.setFixedSize(dim);
            portField.setFixedSize(half);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "Test Client Portal Settings Pane - update components size");
        }
    }
}
