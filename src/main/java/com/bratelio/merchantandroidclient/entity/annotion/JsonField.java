/*
 * Marks fields that EntityParser's Gson skips and that fromJson then fills with the raw text of a
 * nested JSON object.
 */
package com.bratelio.merchantandroidclient.entity.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface JsonField {
}
