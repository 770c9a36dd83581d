/*
 * Popup panel that edits a copy of a PadSettings through orientation and presentation radio pairs,
 * a transparency slider, and a choice between the info font size and a custom size spinner. The
 * constructor copies the settings, creates the controls, sizes the buttons and spinner and then
 * lays everything out; sizing must follow creation because it works on buttonPanel and
 * fontSizeSpinner. Every control shares one action listener whose command strings arrive in
 * onCommand, which writes each change into the copy at once. Ok and Cancel only record accepted
 * and close, so the settings passed in are never modified and the edited copy is read through
 * getSettings.
 */
package CVS.chart.toolbar.pad;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class PadSettingsDialog extends PopupContent {

    private OkCancelPane buttonPanel;
    private PadSettings settings;
    private TransparencySlider transparencySlider;
    private RadioButton fontSizeRadio;
    private RadioButton customFontSizeRadio;
    private JComponent fontSizeSpinner;

    private RadioButton verticalRadio;
    private RadioButton horizontalRadio;

    private RadioButton textRadio;
    private RadioButton iconsRadio;

    /**
     * Set only by the Ok and Cancel commands; stays false if the dialog closes in any other way.
     */
    private boolean accepted;


    public PadSettingsDialog(PadSettings theSettings) {
        // Working on a copy keeps the caller's settings untouched whichever button closes the
        // dialog.
        settings = theSettings.copy();

        setBackground(Color.WHITE);
        initComponents();
        sizeButtons();
        buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        // The shared action listener is detached from each control before that control is
        // destroyed or disposed.
        if (buttonPanel != null) {
            buttonPanel.removeListener(getActionListener());
            buttonPanel.destroy();
        }
        transparencySlider.removeActionListener(getActionListener());
        transparencySlider.destroy();

        fontSizeRadio.removeActionListener(getActionListener());
        fontSizeRadio.dispose();
        customFontSizeRadio.removeActionListener(getActionListener());
        customFontSizeRadio.dispose();

        super.destroy();
    }

    private void initComponents() {
        transparencySlider = new TransparencySlider("transparency", settings.getTransparency());
        transparencySlider.setOpaque(false);
        // The slider's command "transparency" is handled in onCommand by reading the slider's
        // current value.
        transparencySlider.addActionListener(getActionListener());

        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        buttonPanel.addListener(getActionListener());

        fontSizeRadio = createRadio("info font size", Messages.getMessage("Properties", "id_info"));
        // The custom radio has no text of its own; the spinner placed right after it in the layout
        // stands for it.
        customFontSizeRadio = createRadio("custom_font_size", "");
        groupRadios(fontSizeRadio, customFontSizeRadio);

        fontSizeSpinner = settings.getFontSizeEditor();

        // The spinner is enabled only while the custom font type is chosen; onCommand keeps this
        // in step when either radio fires.
        if (settings.isCustomFontType()) {
            customFontSizeRadio.setSelected(true);
            fontSizeSpinner.setEnabled(true);
        } else {
            fontSizeRadio.setSelected(true);
            fontSizeSpinner.setEnabled(false);
        }

        fontSizeSpinner = settings.getFontSizeEditor();

        fontSizeSpinner.setOpaque(false);

        // If the editor is not an IntegerEditor the cast fails, the failure is reported, and the
        // editor keeps its own button layout.
        try {
            IntegerEditor fszEditor = (IntegerEditor) fontSizeSpinner;
            fszEditor.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Impose spinning buttons layout for custom font size editor");
        }

        horizontalRadio = createRadio("id_horizontal", Messages.getMessage("Properties", "Horizontal"));
        verticalRadio = createRadio("id_vertical", Messages.getMessage("Properties", "Vertical"));
        groupRadios(horizontalRadio, verticalRadio);

        // Any orientation other than HORIZONTAL, null included, selects the vertical radio;
        // likewise anything but ICONS selects text below.
        if (settings.getOrientation() == Orientation.HORIZONTAL)
            horizontalRadio.setSelected(true);
        else
            verticalRadio.setSelected(true);

        textRadio = createRadio("id_text", Messages.getMessage("Properties", "id_texts"));
        iconsRadio = createRadio("id_icons", Messages.getMessage("Properties", "id_icons"));
        groupRadios(textRadio, iconsRadio);

        if (settings.getPresentation() == Presentation.ICONS)
            iconsRadio.setSelected(true);
        else
            textRadio.setSelected(true);
    }

    private RadioButton createRadio(String command, String text) {
        RadioButton button = new RadioButton(command, text);
        button.setOpaque(false);
        button.addActionListener(getActionListener());
        return button;
    }

    /**
     * The group is not stored: Swing's ButtonGroup.add links each button's model to the group,
     * which keeps it reachable and makes the buttons mutually exclusive.
     */
    private void groupRadios(RadioButton... radioButtons) {
        if (radioButtons == null) return;
        ButtonGroup g = new ButtonGroup();
        for (RadioButton b : radioButtons)
            g.add(b);
    }

    /**
     * Ok and Cancel get equal sizes scaled from the dialog font size, and the spinner gets a fixed
     * size with room for three digits plus 30 pixels.
     */
    private void sizeButtons() {
        Font f = getFont();
        FontMetrics fm = FallbackFont.getMetrics(f);

        buttonPanel.setFont(f);
        int w = (int) SwingUtils2.linearScale(120, 300, getFont().getSize());
        int h = (int) SwingUtils2.linearScale(25, 55, getFont().getSize());

        buttonPanel.setControlSize("Ok", w, h);
        buttonPanel.setControlSize("Cancel", w, h);

        fontSizeSpinner.setFont(f);
        // Impose a font size spinner size as well.
        w = 30 + (fm.charWidth('0') * 3);
        // With a '0' 7 pixels wide and a line height of 15: w = 30 + 21 = 51 and h = max(20, 17) =
        // 20.
        h = Math.max(20, fm.getHeight() + 2);
        Dimension d = new Dimension(w, h);
        // Equal minimum, preferred and maximum sizes stop BoxLayout from stretching or shrinking
        // the spinner.
        fontSizeSpinner.setMaximumSize(d);;
        fontSizeSpinner.setPreferredSize(d);;
        fontSizeSpinner.setMinimumSize(d);;
    }

    public void buildLayout() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        ComponentPanel cPanel = buildContent();
        cPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        add(cPanel, BorderLayout.CENTER);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    private ComponentPanel buildContent() {
        ComponentPanel orientationPanel = createGroupPanel(horizontalRadio, verticalRadio, "Orientation");
        ComponentPanel presentationPanel = createGroupPanel(textRadio, iconsRadio, "Presentation");
        ComponentPanel orientationAndPresentationRow = new TransparentPanel();
        orientationAndPresentationRow.setLayout(new BoxLayout(orientationAndPresentationRow, BoxLayout.X_AXIS));
        orientationAndPresentationRow.add(presentationPanel);
        orientationAndPresentationRow.add(Box.createHorizontalStrut(5));
        orientationAndPresentationRow.add(orientationPanel);

        // The slider is given the orientation panel's preferred width, so that panel must be built
        // before this line.
        Dimension d = orientationPanel.getPreferredSize();
        transparencySlider.setWidth2(d.width);

        String s = Messages.getMessage("Properties", "Transparency") + ":";
        JLabel label = new JLabel(s);
        label.setFont(getFont());

        ComponentPanel transparencyPanel = new TransparentPanel();
        transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));
        transparencyPanel.add(label);
        transparencyPanel.add(Box.createHorizontalStrut(5));
        transparencyPanel.add(Box.createHorizontalGlue());
        transparencyPanel.add(transparencySlider);

        s = Messages.getMessage("Properties", "id_font_size") + ":";
        label = new JLabel(s);
        label.setFont(getFont());

        ComponentPanel fontSizePanel = new TransparentPanel();
        fontSizePanel.setLayout(new BoxLayout(fontSizePanel, BoxLayout.X_AXIS));
        // Glue before the radios pushes them and the spinner to the right end of the row.
        fontSizePanel.add(Box.createHorizontalGlue());
        fontSizePanel.add(fontSizeRadio);
        fontSizePanel.add(Box.createHorizontalStrut(10));
        fontSizePanel.add(customFontSizeRadio);
        fontSizePanel.add(fontSizeSpinner);
        ComponentPanel outerFontSizePanel = new TransparentPanel();
        outerFontSizePanel.setLayout(new BoxLayout(outerFontSizePanel, BoxLayout.X_AXIS));
        outerFontSizePanel.add(label);
        outerFontSizePanel.add(Box.createHorizontalStrut(5));
        outerFontSizePanel.add(Box.createHorizontalGlue());
        outerFontSizePanel.add(fontSizePanel);

        ComponentPanel contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(orientationAndPresentationRow);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(transparencyPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(outerFontSizePanel);
        // Vertical glue at the bottom absorbs spare height so the rows stay packed at the top.
        contentPanel.add(Box.createVerticalGlue());

        return contentPanel;
    }

    private ComponentPanel createGroupPanel(RadioButton b1, RadioButton b2, String title) {
        ComponentPanel groupPanel = new TransparentPanel();

        if(title != null) {
            TitledBorder border = BorderFactory.createTitledBorder(title);
            border.setTitleFont(getFont());
            groupPanel.setBorder(border);
        }

        groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.X_AXIS));

        if (b1 != null) {
            groupPanel.add(b1);
            groupPanel.add(Box.createHorizontalStrut(3));
        }

        if (b2 != null)
            groupPanel.add(b2);

        return groupPanel;
    }

    /**
     * Commands are the strings given to createRadio, the slider and the Ok/Cancel pane; any other
     * command goes to the superclass.
     */
    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Ok")) {
            accepted = true;
            handleClose();
        } else if (cmd.equals("Cancel")) {
            accepted = false;
            handleClose();
        } else if (cmd.equals("info font size")) {
            // Choosing the info size disables the spinner and records the info font type in the
            // copy; the next branch does the reverse.
            fontSizeSpinner.setEnabled(false);
            settings.setCustomFontType(false);
        } else if (cmd.equals("custom_font_size")) {
            fontSizeSpinner.setEnabled(true);
            settings.setCustomFontType(true);
        } else if (cmd.equals("transparency")) {
            int v = transparencySlider.getTransparency();
            settings.setTransparency(v);
        } else if (cmd.equals("id_horizontal")) {
            settings.setOrientation(Orientation.HORIZONTAL);
        } else if (cmd.equals("id_vertical")) {
            settings.setOrientation(Orientation.VERTICAL);
        } else if (cmd.equals("id_icons")) {
            settings.setPresentation(Presentation.ICONS);
        } else if (cmd.equals("id_text")) {
            settings.setPresentation(Presentation.TEXT);
        } else {
            super.onCommand(cmd);
        }
    }

    /**
     * Returns the internal settings copy.
     */
    public PadSettings getSettings() {
        return settings;
    }

    @Override
    public Font getFont() {
        // The factory's plain default font serves all labels, borders and sizing, with the
        // component's own font used only when the factory returns null.
        Font result = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (result == null) return super.getFont();
        else return result;
    }

    public boolean isAccepted() {
        return accepted;
    }

}
