package CVS.chart;

/** resolution type */
enum ResolutionType {

    TICKS_RES("ticks"),
    VOLUME_RES("volume"),
    PRICE_CHANGE_RES("changes"),
    PRICE_RANGE_RES("ticks"),
    MINUTES_RES("minutes"),
    DAYS_RES(""),
    WEEKS_RES(""),
    MONTHS_RES(""),
    QUARTERLY_RES(""),
    YEARLY_RES(""),
    DAYS_LIM("days"),
    YEARS_LIM("years");

    /**
     * A message key, not display text; it is resolved on every call, so shown text follows the
     * current "Charts" messages.
     */
    private String label;

    ResolutionType( String label )
    {
        this.label = label;
    }


  /** Returns the label looked up in the "Charts" messages.
    */
    public String getLabel()
    {
        return CVS.i18n.Messages.getMessage( "Charts", label );
    }


  /** Returns the label looked up in the "Charts" messages.
    */
    @Override
    public String toString()
    {
        return CVS.i18n.Messages.getMessage( "Charts", label );
    }
}
