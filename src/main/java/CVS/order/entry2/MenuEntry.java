/*
 * Plain holder for one model item's command, display text and icon.
 */
package CVS.order.entry2;

import javax.swing.Icon;

final class MenuEntry{
    String command;
    String text;
    Icon icon;
    }
