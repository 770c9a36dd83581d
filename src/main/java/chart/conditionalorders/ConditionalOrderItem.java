package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chartmonitor.RuleNode;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.TriggerState;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Conditional order item displayed on the alarm manager's panel.
 */
public class ConditionalOrderItem extends LifecycleObject
{

    /**
     * Conditional order represented with this item.
     */
    private ConditionalOrder order;


    /**
     * Create new item for given conditional order.
     *
     * @param  order
     *         Conditional order to be displayed in this item.
     */
    public ConditionalOrderItem( ConditionalOrder order )
    {
        // Save order reference
        this.order = order;
    }

    /**
     * Release the order reference held by this item.
     */
    @Override
    public void release()
    {
        if ( isReleased2() ) {
            return;
        }

        // After release the item reports inactive and IDLE, and createTooltip() returns null.
        order = null;

        super.release();
    }

    /**
     * Get conditional order represented by this item.
     */
    public ConditionalOrder getOrder()
    {
        return order;
    }

    /**
     * Check if order for this item is currently enabled.
     */
    public boolean isActive()
    {
        return (order != null) ? order.isEnabled() : false;
    }

    /**
     * Get item state.
     */
    public OrderState getState()
    {
        // If this item doesn't have a triggered order return default state
        if ( (order == null) || (order.getTriggerState() != TriggerState.TRIGGERED) ) {
            // A null order or any trigger state other than TRIGGERED maps to IDLE.
            return OrderState.IDLE;
        }

        // This order is in triggered state
        return OrderState.TRIGGERED;
    }

    /**
     * Create tool tip for this item. Note returned tip is null if item
     * has no order.
     */
    public String createTooltip()
    {
        // Just check order object
        if ( order == null ) {
            return null;
        }

        // Use string buffer to build tooltip text
        StringBuilder text = StringBuilderPool.borrow();

        // The builder comes from a pool. Its text is copied out before it is recycled below, and
        // that also happens on the error path.
        try {
            // Append order description
            text.append( '"' );
            text.append( order.getDescription() );
            text.append( '\n' );

            // Append order conditions
            // The rule tree is flattened in order, with one entry per line. For example, (A AND B)
            // OR C gives A, AND, B, OR, C.
            ObjectList content = new ObjectList( 1 );

            // Obtain text content
            appendConditionText( order.getRule(), content );

            // Now iterate through each condition text
            for ( int i = 0; i < content.size(); i++ ) {
                text.append( (String)content.get( i ) );
                text.append( '\n' );
            }

            text.append( '\n' );

            // Finally append information about what actively can be done
            if ( order.isEnabled() ) {
                // The last line hints at the next action: show history when triggered, disable
                // when enabled, and enable when disabled.
                if ( order.getTriggerState() == TriggerState.TRIGGERED ) {
                    text.append( Messages.getMessage( "Charts", "id_alm_show_history" ) );
                }
                else {
                    text.append( Messages.getMessage( "Charts", "id_alm_disable_alarm" ) );
                }
            }
            else {
                text.append( Messages.getMessage( "Charts", "id_co_enable_conditional_order" ) );
            }

        }
        catch ( Throwable ex ) {
            // On failure, the text built so far is still returned.
            ErrorReporter.report( ex, this.getClass(), "create tooltip for conditional order" );
        }

        // Finally obtain tooltip string
        String tooltip = text.toString();

        // To not leak recycle StringBuilder
        StringBuilderPool.recycle( text );

        return tooltip;
    }

    /**
     * This helper method appends text descriptions for all conditions
     * of the given rule tree.
     */
    private void appendConditionText( RuleNode rule, ObjectList output )
    {
        // Check for single condition
        if ( rule.getSingle() != null ) {
            // A node with a single condition is a leaf. Otherwise it recurses left, then the
            // operator, then right, so the recursion depth equals the tree depth.
            output.add( rule.getSingle().toDetailedString() );
        }
        else {
            // Append text from left tree
            appendConditionText( rule.getLeft(), output );

            // Append this rule operator text
            output.add( rule.getOperator().toString() );

            // Finally append text from right tree
            appendConditionText( rule.getRight(), output );
        }
    }

}
