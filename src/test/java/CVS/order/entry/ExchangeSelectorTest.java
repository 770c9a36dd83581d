package CVS.order.entry;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The exchange selector as the exchange settings panel fills it: the combo is sized to the
 * longest exchange name.
 */
class ExchangeSelectorTest {

    @Test
    void theComboFitsTheLongestNameWhenItComesLast() throws Exception {
        String longest = "INTERCONTINENTAL EXCHANGE FUTURES EUROPE";
        JComboBox<?>[] combo = new JComboBox<?>[1];
        SwingUtilities.invokeAndWait(() -> {
            ExchangeSelector selector = new ExchangeSelector();
            selector.setExchanges(new Vector<>(java.util.List.of("CBOT", "CME", longest)));
            for (Component c : selector.getComponents()) {
                if (c instanceof JComboBox) {
                    combo[0] = (JComboBox<?>) c;
                }
            }
        });
        int needed = combo[0].getFontMetrics(combo[0].getFont()).stringWidth(longest);
        assertTrue(combo[0].getPreferredSize().width > needed, combo[0].getPreferredSize().width + " <= " + needed);
    }
}
