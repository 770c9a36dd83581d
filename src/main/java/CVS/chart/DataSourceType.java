/*
 * Chart data source kinds; getDisplayName fetches localized text from the General group, keyed by
 * each constant's code, which equals its name.
 */
package CVS.chart;

import CVS.i18n.Messages;

/*
 *  Тип источника данных графика.
 */
public enum DataSourceType{
    SERVER("SERVER"),
    PROVIDER("PROVIDER"),
    XLS_FILE("XLS_FILE");

    private String code;

    private DataSourceType(String code)
    {
        this.code 		= code;
    }

    public String getDisplayName()
    {
        return Messages.getMessage("General", code);
    }
}
