package CVS.options.view;

/**
 * The icon choice for ProfitLossPanel: up, down, or no icon.
 */
enum ProfitState
{
    PROFIT,
    LOSS,
    DEFAULT
}
