package CVS.K.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Ids read back from a saved file are consumed before new ones are drawn.
 */
class IdGeneratorTest {

    @Test
    void idsConsumedHighFirstAreNotDrawnAgain() {
        IdGenerator ids = new IdGenerator("definition");
        ids.consume("definition_7");
        ids.consume("definition_3");
        assertEquals("definition_8", ids.nextId());
    }
}
