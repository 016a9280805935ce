package com.elvorix.download;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asset manifest parsed from XML: a root version plus asset entries keyed by name. The raw text is
 * kept so save writes back exactly what was parsed.
 */
public final class LogicFile {

    private int version;
    private String content;
    private Map assets;

    /**
     * The type follows the file suffix only: ".so", ".apk", anything else.
     */
    private static int resolveType(String s) {
        if(s.endsWith(".so"))
            return AssetType.TYPE_SO;
        if(s.endsWith(".apk"))
            return AssetType.TYPE_APK;
        else
            return AssetType.TYPE_OTHER;
    }

    public final int getVersion() {
        return version;
    }

    /**
     * Appends every asset node to list in HashMap order; the first argument is not read. assets is
     * null until parseXml has run.
     */
    public final void collectNodes(LogicFile logicfile1, List list) {
        java.util.Map.Entry entry;
        for(Iterator iterator = assets.entrySet().iterator(); iterator.hasNext(); list.add(entry.getValue()))
            entry = (java.util.Map.Entry)iterator.next();

    }

    public final void loadFromFile(File file1)
        throws IOException, XmlPullParserException
    {
        StringWriter writer = new StringWriter(1024);
        FileUtils.readFileText(file1, writer);
        parseXml(writer.toString());
    }

    public final void load(InputStream inputstream)
        throws IOException, XmlPullParserException
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Lines are read as UTF-8 and concatenated with their line breaks dropped, so content
        // holds the text without them.
        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, Charset.forName("utf-8")));
        try {
            for (String readLine = bufferedreader.readLine(); readLine != null;) {
                stringbuilder.append(readLine);
                readLine = bufferedreader.readLine();
            }

        }
        catch (Throwable throwable) {
            try {
                throw throwable;
            }
            finally {
                try {
                    bufferedreader.close();
                }
                catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
            }
        }
        bufferedreader.close();
        parseXml(stringbuilder.toString());
    }

    public final void parseXml(String s)
        throws IOException, XmlPullParserException
    {
        // Each parse replaces the earlier assets. version keeps its previous value if the new
        // document has no version attribute.
        if (assets == null) {
            assets = new HashMap();
        } else {
            assets.clear();
        }
        content = s;
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(s));
        for (int i = xml.getEventType(); i != XmlPullParser.END_DOCUMENT; i = xml.next()) {
            switch (i) {
            case XmlPullParser.START_DOCUMENT:
            default:
                break;
            case XmlPullParser.START_TAG:
                // Root element: only its version attribute is read, and a non-numeric value throws
                // NumberFormatException.
                if ("LogicAssets".equals(xml.getName())) {
                    int j = xml.getAttributeCount();
                    for (int j1 = 0; j1 < j; j1++) {
                        if (xml.getAttributeName(j1).equals("version"))
                            version = Integer.parseInt(xml.getAttributeValue(j1));
                    }

                    continue;
                }
                if (!"asset".equals(xml.getName())) {
                    continue;
                }
                int k = xml.getAttributeCount();
                LogicNode logicnode = new LogicNode();
                // An asset without a name attribute is dropped. With duplicate names the later
                // entry replaces the earlier one.
                String s1 = "";
                for (int k1 = 0; k1 < k; k1++) {
                    String s2 = xml.getAttributeName(k1);
                    if (s2.equals("name")) {
                        s1 = xml.getAttributeValue(k1);
                        logicnode.path = s1;
                        // Same suffix rule as resolveType.
                        if (s1.endsWith(".so")) {
                            logicnode.type = AssetType.TYPE_SO;
                            continue;
                        }
                        if (s1.endsWith(".apk"))
                            logicnode.type = AssetType.TYPE_APK;
                        else
                            logicnode.type = AssetType.TYPE_OTHER;
                        continue;
                    }
                    if (s2.equals("size")) {
                        logicnode.size = Integer.parseInt(xml.getAttributeValue(k1));
                        continue;
                    }
                    if (s2.equals("md5")) {
                        logicnode.md5 = xml.getAttributeValue(k1);
                        continue;
                    }
                    if (s2.equals("version")) {
                        logicnode.version = Integer.parseInt(xml.getAttributeValue(k1));
                        continue;
                    }
                    if (s2.equals("zipMd5")) {
                        logicnode.zipMd5 = xml.getAttributeValue(k1);
                        continue;
                    }
                    if (s2.equals("zipSize"))
                        logicnode.zipSize = Integer.parseInt(xml.getAttributeValue(k1));
                }

                if (!"".equals(s1))
                    assets.put(s1, logicnode);
                break;
            case XmlPullParser.END_TAG:
            case XmlPullParser.END_DOCUMENT:
                break;
            }
        }

    }

    /**
     * Returns null for an unknown name.
     */
    public final LogicNode findByPath(String s) {
        LogicNode logicnode;
        if (assets.containsKey(s))
            logicnode = (LogicNode) assets.get(s);
        else
            logicnode = null;
        return logicnode;
    }

    public final void save(File file)
        throws IOException
    {
        FileUtils.writeText(content, file);
    }

    /**
     * Linear scan returning the first match in HashMap order. A scanned node without an md5
     * attribute makes the scan throw.
     */
    public final LogicNode findByMd5(String s) {
        java.util.Map.Entry entry;
        for(Iterator iterator = assets.entrySet().iterator(); iterator.hasNext();) {
            entry = (java.util.Map.Entry)iterator.next();
            if (((LogicNode)entry.getValue()).md5.equals(s))
                return (LogicNode)entry.getValue();
        }
        return null;
    }
}
