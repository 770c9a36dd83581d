/*
 * Small popup asking for one price: a localized label beside a PriceEditor using the given format
 * character, with Ok and Cancel below. Both buttons record the choice and close through
 * handleClose; the caller then reads isConfirmed and getPrice and disposes the dialog.
 */
package CVS.charts.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class PriceFieldDialog extends PopupContent {
    private boolean confirmed = false;
    private OkCancelPane buttons;
    private PriceEditor priceField;
    private FontMetrics metrics;
    private Font font;

    public PriceFieldDialog(char formatChar) {
        setTitle(Messages.getMessage("OrderEntry", "id_custom_value"));
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        metrics = FallbackFont.getMetrics(font);
        buttons = new OkCancelPane(SwingConstants.CENTER);
        // Both buttons get one size: the wider localized caption plus the ok icon width plus 25
        // pixels, e.g. captions of 18 and 38 pixels with a 16-pixel icon give 38+16+25 = 79;
        // height is the font height plus 6 but at least 25.
        int Wa = metrics.stringWidth(Messages.getMessage("General", "Ok"));
        int Wb = metrics.stringWidth(Messages.getMessage("General", "Cancel"));
        int imageWidth = IconLoader.loadIcon("ok").getIconWidth();
        int width = Math.max(Wa, Wb)+imageWidth+25;
        int height = Math.max(metrics.getHeight()+6, 25);
        buttons.setControlSize("Ok", width, height);
        buttons.setControlSize("Cancel", width, height);
        buttons.addListener(getActionListener());
        // The value starts at 0.0 until setPrice is called.
        priceField = new PriceEditor("Price field", formatChar, 0.0);
        priceField.setFont(font);
        // Field height is the font height plus 3 pixels.
        priceField.setHeight2(metrics.getHeight()+3);
        buildLayout();
    }

    @Override
    public void dispose() {
        // Nothing is released while canClose() reports true.
        if(canClose())
            return;
        priceField.dispose();
        buttons.removeListener(getActionListener());
        buttons.dispose();
        super.dispose();
    }

    private void buildLayout() {
        AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_value"));
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        panel.add(priceField);
        panel.add(Box.createHorizontalStrut(5));
        // Field width is six widths of "W" but never under 120 pixels, e.g. an 11-pixel "W" gives
        // 66, so 120 is used.
        int width = Math.max(120, metrics.stringWidth("W")*6);
        priceField.setWidth2(width);
        setLayout(new BorderLayout(5, 5));
        add(panel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public double getPrice() {
        return priceField.getValue();
    }

    public void setPrice(double value) {
        priceField.setValue(value);
    }

    @Override
    protected void onCommand(String command) {
        if(command.equals("Ok")) {
            confirmed = true;
            handleClose();
        }else if(command.equals("Cancel")) {
            confirmed = false;
            handleClose();
        }else{
            super.onCommand(command);
        }
    }
}
