/*
 * Offers a choice between loading from a server repository and loading from local storage, as two
 * radio buttons under a label, and decides the initial selection once in the constructor.
 * Subclasses place the widgets in layoutButtons, which the constructor calls last. The same key
 * listener is attached to both radios and removed from them again in destroy. refreshLabels
 * re-reads all three texts from Messages.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.FirstRunChecker;
import CVS.ProductConfig;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.JLabel;

public abstract class LoadFromPanel extends ComponentPanel {
    protected final RadioButton serverRadio;
    protected final RadioButton localRadio;
    protected final JLabel label;
    protected final KeyListener keyListener;
    
    public LoadFromPanel(KeyListener keyListener, boolean showServer, boolean vertical) {
        this.keyListener = keyListener;

        // A trailing space is appended to the label text, and refreshLabels appends the same
        // space.
        label = new JLabel(Messages.getMessage("General", "id_settings_load_from") + " ");
        
        serverRadio = new RadioButton("server", Messages.getMessage("General", "id_settings_server_repository"));
        serverRadio.addKeyListener(keyListener);
        localRadio = new RadioButton("local", Messages.getMessage("General", "id_settings_local_storage"));
        localRadio.addKeyListener(keyListener);

        // Example: on a first installation, or whenever the licensed feature is on, server is
        // selected and both radios are disabled, so showServer has no effect; otherwise showServer
        // true selects server and false selects local.
        boolean firstInstall = FirstRunChecker.isFirstInstallation();
        if (ProductConfig.isLicensedFeature()) {
            firstInstall = true;
        }
        if (firstInstall) {
            serverRadio.setSelected(true);
            serverRadio.setEnabled(false);
            localRadio.setEnabled(false);
        } else if (showServer) {
            serverRadio.setSelected(true);
        } else {
            localRadio.setSelected(true);                    
        }
        
        // Called last, so the subclass places widgets that are all assigned.
        layoutButtons(vertical);
    }
    
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Removes the key listener that the constructor attached to each radio.
        serverRadio.removeKeyListener(keyListener);
        localRadio.removeKeyListener(keyListener);
        
        super.destroy();
    }
    
    abstract void layoutButtons(boolean vertical);
    
    public RadioButton getServerRadio() {
        return serverRadio;
    }
    
    public RadioButton getLocalRadio() {
        return localRadio;
    }
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // A null label means setFont was called before the constructor created the child
        // components.
        if (label == null) {
            return;
        }
        label.setFont(font);
        localRadio.setFont(font);
        serverRadio.setFont(font);
    }
    
    public void refreshLabels() {
        label.setText(Messages.getMessage("General", "id_settings_load_from") + " ");
        
        localRadio.setText(Messages.getMessage("General", "id_settings_local_storage"));
        
        serverRadio.setText(Messages.getMessage("General", "id_settings_server_repository"));
    }
}
