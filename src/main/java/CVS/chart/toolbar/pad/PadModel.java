/*
 * Holds the tool pad's live state: its PadSettings taken from the owning ChartToolsSettings, a
 * fixed default color table and a list of PadListener callbacks. It registers itself as a target
 * of the FontSizeController, and the controller's setValue and applyFont calls, like loadSettings,
 * fan out to listeners through notifyListeners. getFontSize chooses among the custom size, the
 * chart's info font size and the controller's scaled size. release unregisters from the controller
 * and drops the settings, after which getFontSize falls back to 12 and the controller callbacks do
 * nothing.
 */
package CVS.chart.toolbar.pad;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.FloatSetting;
import CVS.chart.FontSizeController;
import app.chart.toolpad.model.ChartToolsSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Hashtable;

public class PadModel extends LifecycleObject implements FloatSetting {

    private PadSettings settings;
    private FontSizeController provider;
    private Stroke stroke;
    /**
     * Default palette keyed by PadColor; getColor returns null for any key that is not put in the
     * constructor.
     */
    private Hashtable colors;
    private boolean scalesFontSize;

    /**
     * Info font size from the chart drawing settings, 12 until loadSettings reads the "Info font
     * size" value.
     */
    private int infoFontSize;
    public ObjectList listeners;
    private ChartToolsSettings owner;

    public PadModel(ChartToolsSettings owner, FontSizeController provider) {
        settings = owner.getPrimitivesSettings();
        this.owner = owner;
        listeners = new ObjectList(1);
        this.provider = provider;
        // Registration here is undone in release, so the controller reaches setValue and applyFont
        // only while this model is alive.
        provider.addTarget(this);
        infoFontSize = 12;
        stroke = new BasicStroke(getStrokeWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        colors = new Hashtable(15);
        colors.put(PadColor.PAD_BACKGROUND_COLOR, Color.WHITE);
        colors.put(PadColor.PAD_BORDER_COLOR, new Color(12632257));
        colors.put(PadColor.PAD_CATEGORY_BG_COLOR, new Color(5789784));
        colors.put(PadColor.PAD_CATEGORY_MOUSE_OVER_BG_COLOR, new Color(3424075));
        colors.put(PadColor.PAD_CATEGORY_TOGGLED_BG_COLOR, new Color(3424075));
        colors.put(PadColor.PAD_CATEGORY_TOGGLED_MOUSE_OVER_COLOR, new Color(3424075));
        colors.put(PadColor.PAD_CATEGORY_FG_COLOR, Color.WHITE);
        colors.put(PadColor.PAD_TOOL_BUTTON_BG_COLOR, Color.WHITE);
        colors.put(PadColor.PAD_TOOL_BUTTON_FG_COLOR, Color.BLACK);
        colors.put(PadColor.PAD_TOOL_BUTTON_TOGGLE_COLOR, new Color(120, 190, 255));
        colors.put(PadColor.PAD_TOOL_BUTTON_TOGGLED_MOUSE_OVER_COLOR, new Color(120, 190, 255));
        colors.put(PadColor.PAD_TOOL_BUTTON_MOUSE_OVER_COLOR, new Color(14803168));
        colors.put(PadColor.PAD_HEADER_FG_COLOR, Color.BLACK);
        colors.put(PadColor.FAVORITE_STAR_BORDER_COLOR, Color.BLACK);
        colors.put(PadColor.FAVORITE_STAR_FILL_COLOR, new Color(255, 255, 0));
        colors.put(PadColor.DISABLED_COMPONENT_BG_COLOR, new Color(225, 225, 225, 180));
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
        listeners.release();
        provider.removeTarget(this);
        provider = null;
        colors.clear();
        colors = null;
        settings = null;
    }

    public int getStrokeWidth(){
        return 2;
    }

    public Color getColor(PadColor colKey){
        return (Color)colors.get(colKey);
    }

    /**
     * The custom font type uses the stored custom size. Otherwise the chart decides: with scales
     * font size on, the controller's size truncated to int (13.7 becomes 13); with it off, the
     * info font size. Example: info type, scales off and info size 14 give 14 whatever
     * custom_font_size holds.
     */
    public int getFontSize() {
        if (settings == null) return 12;
        int result = settings.getFontSize();
        if (!settings.isCustomFontType()) {
            if (!scalesFontSize)
                result = infoFontSize;
            else
                result = (int) provider.getSize();
        }
        return result;
    }

    public int getX() {
        return settings.getX();
    }

    public int getY() {
        return settings.getY();
    }

    int getTransparency() {
        return settings.getTransparency();
    }

    public void setPosition(int x, int y) {
        settings.setPosition(x, y);
    }

    public boolean isActive() {
        return owner.isPadEnabled();
    }

    public PadSettings getSettings() {
        return settings;
    }

    /**
     * Copies the owner's current primitives settings into the held settings and reads the two
     * chart values that getFontSize depends on, and only then notifies, so listeners see the new
     * values.
     */
    public void loadSettings(ChartSettings2 chartSettings) {
        settings.applyFrom(owner.getPrimitivesSettings());
        ChartSettings3 drawingSettings = chartSettings.getDrawing();
        scalesFontSize = drawingSettings.getBoolean("Info Use scales font size");
        infoFontSize = drawingSettings.getInt("Info font size");
        notifyListeners();
    }

    /**
     * A controller change matters only when the size follows the scales, that is, info font type
     * with scales font size on; in every other case nothing is notified.
     */
    @Override
    public void setValue(float scale) {
        if (settings == null) return;
        if (!settings.isCustomFontType() && scalesFontSize)
            notifyListeners();
    }

    @Override
    public float getValue() {
        return 36.0F;
    }

    @Override
    public void applyFont() {
        if (settings == null) return;
        if (!settings.isCustomFontType() && scalesFontSize)
            notifyListeners();
    }

    Orientation getOrientation() {
        return settings.getOrientation();
    }

    Presentation getPresentation() {
        return settings.getPresentation();
    }

    public void addListener(PadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PadListener listener) {
        listeners.removeIdentity(listener);
    }

    private void notifyListeners() {
        listeners.forEach(c-> ((PadListener) c).onChange());
    }
}
