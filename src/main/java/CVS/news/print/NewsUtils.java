/*
 * Static helpers for the news views: ordering news items, reformatting dates, patching HTML
 * headlines, testing categories, splitting search terms and showing warning popups. Every helper
 * except the popup methods catches any Throwable, hands it to ErrorReporter and returns a fallback
 * value instead of throwing. The popup methods first move themselves onto the event thread, then
 * build, show and destroy a MessageWindow.
 */
package CVS.news.print;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.q.s.a.cards.NewsModel;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * This class contains a set of facilities and services used on the News.
 */
public class NewsUtils {

    /**
     * Pending items sort after all others, and each group is ordered by descriptor time, oldest
     * first. For example, times 5 (pending), 3 and 9 sort as 3, 9, 5.
     */
    public static final Comparator newsComparator = (Comparator<NewsModel>) (g1, g2) -> {
        try {
            // -- check for pending - make them last
            if (g1.isPending() && g2.isPending()) {
                return Long.compare(g1.getNews().getDescriptor().getTime(), g2.getNews().getDescriptor().getTime());
            }
            if (g1.isPending()) {
                return 1;
            }
            if (g2.isPending()) {
                return -1;
            }
            return Long.compare(g1.getNews().getDescriptor().getTime(), g2.getNews().getDescriptor().getTime());
        } catch (Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "News Item - comparator failure");
            // A failure, such as a null news or descriptor, is reported and the pair counts as
            // equal.
            return 0;
        }
    };

    /**
     * Parses the date string and formats it again with TimestampFormatter. Returns null when either step
     * throws.
     */
    public static String formatDateString(String str) {
        String response = null;
        try {
            TimestampFormatter rules = TimestampFormatter.getInstance();
            response = rules.formatGuiTimestamp(rules.parseApiTimestamp(str));
        } catch (Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "NewsUtils.formatDateString() - ");
        }
        return response;
    }

    /**
     * Sets the first font-size value in an HTML headline to newSize pixels and the first margin
     * value to 0px 0px 1px. Text not starting with <html> comes back unchanged. Example: style
     * 'font-size:12px;margin:4px;' with newSize 14 becomes 'font-size:14px;margin:0px 0px 1px;'.
     * If a step throws, the headline as patched so far is returned.
     */
    public static String patchHeadline(String headline, int newSize) {
        try {
            if (headline.startsWith("<html>")) {
                // patch font size in style first
                if (headline.contains("font-size:")) {
                    int idxStart = headline.indexOf("font-size:");
                    // 10 is the length of font-size:, so the search for px starts just after the
                    // label. A -1 result, meaning no px, leaves the size untouched.
                    int idxEnd = headline.indexOf("px", idxStart + 10);
                    if (idxEnd > 0) {
                        StringBuilder sb = StringBuilderPool.borrow();
                        // Keeps everything through font-size:, then adds the new number, then the
                        // text from px onward, so the unit stays in place.
                        sb.append(headline.substring(0, idxStart + 10));
                        sb.append(newSize);
                        sb.append(headline.substring(idxEnd));
                        headline = sb.toString();
                        StringBuilderPool.recycle(sb);
                    }
                }

                // patch margin
                if (headline.contains("margin:")) {
                    int idxStart = headline.indexOf("margin:");
                    // 7 is the length of margin:. The old value runs up to the next semicolon,
                    // which is kept.
                    int idxEnd = headline.indexOf(";", idxStart + 7);
                    if (idxEnd > 0) {
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append(headline.substring(0, idxStart + 7));
                        sb.append("0px 0px 1px");
                        sb.append(headline.substring(idxEnd));
                        headline = sb.toString();
                        StringBuilderPool.recycle(sb);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "NewsUtils.patchHeadline() - ");
        }
        return headline;
    }

    /**
     * True only when the upper-cased name is in the exchange's news category list. A null name or
     * a failed lookup is reported and gives false.
     */
    public static boolean isCategoryType(String category) {
        boolean isCategory = false;
        try {
            category = category.toUpperCase();

            if (ExchangesData.getInstance().getNewsCategories().indexOf(category) == -1) {
                isCategory = false;
            } else {
                isCategory = true;
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "NewsUtils.isCategoryType() - ");
        }
        return isCategory;
    }

    /**
     * Returns the whole pattern as one entry when notTokenize is set. Otherwise it returns one
     * entry per whitespace-separated word, so 'oil  price' gives oil and price. A null pattern in
     * tokenizing mode is reported and yields an empty list.
     */
    public static ObjectList createSearchVector(String pattern, boolean notTokenize) {
        ObjectList searchVector = new ObjectList();
        try {
            if (notTokenize) {
                searchVector.add(pattern);
            } else {
                StringTokenizer st = new StringTokenizer(pattern);
                while (st.hasMoreElements()) {
                    searchVector.add(st.nextToken());
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, NewsUtils.class, "NewsUtils.createSearchVector() - ");
        }
        return searchVector;
    }

    /**
     * Prevent instantiation.
     */
    private NewsUtils() {
    }

    /**
     * Shows the text stored under messageKey in the News bundle, titled with the General Warning
     * text. Off the event thread, it reposts itself through ShowWarningTask and returns at once.
     */
    public static void showWarning(final Component relativeTo, final String messageKey) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(new ShowWarningTask(relativeTo, messageKey));
        } else {
            MessageWindow confirmWindow = new MessageWindow(Messages.getMessage("News", messageKey), true,
                    MessageWindow.warningLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            confirmWindow.setTitle(Messages.getMessage("General", "Warning"));
            confirmWindow.showPopupOnTop(relativeTo, true);
            confirmWindow.destroy();
        }
    }

    /**
     * Follows the same flow as showWarning, but at info level and with no title. Off the event
     * thread it reposts itself through a lambda instead of ShowWarningTask.
     */
    static void showWarningDeferred(final Component relativeTo, final String messageKey) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(() -> showWarningDeferred(relativeTo, messageKey));
        } else {
            MessageWindow confirmWindow = new MessageWindow(Messages.getMessage("News", messageKey), true,
                    MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            confirmWindow.showPopupOnTop(relativeTo, true);
            confirmWindow.destroy();
        }
    }
}
