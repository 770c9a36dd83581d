package CVS.chart.details;

import CVS.collections.ObjectList;

import java.awt.FontMetrics;

/**
 * Breaks text into lines that fit a given width. <br>
 */
public class TextWrapper {


    /**
     * Breaks a String into lines at spaces so that each line fits the width limit.
     * A line is cut after the last ". " or ", " sequence inside it when there is one.
     */
    public static String[] wrapTextKeepPunctuation(String text, FontMetrics metrics, int limitWidth) {
        ObjectList lines = new ObjectList();
        // Each pass consumes at least one character, so the loop ends. Empty text gives an empty
        // array.
        while (text.length() > 0) {
            String line = breakLineAtPunctuation(text, metrics, limitWidth);
            lines.add(line);
            // Trimming drops the space at which the line was broken, so the next line does not
            // start with it.
            text = text.substring(line.length()).trim();
        }
        String[] r = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            r[i] = (String) lines.get(i);
        }
        lines.release();
        return r;
    }

    /**
     * Breaks a String into lines at spaces so that each line fits the width limit.
     */
    public static String[] wrapText(String text, FontMetrics metrics, int limitWidth) {
        ObjectList lines = new ObjectList();
        while (text.length() > 0) {
            String line = breakLine(text, metrics, limitWidth);
            lines.add(line);
            text = text.substring(line.length()).trim();
        }
        String[] r = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            r[i] = (String) lines.get(i);
        }
        lines.release();
        return r;
    }

    private static String breakLine(String text, FontMetrics metrics, int limitWidth) {
        int width = metrics.stringWidth(text);
        if (width > limitWidth) {
            // The first guess is proportional to width. For example, 50 characters that are 200
            // pixels wide with a limit of 100 give index 25. The loops below then move it up while
            // the prefix is narrower than the limit and down while it is wider.
            int lIndex = (text.length() * limitWidth) / width;
            while ((lIndex < text.length() - 1) && (metrics.stringWidth(text.substring(0, lIndex)) < limitWidth)) lIndex++;
            while ((lIndex > 0) && (metrics.stringWidth(text.substring(0, lIndex)) > limitWidth)) lIndex--;
            int sIndex;
            // Scans back from just past the fitting prefix to the nearest space. The scan stops at
            // 0 when there is no space.
            for (sIndex = Math.min(lIndex + 1, text.length() - 1); (sIndex > 0) && (text.charAt(sIndex) != ' '); sIndex--) ;
            if (sIndex > 0)
                return text.substring(0, sIndex);
            else
                return text.substring(0, Math.max(lIndex, 1)); // at least one character, so wrapping advances

        } else
            return text;
    }

    private static String breakLineAtPunctuation(String text, FontMetrics metrics, int limitWidth) {
        int width = metrics.stringWidth(text);
        if (width > limitWidth) {
            int lIndex = (text.length() * limitWidth) / width;
            while ((lIndex < text.length() - 1) && (metrics.stringWidth(text.substring(0, lIndex)) < limitWidth)) lIndex++;
            while ((lIndex > 0) && (metrics.stringWidth(text.substring(0, lIndex)) > limitWidth)) lIndex--;
            int sIndex;
            for (sIndex = Math.min(lIndex + 1, text.length() - 1); (sIndex > 0) && (text.charAt(sIndex) != ' '); sIndex--) ;
            if (sIndex > 0) {
                String l = text.substring(0, sIndex);

                int pIndex = text.lastIndexOf(". ", sIndex - 1);
                // Only a '.' past the first character and followed by a space counts. The cut
                // keeps the period, so "Stocks rose. Bonds fell" yields "Stocks rose.".
                if ((pIndex > 0) && (pIndex < text.length() - 1) && (text.charAt(pIndex + 1) == ' ')) {
                    return l.substring(0, pIndex + 1);
                }

                // A comma is tried only when no qualifying period exists in the line.
                pIndex = text.lastIndexOf(", ", sIndex - 1);
                if ((pIndex > 0) && (pIndex < text.length() - 1) && (text.charAt(pIndex + 1) == ' ')) {
                    return l.substring(0, pIndex + 1);
                }

                return l;

            } else
                return text.substring(0, Math.max(lIndex, 1)); // at least one character, so wrapping advances

        } else
            return text;
    }


}
