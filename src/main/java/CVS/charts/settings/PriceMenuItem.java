/*
 * Menu item whose label is a price the user enters. resolveLabel opens a PriceFieldDialog,
 * preloads it when the current text parses fully as a number, and on confirmation formats the
 * value with the supplied format; errors are reported and give null. resolveCommandLabel reformats
 * a stored value from one format to another, giving "N/A" when that fails.
 */
package CVS.charts.settings;

import CVS.quotes.PriceConverter;
import CVS.contract.PriceCodec;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JMenuItem;

class PriceMenuItem extends CustomizableMenuItem implements ItemLabeler {

    public PriceMenuItem(String text, JMenuItem secondary) {
        super(text, secondary);
    }

    @Override
    public String resolveLabel(Component listener, String currentText, char suppliedFormat) {
        String result = null;
        try {
            // The dialog is disposed on the normal path whether or not it was confirmed.
            PriceFieldDialog dialog = new PriceFieldDialog(suppliedFormat);
            if(isNumeric(currentText))
                dialog.setPrice(Double.valueOf(DoubleStrings.parseMixedNumber(currentText)).doubleValue());
            dialog.showPopupOnTop(listener, true);
            if(dialog.isConfirmed()) {
                result = PriceConverter.formatValue(dialog.getPrice(), suppliedFormat);
            }
            dialog.dispose();
        }catch(Throwable error) {
            ErrorReporter.report(error, getClass(), "customize to text, at selection performed on "+getText());
            return null;
        }
        return result;
    }

    /**
     * Numeric only when the locale's parser consumes the whole string: "12x" stops before the "x"
     * and fails, while empty text passes because index 0 equals length 0.
     */
    private static boolean isNumeric(String text) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition position = new ParsePosition(0);
        formatter.parse(text, position);
        return text.length()==position.getIndex();
    }

    @Override
    public String resolveCommandLabel(String suppliedValue, char suppliedFormat, char outputFormat) {
        // Null input returns null rather than "N/A".
        if(suppliedValue==null)
            return null;
        String result = "N/A";
        try {
            double value = PriceCodec.parseValue(suppliedFormat, suppliedValue);
            // A NaN parse keeps the "N/A" result, as does any thrown error once it has been
            // reported.
            if(!Double.isNaN(value))
                result = PriceCodec.formatValue(outputFormat, value);
        }catch(Throwable error) {
            ErrorReporter.report(error, getClass(), "Regenerate old text for customizable price representation "+suppliedValue);
        }
        return result;
    }
}
