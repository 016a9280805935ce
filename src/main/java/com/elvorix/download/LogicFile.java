/*
 * Parses an XML asset manifest into a map of asset entries keyed by name, plus the root version.
 * Each load path ends in parseXml, which clears the map, stores the raw text and rebuilds the
 * entries. save later writes that stored text back. The find and collect methods read the map,
 * which is null until a parse has run, so a load method must be called first.
 */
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

    private static int resolveType(String name) {
        if(name.endsWith(".so"))
            return AssetType.TYPE_SO;
        if(name.endsWith(".apk"))
            return AssetType.TYPE_APK;
        else
            return AssetType.TYPE_OTHER;
    }

    public final int getVersion() {
        return version;
    }

    /**
     * Appends every parsed node to list in HashMap iteration order, which is unspecified.
     */
    public final void collectNodes(LogicFile logicfile1, List list) {
        java.util.Map.Entry entry;
        for(Iterator iterator = assets.entrySet().iterator(); iterator.hasNext(); list.add(entry.getValue()))
            entry = (java.util.Map.Entry)iterator.next();

    }

    /**
     * Reads the whole file as text through FileUtils and parses it.
     */
    public final void loadFromFile(File file)
        throws IOException, XmlPullParserException
    {
        StringWriter writer = new StringWriter(1024);
        FileUtils.readFileText(file, writer);
        parseXml(writer.toString());
    }

    /**
     * Reads the stream as UTF-8 line by line and joins the lines without separators, so the stored
     * text that save writes back has no line breaks.
     */
    public final void load(InputStream inputstream)
        throws IOException, XmlPullParserException
    {
        StringBuilder stringbuilder = new StringBuilder();
        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, Charset.forName("utf-8")));
        try {
            for (String readLine = bufferedreader.readLine(); readLine != null;) {
                stringbuilder.append(readLine);
                readLine = bufferedreader.readLine();
            }

        }
        catch (Throwable throwable) {
            // On a read error the reader is closed, any close error is attached as suppressed, and
            // the original throwable is rethrown.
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
        // On the normal path the reader is closed before parsing, which also closes the underlying
        // stream.
        bufferedreader.close();
        parseXml(stringbuilder.toString());
    }

    /**
     * Drops all previous entries even if parsing then fails partway. The root version keeps its
     * earlier value when the new text does not set one.
     */
    public final void parseXml(String text)
        throws IOException, XmlPullParserException
    {
        if (assets == null) {
            assets = new HashMap();
        } else {
            assets.clear();
        }
        content = text;
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(text));
        for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
            default:
                break;
            case XmlPullParser.START_TAG:
                // The LogicAssets element only supplies the file version; continue moves straight
                // on to the next parser event.
                if ("LogicAssets".equals(xml.getName())) {
                    int attributeCount = xml.getAttributeCount();
                    for (int index = 0; index < attributeCount; index++) {
                        if (xml.getAttributeName(index).equals("version"))
                            version = Integer.parseInt(xml.getAttributeValue(index));
                    }

                    continue;
                }
                if (!"asset".equals(xml.getName())) {
                    continue;
                }
                int attributeCount = xml.getAttributeCount();
                LogicNode node = new LogicNode();
                // An asset without a name attribute keeps name empty and is not stored.
                String name = "";
                for (int index = 0; index < attributeCount; index++) {
                    String attribute = xml.getAttributeName(index);
                    // Type comes from the name suffix: lib/a.so gives TYPE_SO, app.apk gives
                    // TYPE_APK and res.dat gives TYPE_OTHER.
                    if (attribute.equals("name")) {
                        name = xml.getAttributeValue(index);
                        node.path = name;
                        if (name.endsWith(".so")) {
                            node.type = AssetType.TYPE_SO;
                            continue;
                        }
                        if (name.endsWith(".apk"))
                            node.type = AssetType.TYPE_APK;
                        else
                            node.type = AssetType.TYPE_OTHER;
                        continue;
                    }
                    // Numeric attributes go through Integer.parseInt, so a non-numeric value
                    // throws NumberFormatException out of parseXml.
                    if (attribute.equals("size")) {
                        node.size = Integer.parseInt(xml.getAttributeValue(index));
                        continue;
                    }
                    if (attribute.equals("md5")) {
                        node.md5 = xml.getAttributeValue(index);
                        continue;
                    }
                    if (attribute.equals("version")) {
                        node.version = Integer.parseInt(xml.getAttributeValue(index));
                        continue;
                    }
                    if (attribute.equals("zipMd5")) {
                        node.zipMd5 = xml.getAttributeValue(index);
                        continue;
                    }
                    if (attribute.equals("zipSize"))
                        node.zipSize = Integer.parseInt(xml.getAttributeValue(index));
                }

                // A repeated name replaces the earlier entry.
                if (!"".equals(name))
                    assets.put(name, node);
                break;
            case XmlPullParser.END_TAG:
            case XmlPullParser.END_DOCUMENT:
                break;
            }
        }

    }

    /**
     * Returns null when no entry has this name.
     */
    public final LogicNode findByPath(String path) {
        LogicNode node;
        if (assets.containsKey(path))
            node = (LogicNode) assets.get(path);
        else
            node = null;
        return node;
    }

    /**
     * Writes the last parsed text unchanged; changes made to LogicNode objects are not written.
     */
    public final void save(File file)
        throws IOException
    {
        FileUtils.writeText(content, file);
    }

    /**
     * Returns the first node, in HashMap iteration order, whose md5 equals the argument. With
     * duplicate md5 values, which one is returned is unspecified; null if none matches.
     */
    public final LogicNode findByMd5(String md5) {
        java.util.Map.Entry entry;
        for(Iterator iterator = assets.entrySet().iterator(); iterator.hasNext();) {
            entry = (java.util.Map.Entry)iterator.next();
            if (((LogicNode)entry.getValue()).md5.equals(md5))
                return (LogicNode)entry.getValue();
        }
        return null;
    }
}
