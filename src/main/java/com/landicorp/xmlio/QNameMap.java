/*
 * Translates between qualified XML names and plain strings in both directions. Pairs registered
 * with register are stored in two lazily created synchronized maps, one per direction.
 * Unregistered lookups fall back to a local part or to a QName built from the configured namespace
 * URI and prefix.
 */
package com.landicorp.xmlio;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class QNameMap {
    private String prefix = "";
    private String namespaceUri = "";
    private Map qnameToText;
    private Map textToQName;

    /**
     * Falls back to the local part when nothing is registered for this name, e.g. an unregistered
     * {urn:a}item gives "item".
     */
    public String getText(QName qname) {
        if (qnameToText != null) {
            String s = (String) qnameToText.get(qname);
            if (s != null) {
                return s;
            }
        }
        return qname.getLocalPart();
    }

    /**
     * Unregistered text becomes a fresh QName in the current namespaceUri and prefix, both empty
     * by default. Setter calls therefore change later results.
     */
    public QName getQName(String text) {
        if (textToQName != null) {
            QName qname = (QName) textToQName.get(text);
            if (qname != null) {
                return qname;
            }
        }
        return new QName(namespaceUri, text, prefix);
    }

    /**
     * Both maps are filled together. Re-registering the same text with a different QName
     * overwrites the text entry, but the earlier QName still maps back to that text.
     */
    public synchronized void register(QName qname, String text) {
        if (textToQName == null) {
            textToQName = Collections.synchronizedMap(new HashMap());
        }

        if (qnameToText == null) {
            qnameToText = Collections.synchronizedMap(new HashMap());
        }
        textToQName.put(text, qname);
        qnameToText.put(qname, text);
    }

    /**
     * Registers the class's fully qualified name as the text.
     */
    public synchronized void register(QName qname, Class type) {
        register(qname, type.getName());
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    public void setNamespaceUri(String namespaceUri) {
        this.namespaceUri = namespaceUri;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
