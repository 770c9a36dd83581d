package CVS.chartmonitor;

/***
 * Base class for a binary logical rule. A binary rule requires two sub-rules
 */
abstract class BinaryLogicalRule implements Rule {

    /**
     * Either side may be null, because buildRule passes failed sub-rules through.
     */
    protected Rule left, right;

    // ================== PACKAGE ==================

    BinaryLogicalRule(final Rule left, final Rule right) {
        this.left = left;
        this.right = right;
    }

}
