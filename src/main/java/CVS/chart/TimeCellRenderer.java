/*
 * Draws a bevelled date-and-time box on the time axis for the selected price bar, or for the first
 * item of the data source's series when none is selected. Before each draw, the bar's time and
 * status go to a TimeLabelFormatter, which also receives a zone converter on every time-zone
 * change. The host FontSizeController drives the font and chart settings supply the colors.
 * Nothing is drawn until setActive(true) and setDataSource have been called.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import app.chart.popup.ChartColors;
import CVS.q.c.timezone.TimeZoneListener;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Map;

class TimeCellRenderer extends LifecycleObject implements FloatSetting, TimeZoneListener {
    private AbstractChart dataSource;
    private PriceBar selectedItem;
    private Rectangle bounds;
    /**
     * Only its y and height follow updateBounds; x and width are recomputed on every draw from the
     * text width and the bar position.
     */
    private Rectangle labelBounds;
    private Insets padding;
    private Font font;
    private FontSizeController host;
    private Color backgroundColor;
    private Color lightBorderColor;
    private Color shadowBorderColor;
    private Color textColor;
    private TimeLabelFormatter timeFormatter;
    private boolean active;
    private ChartSettings2 settings;

    public TimeCellRenderer(FontSizeController host, ChartSettings2 settings) {
        this.host = host;
        this.settings = settings;
        dataSource = null;
        selectedItem = null;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        active = false;
        bounds = new Rectangle();
        labelBounds = new Rectangle();
        padding = new Insets(3, 5, 5, 5);
        backgroundColor = Color.BLACK;
        textColor = Color.WHITE;
        // Border shades are derived from the black default, so borders have colors even when
        // settings is null and applySettingsColors returns early.
        loadColors();
        timeFormatter = new TimeLabelFormatter("Time");

        host.addTarget(this);
        applySettingsColors();
    }

    @Override
    public void release() {
        // This guard keeps a second release from calling removeTarget on the host, which has
        // already been cleared.
        if (isReleased2()) {
            return;
        }
        host.removeTarget(this);
        host = null;
        settings = null;
        dataSource = null;
        selectedItem = null;
        super.release();
    }

    public void updateBounds(int x, int y, int width, int height) {
        this.bounds.setBounds(x, y, width, height);
        // The label sits one pixel below the top of the area and is one pixel shorter than it.
        this.labelBounds.setBounds(labelBounds.x, y + 1, labelBounds.width, height - 1);
    }

    public void drawCell(Graphics graphics, InteractionMode mode, int barWidth, int space) {
        if (!active) return;
        if (dataSource == null) return;

        PriceBar selectedItem = this.selectedItem;
        // The fallback item is used only for the text. drawLabel reads the field, so with no
        // selection it finds no index and places the box at the right edge.
        if (this.selectedItem == null) {
            selectedItem = (PriceBar) dataSource.getStartTime().getFirst();
        }

        if (selectedItem == null) return;

        // The bar's status is passed as the calendar day. The formatter rebuilds its text only
        // when the timestamp falls in a different second.
        timeFormatter.setTimestamp(dataSource.getPointTime(selectedItem), selectedItem.status);
        drawLabel(graphics, mode, barWidth, space);
    }

    private void drawLabel(Graphics graphics, InteractionMode mode, int barWidth, int barGap) {
        String dataText = "";
        if (settings != null) {
            dataText = timeFormatter.updateDateText(settings) + " " + timeFormatter.getTimeText() + timeFormatter.getZoneText();
        } else {
            dataText = timeFormatter.getDateText() + " " + timeFormatter.getTimeText() + timeFormatter.getZoneText();
        }

        graphics.setFont(font);
        int labelWidth = padding.left + padding.right + graphics.getFontMetrics().stringWidth(dataText);
        int labelHeight = labelBounds.height;
        labelBounds.setSize(labelWidth, labelHeight);

        int labelX = bounds.x + bounds.width;
        int labelY = labelBounds.y;
        int itemIndex = -1;

        if (selectedItem != null) {
            SeriesAccessor accessor = dataSource.getStartTime();
            // Looked up first among plotted items, then among the pending points that follow them,
            // shifted by the plotted count. If the item is in neither, no label is drawn.
            itemIndex = accessor.getPlotModel().indexOf(selectedItem);
            if (itemIndex < 0) {
                itemIndex = accessor.getStyle().getPendingPoints().indexOf(selectedItem);

                if (itemIndex < 0) {
                    return; //não exibe nada
                } else {
                    itemIndex = accessor.getPlotModel().size() + itemIndex;
                }
            }
            // This centres the box's left edge on the bar: with bounds.x 0, index 3, bar width 8
            // and gap 2, labelX is 3 * 10 + 4 = 34.
            labelX = bounds.x + (itemIndex * (barWidth + barGap)) + (barWidth >> 1);
        }

        // The default x is the right edge, so a box that would overflow is shifted to end there:
        // with bounds.x 0 and width 200, an 80-pixel box at 150 moves to 120.
        if (labelX + labelWidth > bounds.x + bounds.width) {
            labelX = bounds.x + bounds.width - labelWidth;
        }
        labelBounds.setLocation(labelX, labelY);
        if (mode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.FOREGROUND);
        } else {
            graphics.setColor(backgroundColor);
        }

        graphics.fillRect(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);

        // The outer line is lit on the top-left and shaded on the bottom-right. The inner line is
        // inset one pixel with the colors swapped, which gives a bevel. In SELECTION mode both
        // lines use the foreground color.
        drawBorder(graphics, mode, labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height, lightBorderColor, shadowBorderColor);
        drawBorder(graphics, mode, labelBounds.x + 1, labelBounds.y + 1, labelBounds.width - 2, labelBounds.height - 2, shadowBorderColor, lightBorderColor);

        if (mode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.BACKGROUND);
        } else {
            graphics.setColor(textColor);
        }

        Graphics2D graphics2D = (Graphics2D) graphics;
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();

        // The caller's rendering hints are saved and restored, so the desktop text hints apply
        // only to this drawString.
        Map oldHints = hintsCache.getHints(graphics2D);
        hintsCache.setHints(graphics2D, hintsCache.getDesktopHints());

        graphics2D.drawString(dataText, labelBounds.x + padding.left, labelBounds.y + labelBounds.height - padding.bottom);

        hintsCache.setHints(graphics2D, oldHints);
    }

    private void drawBorder(Graphics graphics, InteractionMode mode, int x, int y, int width, int height, Color topLeftColor, Color bottomRightColor) {
        if (mode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.FOREGROUND);
        } else {
            graphics.setColor(bottomRightColor);
        }

        // The bottom and right edges are drawn first, then the left and top, each ending on the
        // last pixel inside the width and height.
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y + height - 1, x + width - 1, y);

        if (mode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.FOREGROUND);
        } else {
            graphics.setColor(topLeftColor);
        }

        graphics.drawLine(x, y + height - 1, x, y);
        graphics.drawLine(x, y, x + width - 1, y);
    }

    public void setDataSource(AbstractChart dataSource) {
        this.dataSource = dataSource;
        // Puts the cached text back to N/A so that a previous source's time is not shown.
        timeFormatter.reset();
    }

    public void setSelectedItem(PriceBar selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void setValue(float value) {
        if (value != font.getSize2D()) {
            font = FontFactory.deriveFontBySize(font, value);
        }
    }

    public float getFontSize() {
        return font.getSize2D();
    }

    @Override
    public float getValue() {
        return 36.0F;
    }

    @Override
    public void applyFont() {
        // Takes the host's font, keeps this renderer's current size and forces plain style.
        font = FontFactory.deriveFontBySizeAndStyle(host.getFont(), getFontSize(), FontStyle.STYLE_PLAIN);
    }

    private void loadColors() {
        // Both border shades come from backgroundColor, so this must run again whenever the
        // background changes.
        lightBorderColor = ColorUtil.adjustBrightness(backgroundColor);
        shadowBorderColor = ColorUtil.darker(backgroundColor);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void resetSettings(ChartSettings2 settings) {

    }

    public void setSettings(ChartSettings2 settings) {
        this.settings = settings;
        applySettingsColors();
    }

    private void applySettingsColors() {
        ChartSettings2 settings = this.settings;
        if (settings == null) return;

        // Locks the settings object while its colors are read. If the text color equals the
        // background, white is used on a dark background and black otherwise.
        synchronized (settings) {
            ChartSettings3 settings3 = settings.getDrawing();

            backgroundColor = settings3.getColor("Scroll");
            loadColors();
            textColor = settings3.getColor("Scroll Text Color");
            if (backgroundColor.equals(textColor)) {
                textColor = ColorUtil.isDark(backgroundColor) ? Color.WHITE : Color.BLACK;
            }
        }
    }

    @Override
    public void onStateChanged(ZoneProvider zoneProvider) {
        // The converter is built for the current data source, and handing it to the formatter
        // resets the cached text.
        ZoneConverter converter = zoneProvider.createDisplay(dataSource);
        timeFormatter.setLabelProvider(converter);
    }
}
