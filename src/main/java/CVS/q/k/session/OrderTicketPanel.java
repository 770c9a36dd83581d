package CVS.q.k.session;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentOkPanel;
import CVS.util.SwingUtils2;
import CVS.eventbased.strikes.InstrumentData;
import CVS.q.k.summary.TabSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;

/**
 * Popup content with a session selector in the centre and an OK button below it. OK asks the popup
 * to close. Tab selections pass the selected instrument to the selector. Fonts and the button size
 * come from the plain default font.
 */
public class OrderTicketPanel extends PopupContent implements TabSelectionListener {

    private final SessionSelector sessionSelector;
    private final TransparentOkPanel submitButton;


    public OrderTicketPanel() {
        super();
        setTitle("Test");
        sessionSelector = new SessionSelector();
        submitButton = new TransparentOkPanel();
        submitButton.addListener(this::handleAction);
        layoutPanels();

        Font font = getFont();
        // The button height and width are derived from the font size with linearScale, using 40–60
        // and 130–220 as the end points.
        int h = (int) SwingUtils2.linearScale(40, 60, font.getSize());
        int w = (int) SwingUtils2.linearScale(130, 220, font.getSize());

        submitButton.setButtonSize(new Dimension(w, h));
        submitButton.setFont(font);
        sessionSelector.setFont(font);


        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void dispose() {
        // When canClose() is true the method returns early, and the children are disposed only on
        // the false path.
        if (canClose()) {
            return;
        }
        submitButton.dispose();
        sessionSelector.dispose();
        super.dispose();
    }

    private void handleAction(String action) {
        // Only the "Ok" action closes the popup; every other action string is ignored.
        if (action.equals("Ok")) {
            requestClose();
        }
    }

    private void layoutPanels() {
        setLayout(new BorderLayout());
        add(sessionSelector, BorderLayout.CENTER);
        add(submitButton, BorderLayout.SOUTH);
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font when the factory has no plain default font.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        if(font==null){
            return super.getFont();
        }

        return font;
    }

    @Override
    public void onTabSelected(InstrumentData model) {
        sessionSelector.updateSelection(model);
    }
}
