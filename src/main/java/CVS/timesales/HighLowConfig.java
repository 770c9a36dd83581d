/*
 * Holds one marked price level of a time-and-sales view: a Trade built from a source trade, plus
 * display state made of a mode, a highlight flag, an alarm level and an active flag. The getters
 * expose the trade's label, price, size and time, and getText builds the text for a Time or Value
 * column from them.
 */
package CVS.timesales;

import CVS.util.DateTime;

public class HighLowConfig {
    /**
     * These constants alias the HighLowMode values, so callers can name modes through this class.
     */
    public static final HighLowMode DEFAULT = HighLowMode.Default;
    public static final HighLowMode HIGHLIGHTED = HighLowMode.Highlighted;
    public static final HighLowMode MAXIMUM = HighLowMode.Maximum;
    public static final HighLowMode MINIMUM = HighLowMode.Minimum;
    public static final HighLowMode FIRST_TRADE = HighLowMode.FirstTrade;
    
    private HighLowMode mode;
    private Trade levelData;
    private boolean volume;
    private AlarmLevel level;
    private boolean active;
    
    public HighLowConfig() {
        // Both constructors start in DEFAULT mode, unhighlighted, with no alarm level; active
        // keeps its Java default of false.
        levelData = new Trade();
        mode = DEFAULT;
        volume = false;
        level = AlarmLevel.NoLevel;
    }

    public HighLowConfig(Trade data) {
        // After the Trade is built from the source, the source's condition is set on it
        // explicitly.
        levelData = new Trade(data);
        levelData.setCondition(data.getCondition());
        mode = DEFAULT;
        volume = false;
        level = AlarmLevel.NoLevel;
    }
    
    public String getValueText() {
        return levelData.getLabel();
    }
    
    public double getPrice() {
        return levelData.getPrice();
    }
    
    public long getVolume() {
        return levelData.getSize();
    }
    
    public String getVolumeText() {
        return levelData.formatSize();
    }
    
    public String getTimeText() {
        return levelData.getTimeText();
    }
    
    public DateTime getTimestamp() {
        return levelData.getTime();
    }
    
    public Trade getLevelData() {
        return levelData;
    }
    
    public void setMode(HighLowMode value) {
        mode = value;
    }
    
    public HighLowMode getMode() {
        return mode;
    }
    
    public void setActive(boolean newState) {
        active = newState;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setLevel(AlarmLevel newLevel) {
        level = newLevel;
    }
    
    public AlarmLevel getLevel() {
        return level;
    }
    
    public void setHighlighted(boolean newState) {
        // The highlight flag lives in the volume field; setHighlighted and isHighlighted are the
        // only methods that touch it.
        volume = newState;
    }
    
    public boolean isHighlighted() {
        return volume;
    }
    
    public String getText(String column, boolean volumeSetting) {
        String result = null;

        if(column ==  "Time") {
            result = getTimeText();
        } else if (column== "Value") {
           // The size is appended only when the caller asks for it and the trade's size is
           // non-zero; e.g. label text "12.5" with size text "300" gives "12.5 300", while a size
           // of 0 gives just "12.5".
           if (volumeSetting && (levelData.getSize() != 0)) 
                result = getValueText() + " " + getVolumeText();
            else
                result = getValueText();
        }
        // A column argument that matches neither check leaves the result null.
        return result;
    }
}
