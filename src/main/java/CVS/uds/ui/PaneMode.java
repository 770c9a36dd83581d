/*
 * The two layouts of TemplatesPane: a one-line header alone, or a header with radio buttons above
 * the template list.
 */
package CVS.uds.ui;

public enum PaneMode {
    COMPRESSED,
    EXPANDED
}
