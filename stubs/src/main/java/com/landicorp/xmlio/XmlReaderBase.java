/* Stand-in for the Landi SDK: the base of its XML readers, holding the settings source and asking the subclass for a pull parser. */
package com.landicorp.xmlio;

import com.landicorp.config.ConfigSource;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlReaderBase {
	protected final ConfigSource configSource;

	protected XmlReaderBase(ConfigSource configSource) {
		this.configSource = configSource;
	}

	protected abstract XmlPullParser createParser();
}
