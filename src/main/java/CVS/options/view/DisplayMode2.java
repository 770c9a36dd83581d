/*
 * Chooses whether ProfitLossPanel colors an amount by its sign or shows it plainly.
 */
package CVS.options.view;

public enum DisplayMode2
{
    PROFIT_LOSS,
    MONETARY
}
