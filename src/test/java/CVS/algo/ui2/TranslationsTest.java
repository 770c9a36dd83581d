package CVS.algo.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.i18n.Messages;

import org.junit.jupiter.api.Test;

/**
 * The Trading Algos preferences label each table colour with its own text.
 */
class TranslationsTest {

    @Test
    void theHeaderColoursAreLabelledWithTheirOwnTexts() {
        assertEquals(Messages.getMessage("Properties", "id_header_fg"), Translations.translate("header fg"));
        assertEquals(Messages.getMessage("Properties", "id_header_bg"), Translations.translate("header bg"));
    }
}
