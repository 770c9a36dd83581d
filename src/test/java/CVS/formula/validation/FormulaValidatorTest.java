package CVS.formula.validation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.Indicator;

import org.junit.jupiter.api.Test;

/**
 * An indicator's formula as the Indicator Builder's editor writes it, one \[..\] row a statement,
 * checked as Build checks it.
 */
class FormulaValidatorTest {

    /** Two statements that refer to each other are refused as an endless loop. */
    @Test
    void twoStatementsReferringToEachOtherAreRefused() {
        Indicator indicator = new Indicator("LOOP");
        indicator.setLabel("LOOP");
        FieldLabels line = new FieldLabels();
        line.setLabel(ComponentField.VALUE, "A");
        indicator.addComponent(line);
        indicator.setFormulaText("\\[A = B\\]\n\\[B = A\\]");
        ObjectList indicators = new ObjectList();
        indicators.add(indicator);
        ObjectListView issues = new FormulaValidator().analyzeIndicators(indicators.getView(), null);
        boolean refused = false;
        for (int i = 0; i < issues.size(); i++) {
            refused |= ((Diagnostic) issues.get(i)).getSeverity() == Severity.ERROR;
        }
        assertTrue(refused, String.valueOf(issues));
    }
}
