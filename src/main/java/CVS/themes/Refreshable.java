/*
 * Callback asking an implementer to refresh itself; ThemesListPanel reruns its selection handling.
 */
package CVS.themes;

interface Refreshable {
    void refresh();
}
