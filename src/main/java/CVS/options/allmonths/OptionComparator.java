package CVS.options.allmonths;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.util.ObjectComparator;

/**
 * Sorts options by year, then by month.
 */
class OptionComparator implements ObjectComparator {

    /**
     * Sorts options by year, then by month
     *
     * @param firstOption Left option
     * @param secondOption Right option
     * @return A negative value if the left option goes first, a positive one if it goes
     *         after, 0 if both are equal.
     */
    public int compareOptions(Contract firstOption, Contract secondOption)
    {
        // Null contracts, null years and null months all sort after non-null ones; two nulls
        // compare equal.
        try {
            if (firstOption == secondOption) {
                return 0;
            }
            if (firstOption == null) {
                return 1;
            }
            if (secondOption == null) {
                return -1;
            }
            YearCode firstYear = firstOption.getSettings();
            YearCode secondYear = secondOption.getSettings();
            if (firstYear == null && secondYear == null) {
                return 0;
            }
            if (firstYear == null) {
                return 1;
            }
            if (secondYear == null) {
                return -1;
            }
            if (!firstYear.equals(secondYear)) {
                // Plain difference of years, e.g. a year of 5 against 3 gives 2, so the first goes
                // after.
                return (firstYear.getYear() - secondYear.getYear());
            }
            FutureMonthCode monthForFirst = firstOption.getPricing();
            FutureMonthCode monthForSecond = secondOption.getPricing();
            if (monthForFirst == null && monthForSecond == null) {
                return 0;
            }
            if (monthForFirst == null) {
                return 1;
            }

            if (monthForSecond == null) {
                return -1;
            }

            // Months of the same year are ordered by the string form of their codes.
            return monthForFirst.toString().compareTo(monthForSecond.toString());
        } catch (Throwable t) {
            // Any exception yields -1, so a failing pair puts the left side first whichever way
            // round it is passed.
            return -1;
        }
    }

    /**
     * Sorts options by year, then by month.
     *
     * @param leftOption Left option
     * @param rightOption Right option
     * @return A negative value if the left option goes first, a positive one if it goes
     *         after, 0 if both are equal.
     */
    @Override
    public int compare(Object leftOption, Object rightOption)
    {
        return compareOptions((Contract)leftOption, (Contract)rightOption);
    }

}
