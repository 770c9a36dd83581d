package CVS.q.j.price;

import CVS.i18n.Translations;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.Color;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The issuer and series combo boxes of one FiltersPane issuer row. Entry 0 of each is the "all"
 * entry; choosing an issuer fills the series combo with that issuer's series. Both combos tell the
 * owner's notifier about selections.
 */
class ComponentsContingency implements ItemListener {

    ComponentsContingency(FiltersPane owner, TreeNode2[] issuers) {
        this.owner = Objects.requireNonNull(owner);

        TreeNode2[] items = new TreeNode2[issuers.length + 1];
        items[0] = new TreeNode2("all issuers", Translations.getMessage("General", "id_all_issuers"));
        System.arraycopy(issuers, 0, items, 1, issuers.length);

        issuerCombo = new JComboBox(new DefaultComboBoxModel(items));
        issuerCombo.setRenderer(new FilterCellRenderer(owner));
        seriesCombo = new JComboBox();
        seriesCombo.setRenderer(new ColorListCellRenderer(owner));
        fillSeries(items[0]);

        issuerCombo.addItemListener(this);
        issuerCombo.addItemListener(owner.dataSource);
        seriesCombo.addItemListener(owner.dataSource);
    }


    JComboBox getIssuerCombo() {
        return issuerCombo;
    }


    JComboBox getSeriesCombo() {
        return seriesCombo;
    }


    /**
     * Detaches the listeners, so the combos no longer report to the pane.
     */
    void reset() {
        issuerCombo.removeItemListener(this);
        issuerCombo.removeItemListener(owner.dataSource);
        seriesCombo.removeItemListener(owner.dataSource);
    }


    void applyFont(Font font) {
        issuerCombo.setFont(font);
        seriesCombo.setFont(font);
    }


    /**
     * A new issuer refills the series list.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            fillSeries((TreeNode2) e.getItem());
        }
    }


    /**
     * Selects the issuer with the given key; an unknown key leaves the selection as it is.
     */
    void selectIssuer(String key) {
        ComboBoxModel model = issuerCombo.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (((TreeNode2) model.getElementAt(i)).getKey().equals(key)) {
                issuerCombo.setSelectedIndex(i);
                return;
            }
        }
    }


    /**
     * Selects the series with the given key among the current issuer's series.
     */
    void updateSeries(String key) {
        ComboBoxModel model = seriesCombo.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (((LeafNode) model.getElementAt(i)).getKey().equals(key)) {
                seriesCombo.setSelectedIndex(i);
                return;
            }
        }
    }


    void resetSeriesSelection() {
        if (seriesCombo.getItemCount() > 0) {
            seriesCombo.setSelectedIndex(0);
        }
    }


    void setIssuerColor(String key, Color color) {
        ComboBoxModel model = issuerCombo.getModel();
        for (int i = 1; i < model.getSize(); i++) {
            TreeNode2 node = (TreeNode2) model.getElementAt(i);
            if (node.getKey().equals(key)) {
                node.setColor(color);
            }
        }
        issuerCombo.repaint();
    }


    void setSeriesColor(String key, Color color) {
        ComboBoxModel model = seriesCombo.getModel();
        for (int i = 1; i < model.getSize(); i++) {
            LeafNode node = (LeafNode) model.getElementAt(i);
            if (node.getKey().equals(key)) {
                node.setColor(color);
            }
        }
        seriesCombo.repaint();
    }


    /**
     * Entry 0 is "all series", followed by the issuer's own series.
     */
    private void fillSeries(TreeNode2 issuer) {
        LeafNode[] series = issuer.getChildren();
        LeafNode[] items = new LeafNode[series.length + 1];
        items[0] = new LeafNode("all series", Translations.getMessage("General", "id_all_series"));
        System.arraycopy(series, 0, items, 1, series.length);
        seriesCombo.setModel(new DefaultComboBoxModel(items));
        seriesCombo.setSelectedIndex(0);
    }


    private final FiltersPane owner;
    private final JComboBox issuerCombo;
    private final JComboBox seriesCombo;
}
