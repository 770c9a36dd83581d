package CVS.util;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class TextUtils {

    private TextUtils() {
    }


    /**
     * Get a copy of '{@link String}' object from the
     * {@link java.lang.String#String(String)} constructor. This is meant to overcome
     * Java's convenience of not copying String objects and instead
     * reusing objects.
     */
    public static String copyString(String string) {
        return string == null ? null : new String(string);
    }

    public static String intern(String string) {
        return string == null ? null : string.intern();
    }

    public static String replaceControlChars(String string) {
        return string!=null ? string.replaceAll("\\p{C}", " ") : null;
    }

    /**
     * The default method wraps the text at 80 percent of the screen width.
     */
    public static String fitToDefaultWidth(String text) {
        return fitToWidth(text, 0.8);
    }

    /**
     * The method sets the text to start a new line after the width
     * percentage has been reached. Examples of the ratio value:<br>
     * 1 means 100% of the screen width<br>
     * 0.3 means 30% of the screen width
     */
    public static String fitToWidth(String text, double widthRatio) {
        return fitToWidthWithFont(text, widthRatio, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    /**
     * This method sets a maximum width to 80 percent of the available area,
     * while taking into account the text representation in the given font.<br><br>
     * Note: for any font with more/less width than usual, the
     * results might not be very elegant.
     */
    public static String fitToFont(String text, Font font) {
        return fitToWidthWithFont(text, 0.8, font);
    }

    /**
     * The method sets the text to start a new line after the width
     * percentage has been reached, measured in the given font.<br><br>
     * For further information, see the alias fitToWidth(text, ratio)
     */
    public static String fitToWidthWithFont(String text, double widthRatio, Font currentFont) {
        return wrapHtmlLines(text, widthRatio, currentFont);
    }

    private static String wrapHtmlLines(String bigLine, double maximumWidthRatio, Font currentFont) {

        String result = null;
        try {

            if (bigLine == null) {
                return null;
            }
            if ((maximumWidthRatio < 0.1) || (maximumWidthRatio > 1)) {
                maximumWidthRatio = 0.80;
            }
            if (currentFont == null) {
                return null;
            }

            /*
             * get screen dimensions
             */
            /**
             * PART 1 Calculate maximum width
             */
            final int maximumWidth = (int) (ScreenHelper.getInstance().getScreenSize(null).getWidth() *
                    maximumWidthRatio);

            /**
             * PART 2 Obtain metrics font
             */
            final FontMetrics metrics = FallbackFont.getMetrics(currentFont);

            /**
             * PART 3 Check that the line exceeds the maximum width.
             */
            if (metrics.stringWidth(bigLine) < maximumWidth) {
                return bigLine; // no adjustments necessary
            }

            /**
             * PART 4 The algorithm takes longer lines and commences segmentation.
             */
            final StringBuilder result2 = StringBuilderPool.borrow();
            result2.append("<html>");
            while (metrics.stringWidth(bigLine) > maximumWidth) {
                final int maximumWidthBreaklineIndex = findBreakIndex(bigLine, metrics, 0, bigLine.length(), maximumWidth);
                final String firstLoopLine = bigLine.substring(0, maximumWidthBreaklineIndex);
                bigLine = bigLine.substring(maximumWidthBreaklineIndex);
                result2.append(firstLoopLine + "<br>");
            }
            if (bigLine.length() > 0) {
                result2.append(bigLine);
            }
            result2.append("</html>");
            result = result2.toString();
            StringBuilderPool.recycle(result2);
        } catch (Throwable error) {
            ErrorReporter.report(error, TextUtils.class, "binarySearch");
        }
        return result;
    }

    private static int findBreakIndex(String text, FontMetrics metrics, int beginTextComparisonIndex, int endTextComparisonIndex, int maximumWidth) {

        if (beginTextComparisonIndex + 1 >= endTextComparisonIndex) {
            return beginTextComparisonIndex;
        }

        final int middleIndex = (beginTextComparisonIndex + endTextComparisonIndex) / 2; // integer division, truncates
        if (beginTextComparisonIndex < endTextComparisonIndex) {
            int tempWidth = metrics.stringWidth(text.substring(0, middleIndex));
            if (tempWidth > maximumWidth) {
                return findBreakIndex(text, metrics, beginTextComparisonIndex, middleIndex, maximumWidth);
            }
            if (tempWidth < maximumWidth) {
                return findBreakIndex(text, metrics, middleIndex, endTextComparisonIndex, maximumWidth);
            }
        }

        return middleIndex;
    }

    public static String removeNullChars(String text) {

        if ((text == null) || (text.length() == 0)) {
            return text;
        }
        try {
            int pos = -1;
            while ((pos = text.indexOf('\u0000')) >= 0) {
                if (pos == 0) {
                    // The pos. zero char is null
                    text = text.substring(pos + 1);
                } else if (pos == text.length() - 1) {
                    // The last char is null
                    text = text.substring(0, pos);
                } else {
                    // There is a null char in the middle of the string.
                    text = text.substring(0, pos) + text.substring(pos + 1);
                }
            }
        } catch (Exception error) {
            ErrorReporter.report(error,
                    TextUtils.class,
                    "Remove null characters from string: " + text);
        }
        return text;
    }
    
    /**
     * Will give back true if the string is null, empty or only contains whitespace.
     */
    public static boolean isBlank(String input){
        return StringUtils.isBlank(input);
    }
    
    /**
     * Will give back true if the string contains at least one non-whitespace character.
     */
    public static boolean isNotBlank(String input){
        return StringUtils.isNotBlank(input);
    }
    
    /**
     * Will give back true if the string is null or empty.
     */
    public static boolean isEmpty(String input){
        return StringUtils.isEmpty(input);
    }
    
    /**
     * Will give back true if the string is not null and not empty.
     */
    public static boolean isNotEmpty(String input){
        return StringUtils.isNotEmpty(input);
    }
    
    /**
     * Check if the two strings are equal in their values. If they are null and one is not, returns false.
     */
    public static boolean isEqual(String input, String anotherInput){
        return StringUtils.equals(input, anotherInput);
    }
    
    /**
     * Trims the control characters and spaces away from the start and the end.
     */
    public static String trim(String input){
        return StringUtils.trim(input);
    }

    /**
     * Gives the Levenshtein distance between two strings, the number of
     * single-character edits needed to change one into the other.
     */

    public static int levenshteinDistance(String first, String second){
        return StringUtils.getLevenshteinDistance(first, second);
    }

    /**
     * Check if a string contains another string. Both are case-insensitive.
     */
    public static boolean containsIgnoreCase(String inputString, String searchString){
        return StringUtils.containsIgnoreCase(inputString, searchString);
    }

    /**
     * Get the string part after the specified string.
     */
    public static String textAfter(String content, String stringAfter){
        return StringUtils.substringAfter(content, stringAfter);
    }

    /**
     * Get the string part before the last occurrence of the specified string.
     */
    public static String textBeforeLast(String content, String stringBefore){
        return StringUtils.substringBeforeLast(content, stringBefore);
    }

    /**
     * Characters will be discarded from the start.
     */
    public static String substringFrom(String text, int startPosition){
        return (StringUtils.substring(text, startPosition));
    }

    /**
     * Characters will be discarded from the start and from the end.
     */
    public static String substringRange(String text, int inclusiveStart, int exclusiveEnd){
        return (StringUtils.substring(text,inclusiveStart, exclusiveEnd));
    }

    /**
     * Get how many times a string appears in the main text.
     */
    public static int countOccurrences(String text, String specificWord){
        return StringUtils.countMatches(text, specificWord);
    }

    /**
     * Find the starting position of a substring in the main text.
     */
    public static int indexOfText(String text, String specificWord){
        return StringUtils.indexOf(text, specificWord);
    }

    /**
     * Find the position of difference between two strings.
     */
    public static int indexOfDifference(String text, String anotherText){
        return StringUtils.indexOfDifference(text, anotherText);
    }

    /**
     * Does the text begin with a specific word.
     */
    public static boolean startsWithText(String text, String beginning){
        return StringUtils.startsWith(text, beginning);
    }

    /**
     * Construct random string. True for letters and true for numbers will provide a string 
     * containing letters and numbers, true and false only letters, false and true only
     * numbers, false and false any characters.
     */
    public static String randomString(int length, boolean containsLetters, boolean containsNumbers){
        return RandomStringUtils.random(length, containsLetters, containsNumbers);
    }

    /**
     * Remove all occurrences of the substring from the text.
     */
    public static String removeText(String text, String removeTheWord){
        return StringUtils.remove(text, removeTheWord);
    }

    /**
     * Change parts of the text that contain HTML entities.
     */
    public static String unescapeHtml(String htmlText){
        return StringEscapeUtils.unescapeHtml4(htmlText); 
    }

    /**
     * Convert collection elements to a string, separated by the specified delimiter string.
     */
    public static String joinItems(Collection joinTheseItems, String delimiterValue){
        return StringUtils.join(joinTheseItems, delimiterValue);
    }

    /**
     * Get an array of words from the main text by splitting them from the supplied 
     * separator (convenient in CSV files processing).
     */
    public static String[] splitOn(String text, char separatorSign){
        return StringUtils.split(text, separatorSign);
    }

    /**
     * Obtain a single word from a line of text, surrounded by specific markers on both 
     * sides.
     */
    public static String substringBetweenMarkers(String text, String openMarker, String closeMarker){
        return StringUtils.substringBetween(text, openMarker, closeMarker); 
    }

    /**
     * Get the string part before the specified string until the first occurrence of the 
     * said string.
     */
    public static String textBefore(String content, String stringBefore){
        return StringUtils.substringBefore(content, stringBefore);
    }

    /**
     * Get the string part after the last occurrence of the specified string.
     */
    public static String textAfterLast(String content, String stringAfter){
        return StringUtils.substringAfterLast(content, stringAfter);
    }
}
