/*
 * Imports corrected translations from an Excel workbook or a JSON file into the localized resource
 * files, showing progress and a log in an ImportPanel. doWork reads the file into EntryGroup lists
 * and compares each one against the English and target-language resources. Unambiguous changes are
 * collected as CorrectionEntry items in corrections. English texts that arrived with several
 * different translations are resolved by the user in a DuplicatesDialog. complete asks for
 * confirmation, after which runCompletionStep writes each changed category file and saveChanges
 * fills the grid.
 */
package CVS.translation.dialogs;

import CVS.Language;
import CVS.ProductConfig;
import CVS.i18n.LocalizedResources;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.NamedRunner;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.util.ThreadSupport;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

class ImportTask extends LargeOperation
{
    private final String             filePath;
    private final Component          parent;
    private final ImportTaskListener listener;
    /**
     * Log text builds up over all stages and is copied into the panel only at explicit setMessage
     * calls.
     */
    private final StringBuilder      log;
    private final ImportPanel        panel;
    /**
     * Filled during comparison, directly by compareEntries and by confirmCorrections, then applied
     * and displayed during completion.
     */
    private final List               corrections;

    public ImportTask ( Component parent, String filePath )
    {
        this.parent = parent;
        this.filePath = filePath;
        this.log = StringBuilderPool.borrow ();
        this.corrections = new ArrayList ();
        this.listener = new ImportTaskListener ( this );
        // The panel starts with the current log text, and the listener lets the panel release this
        // task when it ends.
        this.panel = new ImportPanel ( log.toString () );
        panel.addListener ( listener );
    }

    @Override
    protected void release ()
    {
        // A repeated call returns here, so the base release and the listener removal run only
        // once.
        if ( isReleased2 () )
        {
            return;
        }
        super.release ();
        panel.removeListener ( listener );
    }

    @Override
    public void doWork ()
    {
        try
        {
            // Only an IOException from reading the workbook reaches this catch, because readJson
            // handles its own failures; the message goes into the log and the error is reported.
            runWorkOnThread ();
        }
        catch ( IOException e )
        {
            log.append ( e.getMessage () );
            ErrorReporter.report ( e, getClass () );
        }
    }

    private void runWorkOnThread () throws IOException
    {
        List categories;
        File f = new File ( filePath );
        // The extension picks the parser: a name ending in .json is read as JSON, and any other
        // file goes to Apache POI's WorkbookFactory.
        if ( filePath.endsWith ( ".json" ) )
            categories = readJson ( f );
        else
            categories = readExcel ( f );

        // With nothing imported, this returns before any comparison; the note stays in the log
        // until it is next shown.
        if ( categories != null && categories.isEmpty () )
        {
            log.append ( "No valid data found in the file." );
            return;
        }

        log.append ( "\n" ).append ( "Corrected the following entries:" ).append ( "\n" );
        // Blocks until the event thread has shown the log so far and stage 1 of the bar.
        ThreadSupport.invokeAndWait ( () -> {
            panel.setMessage ( log.toString () );
            panel.setProgress ( 1 );
        } );

        reviewCorrections ( categories );
    }

    private void reviewCorrections ( List categories )
    {
        // Returns only the entries whose English text came with several different translations.
        // Single-candidate changes were already added to corrections by compareEntries.
        List duplicates = findCorrections ( categories );
        ThreadSupport.invokeAndWait ( () -> {
            panel.setProgress ( 2 );
        } );

        if ( !duplicates.isEmpty () )
        {
            // Grouped by TranslationEntry key so the dialog can show the candidates for each key;
            // only choices the user confirms are added to corrections.
            Map confirm = ( Map ) duplicates.stream ().collect ( Collectors.groupingBy ( TranslationEntry::getKey ) );
            corrections.addAll ( confirmCorrections ( confirm ) );
        }
    }

    /**
     * Each sheet becomes one EntryGroup when its first row holds both an English header and a
     * non-English language header. Sheets lacking either header, or lacking a first row, are
     * skipped after their name is logged.
     */
    private List readExcel ( File f ) throws IOException
    {
        List entries = new ArrayList ();
        try ( Workbook workbook = WorkbookFactory.create ( f ) )
        {
            int sheets = workbook.getNumberOfSheets ();
            if ( sheets == 0 )
                return entries;

            for ( int sheetIndex = 0; sheetIndex < sheets; sheetIndex++ )
            {
                Sheet sheet = workbook.getSheetAt ( sheetIndex );
                if ( sheet == null )
                    continue;
                Row firstRow = sheet.getRow ( 0 );
                if ( firstRow == null )
                    continue;
                log.append ( "Sheet: " ).append ( sheet.getSheetName () ).append ( "\n" );
                int engIdx = findEnglishColumn ( firstRow );
                int langIdx = findLanguageColumn ( firstRow );
                if ( engIdx == -1 || langIdx == -1 )
                    continue;

                // Converts the header text of the language column into the Language itself; an
                // unmatched text skips the sheet.
                Language lang = languageOf ( firstRow.getCell ( langIdx ) );
                if ( lang == null )
                    continue;
                // A sheet named after a known category targets that category. Any other sheet is
                // tagged NO_CATEGORY and is later compared against every category.
                String category = ImportLauncher.items.contains ( sheet.getSheetName () ) ? sheet.getSheetName () : "NO_CATEGORY";
                List translations = readRows ( sheet, engIdx, langIdx );
                entries.add ( new EntryGroup ( translations, lang, category ) );
            }
        }

        return entries;
    }

    /**
     * Expects a top-level object of category objects, each mapping names to string values. The
     * language comes from the file name, and every category becomes one EntryGroup.
     */
    private List readJson ( File f )
    {
        List entries = new ArrayList ();
        Path path = f.toPath ();
        try ( InputStream is = Files.newInputStream ( path ); InputStreamReader isr = new InputStreamReader ( is, StandardCharsets.UTF_8 ); JsonReader reader = Json.createReader ( isr ) )
        {
            JsonObject obj = reader.readObject ();
            String file = path.getFileName ().toString ();
            // Every .json occurrence is removed from the file name and the rest is parsed as a
            // language. A null result leaves a hint in the log and returns an empty list.
            Language currentLang = ProductConfig.parseLanguage ( file.replace ( ".json", "" ) );
            if ( currentLang == null )
            {
                log.append ( "Unknown language from file: " ).append ( file ).append ( "\n" ).append ( "Rename the file. " );
                return entries;
            }
            log.append ( "Found language to correct: " ).append ( currentLang.getDisplayName () ).append ( "\n" );
            for ( String categoryName : obj.keySet () )
            {
                log.append ( "Category: " ).append ( categoryName );
                JsonObject categoryObj = obj.getJsonObject ( categoryName );
                List resources = new ArrayList ();
                for ( String key : categoryObj.keySet () )
                {
                    // A member that is not a string gets Missing Translation as its value instead
                    // of failing.
                    String value = categoryObj.getString ( key, "Missing Translation" );
                    // The member name goes in the key slot, which compareEntries matches against
                    // English text.
                    resources.add ( new TranslationEntry2 ( key, value ) );
                }
                entries.add ( new EntryGroup ( resources, currentLang, categoryName ) );
                log.append ( " - imported " ).append ( resources.size () ).append ( " entries" ).append ( "\n" );
            }
        }
        catch ( Throwable e )
        {
            // Any failure, including a malformed file, is only reported; groups read before the
            // failure are still returned.
            ErrorReporter.report ( e, getClass (), "Exception during parsing JSON File" );
        }
        return entries;
    }

    /**
     * Returns the first Language whose alias set contains the cell text, or null. An absent cell
     * is treated as an empty text.
     */
    private Language languageOf ( Cell cell )
    {
        String value = cell != null ? cell.getStringCellValue () : "";
        return LanguageNames.LANGUAGE_ALIASES.entrySet ().stream ().filter ( e -> e.getValue ().contains ( value ) ).findFirst ().map ( Map.Entry::getKey ).orElse ( null );
    }

    /**
     * Scans header cells from left to right up to getLastCellNum and returns the first one whose
     * text is an alias of a language other than English, or -1. A match is logged.
     */
    private int findLanguageColumn ( Row row )
    {
        short lastCellNum = row.getLastCellNum ();
        for ( int i = 0; i < lastCellNum; i++ )
        {
            Cell cell = row.getCell ( i );
            String value = cell != null ? cell.getStringCellValue () : "";
            Optional alias = LanguageNames.LANGUAGE_ALIASES.entrySet ().stream ().filter ( e -> e.getValue ().contains ( value ) ).filter ( e -> !e.getKey ().equals ( Language.LANGUAGE_EN ) ).findFirst ();
            if ( alias.isPresent () )
            {
                log.append ( "Found language to correct: " ).append ( ( ( Map.Entry ) alias.get () ).getValue () ).append ( "\n" );
                log.append ( "Found language column: " ).append ( i ).append ( "\n\n" );
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan, but for the first header contained in LanguageNames.ENGLISH_ONLY; returns -1 when
     * there is none.
     */
    private int findEnglishColumn ( Row row )
    {
        short lastCellNum = row.getLastCellNum ();
        for ( int i = 0; i < lastCellNum; i++ )
        {
            Cell cell = row.getCell ( i );
            String value = cell != null ? cell.getStringCellValue () : "";
            if ( LanguageNames.ENGLISH_ONLY.contains ( value ) )
            {
                log.append ( "Found english column: " ).append ( i ).append ( "\n" );
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads data rows 1 through getLastRowNum inclusive, since row 0 is the header, and skips
     * absent rows. A missing cell yields an empty text, so a row with only one of its two columns
     * filled still produces an entry.
     */
    private List readRows ( Sheet sheet, int engIdx, int langIdx )
    {
        List entries = new ArrayList ();
        for ( int rowIdx = 1; rowIdx <= sheet.getLastRowNum (); rowIdx++ )
        {
            Row row = sheet.getRow ( rowIdx );
            if ( row == null )
                continue;
            Cell cell3 = row.getCell ( engIdx );
            Cell cell2 = row.getCell ( langIdx );
            // Numeric cells are formatted as displayed through DataFormatter; all other cells are
            // read as strings.
            String key = cell3 != null ? ( cell3.getCellType () == CellType.NUMERIC ? new DataFormatter ().formatCellValue ( cell3 ) : cell3.getStringCellValue () ) : "";
            String value = cell2 != null ? ( cell2.getCellType () == CellType.NUMERIC ? new DataFormatter ().formatCellValue ( cell2 ) : cell2.getStringCellValue () ) : "";
            entries.add ( new TranslationEntry2 ( key, value ) );
        }

        return entries;
    }

    /**
     * A NO_CATEGORY group is compared against every category in ImportLauncher.items, and any
     * other group against its own category. The returned list holds only the multi-candidate
     * entries from compareEntries.
     */
    private List findCorrections ( List categories )
    {
        List corrections = new ArrayList ();
        for ( Object categorie : categories )
        {
            EntryGroup category = ( EntryGroup ) categorie;
            String catName = category.getCategory ();
            if ( catName.equals ( "NO_CATEGORY" ) )
            {
                ImportLauncher.items.forEach ( ( Consumer<String> ) category1 -> corrections.addAll ( compareEntries ( category1, category ) ) );
            }
            else
            {
                corrections.addAll ( compareEntries ( catName, category ) );
            }
        }
        return corrections;
    }

    private List compareEntries ( String category1, EntryGroup category )
    {
        List duplicates = new ArrayList ();
        LocalizedResources catTarget = LocalizedResources.load ( category1, category.getLanguage () );
        LocalizedResources catEn = LocalizedResources.load ( category1, Language.LANGUAGE_EN );
        // Imported rows are grouped by English text into the set of distinct proposed
        // translations. For example, two rows for the same text with A and B give {A, B}, while
        // two identical rows with A give {A}.
        Map correctionsByEnglish = ( Map ) category.getEntries ().stream ().collect ( Collectors.groupingBy ( TranslationEntry2::getKey, Collectors.mapping ( TranslationEntry2::getTranslation, Collectors.toSet () ) ) );

        // Match en entry with corr
        for ( int i = 0; i < catEn.getEntryCount (); i++ )
        {
            // Walks the English resources, so imported texts with no English entry in this
            // category are ignored, and every key sharing an English text is checked.
            String enEntry = catEn.getValue ( i );
            Set correctedEntries = ( Set ) correctionsByEnglish.get ( enEntry );
            if ( correctedEntries == null || correctedEntries.isEmpty () )
                continue;
            String key = catEn.getKey ( i );
            int idx = catTarget.indexOfKey ( key );
            if ( idx == -1 )
                continue;
            String translation = catTarget.getTranslation ( idx );
            // Nothing to change when the target has no translation or when the single proposal
            // equals it.
            if ( translation == null || correctedEntries.size () == 1 && correctedEntries.contains ( translation ) )
                continue;
            // A single proposal becomes a CorrectionEntry added straight to the corrections field.
            // Several proposals are returned so the user can choose among them.
            if ( correctedEntries.size () == 1 )
            {
                String newTranslation = ( String ) correctedEntries.stream ().findFirst ().get ();
                corrections.add ( new CorrectionEntry ( category1, category.getLanguage (), key, enEntry, translation, newTranslation ) );
            }
            else
            {
                duplicates.add ( new TranslationEntry ( category1, category.getLanguage (), enEntry, key, translation, correctedEntries ) );
            }
        }
        return duplicates;
    }

    /**
     * An empty map returns at once. Otherwise DuplicatesDialog is shown on the event thread and
     * waited for, and a declined dialog yields an empty result.
     */
    private List confirmCorrections ( Map confirm )
    {
        if ( confirm.isEmpty () )
        {
            return Collections.emptyList ();
        }
        ArrayList result = new ArrayList ();
        ThreadSupport.invokeAndWait ( () -> {
            DuplicatesDialog panel1 = new DuplicatesDialog ( confirm );
            panel1.setPreferredSize ( new Dimension ( 800, 500 ) );
            panel1.setResizable ( true );
            panel1.showPopupOnTop ( panel, true );
            if ( panel1.isConfirmed () )
            {
                // After confirmation, keeps the entries whose chosen new value is present and
                // differs from getEnglishValue, and turns each into a CorrectionEntry.
                result.addAll ( ( Collection ) ( ( Collection<Collection<TranslationEntry>> ) confirm.values () ).stream ().flatMap ( Collection::stream ).filter ( entry -> entry.getNewTranslation ().isPresent () && !entry.getEnglishValue ().equals ( entry.getNewTranslation ().get () ) ).map ( entry -> new CorrectionEntry ( entry.getKey ().getCategory (), entry.getKey ().getLanguage (), entry.getId (), entry.getKey ().getId (), entry.getEnglishValue (), ( String ) entry.getNewTranslation ().orElse ( null ) ) ).collect ( Collectors.toList () ) );
            }
        } );
        return result;
    }

    /*
     * Update grid
     */
    private void saveChanges ()
    {
        // Re-posts itself to the event thread when called from a worker, so the grid is touched
        // only there.
        if ( !ThreadSupport.isOnEventThread () )
        {
            ThreadSupport.invokeLater ( this::saveChanges );
            return;
        }
        // Shows every collected correction, including those that applyToCategory skipped.
        panel.addRows ( corrections );
        showResult ();
    }

    /*
     * Show text
     */
    private void showResult ()
    {
        // Follows the same event-thread rule, then copies the log into the panel and finishes the
        // progress bar.
        if ( !ThreadSupport.isOnEventThread () )
        {
            ThreadSupport.invokeLater ( this::showResult );
            return;
        }
        panel.setMessage ( log.toString () );
        panel.complete ();
    }

    /**
     * save Changes
     */
    private void runCompletionStep ()
    {
        // CategoryLanguage equality makes each category and language pair one group, and each
        // group leads to at most one file write.
        Map corrections2 = ( Map ) corrections.stream ().collect ( Collectors.groupingBy ( CorrectionEntry::getKey ) );

        ThreadSupport.invokeAndWait ( () -> {
            // The bar is rescaled to three units per group and starts at two thirds, then advances
            // one unit per finished group. For example, 2 groups give a maximum of 6 and a start
            // of 4, then 4 and 5; complete later sets 6. With no groups both values are 2, so
            // Done! shows at once.
            panel.setProgressMaximum ( Math.max ( ( corrections2.size () * 3 ), 2 ) );
            panel.setProgress ( Math.max ( ( corrections2.size () * 2 ), 2 ) );
        } );

        int index = 0;
        for ( Map.Entry entry : ( Set<Map.Entry> ) corrections2.entrySet () )
        {
            String category3 = ( ( CategoryLanguage ) entry.getKey () ).getCategory ();
            Language language = ( ( CategoryLanguage ) entry.getKey () ).getLanguage ();
            List corrections3 = ( List ) entry.getValue ();

            if ( category3.equals ( "NO_CATEGORY" ) )
            {
                // A NO_CATEGORY group is applied to every category in ImportLauncher.items;
                // applyToCategory skips the keys a category lacks.
                ImportLauncher.items.forEach ( ( Consumer<String> ) category2 -> applyToCategory ( corrections3, category2, language ) );
            }
            else
            {
                applyToCategory ( corrections3, category3, language );
            }
            final int progress = index;
            ThreadSupport.invokeAndWait ( () -> {
                panel.setProgress ( ( corrections2.size () * 2 ) + progress );
            } );
            index++;
        }
    }

    /**
     * Loads the target file and updates each correction whose id exists and whose new value is
     * non-null, differs from the current one and is not the <retain old translation> marker. The
     * entry's existing comment is kept, and the file is saved only if at least one entry changed.
     */
    private void applyToCategory ( List corrections, String category, Language language )
    {
        LocalizedResources target = LocalizedResources.load ( category, language );
        boolean changed = false;
        for ( CorrectionEntry correction : ( List<CorrectionEntry> ) corrections )
        {
            String key = correction.getId ();
            int idx = target.indexOfKey ( key );
            if ( idx == -1 )
                continue;
            String comment = target.getComment ( idx );
            String newValue = correction.getNewTranslation ();
            if ( newValue == null || TextUtils.isEqual ( newValue, target.getTranslation ( idx ) ) )
                continue;
            if ( TextUtils.isEqual ( newValue, "<retain old translation>" ) )
                continue;
            target.updateEntry ( idx, key, correction.getEnglish (), newValue, comment );
            changed = true;
        }
        if ( changed )
        {
            LocalizedResources.saveLanguage ( target, category, language.toString () );
        }
    }


    /**
     * Asks the user to confirm overwriting corrections.size() entries. On Ok, runCompletionStep
     * and then saveChanges are submitted to the default NamedRunner; otherwise only the log is
     * shown and no file is written.
     */
    @Override
    public void complete ()
    {
        OverwriteConfirmPanel confirm = new OverwriteConfirmPanel ( corrections.size () );
        confirm.showPopupOnTop ( panel, true );
        if ( confirm.isConfirmed () )
        {
            NamedRunner runner = ContextRegistry.getOrCreateInstance ().getDefaultContext ();
            runner.execute ( this::runCompletionStep );
            runner.execute ( this::saveChanges );
        }
        else
        {
            showResult ();
        }
    }


    @Override
    public void prepare ()
    {
        panel.setResizable ( true );
        panel.showPopupOnTop ( parent, false );
    }
}
