/*
 * Turns plotter settings values into short string codes and reads them back, so chart settings can
 * be saved as plain text. Three enum types each get a fixed code table, and colors are written as
 * their packed ARGB integer in decimal. Each toCode method has a parse method that reverses it for
 * every listed constant. Parsing returns null for a null or unknown code. Color parsing reports
 * any failure through ErrorReporter and returns null instead of throwing.
 */
package CVS.whatif.plotter;

import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * Utilities to serialize and parse chart settings as simple string codes.
 */
class StyleCodes
{
    /**
     * The class only holds static methods, and the private constructor stops anyone from creating
     * an instance.
     */
    private StyleCodes()
    {
    }//ctor
    
    
    
    ///////////////////////////////////////
    // Writing enum elements
    ///////////////////////////////////////
    
    /**
     * Gets the code for a series type.
     * @param et InputVariable
     * @return String
     */
    public static String toCode(InputVariable et)
    {
        // Constants missing from the switch are written as "-". No parse method recognizes "-", so
        // such a value comes back as null when read.
        switch(et)
        {
            case OPTIONS_PRICE: return "OPT";
            case UNDERLYING_PRICE: return "UND";
            case VOLATILITY: return "VOL";
            default: return "-";
        }
    }//end toCode
    
    
    /**
     * Gets the code for an option metric.
     * @param er OutputMeasure
     * @return String
     */
    public static String toCode(OutputMeasure er)
    {
        // "VOL" is also the code for InputVariable.VOLATILITY. There is no clash because each enum
        // has its own parse method, and the caller has to know which type the code belongs to.
        switch(er)
        {
            case PROFIT: return "PFT";
            case FAIR_VALUE: return "FAIR";
            case DELTA: return "DELTA";
            case GAMMA: return "GAMMA";
            case THETA: return "THETA";
            case VEGA: return "VEGA";
            case RHO: return "RHO";
            case VOLATILITY: return "VOL";
            default: return "-";
        }
    }//end toCode
    
    
    /**
     * Gets the code for a color slot.
     * @param cs ColorKey
     * @return String
     */
    public static String toCode(ColorKey cs)
    {
        // Each code here must match the string tested in parseColorSlot. If one side is changed
        // without the other, saved colors stop loading into that slot.
        switch(cs)
        {
            case BACKGROUND: return "BG";
            case FOREGROUND: return "FG";
            case AXIS: return "AX";
            case CANVAS: return "CV";
            case GRID: return "GR";
            case SEPARATOR: return "SP";
            case INFO_TITLE_BACKGROUND: return "ITBG";
            case INFO_TITLE_FOREGROUND: return "ITFG";
            case INFO_AREA_BACKGROUND: return "IABG";
            case INFO_AREA_FOREGROUND: return "IAFG";
            case REFERENCE: return "REF";
            case STRIKE: return "STK";
            case DEVIATIONS: return "DEV";
            case DTE_ZERO: return "DTE";
            case CROSS_BACKGROUND: return "CSBG";
            case CROSS_FOREGROUND: return "CSFG";
            case CROSS_MARKER: return "CSMK";
            case BORDER: return "BD";
            case BORDER_WHILE_MOUSE_PRESSED: return "BDMP";
            case ITEM_WHILE_MOUSE_OVER: return "IMO";
            default: return "-";
        }
    }//end toCode
    
    
    
    ///////////////////////////////////////
    // Writing other elements
    ///////////////////////////////////////
    
    /**
     * Gets a color code.
     * @param color Color
     * @return String
     */
    public static String toCode(Color color)
    {
        // getRGB packs alpha, red, green and blue into one int, and that int is often negative.
        // For example, opaque white is 0xFFFFFFFF, which is written as "-1", and opaque red is
        // 0xFFFF0000, which is written as "-65536".
        return String.valueOf(color.getRGB());
    }//end toCode
    
    
    
    ///////////////////////////////////////
    // Parsing enum elements
    ///////////////////////////////////////
    
    /**
     * Gets the series type for a string code.
     * @param code String
     * @return InputVariable
     */
    public static InputVariable parseSeriesType(String code)
    {
        InputVariable type = null;
        // A null code is treated like an unknown one and gives null. The comparison is
        // case-sensitive, so "und" does not match.
        if(code != null)
        {
            if(code.equals("OPT"))
            {
                type = InputVariable.OPTIONS_PRICE;
            }
            else if(code.equals("UND"))
            {
                type = InputVariable.UNDERLYING_PRICE;
            }
            else if(code.equals("VOL"))
            {
                type = InputVariable.VOLATILITY;
            }
        }
        // The result is null when no code matched, so callers have to check for null before using
        // it.
        return type;
    }//end parseSeriesType
    
    
    /**
     * Gets the option metric for a string code.
     * @param code String
     * @return OutputMeasure
     */
    public static OutputMeasure parseOptionMetric(String code)
    {
        // These checks must stay in step with toCode(OutputMeasure). Here "VOL" maps to the output
        // measure, not to the series type.
        OutputMeasure er = null;
        if(code != null)
        {
            if(code.equals("PFT"))
            {
                er = OutputMeasure.PROFIT;
            }
            else if(code.equals("FAIR"))
            {
                er = OutputMeasure.FAIR_VALUE;
            }
            else if(code.equals("DELTA"))
            {
                er = OutputMeasure.DELTA;
            }
            else if(code.equals("GAMMA"))
            {
                er = OutputMeasure.GAMMA;
            }
            else if(code.equals("THETA"))
            {
                er = OutputMeasure.THETA;
            }
            else if(code.equals("VEGA"))
            {
                er = OutputMeasure.VEGA;
            }
            else if(code.equals("RHO"))
            {
                er = OutputMeasure.RHO;
            }
            else if(code.equals("VOL"))
            {
                er = OutputMeasure.VOLATILITY;
            }
        }
        // The result is null for null input, for "-" and for any code not in the table.
        return er;
    }//end parseOptionMetric
    
    
    /**
     * Gets the color slot for a string code.
     * @param code String
     * @return ColorKey
     */
    public static ColorKey parseColorSlot(String code)
    {
        // This chain reverses the ColorKey table in toCode, one branch for each code written
        // there.
        ColorKey cs = null;
        if(code != null)
        {
            if(code.equals("BG"))
            {
                cs = ColorKey.BACKGROUND;
            }
            else if(code.equals("FG"))
            {
                cs = ColorKey.FOREGROUND;
            }
            else if(code.equals("AX"))
            {
                cs = ColorKey.AXIS;
            }
            else if(code.equals("CV"))
            {
                cs = ColorKey.CANVAS;
            }
            else if(code.equals("GR"))
            {
                cs = ColorKey.GRID;
            }
            else if(code.equals("SP"))
            {
                cs = ColorKey.SEPARATOR;
            }
            else if(code.equals("ITBG"))
            {
                cs = ColorKey.INFO_TITLE_BACKGROUND;
            }
            else if(code.equals("ITFG"))
            {
                cs = ColorKey.INFO_TITLE_FOREGROUND;
            }
            else if(code.equals("IABG"))
            {
                cs = ColorKey.INFO_AREA_BACKGROUND;
            }
            else if(code.equals("IAFG"))
            {
                cs = ColorKey.INFO_AREA_FOREGROUND;
            }
            else if(code.equals("REF"))
            {
                cs = ColorKey.REFERENCE;
            }
            else if(code.equals("STK"))
            {
                cs = ColorKey.STRIKE;
            }
            else if(code.equals("DEV"))
            {
                cs = ColorKey.DEVIATIONS;
            }
            else if(code.equals("DTE"))
            {
                cs = ColorKey.DTE_ZERO;
            }
            else if(code.equals("CSBG"))
            {
                cs = ColorKey.CROSS_BACKGROUND;
            }
            else if(code.equals("CSFG"))
            {
                cs = ColorKey.CROSS_FOREGROUND;
            }
            else if(code.equals("CSMK"))
            {
                cs = ColorKey.CROSS_MARKER;
            }
            else if(code.equals("BD"))
            {
                cs = ColorKey.BORDER;
            }
            else if(code.equals("BDMP"))
            {
                cs = ColorKey.BORDER_WHILE_MOUSE_PRESSED;
            }
            else if(code.equals("IMO"))
            {
                cs = ColorKey.ITEM_WHILE_MOUSE_OVER;
            }
        }
        // As with the other parsers, an unknown or missing code gives null instead of an
        // exception.
        return cs;
    }//end parseColorSlot
    
    
    /**
     * Gets the color from a color string.
     * @param color String
     * @return Color
     */
    public static Color parseColor(String color)
    {
        Color result = null;
        try
        {
            // Integer.parseInt accepts the negative decimal strings written by toCode(Color). A
            // null or non-numeric string throws NumberFormatException, which the catch below
            // handles.
            int rgb = Integer.parseInt(color);
            // Passing true keeps the alpha byte. For example, "-1" becomes opaque white again, so
            // alpha survives the round trip.
            result = new Color(rgb, true);
        }
        catch(Throwable t)
        {
            // A failed parse is reported but not rethrown, so the caller gets null.
            ErrorReporter.report(t, StyleCodes.class, "WI - parse color");
        }
        return result;
    }//end parseColor
    
}//end class StyleCodes
