/*
 * Button model that shows a frame's link role: a master gets a square with two arrows, a slave a
 * square with one arrow, and a neutral frame nothing. When a LinkedGroup is assigned, the square
 * is filled with the group's color before the outline is drawn in the current color. The role and
 * group setters only store state; tooltip, height and painting read it on each call, so a change
 * shows only after the next repaint.
 */
package CVS.workspace;

import CVS.i18n.Messages;
import CVS.M.linked.LinkedGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

class MasterSlaveIcon implements FrameButtonModel {

    /**
     * Starts NEUTRAL, for which getTooltip returns null and getHeight returns 0, so a fresh icon
     * takes no height until setRole is called.
     */
    private LinkRole role = LinkRole.NEUTRAL;
    private LinkedGroup assignedGroup;
    private String iconName;
    private boolean selected;

    public MasterSlaveIcon(String iconName) {
        this.iconName = iconName;
    }

    @Override
    public String getName() {
        return iconName;
    }

    @Override
    public String getTooltip() {
        // Picks one of four message keys from the role and from whether a group is assigned; every
        // role but MASTER and SLAVE gives null.
        if (role == LinkRole.MASTER) {
            if(assignedGroup != null) {
                return Messages.getMessage("General", "id_group_frames_master_assigned");
            }
            return Messages.getMessage("General", "id_group_frames_master_unassigned");
        } else if (role == LinkRole.SLAVE) {
            if(assignedGroup != null) {
                return Messages.getMessage("General", "id_group_frames_slave_assigned");
            }
            return Messages.getMessage("General", "id_group_frames_slave_unassigned");
        }
        return null;
    }

    @Override
    public int getWidth() {
        return 17;
    }

    @Override
    public int getHeight() {
        if (role == LinkRole.MASTER) {
            return 20;
        } else if (role == LinkRole.SLAVE) {
            return 17;
        }
        return 0; // invisible

    }

    @Override
    public void paintIcon(Graphics g, Color currentColor) {
        boolean large = selected;

        Graphics2D g2d = (Graphics2D) g;

        // save graphics context
        AffineTransform oldTransform = g2d.getTransform();
        Object oldAliasingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g2d.setColor(currentColor);

        // Large mode doubles every coordinate with anti-aliasing on, so the master square from
        // (5,2) to (14,12) covers (10,4) to (28,24); normal mode only shifts the drawing down 1
        // px.
        if (large) {
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.transform(AffineTransform.getScaleInstance(2, 2));
        } else {
            g2d.transform(AffineTransform.getTranslateInstance(0, 1));
        }

        // The fill is drawn first in the group's color, so the outline painted afterwards in
        // currentColor stays on top of it.
        if (role == LinkRole.MASTER) {
            if (assignedGroup != null) {
                g2d.setColor(assignedGroup.getColor());
                g2d.fillRect(5, 2, 9, 10);
            }

            // draw border and arrows
            g2d.setColor(currentColor);

            // border
            g2d.drawLine(5, 2, 5, 12);
            g2d.drawLine(5, 12, 14, 12);
            g2d.drawLine(14, 12, 14, 2);
            g2d.drawLine(14, 2, 5, 2);

            // left-pointing arrow
            g2d.drawLine(0, 7, 8, 7);
            g2d.drawLine(1, 6, 1, 8);
            g2d.drawLine(2, 5, 2, 9);

            g2d.drawLine(8, 6, 8, 8);

            // right-pointing arrow
            g2d.drawLine(11, 7, 19, 7);
            g2d.drawLine(18, 6, 18, 8);
            g2d.drawLine(17, 5, 17, 9);

            g2d.drawLine(11, 6, 11, 8);

        } else if (role == LinkRole.SLAVE) {
            // Fill LinkedGroup color background
            if (assignedGroup != null) {
                g2d.setColor(assignedGroup.getColor());
                g2d.fillRect(4, 2, 9, 10);
            }

            // Draw border
            g2d.setColor(currentColor);

            // border
            g2d.drawLine(4, 2, 4, 12);
            g2d.drawLine(4, 12, 13, 12);
            g2d.drawLine(13, 12, 13, 2);
            g2d.drawLine(13, 2, 4, 2);

            // arrow
            g2d.drawLine(1, 7, 9, 7);
            g2d.drawLine(1, 6, 1, 8);
            g2d.drawLine(7, 5, 7, 9);

            g2d.drawLine(8, 6, 8, 8);
        }

        if (large) {
            // restore graphics context
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAliasingHint);
            g2d.setTransform(oldTransform);
        }
    }

    public LinkRole getRole() {
        return role;
    }

    public void setRole(LinkRole role) {
        this.role = role;
    }

    /**
     * Passing null clears the group: the square is then drawn as an outline only and the tooltip
     * switches to the unassigned text.
     */
    public void setAssignedGroup(LinkedGroup assignedGroup) {
        this.assignedGroup = assignedGroup;
    }

    public LinkedGroup getAssignedGroup() {
        return assignedGroup;
    }

    @Override
    public void setLarge(boolean large) {
        selected = large;
    }

}
