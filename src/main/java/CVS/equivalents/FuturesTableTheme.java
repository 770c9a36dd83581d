/*
 * Defines the thirteen color settings of the futures bid display, derives most of them from one
 * base color, and copies them out for persistence. createSettings registers every key with its
 * default. onColorsChanged overwrites eleven of them from one color. save and saveTo copy all
 * thirteen into a new EqvSettings or into a given container. Every lookup is by key string, so the
 * keys must match exactly here, in the panels and in the editor.
 */
package CVS.equivalents;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class FuturesTableTheme extends ModuleConfig {
    public FuturesTableTheme(String title) {
        super(title);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup root = new PropertyGroup();
        // Each property is added by passing it to the group's visitor together with its default
        // color.
        PropertyVisitor adder = root.getChangeListener();
        PropertyFactory f = PropertyFactory.getInstance();
        adder.visit(f.colorProperty("Table Header Background Color", Color.WHITE));
        adder.visit(f.colorProperty("Table Header Foreground Color", Color.BLACK));
        // Even rows default to a light gray (242, 242, 242), which sets them apart from the white
        // odd rows.
        adder.visit(f.colorProperty("Even Row Color", new Color(242, 242, 242)));
        adder.visit(f.colorProperty("Even Row Foreground", Color.BLACK));
        adder.visit(f.colorProperty("Odd Row Color", Color.WHITE));
        adder.visit(f.colorProperty("Odd Row Foreground", Color.BLACK));
        adder.visit(f.colorProperty("Last Two Digits Color", Color.BLACK));
        adder.visit(f.colorProperty("Contract and Forward Points Panels Color", Color.WHITE));
        adder.visit(f.colorProperty("Contract and Forward Points Foreground", Color.BLACK));
        adder.visit(f.colorProperty("Equivalent Quantity Background", new Color(242, 242, 242)));
        adder.visit(f.colorProperty("Equivalent Quantity Foreground", Color.BLACK));
        adder.visit(f.colorProperty("Equivalent Rate Background", new Color(0, 80, 159)));
        adder.visit(f.colorProperty("Equivalent Rate Foreground", Color.WHITE));
        return root.getModel();
    }

    @Override
    protected void onColorsChanged(Color c, boolean adjust, boolean shadeEvenRows) {
        Color evenRow = shadeEvenRows ? ColorUtils.adjustForBackground(c) : c;
        Color mid = ColorUtils.adjustBrightness(c);
        Color lessThanC = ColorUtils.darken(c);
        Color forFG = ColorUtils.getAdjustedColor(c, (Color)null, adjust);
        Color adjMid = ColorUtils.getAdjustedColor(mid, (Color)null, adjust);
        Color adjLessThanC = ColorUtils.getAdjustedColor(lessThanC, (Color)null, adjust);
        // The last two digits are white on a dark base and black otherwise.
        Color lastDigitsColor = ColorUtils.isDark(c) ? Color.WHITE : Color.BLACK;
        this.getSetting("Even Row Color").setValue(evenRow);
        // Both row foregrounds and the header foreground share forFG, which is derived from c even
        // when the even-row background was shaded.
        this.getSetting("Even Row Foreground").setValue(forFG);
        this.getSetting("Odd Row Color").setValue(c);
        this.getSetting("Odd Row Foreground").setValue(forFG);
        this.getSetting("Last Two Digits Color").setValue(lastDigitsColor);
        this.getSetting("Equivalent Quantity Background").setValue(lessThanC);
        this.getSetting("Equivalent Quantity Foreground").setValue(adjLessThanC);
        this.getSetting("Table Header Background Color").setValue(c);
        this.getSetting("Table Header Foreground Color").setValue(forFG);
        this.getSetting("Contract and Forward Points Panels Color").setValue(mid);
        this.getSetting("Contract and Forward Points Foreground").setValue(adjMid);
    }

    @Override
    public void save() {
        EqvSettings s = new EqvSettings();
        PropertyContainer p = s.getProperties();
        p.getProperty("Even Row Color").setValue(this.getSetting("Even Row Color").getValue());
        p.getProperty("Even Row Foreground").setValue(this.getSetting("Even Row Foreground").getValue());
        p.getProperty("Odd Row Color").setValue(this.getSetting("Odd Row Color").getValue());
        p.getProperty("Odd Row Foreground").setValue(this.getSetting("Odd Row Foreground").getValue());
        p.getProperty("Table Header Background Color").setValue(this.getSetting("Table Header Background Color").getValue());
        p.getProperty("Table Header Foreground Color").setValue(this.getSetting("Table Header Foreground Color").getValue());
        p.getProperty("Last Two Digits Color").setValue(this.getSetting("Last Two Digits Color").getValue());
        p.getProperty("Contract and Forward Points Panels Color").setValue(this.getSetting("Contract and Forward Points Panels Color").getValue());
        p.getProperty("Contract and Forward Points Foreground").setValue(this.getSetting("Contract and Forward Points Foreground").getValue());
        p.getProperty("Equivalent Quantity Foreground").setValue(this.getSetting("Equivalent Quantity Foreground").getValue());
        p.getProperty("Equivalent Quantity Background").setValue(this.getSetting("Equivalent Quantity Background").getValue());
        p.getProperty("Equivalent Rate Foreground").setValue(this.getSetting("Equivalent Rate Foreground").getValue());
        p.getProperty("Equivalent Rate Background").setValue(this.getSetting("Equivalent Rate Background").getValue());
        s.saveDefaults();
    }

    /**
     * Copies the same thirteen values into the given container. All the copies share one try
     * block, so the first failure skips the rest and is reported rather than thrown, which can
     * leave the container partly updated.
     */
    public void saveTo(PropertyContainer container) {
        try {
            container.getProperty("Even Row Color").setValue(this.getSetting("Even Row Color").getValue());
            container.getProperty("Even Row Foreground").setValue(this.getSetting("Even Row Foreground").getValue());
            container.getProperty("Odd Row Color").setValue(this.getSetting("Odd Row Color").getValue());
            container.getProperty("Odd Row Foreground").setValue(this.getSetting("Odd Row Foreground").getValue());
            container.getProperty("Table Header Background Color").setValue(this.getSetting("Table Header Background Color").getValue());
            container.getProperty("Table Header Foreground Color").setValue(this.getSetting("Table Header Foreground Color").getValue());
            container.getProperty("Last Two Digits Color").setValue(this.getSetting("Last Two Digits Color").getValue());
            container.getProperty("Contract and Forward Points Panels Color").setValue(this.getSetting("Contract and Forward Points Panels Color").getValue());
            container.getProperty("Contract and Forward Points Foreground").setValue(this.getSetting("Contract and Forward Points Foreground").getValue());
            container.getProperty("Equivalent Quantity Foreground").setValue(this.getSetting("Equivalent Quantity Foreground").getValue());
            container.getProperty("Equivalent Quantity Background").setValue(this.getSetting("Equivalent Quantity Background").getValue());
            container.getProperty("Equivalent Rate Foreground").setValue(this.getSetting("Equivalent Rate Foreground").getValue());
            container.getProperty("Equivalent Rate Background").setValue(this.getSetting("Equivalent Rate Background").getValue());
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "EQVModuleTheme.saveTo() - ");
        }

    }
}
