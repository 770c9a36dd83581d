/*
 * Builds a bordered settings panel with two rows: a size property editor and a combo listing every
 * FontFamily name. Two Property objects hold the working values. Picking a family in the combo
 * reaches onFamilyChanged through FamilyComboListener and updates the family property.
 * loadSettings copies the current language's size and family from FontFactory into the properties,
 * and applySettings writes them back, so edits reach FontFactory only when applySettings is
 * called.
 */
package CVS.ComponentsV2;

import CVS.Language;
import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Panel for choosing the default font size and family.
 */
public class FontSettingsPanel extends DisposablePanel {
    private Property defaultSize;
    private Property defaultFamily;
    private TextComboBox familiesCombo;
    private FamilyComboListener familiesListener;

    FontSettingsPanel() {
        this.familiesListener = new FamilyComboListener(this);
        this.defaultSize = PropertyFactory.getInstance().intProperty("defaultSize",
                FontFactory.getInstance().resolveDefaultSize(), 9, 36);
        this.defaultFamily = PropertyFactory.getInstance().stringProperty("defaultFamily",
                FontFactory.getInstance().getDefaultFamily().toString());
        FontFamily[] families = FontFamily.values();
        this.familiesCombo = new TextComboBox("families combo");
        for (int i = 0; i < families.length; ++i) {
            this.familiesCombo.addItem(families[i].toString());
        }
        // The listener is attached only after the combo is filled, and defaultFamily is already
        // assigned by then, so onFamilyChanged never meets a null property during construction.
        this.familiesCombo.addComboListener(this.familiesListener);
        FontFamily temp = FontFactory.getInstance().getDefaultFamily();
        // The item is chosen by its string, the same form in which the loop above added every
        // family.
        this.familiesCombo.setSelectedItem(temp.toString());
        this.buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.defaultSize = null;
        this.defaultFamily = null;
        this.familiesCombo.removeComboListener(this.familiesListener);
        this.familiesCombo.dispose();
        this.familiesListener = null;
    }

    private void buildLayout() {
        // One plain default font is shared by the border title, both labels and both editors.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        TitledBorder border = BorderFactory.createTitledBorder(
                Messages.getMessage("General", "id_default_font")
        );
        border.setTitleFont(font);
        this.setBorder(border);
        ComponentPanel sizePanel = this.buildRow(Messages.getMessage("Properties", "Size"),
                this.defaultSize.getOrCreateComponent(), font);
        ComponentPanel stylesPanel = this.buildRow(Messages.getMessage("Properties", "id_family"),
                this.familiesCombo, font);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(Box.createVerticalStrut(5));
        this.add(sizePanel);
        this.add(Box.createVerticalStrut(5));
        this.add(stylesPanel);
        this.add(Box.createVerticalStrut(5));
    }

    private ComponentPanel buildRow(String label, JComponent comp, Font font) {
        // With no editor the row is an empty ComponentPanel, so the layout keeps its slot but
        // shows no label.
        if (comp == null) {
            return new ComponentPanel();
        }
        JLabel lab = new JLabel(label);
        lab.setFont(font);
        comp.setFont(font);
        // Row height is the font's line height plus 5, never below 20: a 13-pixel font gives 20,
        // and a 17-pixel font gives 22.
        int height = Math.max(FallbackFont.getMetrics(font).getHeight() + 5, 20);
        int width = comp.getPreferredSize().width;
        // Combos are sized to their widest item instead of their preferred width.
        if (comp instanceof JComboBox combo) {
            width = this.measureComboWidth(combo);
        }
        Dimension size = new Dimension(width, height);
        // Setting minimum, preferred and maximum to one size stops BoxLayout from stretching the
        // editor, so the glue takes up the slack instead.
        comp.setMaximumSize(size);
        comp.setPreferredSize(size);
        comp.setMinimumSize(size);
        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.add(Box.createHorizontalStrut(5));
        result.add(lab);
        result.add(Box.createHorizontalGlue());
        result.add(comp);
        result.add(Box.createHorizontalStrut(5));
        return result;
    }

    /**
     * Returns the widest item string in the combo's own font plus 30 pixels. Null items are
     * skipped, and an empty model yields 30.
     */
    private int measureComboWidth(JComboBox combo) {
        if (combo == null) {
            return 0;
        }
        FontMetrics metrics = FallbackFont.getMetrics(combo.getFont());
        int maxWidth = 0;
        ComboBoxModel model = combo.getModel();
        for (int itr = 0; itr < model.getSize(); ++itr) {
            Object value = model.getElementAt(itr);
            if (value == null) continue;
            maxWidth = Math.max(metrics.stringWidth(value.toString()), maxWidth);
        }
        return maxWidth + 30;
    }

    final void onFamilyChanged(String activeUIPropertyName, String s) {
        // FamilyComboListener forwards every key it receives, so only events carrying the combo's
        // own name, "families combo", change the family property.
        if ("families combo".equals(activeUIPropertyName)) {
            this.defaultFamily.setValue(s);
        }
    }

    /**
     * The casts assume the size property holds an Integer and the family property holds a String
     * name for FontFamily.fromName.
     */
    public void applySettings() {
        Language lang = ProductConfig.getLanguage();
        FontFactory.setLanguageFontSize(lang, (Integer) this.defaultSize.getValue());
        FontFactory.setLanguageFontFamily(lang, FontFamily.fromName((String) this.defaultFamily.getValue()));
    }

    public void loadSettings() {
        Language lang = ProductConfig.getLanguage();
        // Both values are read for the language ProductConfig reports at call time, the same
        // lookup applySettings uses.
        this.defaultSize.setValue(Integer.valueOf(FontFactory.getLanguageFontSize(lang)));
        this.defaultFamily.setValue(FontFactory.getLanguageFontFamily(lang));
    }

    public int getDefaultSize() {
        return (Integer) this.defaultSize.getValue();
    }

    public FontFamily getDefaultFamily() {
        // The stored value goes through toString before FontFamily.fromName resolves it.
        return FontFamily.fromName(this.defaultFamily.getValue().toString());
    }
}
