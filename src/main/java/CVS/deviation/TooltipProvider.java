package CVS.deviation;

/**
 * Explains how a deviation result was calculated; DeviationResult shows the text as its
 * description.
 */
interface TooltipProvider {

    String getTooltip();
}
