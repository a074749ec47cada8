package com.a.a.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XML rule library's parser (not available): runs the rules over a document on
 * a namespace-aware pull parser. At an element start the TAG rules run before the ATTRIBUTE
 * rules. Malformed XML throws; the stream is left open.
 */
public final class b {
    private final List<a> rules;

    public b(List rules) {
        this.rules = rules;
    }

    public void parse(InputStream in, Object ctx) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        final ArrayList<String> paths = new ArrayList<String>();
        String path = "";
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                paths.add(path);
                final String ns = parser.getNamespace();
                path = path + "/" + (ns == null || ns.length() == 0 ? "" : "[" + ns + "]") + parser.getName();
                for (a rule : rules) {
                    if (rule.type == c.TAG && rule.path.equals(path))
                        rule.a(true, ctx);
                }
                for (a rule : rules) {
                    if (rule.type == c.ATTRIBUTE && rule.path.equals(path)) {
                        for (int i = 0; i < rule.attributeNames.length; i++) {
                            final String name = rule.attributeNames[i];
                            final int end = name.startsWith("[") ? name.indexOf(']') : -1;
                            rule.a(i, parser.getAttributeValue(end == -1 ? "" : name.substring(1, end), name.substring(end + 1)), ctx);
                        }
                    }
                }
            } else if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                for (a rule : rules) {
                    if (rule.type == c.CHARACTER && rule.path.equals(path))
                        rule.a(parser.getText(), ctx);
                }
            } else if (event == XmlPullParser.END_TAG) {
                for (a rule : rules) {
                    if (rule.type == c.TAG && rule.path.equals(path))
                        rule.a(false, ctx);
                }
                path = paths.remove(paths.size() - 1);
            }
        }
    }
}
