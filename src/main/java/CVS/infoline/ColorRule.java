package CVS.infoline;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that adds symbols to the portfolio: the symbols typed (separated by spaces or commas)
 * that resolve to contracts not yet in the portfolio, with the quote columns checked.
 */
class ColorRule extends PopupContent {
    private final Set usedSymbols;
    private final JTextField symbolsField = new JTextField(20);
    private final JCheckBox openBox = new JCheckBox("Open");
    private final JCheckBox highBox = new JCheckBox("High");
    private final JCheckBox lowBox = new JCheckBox("Low");
    private final JCheckBox lastBox = new JCheckBox("Last");
    private final JCheckBox netChangeBox = new JCheckBox("Net Change");
    private OkCancelPane buttonPanel;
    private boolean accepted;

    ColorRule(Set usedSymbols, PortfolioSettings columnSet) {
        this.usedSymbols = usedSymbols;

        // The boxes start from the panel's current columns.
        String text = columnSet != null ? " " + columnSet.toString() + " " : " ";
        openBox.setSelected(text.contains(" Open "));
        highBox.setSelected(text.contains(" High "));
        lowBox.setSelected(text.contains(" Low "));
        lastBox.setSelected(text.contains(" Last "));
        netChangeBox.setSelected(text.contains(" NetChange "));

        JPanel search = new JPanel(new BorderLayout(5, 5));
        search.add(new JLabel("Symbols:"), BorderLayout.WEST);
        search.add(symbolsField, BorderLayout.CENTER);

        JPanel boxes = new JPanel(new GridLayout(1, 5));
        boxes.add(openBox);
        boxes.add(highBox);
        boxes.add(lowBox);
        boxes.add(lastBox);
        boxes.add(netChangeBox);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(search, BorderLayout.NORTH);
        content.add(boxes, BorderLayout.CENTER);

        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        buttonPanel.addListener(getActionListener());

        setLayout(new BorderLayout(5, 5));
        add(content, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            accepted = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            accepted = false;
            requestClose();
        }
        super.onCommand(command);
    }

    public boolean isAccepted() {
        return accepted;
    }

    // the contracts of the typed symbols, each once, without those already in the portfolio
    public Vector getResults() {
        Vector results = new Vector();
        ContractFactory factory = ContractFactory.getInstance();
        StringTokenizer tokens = new StringTokenizer(symbolsField.getText(), " ,;");
        while (tokens.hasMoreTokens()) {
            Contract contract = factory.findContract(tokens.nextToken());
            if (contract != null && !usedSymbols.contains(contract) && !results.contains(contract))
                results.add(contract);
        }
        return results;
    }

    public PortfolioSettings getColumnSet() {
        return new PortfolioSettings(openBox.isSelected(), highBox.isSelected(), lowBox.isSelected(),
                lastBox.isSelected(), netChangeBox.isSelected());
    }
}
