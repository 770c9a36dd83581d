package CVS.news.ui;

/**
 * Gives NewsBodyPane its preferred width; zero or less means no override.
 */
interface WidthProvider
{
    /** Returns the width that makes the text fit the view */
    public abstract int getPreferredWidth();
}
