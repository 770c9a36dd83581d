/*
 * Builds the login screen's language picker: a combo of language display names, each paired with
 * its own font, plus a label and a languages button. The constructor fills the font map before the
 * combo, because both the combo items and the cell renderer read names and fonts from it, and it
 * calls the subclass's buildLayout last. The panel listens to its own combo to record the selected
 * index that the renderer uses for the closed display cell. reloadLanguages rebuilds both the map
 * and the items.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.IconLoader;
import CVS.Language;
import CVS.ProductConfig;
import CVS.login.IconButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

public abstract class LanguageSelectorPanel extends ComponentPanel
    implements ValueListener
{
    /**
     * Shared 2-pixel empty border that LanguageCellRenderer returns for every cell.
     */
    public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    protected final TextComboBox languageCombo;
    
    /**
     * Holds the value listener passed to the constructor, kept so destroy can remove it from the
     * combo.
     */
    private final ValueListener settingsListener;
    /**
     * Cleared by reloadLanguages while the combo items are replaced, and reported through
     * isListening.
     */
    private boolean listening;
    /**
     * Combo index last recorded by rememberSelectedIndex; it is -1 only until the constructor
     * records the initial selection.
     */
    int selectedIndex = -1;
    /**
     * Maps each Language to its LanguageEntry; reloadLanguages replaces the whole map.
     */
    HashMap fontsByLanguage;
    protected final IconButton languagesField;
    private final StringActionListener settings;
    protected JLabel label;
    
    public LanguageSelectorPanel(ValueListener valueListener, StringActionListener settingsListener) {
        this.settingsListener = valueListener;
        this.settings = settingsListener;
        
        label = new JLabel(Messages.getMessage("General", "id_settings_language"));
        listening = true;
        fontsByLanguage = new HashMap();
        
        Language[] languages = ProductConfig.getLanguages();
        for (Language cur : languages) {
            Font curFont = FontFactory.getFontByLanguage(cur, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
            String name = ProductConfig.getLanguageName(cur);
            fontsByLanguage.put(cur, new LanguageEntry(name, curFont));
        }
        
        // If the current product language has no entry, the product language is switched to
        // English before the initial combo selection is looked up in the map.
        if (fontsByLanguage.get(ProductConfig.getLanguage()) == null) {
            ProductConfig.setLanguage(Language.LANGUAGE_EN);
        }
        
        languageCombo = new TextComboBox("Language");
        
        // Items are added in the order of ProductConfig.getLanguages, so combo indices line up
        // with that array.
        languages = ProductConfig.getLanguages();
        for (Language cur : languages) {
            languageCombo.addItem(((LanguageEntry)fontsByLanguage.get(cur)).getName());
        }
        
        languageCombo.setSelectedItem(
            ((LanguageEntry)fontsByLanguage.get(ProductConfig.getLanguage())).getName());
        // The initial index is recorded by a direct call because this panel is not yet registered
        // as a combo listener.
        rememberSelectedIndex(languageCombo.getComboName(), String.valueOf(languageCombo.getSelectedItem()));
        
        // The external listener is registered before this panel; destroy later removes only the
        // external one.
        languageCombo.addComboListener(valueListener);
        languageCombo.addComboListener(this);
        
        languagesField = new IconButton("Languages", 
            IconLoader.loadIcon("Languages"), Messages.getMessage("General", "id_login_languages"));
        languagesField.addClickListener(settingsListener);
        
        // The renderer reads languageCombo, selectedIndex and fontsByLanguage from this panel, so
        // it is installed only after all three are set.
        LanguageCellRenderer renderer = new LanguageCellRenderer(this);
        languageCombo.setRenderer(renderer);
        
        // Called from the constructor, so an override sees the fields of this class but not
        // initialized fields of its own class.
        buildLayout();
    }
    
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Removes the two listeners added in the constructor before disposing the combo and
        // destroying the button.
        languageCombo.removeComboListener(settingsListener);
        languageCombo.dispose();
        languagesField.removeClickListener(settings);
        languagesField.destroy();
        
        super.destroy();
    }
    
    abstract void buildLayout();
    
    public void reloadLanguages() {
        try {
            // A new map replaces the old one, so languages no longer configured stop appearing in
            // the renderer's lookups.
            fontsByLanguage = new HashMap();
            Language[] languages = ProductConfig.getLanguages();
            // Font mappings are reloaded before any font is fetched for the new entries.
            FontFactory.getInstance().loadFontMappings();
            for (Language cur : languages) {
                Font curFont = FontFactory.getFontByLanguage(cur, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
                String name = ProductConfig.getLanguageName(cur);
                fontsByLanguage.put(cur, new LanguageEntry(name, curFont));
            }
            // listening stays false while the items are removed and re-added, so code that checks
            // isListening can tell these changes apart from user choices.
            listening = false;
            languageCombo.removeAllItems();
            languages = ProductConfig.getLanguages();
            for (Language cur : languages) {
                languageCombo.addItem(((LanguageEntry)fontsByLanguage.get(cur)).getName());
            }
            // Listening is restored before the selection is set, so code that checks isListening
            // sees this final selection change.
            listening = true;
            languageCombo.setSelectedItem(
                ((LanguageEntry)fontsByLanguage.get(ProductConfig.getLanguage())).getName());
        }catch (Throwable t) {
            // Errors are reported, not rethrown, so callers of reloadLanguages never receive an
            // exception.
            ErrorReporter.report(t, getClass(), "Login v2 - reload the settings");
        }
    }
    
    @Override
    public void putString(String property, String value) {
    }
    
    @Override
    public void putObject(String property, Object value) {
        // Every object-valued notification from the combo refreshes selectedIndex.
        rememberSelectedIndex(property, (String)value);
    }
    
    public void rememberSelectedIndex(String property, String value) {
        // The index is read from the combo, not from the arguments, so the property name and value
        // passed in don't affect the result.
        selectedIndex = languageCombo.getSelectedIndex();
    }
    
    /**
     * Searches the configured languages in order and compares display names; a name that matches
     * no entry, including null, yields LANGUAGE_EN.
     */
    public Language languageForName(String name) {
        Language[] languages = ProductConfig.getLanguages();
        for (Language cur : languages) {
            LanguageEntry entry = (LanguageEntry)fontsByLanguage.get(cur);
            if (entry.getName().equals(name)) {
                return cur;
            }
        }
        
        return Language.LANGUAGE_EN;
    }
    
    public boolean isListening() {
        return listening;
    }
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // A null combo means setFont was called before the constructor created the child
        // components, so only the panel itself is updated.
        if (languageCombo == null) {
            return;
        }
        languageCombo.setFont(font);
        languagesField.setFont(font);
        label.setFont(font);
    }

    @Override
    public void putBoolean(String property, boolean value) {
    }
    
    public void setLabelText(String text) {
        label.setText(text);
    }
}
