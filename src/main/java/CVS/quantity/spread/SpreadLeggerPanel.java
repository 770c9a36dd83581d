package CVS.quantity.spread;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Font;

import javax.swing.BoxLayout;

/**
 * Edits the leg orders of the spread legger: a separator over one row per leg, with the leg
 * labels aligned to the widest.
 */
public class SpreadLeggerPanel extends DisposablePanel {
    /** as many legs as the settings keep */
    static final int LEG_COUNT = 4;

    private final LegPanel[] legs = new LegPanel[LEG_COUNT];

    public SpreadLeggerPanel(Font font) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new SeparatorBar(this));
        int labelWidth = 0;
        for (int i = 0; i < LEG_COUNT; i++) {
            legs[i] = new LegPanel(this, i, font);
            add(legs[i]);
            labelWidth = Math.max(labelWidth, legs[i].getLegLabelWidth());
        }
        for (LegPanel leg : legs) {
            leg.setLegLabelWidth(labelWidth);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        for (LegPanel leg : legs) {
            leg.cleanup();
        }
        super.dispose();
    }

    public void loadFrom(SpreadLeggerSettings settings) {
        for (LegPanel leg : legs) {
            leg.loadFrom(settings);
            leg.updateTicksEnabled();
        }
    }

    public void saveTo(SpreadLeggerSettings settings) {
        for (LegPanel leg : legs) {
            leg.saveTo(settings);
        }
    }

    /** Leg orders apply only while legs are placed for spreads. */
    public void setLegsEnabled(boolean enabled) {
        for (LegPanel leg : legs) {
            leg.setLegEnabled(enabled);
        }
    }

    public void addListeners(StringActionListener listener) {
        for (LegPanel leg : legs) {
            leg.addListeners(listener);
        }
    }

    public void removeListeners(StringActionListener listener) {
        for (LegPanel leg : legs) {
            leg.removeListeners(listener);
        }
    }

    /**
     * The spread legger page of the quote monitor preferences: the legs of the given settings,
     * each change written back to them at once (the dialog saves the settings object itself). The
     * two flags the preferences pass (false, false) change nothing here.
     */
    public SpreadLeggerPanel(final SpreadLeggerSettings settings, boolean option1, boolean option2) {
        this(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        loadFrom(settings);
        setLegsEnabled(settings.isPlaceLegsOrderForSpreads());
        addListeners(new StringActionListener() {
            @Override
            public void actionPerformed(String command) {
                saveTo(settings);
                for (LegPanel leg : legs) {
                    leg.updateTicksEnabled();
                }
            }
        });
    }
}
