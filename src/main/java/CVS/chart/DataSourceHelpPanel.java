/*
 * White help panel that explains the selected trade source. The constructor builds two styled text
 * models once, one for the server and one for Excel. showServerHelp or showExcelHelp then swaps
 * which model the info panel displays, and nothing is displayed until one of them is called.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;

class DataSourceHelpPanel extends ComponentPanel {
    
    private final InfoPanel2 infoPanel;
    
    private final StyledTextPanel serverHelpText;
    private final StyledTextPanel excelHelpText;

    public DataSourceHelpPanel() {
        
        setHeight2(100);
        setBackground(Color.WHITE);
        
        Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        
        serverHelpText = new StyledTextPanel();
        serverHelpText.appendText("This selection will load the trades from the server\n"
                + " starting with the begining of the original chart.", plain);
        excelHelpText = new StyledTextPanel();
        excelHelpText.appendText("This selection will load the trades from an .xls file that\n"
                + " must have the following columns:", plain);
        // Shown in bold; the Excel loader looks for these header names, ignoring case.
        excelHelpText.appendText("Date | Time | Last | Size", bold);
        
        infoPanel = new InfoPanel2();
        infoPanel.setBackground(Color.WHITE);
        
        setLayout(new BorderLayout());
        
        add(infoPanel, BorderLayout.CENTER);
        
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    }
    
    @Override
    public void destroy() {
        if(canClose()) return;
        
        // Both text models are released here, including the one not currently shown, since this
        // panel creates both.
        infoPanel.destroy();
        serverHelpText.release();
        excelHelpText.release();
        
        super.destroy();
    }

    public void showServerHelp() {
        infoPanel.setModel(serverHelpText);
    }
    
    public void showExcelHelp() {
        infoPanel.setModel(excelHelpText);
    }
}
