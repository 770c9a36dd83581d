/*
 * Shows historical price ranges as a vertical stack of PriceRowPanels, one per period key of its
 * PricesModel. The panel is the model's listener: accept forwards to onModelChanged, and refresh
 * moves onto the Swing event thread before copying each key's range and row into its row panel.
 * load starts a fetch through the model. clear, showRows and reset clear the model data or toggle
 * row visibility.
 */
package CVS.historicalprices;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.instrument.look.LookSettings;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class PricesPanel extends TransparentPanel implements Consumer {
    /**
     * The model keeps this panel as its listener, so each load and each setData reaches accept.
     */
    private PricesModel model = new PricesModel(this);
    private Map <String, PriceRowPanel> rowPanels = new LinkedHashMap <> ();

    @Override
    public void dispose() {
        if (canClose()) return;

        model.release();
        rowPanels.values().forEach(panel -> panel.dispose());
        rowPanels.clear();

        super.dispose();
    }

    public PricesPanel() {
        super();
        // Row panels are created in the model's period order, and the LinkedHashMap keeps that
        // order for layout and borders.
        model.getPeriods().forEach(s -> rowPanels.put(s, new PriceRowPanel(periodLabel(s))));
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // A fixed column 0 with the default relative row places each panel below the previous one,
        // and equal weights share extra height evenly.
        c.gridx = 0;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        rowPanels.values().forEach((panel) -> {
            add(panel, c);
        });


    }

    public void load(Contract instrument) {
        model.load(instrument);
    }

    public void onModelChanged(PricesModel model) {
        refresh();
    }

    private void refresh() {
        // When called off the event thread, refresh reposts itself, so row panels are only updated
        // on the event thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> refresh());
            return;
        }

        Map <String, PriceRow> rows = model.getRows();
        Map <String, PriceRange> ranges = model.getRanges();
        for (Map.Entry <String, PriceRowPanel> entry : rowPanels.entrySet()) {
            PriceRange range = ranges.get(entry.getKey());
            PriceRow row = rows.get(entry.getKey());
            entry.getValue().update(range, row);
        }
    }

    private String periodLabel(String period) {
        // Maps each period key to its localized title; an unknown key yields null.
        if (period.equals("one month")) return Messages.getMessage("General", "1 Month");
        else if (period.equals("three months")) return Messages.getMessage("General", "id_3_months");
        else if (period.equals("six months")) return Messages.getMessage("General", "id_6_months");
        else if (period.equals("lifetime")) return Messages.getMessage("General", "Lifetime");
        else if (period.equals("one year")) return Messages.getMessage("General", "1 Year");
        else if (period.equals("previous")) return Messages.getMessage("General", "id_previous");
        else if (period.equals("session")) return Messages.getMessage("General", "Session");
        else return null;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Field initializers run after super(), so a setFont made during superclass construction
        // sees rowPanels still null.
        if (rowPanels == null) return;
        rowPanels.values().forEach(panel -> panel.setFont(font));
    }

    public void applyTheme(LookSettings theme) {
        if (rowPanels == null) return;
        rowPanels.values().forEach(panel -> panel.applyTheme(theme));
    }

    public void setSeparatorColor(Color color) {
        if (rowPanels == null) return;

        CompoundBorder  border   = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, color), BorderFactory.createEmptyBorder(4, 0, 4, 0));
        Border  lastBorder   = BorderFactory.createEmptyBorder(4, 0, 0, 0);
        List list = model.getPeriods();

        // Every row but the last gets a one-pixel bottom line with 4 pixels of padding above and
        // below. With seven periods, indices 0 to 5 get the line and index 6 gets only top
        // padding. The panel itself gets lines at top and bottom.
        for (int i = 0; i < list.size(); i++) {
            PriceRowPanel p = rowPanels.get(list.get(i));
            Border b = (i == list.size() - 1) ? lastBorder : border;
            p.setBorder(b);
        }
        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, color));
    }

    public void clear() {
        model.clearData();
        for (Map.Entry <String, PriceRowPanel> entry : rowPanels.entrySet()) {
            entry.getValue().setVisible(false);
        }
    }

    public void showRows() {
        for (Map.Entry <String, PriceRowPanel> entry : rowPanels.entrySet()) {
            entry.getValue().setVisible(true);
        }
    }

    public void reset() {
        model.clearData();
    }

    @Override
    public void accept(Object t) {
        onModelChanged((PricesModel) t);
    }
}
