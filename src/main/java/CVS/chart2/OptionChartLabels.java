/*
 * Maps an option side or a chart column id to a localized title looked up through Messages by
 * category and key, falling back to an empty string when nothing matches.
 */
package CVS.chart2;

import CVS.contract.OptionType;
import CVS.i18n.Messages;

/**
 * The class <code>OptionChartLabels</code> is used to localize the labels for the chart.
 */
class OptionChartLabels {
    
	public static String sideTitle(OptionType optionSide) {
		if (optionSide == OptionType.C) {
			return Messages.getMessage("Options", "Calls");
		} else if (optionSide == OptionType.P) {
			return Messages.getMessage("Options", "Puts");
		}
		// Any side other than C or P, including null, gets an empty title.
		return "";
	}
	
    public static String columnTitle(DataType columnId) {
        // A null columnId throws NullPointerException from the enum switch.
        switch (columnId) {
            case VOLUME:
                return Messages.getMessage("TableHeaders", "id_volume");
            case PRICE:
                return Messages.getMessage("TableHeaders", "id_price");
            case VOLATILITY:
                return Messages.getMessage("Properties", "Volatility");
            case DELTA:
                return Messages.getMessage("TableHeaders", "id_delta");      
            case GAMMA:
                return Messages.getMessage("TableHeaders", "id_gamma");
            case VEGA:
                return Messages.getMessage("TableHeaders", "id_vega");
            case THETA:
                return Messages.getMessage("TableHeaders", "id_theta");
            case RHO:
                return Messages.getMessage("TableHeaders", "id_rho");
        }
        // Column ids without a case here get an empty title.
        return "";
    }
	
}
