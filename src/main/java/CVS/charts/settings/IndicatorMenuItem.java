/*
 * Menu item for one indicator, or one of its components named by a suffix, whose label is produced
 * on request. resolveLabel returns the item text directly when the indicator's name equals its
 * type name; otherwise it opens the properties dialog modally and, only after confirmation, builds
 * the label from the indicator's name. Any error is reported and yields null.
 */
package CVS.charts.settings;

import CVS.chart.AbstractIndicator;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.JMenuItem;

class IndicatorMenuItem extends CustomizableMenuItem implements ItemLabeler {
    private AbstractIndicator indicator;
    private String suffix;

    public IndicatorMenuItem(AbstractIndicator indicator, String suffix, JMenuItem secondary) {
        // Text is the type name, or the type name, a dot and the suffix, e.g. type "MA" with
        // suffix "Upper" gives "MA.Upper".
        super(suffix==null?indicator.getTypeName():indicator.getTypeName()+"."+suffix, secondary);
        this.indicator = indicator;
        this.suffix = suffix;
    }

    @Override
    public String resolveLabel(Component listener, String currentText, char suppliedFormat) {
        String result = null;
        try {
            if(indicator.getName().equals(indicator.getTypeName())) {
                result = getText();
            }else{
                IndicatorPropertiesDialog dialog = new IndicatorPropertiesDialog(indicator);
                dialog.showPopupOnTop(listener, true);
                if(dialog.isConfirmed()) {
                    result = suffix==null?indicator.getName():indicator.getName()+"."+suffix;
                }
                // Disposed whether confirmed or not; a cancelled dialog leaves result null.
                dialog.dispose();
            }
        }catch(Throwable error) {
            ErrorReporter.report(error, getClass(), "customize to text, at selection performed on "+getText());
            return null;
        }
        return result;
    }

    @Override
    public String resolveCommandLabel(String suppliedValue, char suppliedFormat, char outputFormat) {
        // Command labels pass through unchanged.
        return suppliedValue;
    }
}
