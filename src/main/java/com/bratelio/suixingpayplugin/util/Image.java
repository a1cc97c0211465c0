/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.bratelio.suixingpayplugin.util;

public class Image {
}
