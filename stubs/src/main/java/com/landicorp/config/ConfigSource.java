/* Stand-in for the Landi SDK's settings source (nothing in the app reads settings through it). */
package com.landicorp.config;

public interface ConfigSource {
}
