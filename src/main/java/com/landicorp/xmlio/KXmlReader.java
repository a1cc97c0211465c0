/*
 * Plugs kXML's KXmlParser into XmlReaderBase as its parser; the no-argument constructor hands the
 * base a new DefaultResolver.
 */
package com.landicorp.xmlio;

import com.landicorp.config.ConfigSource;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class KXmlReader extends XmlReaderBase {
    public KXmlReader() {
        super(new DefaultResolver());

    }

    public KXmlReader(ConfigSource configSource) {
        super(configSource);

    }

    @Override
    protected XmlPullParser createParser() {
        return new KXmlParser();

    }
}
