package CVS.timesales;

import java.util.Objects;

/**
 * The start date and time of the trades range that a suspended time and sales view still has to
 * request once it resumes.
 */
class LanguageStrings {

    final TradesTableData owner;
    private final String firstText;
    private final String secondText;

    LanguageStrings(TradesTableData owner, String firstText, String secondText) {
        this.owner = Objects.requireNonNull(owner);
        this.firstText = firstText;
        this.secondText = secondText;
    }

    String getFirstText() {
        return firstText;
    }

    String getSecondText() {
        return secondText;
    }
}
