/*
 * Works out which columns of a spreadsheet sheet hold the date, the time and fields such as open,
 * high, low, close and volume. The constructor builds alias sets from fixed English names and
 * translated messages. It then reads the first non-empty row as the header row and the row after
 * it as data. Date and time columns are detected from the data cells' formats or text patterns,
 * and the other header cells are matched to types by alias. Results go into two lists indexed by
 * column, which indexOfType, getHeaderValue and getColumnTypes read and updateColumn changes.
 */
package CVS.chart;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/**
 * Sheets header mapper.
 *
 * <P> Maps the Sheet headers found on the excel file to header types.
 *
 * <P> Keeps the aliases recognized for each header, plus the
 * translated names of the headers.
 */
public class SheetHeaderMapper extends LifecycleObject {
    /**
     * Alias sets, one per header type, each holding a fixed English name plus translated names
     * from the TableHeaders messages; matchType compares a text against them with spaces removed
     * and case ignored.
     */
    private HashSet dateAliases;
    private HashSet monthYearAliases;
    private HashSet timeAliases;
    private HashSet weekYearAliases;
    private HashSet openAliases;
    private HashSet highAliases;
    private HashSet lowAliases;
    private HashSet closeAliases;
    private HashSet settlementAliases;
    private HashSet prevRevAliases;
    private HashSet nextRevAliases;
    private HashSet firstAliases;
    private HashSet lastAliases;
    private HashSet volumeAliases;

    /**
     * Both lists are indexed by sheet column: headerList holds the HeaderEntry found for a column
     * and typeList the HeaderType assigned to it. In this class only the date/time steps of
     * locateHeaders and updateColumn write typeList, and getColumnTypes hands out a view of it.
     */
    private final ObjectList headerList;
    private final ObjectList typeList;
    /**
     * Create instance header mapper.
     */
    public SheetHeaderMapper(Sheet sheet) {
        // Seeded with a single NOT_MATCHED entry, so a sheet with no recognized headers still
        // leaves one entry for indexOfType to scan; typeList starts with seven NOT_MATCHED slots.
        headerList = new ObjectList( 3 );
        headerList.add( new HeaderEntry(HeaderType.NOT_MATCHED,"") );

        typeList = new ObjectList();
        for( int i = 0; i < 7; i++ ){
            typeList.add( HeaderType.NOT_MATCHED );
        }
        // The aliases must exist before locateHeaders runs, because matchType iterates every alias
        // set.
        initAliases();
        locateHeaders( sheet );
    }

    @Override
    public void release(){
        // The guard makes a second release do nothing; after clearing, the alias sets match no
        // text and headerList is empty, while typeList keeps its contents.
        if( isReleased2() ) return;

        dateAliases.clear();
        monthYearAliases.clear();
        timeAliases.clear();
        weekYearAliases.clear();
        openAliases.clear();
        highAliases.clear();
        lowAliases.clear();
        closeAliases.clear();
        settlementAliases.clear();
        prevRevAliases.clear();
        nextRevAliases.clear();
        firstAliases.clear();
        lastAliases.clear();
        volumeAliases.clear();
        headerList.clear();

        super.release();
    }
    /**
     * Locate header.
     *
     * @param sheet to be mapped
     */
    private void locateHeaders( Sheet sheet ){
        int dateIndex = -1;
        int timeIndex = -1;
        Row row = null;
        HeaderEntry headerObject = null;

        // A sheet with no physical rows leaves both lists in their initial state.
        if( sheet.getPhysicalNumberOfRows() == 0 ){
            return;
        }

        // firstRow is the row at getFirstRowNum, which can differ from the header row chosen
        // below; its cell count decides whether generated column labels replace header text.
        Row firstRow = sheet.getRow( sheet.getFirstRowNum() );

        int firstRowIndex = firstNonEmptyRow( sheet );

        // The header row is the first row with cells, and the row right after it is treated as
        // data, where date and time columns are detected. Both rows must exist, otherwise row
        // stays null and nothing is recorded.
        if( firstRowIndex != -1 && sheet.getRow( firstRowIndex + 1 ) != null ){
            row = sheet.getRow( firstRowIndex );
            dateIndex = findDateColumn( sheet.getRow( firstRowIndex + 1 ) );
            timeIndex = findTimeColumn( sheet.getRow( firstRowIndex + 1 ) );
        }

        // Without a detected date column no header is recorded at all, not even the ones the loop
        // below would match.
        if( dateIndex == -1 || row == null ){
            return;
        }

        String label = null;

        // If the header above the date column is no known alias, a generated label such as "Column
        // C" for column 2 is stored as DATE_HEADER_ID. Otherwise the header text is kept with
        // whatever type it matched, which need not be the date type.
        if( firstRow.getLastCellNum() == 0 || matchType( headerText( row, dateIndex ) ) == HeaderType.NOT_MATCHED  ){
            label = columnLabel( dateIndex );
            headerObject = new HeaderEntry( HeaderType.DATE_HEADER_ID, label );
        }else{
            HeaderType type;

            if( (type = matchType( headerText( row, dateIndex ) )) != HeaderType.NOT_MATCHED ){
                label = headerText( row, dateIndex );
                headerObject = new HeaderEntry( type, label );
            }
        }
        /*
         * If the date column was found successfully, then store the header title in the
         * headers list
         *
         */
        if( label != null ){
            // Only the date and time columns are written to typeList here; the other matched
            // headers go to headerList alone.
            headerList.set( headerObject, dateIndex );
            typeList.set( headerObject.type, dateIndex );
        }

        label = null;

        // The time column follows the same labelling rule, but its entry is always typed
        // TIME_HEADER_ID, even when its header matched another alias.
        if( timeIndex != -1 ){

            if( firstRow.getLastCellNum() == 0 || matchType( headerText( row, timeIndex ) ) == HeaderType.NOT_MATCHED ){
                label = columnLabel( timeIndex );
            }else{
                if( matchType( headerText( row, timeIndex )) != HeaderType.NOT_MATCHED )
                    label = headerText( row, timeIndex );
            }
            /*
             * If the time column was found successfully, then store the header title in the
             * headers list
             */
            if( label != null ){
                headerObject = new HeaderEntry( HeaderType.TIME_HEADER_ID, label );
                headerList.set( headerObject, timeIndex );
                typeList.set( HeaderType.TIME_HEADER_ID, timeIndex );
            }
        }

        // The remaining header cells are matched by alias, and non-text cells and unknown texts
        // are skipped. For example, a header "Open" in column 3 stores HeaderEntry(OPEN_HEADER_ID,
        // "Open") at index 3.
        short count = row.getLastCellNum();

        for( int i = 0; i < count; i++ ){
            if( i == dateIndex || i == timeIndex )
                continue;

            Cell headerCell = row.getCell( i );
            if( headerCell == null || headerCell.getCellType() != CellType.STRING )
                continue;
            label = headerCell.getStringCellValue();
            HeaderType type = matchType( label );

            if( type != HeaderType.NOT_MATCHED ){
                headerObject = new HeaderEntry( type, label );
                headerList.set( headerObject, i );
            }
        }

        return;
    }
   /**
    * Find matching type entry.
    *
    * @param type expected type
    *
    * @return index
    */
    private int indexOfType( HeaderType type ){
        // Returns the first headerList position whose entry has exactly this type. Failing that,
        // close and last stand in for each other, as do open and first, so asking for
        // CLOSE_HEADER_ID on a sheet headed "Last" returns that column. Any other type yields -1
        // when absent.
        int size = headerList.size();

        for( int i = 0; i < size; i++ ){
            HeaderEntry entry = (HeaderEntry)headerList.get( i );

            if( entry.type == type ){
                return i;
            }
        }

        /*
         *  Close/last and open/first map to the same type of data
         *
         */
        if( type == HeaderType.CLOSE_HEADER_ID ){
            type = HeaderType.LAST_HEADER_ID;

            for( int i = 0; i < size; i++ ){
                HeaderEntry entry = (HeaderEntry)headerList.get( i );

                if( entry.type == type ){
                    return i;
                }
            }
        }
        else
        if( type == HeaderType.LAST_HEADER_ID ){
            type = HeaderType.CLOSE_HEADER_ID;

            for( int i = 0; i < size; i++ ){
                HeaderEntry entry = (HeaderEntry)headerList.get( i );

                if( entry.type == type ){
                    return i;
                }
            }
        }
        else
        if( type == HeaderType.OPEN_HEADER_ID ){
            type = HeaderType.FIRST_HEADER_ID;

            for( int i = 0; i < size; i++ ){
                HeaderEntry entry = (HeaderEntry)headerList.get( i );

                if( entry.type == type ){
                    return i;
                }
            }
        }
        else
        if( type == HeaderType.FIRST_HEADER_ID ){
            type = HeaderType.OPEN_HEADER_ID;

            for( int i = 0; i < size; i++ ){
                HeaderEntry entry = (HeaderEntry)headerList.get( i );

                if( entry.type == type ){
                    return i;
                }
            }
        }

        else
        if( type == HeaderType.VOLUME_HEADER_ID ){
            for( int i = 0; i < size; i++ ){
                HeaderEntry entry = (HeaderEntry)headerList.get( i );

                if( entry.type == type ){
                    return i;
                }
            }
        }


        return -1;
    }
    /**
     * Get column stored in the position expected
     *
     * @param type expected column type
     *
     * @return header
     */
    public String getHeaderValue( HeaderType type ){
        // The value is the header text or a generated "Column X" label; the result is null when
        // neither the type nor its close/last or open/first partner was found.
        int index = indexOfType( type );
        if( index != -1 ){
            return ((HeaderEntry)headerList.get( index )).value;
        }
        return null;
    }
    /**
     * Update the column header mapping
     *
     * @param type requested header type
     * @param name string identifier
     */
    public void updateColumn( HeaderType type, String name ){
        // Date, time and month/year columns are protected, so a type is never moved onto them.
        // nameIdx is the column that a "Column X" style name points to, or -1.
        int index = indexOfType( type );
        int dIndex = indexOfType( HeaderType.DATE_HEADER_ID);
        int myIndex = indexOfType( HeaderType.MONTH_YEAR_HEADER_ID);
        int timeIndex = indexOfType( HeaderType.TIME_HEADER_ID);
        int nameIdx = columnIndexOf( name );

        // For a type not yet located, it is assigned to the named column: (CLOSE_HEADER_ID,
        // "Column D") sets typeList slot 3 to CLOSE_HEADER_ID when column 3 is not protected.
        if( index == -1 ){
            if( nameIdx != -1 && ( nameIdx != dIndex && nameIdx != timeIndex && nameIdx != myIndex ) ){
                typeList.set( type, nameIdx );
            }
        }else{
            // For a located type the name is first tested as an alias. A non-alias column label
            // reassigns as above, and a name that is neither clears the type's current slot to
            // NOT_MATCHED. A protected column, or a date, time or month/year alias, leaves
            // everything unchanged. Any other alias moves the type to the column where that
            // alias's header was found.
            HeaderType mType = matchType( name );
            if( mType == HeaderType.NOT_MATCHED &&
                nameIdx != -1 && ( nameIdx != dIndex && nameIdx != timeIndex && nameIdx != myIndex ) ){
                typeList.set( type, nameIdx );
            }else if( mType == HeaderType.NOT_MATCHED && nameIdx == -1 ){
                typeList.set( HeaderType.NOT_MATCHED, index );
            }else if( mType == HeaderType.NOT_MATCHED ||
                      mType == HeaderType.DATE_HEADER_ID ||
                      mType == HeaderType.TIME_HEADER_ID ||
                      mType == HeaderType.MONTH_YEAR_HEADER_ID ){
                return;
            }else{
                // typeIdx comes from indexOfType, so it is the column holding the alias's own type
                // or its close/last or open/first partner.
                int typeIdx = indexOfType( mType );
                typeList.set( type, typeIdx );
            }

        }
    }
    /**
     * Get column types mapping
     *
     * @return view list
     */
    public ObjectListView getColumnTypes(){
        return typeList.getView();
    }
    /**
     * Initialize collection of aliases
     */
    private void initAliases(){
        // Each set pairs a fixed English name with translated names; the settlement set also
        // accepts the previous-settlement translation, and the week/year set a second English
        // form.
        dateAliases = new HashSet();
        dateAliases.add( "date" );
        dateAliases.add( Messages.getMessage( "TableHeaders", "id_date" ) );

        monthYearAliases = new HashSet();
        monthYearAliases.add( "month/year" );
        monthYearAliases.add( Messages.getMessage( "TableHeaders", "id_month_year" ) );

        timeAliases = new HashSet();
        timeAliases.add( "time" );
        timeAliases.add( Messages.getMessage( "TableHeaders", "id_time" ) );

        weekYearAliases = new HashSet();
        weekYearAliases.add( "week/year" );
        weekYearAliases.add( "Week No./Year" );
        weekYearAliases.add( Messages.getMessage( "TableHeaders", "id_week_year" ) );

        openAliases = new HashSet();
        openAliases.add( "open" );
        openAliases.add( Messages.getMessage( "TableHeaders", "id_open" ) );

        highAliases = new HashSet();
        highAliases.add( "high" );
        highAliases.add( Messages.getMessage( "TableHeaders", "id_high" ) );

        lowAliases = new HashSet();
        lowAliases.add( "low" );
        lowAliases.add( Messages.getMessage( "TableHeaders", "id_low" ) );

        closeAliases = new HashSet();
        closeAliases.add( "close" );
        closeAliases.add( Messages.getMessage( "TableHeaders", "id_close" ) );

        settlementAliases = new HashSet();
        settlementAliases.add( "settlement" );
        settlementAliases.add( Messages.getMessage( "TableHeaders", "id_settlement" ) );
        settlementAliases.add( Messages.getMessage( "TableHeaders", "id_prev_settlement" ) );

        prevRevAliases = new HashSet();
        prevRevAliases.add( "prevRev" );
        prevRevAliases.add( Messages.getMessage( "TableHeaders", "id_prev_rev" ) );

        nextRevAliases = new HashSet();
        nextRevAliases.add( "nextRev" );
        nextRevAliases.add( Messages.getMessage( "TableHeaders", "id_next_rev" ) );

        firstAliases = new HashSet();
        firstAliases.add( "first" );
        firstAliases.add( Messages.getMessage( "TableHeaders", "id_first" ) );

        lastAliases = new HashSet();
        lastAliases.add( "last" );
        lastAliases.add( Messages.getMessage( "TableHeaders", "id_last" ) );

        volumeAliases = new HashSet();
        volumeAliases.add( "volume" );
        volumeAliases.add( Messages.getMessage( "TableHeaders", "id_volume" ) );
    }
    /**
     * Find date column from the collection of cells found in the
     * given <code>Row</code> collection
     *
     * @param row containing the column header
     *
     * @return column number
     */
    private int findDateColumn( Row row ){
        // Tries a numeric cell with a date format first, then text cells against four patterns in
        // turn. Each pattern is tried across the whole row before the next one, so a column
        // matching an earlier pattern wins even if it lies further right.
        Cell cell;
        /*
         * Find first date formatted pattern
         *
         */
        for( int i = 0; i < row.getLastCellNum(); i++ ){
            cell = row.getCell( i );

            // The scan runs by index up to getLastCellNum, so blank positions come back as null
            // cells and are skipped.
            if( cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted( cell ) ){
                return i;
            }
        }
        /*
         * Format nn?nn?nnnn, any punctuation as separator
         *
         */
        int dateIndex = findColumnMatching( "\\d{2}\\p{Punct}\\d{2}\\p{Punct}\\d{4}", row );
        if( dateIndex >= 0 ){
            return dateIndex;
        }
        /*
         * Format nn?nn?nn, any punctuation but ':' as separator
         *
         */
        dateIndex = findColumnMatching( "\\d{2}[\\p{Punct}&&[^:]]\\d{2}[\\p{Punct}&&[^:]]\\d{2}", row );
        if( dateIndex >= 0 ){
            return dateIndex;
        }
        /*
         * Format nn / nnnn
         *
         */
        dateIndex = findColumnMatching( "\\d{2} / \\d{4}", row );
        if( dateIndex >= 0 ){
            return dateIndex;
        }
        /*
         * Format nn / nn
         *
         */
        dateIndex = findColumnMatching( "\\d{2} / \\d{2}", row );
        if( dateIndex >= 0 ){
            return dateIndex;
        }

        return -1;
    }

    /**
     * Find time column from the collection of cells found in the
     * given <code>Row</code> collection
     *
     * @param row containing the column header
     *
     * @return column number
     */
    private int findTimeColumn( Row row ){
        /*
         * Find first time formatted character sequence
         * Expected pattern H:M[:S] [AM/PM]
         * Use regular expression to match allow flexibility
         */
        return findColumnMatching( "\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*", row );
    }

    /**
     * Find the first text column of the given <code>Row</code>
     * whose trimmed value matches the pattern
     *
     * @param pattern regular expression
     * @param row containing the cells
     *
     * @return column number
     */
    private int findColumnMatching( String pattern, Row row ){
        // Walks only the cells the row iterator yields and considers text cells alone. The whole
        // trimmed text must match, so "12:30 extra" is not a time. Returns the column index of the
        // first match, or -1.
        int dateIndex = -1;
        Iterator<Cell> it = row.iterator();

        while( it.hasNext() ){
            Cell cell = it.next();
            if( cell == null ) continue;
            if( cell.getCellType() == CellType.STRING ){
                if( cell.getStringCellValue().trim().matches( pattern ) ){
                    dateIndex = cell.getColumnIndex();
                    break;
                }
            }
        }
        return dateIndex;
    }
    /**
     * Get header type from translation
     *
     * @param value of the translation to be verified
     *
     * @return header type
     */
    private HeaderType matchType( String value ){
        // The sets are checked in a fixed order and the first hit wins, so a text found in two
        // alias sets gets the earlier type.
        if( containsAlias( value, dateAliases ) )
            return HeaderType.DATE_HEADER_ID;
        if( containsAlias( value, monthYearAliases ) )
            return HeaderType.MONTH_YEAR_HEADER_ID;
        if( containsAlias( value, timeAliases ) )
            return HeaderType.TIME_HEADER_ID;
        if( containsAlias( value, weekYearAliases ) )
            return HeaderType.WEEK_YEAR_HEADER;
        if( containsAlias( value, openAliases ) )
            return HeaderType.OPEN_HEADER_ID;
        if( containsAlias( value, highAliases ) )
            return HeaderType.HIGH_HEADER_ID;
        if( containsAlias( value, lowAliases ) )
            return HeaderType.LOW_HEADER_ID;
        if( containsAlias( value, closeAliases ) )
            return HeaderType.CLOSE_HEADER_ID;
        if( containsAlias( value, settlementAliases ) )
            return HeaderType.SETTLEMENT_HEADER_ID;
        if( containsAlias( value, prevRevAliases ) )
            return HeaderType.PREV_REV_HEADER_ID;
        if( containsAlias( value, nextRevAliases ) )
            return HeaderType.NEXT_REV_HEADER_ID;
        if( containsAlias( value, firstAliases ) )
            return HeaderType.FIRST_HEADER_ID;
        if( containsAlias( value, lastAliases ) )
            return HeaderType.LAST_HEADER_ID;
        if( containsAlias( value, volumeAliases ) )
            return HeaderType.VOLUME_HEADER_ID;

        return HeaderType.NOT_MATCHED;
    }
    /**
     * Find alias matching value in the given collection
     *
     * @param value string text to find in collection
     * @param aliases collection
     *
     * @return true if found
     */
    private boolean containsAlias( String value, HashSet aliases ){
        String alias;
        Iterator it = aliases.iterator();

        // Only space characters are removed from both sides before a case-insensitive comparison,
        // so "Month / Year" matches "month/year" and "WEEK NO./YEAR" matches "Week No./Year".
        value = value.trim().replaceAll( " ", "" );
        while( it.hasNext() ){
            alias = (String)it.next();
            alias = alias.trim().replaceAll( " ", "" );

            if( alias.equalsIgnoreCase( value ) == true )
                return true;
        }

        return false;
    }
    /**
     * The text of the header cell in the given column: "" for a blank or non-text cell.
     */
    private String headerText( Row row, int index ){
        Cell cell = row.getCell( index );
        return cell != null && cell.getCellType() == CellType.STRING ? cell.getStringCellValue() : "";
    }
    /**
     * Create column label
     *
     * @param index of the column
     *
     * @return label
     */
    private String columnLabel( int index ){
        // The label uses the single character 'A' + index, so index 2 gives "Column C" and indexes
        // past 25 give characters beyond 'Z'; -1 gives null.
        if( index != -1 ){
            return "Column " + (char)('A' + index);
        }
        return null;
    }
    /**
     * Get column index from label
     *
     * @param label to look for
     *
     * @return column number
     */
    private int columnIndexOf( String label ){
        if( label.isEmpty()){
            return -1;
        }
        // Everything after the last "column" is the suffix, and only its first character counts:
        // "Column d" gives 3, "Column AB" gives 0, and a label without "column" gives -1.
        String lbl = label.toLowerCase().replace( "column", "*" );
        int ind = lbl.lastIndexOf( "*" );

        if( ind >= 0 ){
            String postfix = lbl.substring( ind + 1).trim();
            int base='A';

            if( !postfix.isEmpty() ){
                return (postfix.toUpperCase().charAt( 0 ) - base);
            }
        }

        return -1;
    }
    /**
     * Find first non empty row.
     *
     * @param sheet that contains the rows
     *
     * @return first row with content stored
     */
    private int firstNonEmptyRow( Sheet sheet ){
        // The result is the row's own row number, so missing leading rows and rows with no
        // physical cells are both passed over.
        Iterator<Row> it = sheet.iterator();

        while( it.hasNext() ){
            Row row = it.next();
            if( row != null && row.getPhysicalNumberOfCells() > 0 ){
                return row.getRowNum();
            }
            
        }
        return -1;
    }

    public HeaderType getHeaderType(String id){        
        try {
            // fromLabel compares the exact enum labels, such as "OPEN_HEADER_ID", and returns null
            // when no label equals id.
            return HeaderType.fromLabel(id);
        } catch (IllegalArgumentException ex) {
            ErrorReporter.report(ex, getClass(), " Get the Field by header id string" );
        }
        return HeaderType.NOT_MATCHED;
    }

}
