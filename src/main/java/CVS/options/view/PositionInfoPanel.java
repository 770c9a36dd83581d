/*
 * Shows a loading icon above one line of trade details, in the form "<side text> <quantity>
 * positions at <signed price>". The layout is built once in the constructor, and setDetails fills
 * the three changing labels. setFont and applyTheme restyle the labels, with side, quantity and
 * price in bold.
 */
package CVS.options.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.order.Side;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LocalizedText;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PositionInfoPanel extends TransparentPanel
{
    private final JLabel dateLabel = new JLabel();
    private final JLabel quantityLabel = new JLabel();
    /**
     * Its text is fixed at construction from the localized "positions", followed by a trailing
     * space.
     */
    private final JLabel positionsLabel;
    private final JLabel atLabel = new JLabel(LocalizedText.text("at") + " ");
    private final JLabel priceLabel = new JLabel();

    public PositionInfoPanel()
    {
        positionsLabel = new JLabel(LocalizedText.text("positions") + " ");
        buildLayout();
    }

    private void buildLayout()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel detailPanel = createDetailPanel();

        // The icon row takes 60% of the spare height and the details row 40%. Both fill their
        // cells, and the icon is centred horizontally within its cell.
        constraints.weightx = 1;
        constraints.weighty = .6;
        constraints.fill = GridBagConstraints.BOTH;
        JLabel imagePanel = new JLabel(IconLoader.loadIcon("Preloader"));
        imagePanel.setHorizontalAlignment(SwingConstants.CENTER);
        add(imagePanel, constraints);
        constraints.weighty = .4;
        constraints.gridy = 1;
        add(detailPanel, constraints);
    }

    private JPanel createDetailPanel()
    {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        // With default relative constraints, each label goes into the next column of one row, so
        // the order of these adds is the reading order of the sentence.
        GridBagConstraints constraints = new GridBagConstraints();
        panel.add(dateLabel, constraints);
        panel.add(quantityLabel, constraints);
        panel.add(positionsLabel, constraints);
        panel.add(atLabel, constraints);
        panel.add(priceLabel, constraints);
        return panel;
    }

    public void setDetails(Side tradeSide, int quantity, Money price)
    {
        // Despite its name, dateLabel receives the localized side text. For example, quantity 5
        // produces the text "5 " so the labels read as one spaced sentence.
        String operationText = LocalizedText.sideText(tradeSide);
        dateLabel.setText(operationText + " ");
        String quantityText = quantity + " ";
        quantityLabel.setText(quantityText);
        // The price is formatted with its sign by CurrencyFormatter.
        priceLabel.setText(CurrencyFormatter.formatSignedAmount(price));
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);

        // Field initializers have not run yet if setFont is called while the superclass
        // constructor is still running, so the labels can still be null here.
        if (dateLabel == null)
        {
            return;
        }

        // Bold goes to the variable parts (side, quantity, price), and the connecting words keep
        // the plain font.
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        dateLabel.setFont(boldFont);
        quantityLabel.setFont(boldFont);
        positionsLabel.setFont(font);
        positionsLabel.setFont(font);
        priceLabel.setFont(boldFont);
        atLabel.setFont(font);
    }

    public void applyTheme(LookSettings theme)
    {
        Color foreground = theme.getColor("foreground");
        dateLabel.setForeground(foreground);
        quantityLabel.setForeground(foreground);
        positionsLabel.setForeground(foreground);
        positionsLabel.setForeground(foreground);
        priceLabel.setForeground(foreground);
        atLabel.setForeground(foreground);
    }
}
