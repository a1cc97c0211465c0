/* Stand-in for the Landi SDK: the settings source KXmlReader takes when none is given. */
package com.landicorp.xmlio;

import com.landicorp.config.ConfigSource;

public class DefaultResolver implements ConfigSource {
}
