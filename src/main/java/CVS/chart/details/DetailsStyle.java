/*
 * Keeps the drawing variables of the details view in arrays indexed by the ordinal of StyleColor
 * and StyleFont, filled with defaults by the constructor and changeable through setColor, setFont
 * and applyTheme. Fonts are derived from the base font of the FontSizeController, which must be
 * non-null at construction because its font is read there. setSeries stores the current series and
 * caches whether its chart code is periodic, and getRenderer builds a ZoneConverter for that
 * series. After release the getters fall back to 12 for the font size, false for the settings flag
 * and null for the renderer.
 */
package CVS.chart.details;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.q.c.timezone.ZoneController;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.SwingUtils2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

/**
 * A set of drawing variables of the details view: colors, fonts and the marker stroke. <br>
 */
public class DetailsStyle extends LifecycleObject {
    private SettingsModel settings;
    private FontSizeController fontSource;
    private ZoneController renderer;
    private Stroke markerStroke;
    /**
     * Sized from values().length, so a new enum constant gets a slot automatically; a slot never
     * set stays null and its getter returns null.
     */
    private Color[] colors;
    private Font[] fonts;
    private AbstractChartController series;
    private boolean periodic;

    public DetailsStyle(SettingsModel settings, FontSizeController fontSource, ZoneController renderer) {
        this.fontSource = fontSource;
        this.renderer = renderer;
        this.settings = settings;

        // initialize the default geometry
        // prepare the dashed stroke
        int lineWidth = 2;
        // With lineWidth 2 the pattern draws 6 pixels and skips 2, and the miter limit passed
        // below is also 2.
        float dash[] = {(lineWidth * 3), (lineWidth)};
        markerStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float) (lineWidth), dash, 0f);

        // prepare colors
        colors = new Color[StyleColor.values().length];

        // Color theme
        setColor(StyleColor.VERTICAL_MARKER, Color.GRAY);
        setColor(StyleColor.DETAILS_BORDER, Color.LIGHT_GRAY);
        setColor(StyleColor.DETAILS_HEADER_BG, new Color(0x506591));
        setColor(StyleColor.DETAILS_HEADER_FG, Color.WHITE);
        setColor(StyleColor.DETAILS_STORIES_BG, Color.WHITE);
        setColor(StyleColor.DETAILS_STORIES_FG, Color.BLACK);
        setColor(StyleColor.DETAILS_SOURCES, Color.GRAY);
        setColor(StyleColor.DETAILS_PAGES, Color.GRAY);
        setColor(StyleColor.DETAILS_HOVER, new Color(0x506591));

        // prepare fonts
        Font base = fontSource.getFont();
        Font plain = FontFactory.deriveFontByStyle(base, FontStyle.STYLE_PLAIN);
        Font bold = FontFactory.deriveFontByStyle(base, FontStyle.STYLE_BOLD);
        fonts = new Font[StyleFont.values().length];

        // Font theme
        setFont(StyleFont.TOOLTIP_HEADER, bold);
        setFont(StyleFont.TOOLTIP_VALUES, plain);
        setFont(StyleFont.DETAILS_HEADER, bold);
        setFont(StyleFont.DETAILS_STORIES, bold);
        setFont(StyleFont.DETAILS_SOURCES, bold);
        setFont(StyleFont.DETAILS_PAGES, plain);
        // The bold base font enlarged by four points, so a 12-point base gives a 16-point dialog
        // header.
        setFont(StyleFont.DIALOG_HEADER, FontFactory.deriveFontBySize(bold, bold.getSize() + 4));
        setFont(StyleFont.DIALOG_SOURCES, bold);
    }

    @Override
    public void release() {
        // A second call returns here, so the references are cleared only once, before the
        // superclass release runs.
        if (isReleased2()) return;

        fontSource = null;
        renderer = null;
        settings = null;
        series = null;
        super.release();
    }

    public void setColor(StyleColor type, Color color) {
        if (type == null) return;
        // A null type is ignored, but any color, null included, is stored as given.
        colors[type.ordinal()] = color;
    }

    public Color getColor(StyleColor type) {
        if (type == null) return null;
        return colors[type.ordinal()];
    }

    public void setFont(StyleFont type, Font font) {
        if (type == null) return;
        fonts[type.ordinal()] = font;
    }

    public Font getFont(StyleFont type) {
        if (type == null) return null;
        return fonts[type.ordinal()];
    }

    public void applyTheme(ChartSettings2 args) {
        Color clr;

        // Only the vertical marker follows the theme; every other color keeps its current value.
        clr = args.getDrawing().getColor("Scroll");
        setColor(StyleColor.VERTICAL_MARKER, clr);
    }

    public void resetTheme(ChartSettings2 args) {
    }

    public boolean isSettingsEnabled() {
        return settings == null ? false : settings.isEnabled();
    }

    public int getFontSize() {
        // Falls back to 12 once released; otherwise rounds the controller's size, so 12.6 becomes
        // 13.
        return fontSource == null ? 12 : Math.round(fontSource.getSize());
    }

    public int getMarkerWidth() {
        return (int) SwingUtils2.linearScale(24d, 48d, getFontSize());
    }

    public Stroke getStroke() {
        return markerStroke;
    }

    public ZoneConverter getRenderer() {
        return renderer == null ? null : renderer.createDisplay(series);
    }

    public void setSeries(AbstractChartController newSeries) {
        series = newSeries;

        // a series is periodic for the week, month, quarterly and yearly codes
        boolean value = false;
        ChartDescriptor desc = newSeries == null ? null : newSeries.getSymbolInfo().getChartDescriptor();
        if (desc != null) {
            String code = desc.getCode();
            // The comparison is case-sensitive, so "week" sets periodic and "Week" or "day" do
            // not; a null series or descriptor leaves it false.
            value = code.equals("week") || code.equals("month") || code.equals("quarterly") || code.equals("yearly");
        }
        periodic = value;
    }

    public AbstractChartController getSeries() {
        return series;
    }

    public boolean isPeriodic() {
        return periodic;
    }
}
