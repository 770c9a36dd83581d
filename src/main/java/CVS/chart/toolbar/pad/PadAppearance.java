/*
 * Turns a PadModel into drawing resources for the tool pad: a translucent SRC_OVER composite and a
 * set of fonts, plus colors, orientation and presentation read straight from the model. The
 * constructor calls refreshStyle at once, so every getter has a value from the start; fontSpec is
 * still null then, so the factory's plain default font is the base. applyStyle takes the chart's
 * info font settings, reloads the model from the chart settings, then rebuilds the composite and
 * fonts. Fonts and the composite are cached and change only on refreshStyle, while colors are
 * looked up in the model on each call.
 */
package CVS.chart.toolbar.pad;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;

public class PadAppearance extends LifecycleObject {

    private PadModel model;

    private Font titleFont;
    private Font labelFont;
    private Font baseFont;
    private Font boldFont;
    /**
     * Info font settings from the last applyStyle; null until then, which makes refreshStyle start
     * from the default plain font.
     */
    private FontSettings fontSpec;
    private Composite alpha;

    public PadAppearance(PadModel model) {
        this.model = model;
        refreshStyle();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
        // After release the model is null, so refreshStyle and the color, orientation and
        // presentation getters must not be called any more.
        model = null;
    }

    /**
     * The model's transparency of 0 to 100 becomes the alpha directly, so the default 90 gives
     * 0.9f and the pad paints at 90 percent opacity. The base font is resized to the model's font
     * size and then bolded, and title and label fonts share that one bold instance.
     */
    public void refreshStyle() {
        alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, model.getTransparency() / 100f);
        int fontSize = model.getFontSize();
		Font base = null;
        if (fontSpec != null)
            base = FontUtils.getEffectiveFont(fontSpec);
        else
            base = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        baseFont = FontFactory.deriveFontBySize(base, fontSize);
        boldFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
        titleFont = boldFont;
        labelFont = boldFont;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Font getBaseFont() {
        return baseFont;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public Font getBoldFont() {
        return boldFont;
    }

    public Composite getComposite() {
        return alpha;
    }

    public Color getBackgroundColor() {
        return model.getColor(PadColor.PAD_BACKGROUND_COLOR);
    }

    public Color getHeaderFgColor() {
        return model.getColor(PadColor.PAD_HEADER_FG_COLOR);
    }

    public Color getBorderColor() {
        return model.getColor(PadColor.PAD_BORDER_COLOR);
    }

    public Color getCategoryBgColor() {
        return model.getColor(PadColor.PAD_CATEGORY_BG_COLOR);
    }

    public Color getCategoryFgColor() {
        return model.getColor(PadColor.PAD_CATEGORY_FG_COLOR);
    }

    public Color getCategoryToggledBgColor() {
        return model.getColor(PadColor.PAD_CATEGORY_TOGGLED_BG_COLOR);
    }

    public Color getCategoryMouseOverBgColor() {
        return model.getColor(PadColor.PAD_CATEGORY_MOUSE_OVER_BG_COLOR);
    }

    public Color getCategoryActiveBgColor() {
        return model.getColor(PadColor.PAD_CATEGORY_MOUSE_OVER_BG_COLOR);
    }

    public Color getToolButtonFgColor() {
        return model.getColor(PadColor.PAD_TOOL_BUTTON_FG_COLOR);
    }

    public Color getToolButtonMouseOverColor() {
        return model.getColor(PadColor.PAD_TOOL_BUTTON_MOUSE_OVER_COLOR);
    }

    public Color getToolButtonToggleColor() {
        return model.getColor(PadColor.PAD_TOOL_BUTTON_TOGGLE_COLOR);
    }

    public Color getToolButtonToggledMouseOverColor() {
        return model.getColor(PadColor.PAD_TOOL_BUTTON_TOGGLED_MOUSE_OVER_COLOR);
    }

    public Color getDisabledComponentBgColor() {
        return model.getColor(PadColor.DISABLED_COMPONENT_BG_COLOR);
    }

    public Orientation getOrientation() {
        return model.getOrientation();
    }

    public Presentation getPresentation() {
        return model.getPresentation();
    }

    public void applyStyle(ChartSettings2 settings) {
        fontSpec = settings.getDrawing().getInfoFontSettings();
        // The model is reloaded before refreshStyle so the font size and transparency it reports
        // already reflect the new chart settings.
        model.loadSettings(settings);
        refreshStyle();
    }

    public PadModel getModel() {
        return model;
    }
}
