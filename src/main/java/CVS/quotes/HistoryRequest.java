package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news story as the news server sends it: a "news-message" node with the id and the
 * transmission time stamp, whose "news-doc" child holds the headline, body, categories, search
 * categories, sequence number and metadata (accession number, hot and temp flags).
 */
class HistoryRequest extends AbstractDataset {

    private String id;
    private String timeStamp;
    private DateTime published;
    private String headline;
    private String body;
    private String sequence;
    private String accession = "0";
    private boolean hot;
    private boolean temp;
    private ObjectList keys = new ObjectList(1);
    private ObjectList sources = new ObjectList(0);


    HistoryRequest(XmlNode node) {
        loadFrom(node);

        if (id == null)
            throw new IllegalArgumentException("news without id");
    }


    /**
     * Reads the story from the node again. Sections the node lacks keep their values.
     */
    public void loadFrom(XmlNode node) {
        String value = node.getAttribute("id");

        if (value != null)
            id = TextUtils.copyString(value);

        value = node.getAttribute("transmission-date-time-stamp");

        if (value != null) {
            timeStamp = TextUtils.copyString(value);
            refresh();
        }

        XmlNode doc = node.getChild("news-doc");

        if (doc == null)
            doc = node;

        XmlNode n = doc.getChild(NewsSection.METADATA.toString());

        if (n != null) {
            value = n.getAttribute("accession-number");
            accession = value == null ? "0" : TextUtils.copyString(value);
            setHot(n.getAttribute("hot"));
            setTemp(n.getAttribute("temp"));
        }

        n = doc.getChild(NewsSection.HEADLINE.toString());

        if (n != null)
            headline = TextUtils.copyString(contentOf(n));

        n = doc.getChild(NewsSection.BODY.toString());

        if (n != null)
            body = TextUtils.copyString(contentOf(n));

        n = doc.getChild(NewsSection.CATEGORIES.toString());

        if (n != null)
            readCodes(n, keys);

        n = doc.getChild("searchCategories");

        if (n != null)
            readCodes(n, sources);

        n = doc.getChild("sequence-number");

        if (n != null && n.getText() != null)
            sequence = TextUtils.copyString(n.getText());
    }


    private static String contentOf(XmlNode node) {
        return node.getValue() != null ? node.getValue() : node.getText();
    }


    private static void readCodes(XmlNode node, ObjectList list) {
        list.clear();

        for (int i = 0; i < node.getChildren().size(); i++) {
            String code = ((XmlNode) node.getChildren().elementAt(i)).getText();

            if (code != null)
                list.add(TextUtils.copyString(code));
        }
    }


    /**
     * Parses the time stamp again with the current server calendar.
     */
    public void refresh() {
        if (timeStamp != null) {
            try {
                published = new DateTime(timeStamp);
            } catch (Throwable e) {
                published = null;
            }
        }
    }


    /**
     * Drops the story from the news series registry and empties its lists.
     */
    public void release() {
        SeriesRegistry.getInstance().unregister(accession, this);
        keys.clear();
        sources.clear();
    }


    public boolean isValid() {
        return id != null;
    }


    public String getId() {
        return id;
    }


    /**
     * The categories the story is filed under.
     */
    public ObjectList getKeys() {
        return keys;
    }


    /**
     * The search groups the story was found for.
     */
    public ObjectList getSources() {
        return sources;
    }


    public String getAccession() {
        return accession;
    }


    public void setAccession(String accession) {
        this.accession = accession == null ? "0" : accession;
    }


    public void setHot(String hot) {
        this.hot = Boolean.valueOf(hot).booleanValue();
    }


    public void setTemp(String temp) {
        this.temp = Boolean.valueOf(temp).booleanValue();
    }


    public void setHeadline(String headline) {
        this.headline = headline;
    }


    public void setBody(String body) {
        this.body = body;
    }


    @Override
    public DateTime getDescriptor() {
        return published != null ? published : new DateTime(0);
    }


    @Override
    public ObjectList getItems() {
        return keys;
    }


    @Override
    public ObjectList getOtherItems() {
        return sources;
    }


    /**
     * The transmission time in the API form the news views parse (TimestampFormatter,
     * "hh:mm:ss a MM/dd"); the stamp as sent when it could not be parsed.
     */
    @Override
    public String getName() {
        return published == null ? timeStamp
                : new SimpleDateFormat("hh:mm:ss a MM/dd", Locale.US).format(new Date(published.getTime()));
    }


    @Override
    public String getTitle() {
        return headline == null ? "" : headline;
    }


    @Override
    public String getDescription() {
        return body == null ? "" : body;
    }


    /**
     * True for a hot story.
     */
    @Override
    public boolean isEnabled() {
        return hot;
    }


    /**
     * The accession number: the stories of one chain share it.
     */
    @Override
    public String getCode() {
        return accession;
    }


    /**
     * The sequence number, "a:b"; stories of one chain are ordered by b.
     */
    @Override
    public String getKind() {
        return sequence;
    }


    /**
     * True for a story that is part of a news chain.
     */
    @Override
    public boolean isVisible() {
        return !"0".equals(accession);
    }


    @Override
    public String getLabel() {
        return id;
    }


    @Override
    public String toString() {
        return "news " + id + ": " + headline;
    }
}
