/*
 * Builds localised "Date/Time: ", "Segment: " and "Page: " captions from the QuotePages messages;
 * the header argument is only checked for null.
 */
package CVS.quotes.ui;

import CVS.i18n.Messages;

import java.util.Objects;

class QuoteLabels
{
    QuoteLabels(PageHeader hdr)
    {
        Objects.requireNonNull(hdr);

        dateTimeLabel = Messages.getMessage("QuotePages", "Date/Time") + ": ";
        segmentLabel = Messages.getMessage("QuotePages", "Segment") + ": ";
        pageLabel = Messages.getMessage("QuotePages", "Page") + ": ";
    }

    String dateTimeLabel, segmentLabel, pageLabel;
}
