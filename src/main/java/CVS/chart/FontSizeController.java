/*
 * Keeps one font and size shared by registered FloatSetting targets and FloatSink listeners.
 * setSize stores the size, derives a font of that size, pushes the value to every target and then
 * notifies listeners, while setFont asks each target to apply the new font and then notifies
 * listeners. limitSize works only while auto-adjust is on and lowers the shared size to the
 * smallest value among the other targets. A static scratch image supplies font metrics without a
 * visible component.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class FontSizeController extends LifecycleObject {

    public static final float defaultFontSize =
        ChartOptions.getDefaultFont().getSize();

    /**
     * Creates the 1x1 image on first use and reuses it afterwards; each call takes a new Graphics
     * from it to read the metrics.
     */
    public static FontMetrics fontMetricsFor(Font f) {
        if (scratchImage == null) {
            // this image is only for getting metrics
            scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        return scratchImage.getGraphics().getFontMetrics(f);
    }
    private static BufferedImage scratchImage;

    public static Font defaultFont() {
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN); 
    }


    private Font font;
    private float fontSize;

    private ObjectList fontTargets; // <<FloatSetting>>
    private ObjectList fontListeners; // <<FloatSink>>
    private boolean autoAdjust = false;

    {
        // The size starts from ChartOptions' default font and the font from defaultFont(); these
        // come from two separate sources.
        fontTargets = new ObjectList(1);
        fontListeners = new ObjectList(1);
        fontSize = ChartOptions.getDefaultFont().getSize();
        font = defaultFont();
    }

    @Override
    public void release() {
        // A repeated release returns early, so the lists are released only once.
        if (isReleased2()) {
            return;
        }
        fontListeners.release();
        fontTargets.release();
        super.release();
    }

    public void addTarget(FloatSetting setting) {
        fontTargets.add(setting);
        // A new target receives the current size as soon as it is added.
        setting.setValue(fontSize);
    }

    public void removeTarget(FloatSetting setting) {
        fontTargets.removeIdentity(setting);
    }

    /**
     * Example: maxAllowed 12 with other targets at 10 and 14 sets the size to 10; the excluded
     * target is ignored, and with no other targets the size becomes maxAllowed.
     */
    public void limitSize(FloatSetting excluded, float maxAllowed) {
        if (autoAdjust) {
            float min = maxAllowed;
            for (int i = 0; i < fontTargets.size(); i++) {
                FloatSetting setting = (FloatSetting) fontTargets.get(i);
                if (setting != excluded) {
                    min = Math.min(min, setting.getValue());
                }
            }
            setSize(min);
        }
    }

    public void setFont(Font font) {
        this.font = font;

        for (int i = 0; i < fontTargets.size(); i++) {
            FloatSetting target = (FloatSetting) fontTargets.get(i);
            target.applyFont();
        }
        notifyListeners();
    }

    public Font getFont() {
        if (font == null) {
            font = defaultFont();
        }
        return font;
    }

    public void setSize(float size) {
        // An unchanged size returns before the font, the targets or the listeners are touched.
        if (this.fontSize == size) {
            return;
        }
        this.fontSize = size;

        // Font.getSize() returns an int, so a fractional size such as 11.5 always differs from it
        // and a new font is derived.
        if (font.getSize() != this.fontSize) {
            font = FontFactory.deriveFontBySize(font, this.fontSize);
        }

        for (int i = 0; i < fontTargets.size(); i++) {
            FloatSetting target = (FloatSetting) fontTargets.get(i);
            target.setValue(size);
        }

        notifyListeners();
    }

    public void scaleTargets(float scale) {
        // A scale of 0 is ignored; other scales go to each target's scale method, and fontSize
        // here is not changed.
        if (scale == 0) {
            return;
        }
        for (int i = 0; i < fontTargets.size(); i++) {
            FloatSetting target = (FloatSetting) fontTargets.get(i);
            target.scale(scale);
        }
    }

    public float getSize() {
        return fontSize;
    }

    public void setAutoAdjust(boolean value) {
        autoAdjust = value;
    }

    public boolean isAutoAdjust() {
        return autoAdjust;
    }

    public void addListener(FloatSink listener) {
        fontListeners.add(listener);
    }

    public void removeListener(FloatSink listener) {
        fontListeners.removeIdentity(listener);
    }

    /**
     * A listener that throws is reported and skipped, so the remaining listeners are still
     * notified.
     */
    private void notifyListeners() {
        for (int i = 0; i < fontListeners.size(); i++) {
            FloatSink listener = (FloatSink) fontListeners.get(i);
            try {
                listener.fontSizeUpdated(fontSize);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(),
                    "Modules/Charts/FontSizeController - fontSizeUpdated " + fontSize);
            }
        }
    }
}
