/*
 * Main content of the Equity Derivatives frame. It holds the contract fields row at the top and a
 * notification area in the centre, and keeps look settings and the chosen contract in
 * EquityDerivativesSettings. As the ContractChangeListener, it stores each contract chosen in the
 * fields panel and passes it to the summary view. The summary view is not laid out directly: it is
 * handed out through getContent and getBounds2. Fonts and colours flow down from here to the child
 * panels, and the font and colour setters stop once parent is cleared by dispose.
 */
package CVS.equity.derivatives;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.notification.NotificationContent;
import CVS.ComponentsV2.notification.NotificationPanel;
import CVS.contract.Contract;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.equity.derivatives.settings.LookSettings;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.themes.ModuleConfig;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class EquityDerivativesPanel extends ComponentPanel implements NotificationContent, ContractChangeListener {

    private AbstractContentPane parent;

    private EquityDerivativesSettings model;

    private ContractFieldsPanel fieldsPanel;

    private ViewPanel summaryPanel;

    private NotificationPanel detailPanel;

    public EquityDerivativesPanel(AbstractContentPane parent, EquityDerivativesSettings model) {
        this.parent = parent;
        this.model = model;
        createComponents();
        layoutComponents();
    }

    @Override
    public void dispose() {
        if(this.canClose()) {
            return;
        }
        super.dispose();
        // Clearing parent first makes later setFont, setBackground and setForeground calls stop at
        // their guard, so they do not reach disposed children.
        this.parent = null;

        detailPanel.dispose();
        if(fieldsPanel != null) {
            fieldsPanel.dispose();
            fieldsPanel = null;
        }
        if(summaryPanel != null) {
            summaryPanel.dispose();
            summaryPanel = null;
        }
    }

    /**
     * parent and model must be assigned before this runs, because the summary panel is built from
     * them.
     */
    private void createComponents() {
        fieldsPanel = new ContractFieldsPanel(this);
        summaryPanel = new ViewPanel(parent, model, this);
        detailPanel = new NotificationPanel(this);
    }

    private void layoutComponents() {
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout(5, 5));
        this.add(fieldsPanel, BorderLayout.NORTH);
        this.add(detailPanel, BorderLayout.CENTER);
    }

    /**
     * ContractFieldsPanel reads this to get the frame name for its undo actions.
     */
    AbstractContentPane getOwnerPane() {
        return parent;
    }

    /**
     * Restores the stored contract first, then applies the saved colours and font.
     */
    public void reload() {
        if(model == null) {
            return;
        }
        loadUnderlying();
        refresh();
    }

    private void loadUnderlying() {
        Optional<Contract> oc = model.getLookSettings().getContract();
        if(oc.isPresent()) {
            this.setUnderlying(oc.get());

        } else {
            // With no stored contract, the user is prompted through the notification area instead
            // of the fields being filled.
            this.onMessage(Messages.getMessage("General", "id_specify_equity_message"));
        }
    }

    public void refresh() {
        this.applyProperties(model.getPropertyStore());
    }

    public void setProperties(LookSettings properties) {
        this.applyProperties(properties);
        this.model.applyPropertyStore(properties);
    }

    private void applyProperties(LookSettings properties) {
        this.setForeground(properties.getColor("foreground_color"));
        this.setBackground(properties.getColor("background_color"));
        CVS.ComponentsV2.font.FontSettings fontSettings = properties.getLookPage();
        // The font is replaced only when the settings differ from the current font, which avoids
        // needless re-layout.
        if(FontUtils.isFontModified(fontSettings, this.getFont())) {
            this.setFont(FontUtils.getEffectiveFont(fontSettings));
        }
    }

    /**
     * A null contract shows the prompt and clears the fields, then still passes null to the fields
     * panel, which clears them again.
     */
    public void setUnderlying(Contract underlying) {
        if(underlying == null) {
            showNoUnderlying();
        }
        fieldsPanel.setContract(underlying);
    }

    private void showNoUnderlying() {
        String message = Messages.getMessage("General", "id_specify_equity_message");

        summaryPanel.showMessage(message);
        fieldsPanel.clearFields();
    }

    @Override
    public void onContractChanged(CVS.derivatives2.Contract contract) {
        if(summaryPanel == null || model == null) {
            return;
        }
        // Writing the contract into the look settings lets it be saved with the model and restored
        // by loadUnderlying.
        model.getLookSettings().setContract(contract);
        summaryPanel.setEquity(contract);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if(parent == null || this.canClose()) {
            return;
        }
        fieldsPanel.setFont(font);
        summaryPanel.setFont(font);
        // The notification text is drawn 10 points larger than the panel font.
        detailPanel.setTextFont(font.getSize() + 10, font);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if(parent == null || this.canClose()) {
            return;
        }
        fieldsPanel.setBackground(color);
        summaryPanel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if(parent == null || this.canClose()) {
            return;
        }
        fieldsPanel.setForeground(color);
        summaryPanel.setForeground(color);
        detailPanel.setForeground(color);
    }


    /**
     * Grows the stored font through FontUtils.increaseFontSize and applies it only when that call
     * reports a change. The "Increase font size" command reaches this method.
     */
    public void resetFont() {

        CVS.ComponentsV2.font.FontSettings fontSettings = model.getPropertyStore().getLookPage();
        if(FontUtils.increaseFontSize(fontSettings)) {
            Font newFont = FontUtils.getEffectiveFont(fontSettings);
            this.setFont(newFont);
        }
    }

    /**
     * Same as resetFont but shrinks the font; the "Decrease font size" command reaches it.
     */
    public void applyFontIfSet() {
        CVS.ComponentsV2.font.FontSettings fontSettings = model.getPropertyStore().getLookPage();

        if(FontUtils.decreaseFontSize(fontSettings)) {
            Font newFont = FontUtils.getEffectiveFont(fontSettings);
            this.setFont(newFont);
        }
    }

    void openContractDialog() {
        if(fieldsPanel == null) {
            return;
        }
        QuoteModel q = fieldsPanel.getQuote();
        // The quote is null until a contract has been subscribed in the fields panel. In that
        // case, or when the quote has no underlying, a warning is shown instead of the dialog.
        if(q == null || q.getUnderlying() == null) {
            MessageWindow oops = new MessageWindow("No contract selected", MessageWindow.warningLevel);
            oops.show(CVSApplication.getInstance().getActiveWindow(), "Invalid Contract", false);

        } else {
            Contract contract = fieldsPanel.getQuote().getUnderlying();
            ContractDetailsDialog dialog = new ContractDetailsDialog(contract);

            dialog.showRelativeTo(this, true);
            dialog.dispose();
        }
    }

    public void updateFontSize(int oldFontSize, int newFontSize, Font menuFont) {
        CVS.ComponentsV2.font.FontSettings fontSettings = model.getPropertyStore().getLookPage();

        // Scales the font only when the settings allow a change of newFontSize minus oldFontSize,
        // for example 2 when the menu font goes from 12 to 14.
        if(!FontUtils.isFontModifiedBy(fontSettings, this.getFont(), menuFont, newFontSize - oldFontSize)) {
            return;
        }
        Font resizedFont = FontUtils.scaleFont(fontSettings, menuFont, oldFontSize, newFontSize);
        this.setFont(resizedFont);

    }

    /**
     * Copies theme colours into the look settings under the keys that fillProperties reads back,
     * then reloads. Reloading also resets the underlying contract from the settings.
     */
    public void applyColors(ThemeModule theme) {
        LookSettings props = model.getPropertyStore();
        props.setColor("background_color", theme.getColor("background color"));
        props.setColor("foreground_color", theme.getColor("foregrounf color"));
        this.reload();
    }

    public ModuleConfig createPropertyHolder(String moduleName) {
        ThemeModule module = new ThemeModule(moduleName);
        this.fillProperties(module);
        return module;
    }

    private void fillProperties(ThemeModule module) {
        LookSettings currentProperties = model.getPropertyStore();
        module.setColor("background color", currentProperties.getColor("background_color"));
        module.setColor("foregrounf color", currentProperties.getColor("foreground_color"));
    }

    public void setLayoutInfo(ColorRole colorRole) {
        if(this.canClose() || summaryPanel == null) {
            return;
        }
        summaryPanel.applyEvent(colorRole);
    }

    @Override
    public JComponent getContent() {
        return summaryPanel;
    }

    @Override
    public Rectangle getBounds2(Rectangle selection) {
        return summaryPanel.getBounds(selection);
    }

    @Override
    public void onMessage(String message) {
        detailPanel.showMessage(message);
    }

    @Override
    public void onDismiss() {
        detailPanel.hideMessage();
    }

    }
