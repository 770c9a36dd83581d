package CVS.quotes;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A registered news search, held by NewsApi2 beside the categories under its search id.
 */
class SearchGroup extends NewsCategory {

    private final String phrase;
    private final int mode;
    private final int limit;
    private final int flags;


    /**
     * @param id     the search id, also the name it is held under
     * @param phrase the searched text
     * @param mode   0 ANY, 1 ALL, 2 EXACT, 3 WHOLE
     * @param limit  each source search limit
     * @param flags  2 searches the headline, 1 the body
     */
    SearchGroup(String id, String phrase, int mode, int limit, int flags) {
        super(id);
        this.phrase = phrase;
        this.mode = mode;
        this.limit = limit;
        this.flags = flags;
    }


    /**
     * ANY and ALL search each word of the phrase; EXACT and WHOLE search the phrase as one term.
     */
    public Vector getKeywords() {
        Vector keywords = new Vector(1);

        if (phrase == null)
            return keywords;

        if (mode == 0 || mode == 1) {
            StringTokenizer tok = new StringTokenizer(phrase);

            while (tok.hasMoreTokens())
                keywords.addElement(tok.nextToken());
        } else {
            keywords.addElement(phrase);
        }

        return keywords;
    }


    public int getMode() {
        return mode;
    }


    public int getLimit() {
        return limit;
    }


    public int getFlags() {
        return flags;
    }
}
