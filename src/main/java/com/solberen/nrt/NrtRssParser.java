/*
 * Turns an RSS stream into RssItem objects. A pull parser walks every start tag in the document
 * without regard to item boundaries. The title, link and description readers each consume one
 * element's text, and readFeed keeps the latest of each, emits an item once all three are set,
 * then clears them. Links are prefixed with the site root, and each description is scanned with a
 * regex for an img src that becomes the item's image, with a logo as fallback. The input stream is
 * closed whether parsing returns or throws.
 */
package com.solberen.nrt;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NrtRssParser {

    // We don't use namespaces
    private final String ns = null;


    /**
     * The stream's first tag must be rss: nextTag skips leading whitespace to reach it, and
     * readFeed's require throws XmlPullParserException for any other root.
     */
    public List<RssItem> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, a prefixed tag such as atom:link keeps its prefix in getName,
            // so it is not taken for link.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration or detect it from
            // the stream.
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private List<RssItem> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<RssItem> entries = new ArrayList<RssItem>();
        String title = null;
        String link = null;
        String imgUrl = null;
        String desc = null;

        parser.require(XmlPullParser.START_TAG, ns, "rss");
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType != XmlPullParser.START_TAG) { // skip events other than start tags
                continue;
            }
            String name = parser.getName();
            // Channel-level title, link and description also match these names, so they can form
            // an item too; the check before the add drops the one whose link is the feed page.
            if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("link")) {
                link = readLink(parser);
                // Link text is always appended to the site root, so "a.aspx" gives the root
                // followed by "a.aspx", and an empty link yields the bare root, which is still
                // non-null.
                link = "http://news.example/" + link;
            } else if (name.equals("description")) {
                desc = readDesc(parser);
                String imgSrc = readImage(desc);
                if(imgSrc != null){
                    // The src is resolved against the site. For example, "img/a b.jpg" becomes
                    // "http://news.example/img/a%20b.jpg"; an absolute src stays as it is.
                    imgUrl = URI.create("http://news.example/").resolve(imgSrc.replace(" ", "%20")).toASCIIString();
                }
                else{
                    imgUrl = "http://news.example/wene/logo.png";
                }

            }
            // An item is emitted as soon as title, link and desc are all set, in any order.
            if (title != null && link != null && desc != null){
                RssItem item = new RssItem(title, link, imgUrl, desc);
                if (!link.equals("http://news.example/rss2.aspx"))
                    entries.add(item);
                // All four are cleared so the next item starts fresh; fields left incomplete when
                // the document ends are discarded.
                title = null;
                link = null;
                imgUrl = null;
                desc = null;
            }
        }
        return entries;
    }

    // Processes link tags in the feed.
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String link = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "link");
        return link;
    }

    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title;
    }

    // Returns the src of the last img tag in the description, or null.
    private String readImage(String desc) throws IOException, XmlPullParserException {
        Matcher m;
        Pattern p;
        String img=null;
        // The pattern is compiled on every call. Group 1 captures the quoted src value, in any
        // letter case and across line breaks, so <IMG class=x src='a.png'> gives a.png.
        p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        m = p.matcher(desc);

        // Each match overwrites img, so the last image in the description wins.
        while(m.find()) {
            Log.i("==== Image Src", m.group(1));// print single images
            img = m.group(1);
        }
        return img;
    }

    private String readDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "description");
        String desc = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "description");
        return desc;
    }

    // For items, extracts their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element such as <title></title> gives "" and leaves the parser on the END_TAG
        // the caller requires. An element holding a child tag also gives "", and the caller's
        // END_TAG check then throws.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
