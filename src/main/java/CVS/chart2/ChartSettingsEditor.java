/*
 * Panel for editing ChartSettings: a check box for the active flag, with a CheckBoxBorder built on
 * that box set as the panel border, plus color swatches for the puts and calls charts. The
 * constructor reads every value from the settings, clicks reach handleClick through a
 * SettingsEditorMouseListener, and saveToSettings writes the active flag and all four colors back.
 * The background and foreground swatches are not placed in the layout; they hold colors read from
 * the settings or given through setColors, and are saved with the rest.
 */
package CVS.chart2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.shapes.CheckBoxBorder;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * ChartSettingsEditor
 * <p/>
 * Settings editor for the chart pane.  Features control
 * over active state (visible/not visible) and colors
 * of the two charts.
 */
public class ChartSettingsEditor extends ComponentPanel {
    private ChartSettings settings;

    private CVSCheckBox activeBox;
    private ColorSwatch backgroundEditor;
    private ColorSwatch foregroundEditor;
    private ColorSwatch putsEditor;
    private ColorSwatch callsEditor;

    private CheckBoxBorder border;
    private SettingsEditorMouseListener mouseHandler;

    /**
     * Creates a new instance of this class.
     *
     */
    public ChartSettingsEditor(ChartSettings settings) {
        this.settings = settings;

        // Components
        activeBox = new CVSCheckBox("", Messages.getMessage("General", "Charts"));
        activeBox.setFixedHeight(20);
        backgroundEditor = new ColorSwatch("");
        foregroundEditor = new ColorSwatch("");
        putsEditor = new ColorSwatch("");
        callsEditor = new ColorSwatch("");

        // Make sure we display the group box's border.
        border = new CheckBoxBorder(activeBox);

        // Listeners
        mouseHandler = new SettingsEditorMouseListener(this);
        // The panel listens for clicks itself, and handleClick decides whether a click hit the
        // check box.
        addMouseListener(mouseHandler);

        // Layout
        buildLayout();

        activeBox.setSelected(settings.isActive());
        // The puts and calls swatches start enabled only when charts are active, matching the
        // check box.
        putsEditor.setEnabled(settings.isActive());
        callsEditor.setEnabled(settings.isActive());
        backgroundEditor.setColor(settings.getColor(ColorKey.BACKGROUND));
        foregroundEditor.setColor(settings.getColor(ColorKey.FOREGROUND));
        putsEditor.setColor(settings.getColor(ColorKey.PUTS_CHART));
        callsEditor.setColor(settings.getColor(ColorKey.CALLS_CHART));
    }

    /**
     * Releases the editor components.
     */
    @Override
    public void cleanup() {
        if (canClose()) {
            return;
        }

        activeBox.dispose();
        backgroundEditor.cleanup();
        foregroundEditor.cleanup();
        putsEditor.cleanup();
        callsEditor.cleanup();

        super.cleanup();
    }

    private void buildLayout() {
        try {
            BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
            setLayout(boxLayout);

            setBorder(border);

            ComponentPanel putsLabelPanel = new ComponentPanel();
            boxLayout = new BoxLayout(putsLabelPanel, BoxLayout.X_AXIS);
            putsLabelPanel.setLayout(boxLayout);

            AutoSizeLabel putsLabel = new AutoSizeLabel(Messages.getMessage("Options", "Puts"));

            putsLabelPanel.add(putsLabel);
            putsLabelPanel.add(Box.createHorizontalGlue());
            putsLabelPanel.add(putsEditor);
            // Each swatch gets a fixed size derived from the plain default font; see sizeEditor.
            sizeEditor(putsEditor);

            ComponentPanel callsLabelPanel = new ComponentPanel();
            boxLayout = new BoxLayout(callsLabelPanel, BoxLayout.X_AXIS);
            callsLabelPanel.setLayout(boxLayout);

            AutoSizeLabel callsLabel = new AutoSizeLabel(Messages.getMessage("Options", "Calls"));

            callsLabelPanel.add(callsLabel);
            callsLabelPanel.add(Box.createHorizontalGlue());
            callsLabelPanel.add(callsEditor);
            sizeEditor(callsEditor);

            // Struts of 6, 6 and 5 pixels separate the border top, the two rows and the bottom.
            add(Box.createVerticalStrut(6));
            add(putsLabelPanel);
            add(Box.createVerticalStrut(6));
            add(callsLabelPanel);
            add(Box.createVerticalStrut(5));

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart settings editor - build");
        }
    }

    private void sizeEditor(ColorSwatch editor) {
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = getFontMetrics(font);

            // Width allows six 'W' glyphs plus 40 pixels, and height one text line plus 6; with a
            // 10 pixel 'W' and a 15 pixel line height the swatch is 100 by 21.
            int width = fm.charWidth('W') * 6 + 40;
            int height = fm.getHeight() + 6;

            editor.setFixedSize(width, height);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart settings editor - set editor size");
        }
    }

    public void saveToSettings() {
        try {
            // Writes the check box state and the colors of all four swatches, including the two
            // not shown; setColor skips any null color.
            settings.setActive(activeBox.isSelected());
            settings.setColor(ColorKey.BACKGROUND, backgroundEditor.getColor());
            settings.setColor(ColorKey.FOREGROUND, foregroundEditor.getColor());
            settings.setColor(ColorKey.PUTS_CHART, putsEditor.getColor());
            settings.setColor(ColorKey.CALLS_CHART, callsEditor.getColor());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - chart settings editor - save to settings");
        }
    }

    void handleClick(int x, int y) {
        try {
            // Only clicks inside the check box bounds toggle it.
            if (activeBox.getBounds().contains(x, y)) {
                // Click was on the checkbox
                Boolean data = activeBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                // Flips the current selection: a selected box yields FALSE, an unselected one
                // TRUE.
                data = (data == Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE;

                activeBox.setSelected(data);
                // The two swatches are enabled or disabled together with the box; nothing reaches
                // the settings until saveToSettings.
                putsEditor.setEnabled(data);
                callsEditor.setEnabled(data);

                repaint();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - mouse clicked on the checkbox Charts");
        }

    }

    public void setColors(Color bgColor, Color fgColor) {
        try {
            // These swatches are not displayed, so this only changes the colors that
            // saveToSettings will store.
            backgroundEditor.setColor(bgColor);
            foregroundEditor.setColor(fgColor);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - set bgColor and fgColor for the Charts");
        }
    }
}
