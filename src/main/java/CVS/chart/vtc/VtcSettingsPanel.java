/*
 * Builds a Swing options panel whose radio pair, two checkboxes, two color swatches and
 * transparency slider are seeded from a VolumeTradeSettings and read back on demand. The
 * constructor makes a new settings instance from the incoming one, creates the controls, and lays
 * them out in four left-aligned rows via buildLayout. It then sets each control's initial state.
 * getSettings writes the current control values into that private instance and returns the same
 * object every time, and destroy later releases it. The volume color is held in widthInput and the
 * trades color in alphaInput.
 */
package CVS.chart.vtc;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * User-facing Settings panel for Volume Trade Clusters configuration.
 *
 * <p>
 * This panel provides UI controls for editing {@link VolumeTradeSettings},
 * including alignment, enabled modes, base colors, and transparency.
 * </p>
 *
 * <p>
 * The panel operates on a copy of the initial Settings, which
 * {@link #getSettings()} fills from the controls and returns.
 * </p>
 */
public class VtcSettingsPanel extends ComponentPanel {

    /**
     * Instance edited and returned by getSettings and released by destroy.
     */
    private VolumeTradeSettings settings;

    private RadioButton toLeftCheck;
    private RadioButton toRightCheck;

    private CVSCheckBox volumeCheck;
    private CVSCheckBox tradesCheck;

    private ColorSwatch widthInput;
    private ColorSwatch alphaInput;
    private TransparencySlider transparencyBox;

    /**
     * Creates a VTC Settings panel initialized from the provided Settings.
     *
     * @param initialSettings initial Settings to edit; copied defensively
     */
    public VtcSettingsPanel(VolumeTradeSettings initialSettings) {
        // Edits go to this new instance, not to initialSettings itself.
        this.settings = new VolumeTradeSettings(initialSettings);

        toLeftCheck = new RadioButton("", Messages.getMessage("Charts", "id_vtc_to_left"));
        toRightCheck = new RadioButton("", Messages.getMessage("Charts", "id_vtc_to_right"));
        RadioGroup group = new RadioGroup();
        group.addRadio(toLeftCheck);
        group.addRadio(toRightCheck);

        volumeCheck = new CVSCheckBox("", Messages.getMessage("Charts", "id_vtc_volume"));
        tradesCheck = new CVSCheckBox("", Messages.getMessage("Charts", "id_vtc_trades"));
        widthInput = new ColorSwatch("");
        alphaInput = new ColorSwatch("");
        // The slider takes its starting value here, unlike the other controls, whose states are
        // set after buildLayout.
        transparencyBox = new TransparencySlider("", initialSettings.getTransparency());

        buildLayout();

        if (initialSettings.getTradesEnabled()) {
            tradesCheck.setSelected(true);
        }

        if (initialSettings.getVolumesEnabled()) {
            volumeCheck.setSelected(true);
        }

        // Any alignment other than LEFT_OF_SCALE, null included, selects the right radio, so one
        // radio always starts selected.
        if (initialSettings.getAlignment() == ScaleSide.LEFT_OF_SCALE) {
            toLeftCheck.setSelected(true);
        } else {
            toRightCheck.setSelected(true);
        }

        widthInput.setColor(initialSettings.getVolumesColor());
        alphaInput.setColor(initialSettings.getTradesColor());
    }

    /**
     * Releases UI resources and internal references.
     */
    @Override
    public void destroy() {
        // When canClose() returns true, nothing is disposed and the superclass destroy is not
        // called.
        if (canClose()) {
            return;
        }

        widthInput.destroy();
        alphaInput.destroy();

        volumeCheck.dispose();
        tradesCheck.dispose();

        toLeftCheck.dispose();
        toRightCheck.dispose();

        // Releases the same instance that getSettings returns.
        settings.release();

        super.destroy();
    }

    /**
     * @return panel name shown in options tree
     */
    @Override
    public String getName() {
        return Messages.getMessage("Charts", "id_vtc_name");
    }

    /**
     * Returns current panel Settings.
     *
     * @return configured {@link VolumeTradeSettings}
     */
    public VolumeTradeSettings getSettings() {
        // Overwrites the private instance with the live control state on each call; repeated calls
        // return the same object.
        settings.setTradesEnabled(tradesCheck.isSelected());
        settings.setVolumesEnabled(volumeCheck.isSelected());

        // If neither radio is selected, the alignment already stored in the instance stays
        // unchanged.
        if (toLeftCheck.isSelected()) {
            settings.setAlignment(ScaleSide.LEFT_OF_SCALE);
        } else if (toRightCheck.isSelected()) {
            settings.setAlignment(ScaleSide.RIGHT_OF_SCALE);
        }

        settings.setVolumesColor(widthInput.getColor());
        settings.setTradesColor(alphaInput.getColor());
        settings.setTransparency(transparencyBox.getTransparency());

        return settings;
    }

    private void buildLayout() {
        FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Row height is line height plus 6; for example, a 15-pixel line gives 21.
        int iH = metrics.getHeight() + 6;
        // Column width fits six 'W' glyphs plus 30; for example, an 11-pixel W gives 6*11+30 = 96.
        int iW = (metrics.charWidth('W') * 6) + 30;

        // Color swatches, checkboxes and the transparency label share this size, so the second
        // column lines up across rows 2 to 4.
        widthInput.setSize2(new Dimension(iW, iH));
        alphaInput.setSize2(new Dimension(iW, iH));
        volumeCheck.setFixedSize(iW, iH);
        tradesCheck.setFixedSize(iW, iH);

        // 1. Row
        ComponentPanel row_1 = new ComponentPanel();
        BoxLayout layout = new BoxLayout(row_1, BoxLayout.X_AXIS);
        row_1.setLayout(layout);

        // Each row starts with a 5-pixel indent and ends with horizontal glue that takes the spare
        // width, keeping the controls at the left.
        row_1.add(Box.createHorizontalStrut(5));

        row_1.add(toLeftCheck);
        row_1.add(toRightCheck);

        row_1.add(Box.createHorizontalGlue());

        // 2. Row
        ComponentPanel row_2 = new ComponentPanel();
        layout = new BoxLayout(row_2, BoxLayout.X_AXIS);
        row_2.setLayout(layout);

        row_2.add(Box.createHorizontalStrut(5));

        row_2.add(volumeCheck);
        row_2.add(widthInput);

        row_2.add(Box.createHorizontalGlue());

        // 3. Row
        ComponentPanel row_3 = new ComponentPanel();
        layout = new BoxLayout(row_3, BoxLayout.X_AXIS);
        row_3.setLayout(layout);

        row_3.add(Box.createHorizontalStrut(5));

        row_3.add(tradesCheck);
        row_3.add(alphaInput);

        row_3.add(Box.createHorizontalGlue());

        // 4. Row
        AutoSizeLabel tL = new AutoSizeLabel(Messages.getMessage("Charts", "id_vtc_transparency"));
        tL.setFixedSize(iW, iH);
        // Matching the column width keeps the slider as wide as the color swatches above it.
        transparencyBox.setWidth2(iW);

        ComponentPanel row_4 = new ComponentPanel();
        layout = new BoxLayout(row_4, BoxLayout.X_AXIS);
        row_4.setLayout(layout);

        row_4.add(Box.createHorizontalStrut(5));

        row_4.add(tL);
        row_4.add(transparencyBox);

        row_4.add(Box.createHorizontalGlue());

        // add all
        ComponentPanel tempPanel = new ComponentPanel();
        layout = new BoxLayout(tempPanel, BoxLayout.Y_AXIS);
        tempPanel.setLayout(layout);
        tempPanel.add(row_1);
        // Only the alignment row is followed by a 5-pixel gap; the other rows stack directly.
        tempPanel.add(Box.createVerticalStrut(5));
        tempPanel.add(row_2);
        tempPanel.add(row_3);
        tempPanel.add(row_4);
        tempPanel.add(Box.createVerticalGlue());

        setLayout(new BorderLayout());
        // Placing the stack at NORTH keeps it at the top at its preferred height instead of
        // stretching it to fill the panel.
        add(tempPanel, BorderLayout.NORTH);
    }

}
