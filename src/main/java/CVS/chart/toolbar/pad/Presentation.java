/*
 * Two display modes, stored by PadSettings as presentation_text or presentation_icons.
 */
package CVS.chart.toolbar.pad;

public enum Presentation{
    TEXT,
    ICONS
};
