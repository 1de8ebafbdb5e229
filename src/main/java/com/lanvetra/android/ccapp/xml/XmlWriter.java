/*
 * Builds an XML document in memory through an XmlPull serializer and returns it as a string.
 * beginDocument must run first, since it creates the serializer and the UTF-8 byte buffer every
 * other method writes to. Element and attribute calls follow in document order, then
 * finishDocument, then toString.
 */
package com.lanvetra.android.ccapp.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {
    XmlPullParserFactory factory;
    XmlSerializer serializer;
    ByteArrayOutputStream outputStream;
    public void startElement(String tag) throws IOException {
        serializer.startTag(null, tag);
    }
    public void writeIntElement(String tag, int value) throws IOException{
        serializer.startTag(null, tag);
        serializer.text(Integer.toString(value));
        serializer.endTag(null, tag);
    }

    public void writeTextElement(String tag, String value) throws IOException{
        serializer.startTag(null, tag);
        serializer.text(value);
        serializer.endTag(null, tag);
    }
    /**
     * Attributes apply to the most recently started tag, so this must come straight after
     * startElement and before any text or child.
     */
    public void addAttribute(String ns, String key, String value) throws IOException {
        serializer.attribute(ns, key, value);
    }
    public boolean beginDocument(){
        boolean ret = true;
        try {
            factory = XmlPullParserFactory.newInstance();
            serializer = factory.newSerializer();


            outputStream =  new ByteArrayOutputStream();
            serializer.setOutput(outputStream, "UTF-8");
            // Declares the document standalone. Indentation is switched on right after, before any
            // element is written.
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            ret = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ret = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        // Returns false on any setup error, and then the serializer may be null and later calls
        // would throw.
        return ret;
    }

    public void finishDocument(){
        try {
            // endDocument also closes any start tags still open and flushes the output.
            serializer.flush();
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void endElement(String tag) throws IOException {
        serializer.endTag(null, tag);
    }

    @Override
    public String toString() {
        // The buffer is decoded with the platform default charset.
        return outputStream.toString();
    }
}
