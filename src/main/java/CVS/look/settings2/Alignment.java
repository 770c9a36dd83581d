/*
 * Lists the three horizontal alignments that can be stored for each table section.
 */
package CVS.look.settings2;

public enum Alignment {
    LEFT,
    RIGHT,
    CENTERED
}
