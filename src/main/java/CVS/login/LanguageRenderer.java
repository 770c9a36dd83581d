/*
 * Draws each entry of the login frame's language combo box with that language's flag, name and
 * font. The name shown is mapped back to a Language through the owner, and the font is then read
 * from the owner's entry map, so the combo items must match the entry names.
 */
package CVS.login;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class LanguageRenderer extends DefaultListCellRenderer {

    /**
     * The owner creating this renderer.
     */
    final LoginFrame owner;

    /**
     * Create the renderer.
     *
     * @param owner The owner creating this renderer.
     */
    LanguageRenderer (final LoginFrame owner) {
        super();

        Objects.requireNonNull (owner);

        this.owner = owner;
    }

    /**
     * @see DefaultListCellRenderer#getListCellRendererComponent(JList,Object,int,boolean,boolean)
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Component getListCellRendererComponent (final JList list, final Object value, int index, final boolean selected, final boolean hasfocus) {



        try {
            final Component component;
            component = super.getListCellRendererComponent (list, value, index, selected, hasfocus);

			// Swing passes -1 when it paints the closed combo's current value, so the index
			// recorded on the last language selection is used instead.
			if (index < 0)
                index = this.owner.selectedLanguageIndex;

            final String name;
			name = this.owner.languageCombo.getItemAt (index).toString();

            final Font font;
			font = ((LanguageEntry2) this.owner.languageEntries.get (this.owner.findLanguageByName (name))).getFont ();
            component.setFont (font);


            this.setFont (font);


            this.setIcon (this.owner.findLanguageByName (name).getFlagIcon ());


            this.setText (name);


            this.setIconTextGap (10);
            this.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
		} catch (final Throwable error) {
            ErrorReporter.report (error, this.getClass(), "Login - render language");
		}

        // The super call returns this same label, so the font set on both component and this ends
        // up on one object.
        return this;
    }

}
