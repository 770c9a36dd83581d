/*
 * Extends the sensitive control point with clickable handles for a multi-point tool: an upward
 * origin handle and, once handles are active, a downward reversed one. hitTest widens the hover
 * area to cover the visible handles, so moving from the point onto a handle keeps it hovered, and
 * records which handle is under the pointer. mouseReleased turns a release over the origin handle
 * into onPointAdded and over the reversed handle into onPointRemoved on the parent tool. Handles
 * work only while the parent tool is snapping, and saveStatus and loadStatus persist the active
 * flag and position as XML attributes.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.q.c.j.annotation.AnnotationLayer;
import CVS.chart.gann.MultiPointTool;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

 public class HandledPoint extends SensitivePoint
{
    /**
     * Shared with Handle, which paints handles that are not hovered through it.
     */
    static final AlphaComposite activeShadowComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);

    private Handle originHandle;
    private Handle reversedHandle;
    private boolean handlesActive;
    private boolean handlesEnabled;
    /**
     * Union of the hit area and visible handles while hovered; null once the pointer leaves, which
     * also ends hovering.
     */
    private Rectangle handlesBounds;
    private boolean originHovered;
    private boolean reversedHovered;

    public HandledPoint(MultiPointTool primitive, String idStr, String xConvertionType, String yConvertionType)
    {
        super(primitive, idStr, xConvertionType, yConvertionType);
        // Snapping is read once here; setHandlesEnabled can change the flag later, but never
        // beyond what the parent allows.
        handlesEnabled = primitive.isSnapping();
        originHandle = new Handle(this, HandleOrientation.ORIGINAL);
        reversedHandle = new Handle(this, HandleOrientation.REVERSED);
    }

    @Override
    public boolean hitTest(int x, int y)
    {
        // Read before super.hitTest overwrites the hover flag; through the override below it is
        // also true while handlesBounds is set.
        boolean wasHovered = isHovered();
        boolean built = super.hitTest(x, y);

        if (!handlesEnabled) return built;

        // First hit after not hovering: the area grows to include the origin handle and, when
        // active, the reversed one, and the parent is invalidated so the handles appear.
        if ((!wasHovered) && (built))
        {
            handlesBounds = getHitBounds().union(getOriginHandleBounds());
            originHovered = false;

            if (handlesActive)
            {
                Rectangle reversedBounds = getReversedHandleBounds();
                handlesBounds = handlesBounds.union(reversedBounds);
                reversedHovered = false;
            }

            getParentPoint().invalidateBounds();
        }
        else if (handlesBounds != null)
        {
            // Still inside the widened area: the point counts as hit even off its square, and the
            // origin handle is checked first, so the two flags never both become true here.
            if (handlesBounds.contains(x, y))
            {
                built = true;
                originHovered = getOriginHandleBounds().contains(x, y);
                if (!originHovered)
                {
                    reversedHovered = getReversedHandleBounds().contains(x, y);
                }
            }
            else
            {
                // Leaving the area clears every handle state and invalidates the parent again.
                built = false;
                handlesBounds = null;
                originHovered = false;
                reversedHovered = false;
                getParentPoint().invalidateBounds();
            }
        }

        return built;
    }

    @Override
    public boolean isHovered()
    {
        boolean hovered = super.isHovered();
        if (hovered) return hovered;

        return handlesBounds != null;
    }

    @Override
    public Rectangle getBounds()
    {
        // While hovered, callers asking for bounds receive the widened area that includes the
        // handles.
        return handlesBounds != null ? handlesBounds : super.getBounds();
    }

    public boolean isHandlesActive()
    {
        return handlesActive;
    }

    public void setHandlesActive(boolean handlesActive)
    {
        this.handlesActive = handlesActive;
    }

    public void activateHandles(double x, double y)
    {
        // setX and setY also refresh the hit bounds, so the handles position from the new
        // location.
        setX(x);
        setY(y);

        // Activation then notifies the parent tool, which the constructor's parameter type makes a
        // MultiPointTool.
        setHandlesActive(true);
        ((MultiPointTool)getParentPoint()).onPointAdded(this);
    }

    public void deactivateHandles()
    {
        setHandlesActive(false);
        ((MultiPointTool)getParentPoint()).onPointRemoved(this);
    }

    public void setHandlesEnabled(boolean handlesEnabled)
    {
        // Enabling succeeds only while the parent is snapping; disabling always succeeds.
        this.handlesEnabled = handlesEnabled && ((MultiPointTool)getParentPoint()).isSnapping();
    }

    @Override
    public void paint(Graphics graphics, InteractionMode paintMode, Color backgroundColor)
    {
        super.paint(graphics, paintMode, backgroundColor);

        // isHovered stays true across the widened area, so the handles remain visible while the
        // pointer moves onto them.
        if (isHovered())
        {
            drawOriginHandle(graphics, paintMode, backgroundColor);
            drawReversedHandle(graphics, paintMode, backgroundColor);
        }
    }

    @Override
    protected void fillBounds(Graphics2D graphics2D, int x, int y, int width, int height)
    {
        if (handlesActive)
        {
            // Active points draw a sunken square instead of the raised one.
            graphics2D.fill3DRect(x, y, width, height, false);
        }
        else
        {
            super.fillBounds(graphics2D, x, y, width, height);
        }
    }

    //----------------------------------------------------------------
    //
    // Drawing helpers.
    //
    //----------------------------------------------------------------
    private void positionOriginHandle()
    {
        Rectangle boundsRect = getHitBounds();
        // For a point at pixel (100, 50) the hit bounds are (94, 44, 13, 13), giving center (100,
        // 50), handle x 91 and an anchor at y 40, so the upward handle spans y 22 to 40; the gap
        // down to the hit area at y 44 is bridged by the union in hitTest.
        int centerX = boundsRect.x + (boundsRect.width >> 1);
        int centerY = boundsRect.y + (boundsRect.height >> 1);
        int offset = 10;
        int x = centerX - (originHandle.getWidth() >> 1);

        originHandle.setPosition(x, centerY - offset, HandleOrientation.ORIGINAL);
    }

    private void positionReversedHandle()
    {
        Rectangle boundsRect = getHitBounds();
        int centerX = boundsRect.x + (boundsRect.width >> 1);
        int centerY = boundsRect.y + (boundsRect.height >> 1);
        int offset = 10;
        int x = centerX - (reversedHandle.getWidth() >> 1);

        // Anchored 10 pixels below center; in the same example the handle spans y 60 to 78.
        reversedHandle.setPosition(x, centerY + offset, HandleOrientation.REVERSED);
    }

    private Rectangle getOriginHandleBounds()
    {
        // Positions are recomputed on every request so the bounds follow the point's current hit
        // bounds.
        positionOriginHandle();
        return originHandle.getBounds();
    }

    private Rectangle getReversedHandleBounds()
    {
        positionReversedHandle();
        return reversedHandle.getBounds();
    }

    private void drawOriginHandle(Graphics graphics, InteractionMode paintMode, Color backgroundColor)
    {
        if (!handlesEnabled) return;

        positionOriginHandle();
        originHandle.drawHandle(graphics, paintMode, backgroundColor, originHovered);
    }

    private void drawReversedHandle(Graphics graphics, InteractionMode paintMode, Color backgroundColor)
    {
        // Unlike the origin handle, this one depends only on the active flag.
        if (!handlesActive) return;

        positionReversedHandle();
        reversedHandle.drawHandle(graphics, paintMode, backgroundColor, reversedHovered);
    }

    @Override
    public boolean mouseClicked(int x, int y)
    {
        // While a handle is hovered or handles are active, the point claims clicks, drags and
        // moves as its own.
        return originHovered || reversedHovered || handlesActive;
    }

    @Override
    public boolean handleDragStart(int x, int y)
    {
        return originHovered || reversedHovered || handlesActive;
    }

    @Override
    public boolean handleDragEnd(int x, int y)
    {
        return originHovered || reversedHovered || handlesActive;
    }

    @Override
    public boolean mouseReleased(int x, int y)
    {
        // Releasing over a handle drops the widened area, ending the hover, and tells the parent
        // tool; handlesActive itself is left unchanged here.
        if ((originHovered))
        {
            handlesBounds = null;
            originHovered = false;
            ((MultiPointTool)getParentPoint()).onPointAdded(this);

            return true;
        }
        else if (reversedHovered)
        {
            handlesBounds = null;
            reversedHovered = false;
            ((MultiPointTool)getParentPoint()).onPointRemoved(this);

            return true;
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return originHovered || reversedHovered || handlesActive;
    }

    //------------------------------------------------------------------
    //
    // Persistence.
    //
    //------------------------------------------------------------------
    public void saveStatus(XmlNode node)
    {
        // Values are written with String.valueOf, in the form the parse calls in loadStatus read
        // back.
        node.setAttribute("active", String.valueOf(handlesActive));
        node.setAttribute("x", String.valueOf(getX()));
        node.setAttribute("y", String.valueOf(getY()));
        node.setAttribute("xRatio", String.valueOf(getXRatio()));
        node.setAttribute("yRatio", String.valueOf(getYRatio()));
        // Constant marker, passed to recordEdit when loaded bounds are invalid.
        node.setAttribute("XCoordsVersion", "XCoordV1");
    }

    public void loadStatus(XmlNode node)
    {
        if (node == null) return;

        try
        {
            // A missing attribute parses as false; this is applied before any coordinate parsing,
            // so it stays even if parsing later fails.
            setHandlesActive(Boolean.parseBoolean(node.getAttribute("active")));

            Coordinates coordinates = getParentLayout();

            // Ratio-based positioning restores the pixel coordinates from the stored ratios.
            if (getParentPoint().getPositioningSettings().isFixedPosition())
            {
                // Double.parseDouble throws on a missing or malformed attribute; the catch below
                // reports it and the point keeps its previous position.
                double xRatio = Double.parseDouble(node.getAttribute("xRatio"));
                double yRatio = Double.parseDouble(node.getAttribute("yRatio"));
                double x = coordinates.pixelToValue(xRatio);
                double y = coordinates.ratioToValue(yRatio);
                String version = node.getAttribute("XCoordsVersion");
                
                if (AnnotationLayer.hasInvalidBounds(x, y, xRatio, yRatio))
                {
                    // Invalid restored bounds are passed to the parent with the raw values and
                    // version, but the values are still applied.
                    getParentPoint().recordEdit(getIdStr(), x, y, xRatio, yRatio, version);
                }

                // setValues skips the bounds refresh that setX and setY perform in the other
                // branch.
                setValues(x, xRatio, y, yRatio);
            }
            else
            {
                double x = Double.parseDouble(node.getAttribute("x"));
                double y = Double.parseDouble(node.getAttribute("y"));

                setX(x);
                setY(y);
            }
        }
        catch (Throwable caught)
        {
            // Failures are reported here instead of being passed to the caller.
            ErrorReporter.report(caught, getClass(), "load status from properties");
        }
    }
}
