/*
 * Turns JSON text or trees into entities of type T, either through an IPaserAdapter or through
 * Gson reflection, and serializes entities back with the same Gson. The Gson from createGson skips
 * fields marked OneToMany, ManyToOne or JsonField. While doing so it records each JsonField field,
 * per declaring class, in the static jsonFieldsCache that all parsers share. After an entity is
 * built, fromJson checks that cache and writes the raw text of each matching nested JSON object
 * into its field. The string and list overloads all pass through fromJson(JsonElement, Class) and
 * wrap failures in ParserException together with the input text.
 */
package com.bratelio.merchantandroidclient.entity.parser;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.annotion.JsonField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.annotation.sqlite.ManyToOne;
import net.tsz.afinal.annotation.sqlite.OneToMany;

public class EntityParser<T> {
    /**
     * initEntity returns the built entity, and a null return skips the post-processing.
     * afterEntityInit then receives that entity and the same JSON before the JsonField step runs.
     */
    public interface IPaserAdapter<T> {
        T initEntity(JsonElement jsonEle, Class<T> clazz);

        void afterEntityInit(JsonElement jsonEle, T entity);
    }

    /**
     * This is null after the no-argument constructor, which makes fromJson take the Gson path.
     */
    IPaserAdapter<T> adapter;

    public EntityParser() {
    }


    public EntityParser(IPaserAdapter<T> adapter) {
        this.adapter = adapter;
    }


    static {
        // Runs when the class loads, before any Gson built here can consult the cache. A simple
        // assignment ahead of the field's textual declaration is allowed in Java.
        jsonFieldsCache = new Hashtable<Class, List<FieldAttributes>>();
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyyMMddHHmmss")
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // A field with no annotations is never skipped and never cached.
                        if (fieldAttributes.getAnnotations().size() == 0) return false;

                        // remember @JsonField fields so fromJson can fill them with raw JSON text
                        if (fieldAttributes.getAnnotation(JsonField.class) != null) {
                            Class clazz = fieldAttributes.getDeclaringClass();
                            // Locking the table makes the get-then-put atomic when Gson instances
                            // on several threads inspect the same class. The CopyOnWriteArrayList
                            // for each class lets fromJson iterate while another thread appends.
                            synchronized (jsonFieldsCache) {
                                if (jsonFieldsCache.get(clazz) == null) {
                                    jsonFieldsCache.put(clazz, new CopyOnWriteArrayList<FieldAttributes>());
                                }
                                if (!jsonFieldsCache.get(clazz).contains(fieldAttributes))
                                    jsonFieldsCache.get(clazz).add(fieldAttributes);
                            }
                        }

                        // JsonField fields are skipped here so that Gson leaves them unset and
                        // fromJson can fill them afterwards.
                        return fieldAttributes.getAnnotation(OneToMany.class) != null
                                || fieldAttributes.getAnnotation(ManyToOne.class) != null
                                || fieldAttributes.getAnnotation(JsonField.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No whole class is ever excluded.
                        return false;
                    }
                })
                .create();
    }

    public static class ParserException extends UserFriendlyException {
        private static final long serialVersionUID = -33875161931229949L;

        public ParserException(Throwable e) {
            super(e);
        }

    }

    /**
     * Keyed by declaring class, so a JsonField declared in a superclass is stored under the
     * superclass. The entity.getClass() lookup in fromJson therefore does not find it.
     */
    public static Hashtable<Class, List<FieldAttributes>> jsonFieldsCache;


    /**
     * Each parser has its own JsonParser and Gson, while the cache is shared by all parsers.
     */
    JsonParser jsonParser = new JsonParser();
    Gson gson = createGson();


    public T fromJson(JsonElement jsonEle, Class<T> entityClass) throws ParserException {
        T entity;
        if (adapter != null) {
            entity = adapter.initEntity(jsonEle, entityClass);
            // The adapter path skips Gson, so the JsonField step below only finds fields that an
            // earlier Gson pass recorded for that class.
            adapter.afterEntityInit(jsonEle, entity);
        } else {
            try {
                // For a JSON null element Gson returns null, and the post-step below then does
                // nothing.
                entity = gson.fromJson(jsonEle, entityClass);
            } catch (JsonSyntaxException ex) {
                ParserException uex = new ParserException(ex);
                uex.readFromJson(jsonEle.toString());
                throw uex;
            } catch (Exception ex) {
                ParserException uex = new ParserException(ex);
                // Non-syntax failures also get the fixed error text, and both branches pass the
                // raw JSON to readFromJson.
                uex.setErrorInfo("数据转换失败");
                uex.readFromJson(jsonEle.toString());
                throw uex;
            }
        }

        if (entity != null) {
            // Throws if a non-null entity came from JSON that is not an object; through
            // fromJson(String) this surfaces as a ParserException.
            JsonObject jsonObject = jsonEle.getAsJsonObject();

            if (jsonFieldsCache.get(entity.getClass()) != null) {
                for (FieldAttributes fieldAttributes : jsonFieldsCache.get(entity.getClass())) {
                    try {
                        // Only JSON objects are copied. For {"extra":{"a":1}}, the field extra
                        // receives the text {"a":1}, while an array, string or number under that
                        // key leaves the field unset.
                        if (jsonObject.has(fieldAttributes.getName()) && jsonObject.get(fieldAttributes.getName()) != null && jsonObject.get(fieldAttributes.getName()).isJsonObject()) {
                            Field field = entity.getClass().getDeclaredField(fieldAttributes.getName());
                            field.setAccessible(true);
                            // The value is stored as a String, so the target field must be
                            // declared as a String.
                            field.set(entity, jsonObject.get(fieldAttributes.getName()).toString());
                        }
                    } catch (IllegalAccessException e) {
                        // A reflection failure only prints the stack trace and moves on to the
                        // next field, leaving that field unset.
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return entity;

    }

    public T fromJson(String jsonStr, Class<T> entityClass) throws ParserException {
        try {
            // Parses the text into a tree first, so string input gets the same adapter, Gson and
            // JsonField handling as element input.
            JsonElement jsonElement = jsonParser.parse(jsonStr);
            return fromJson(jsonElement, entityClass);
        } catch (JsonSyntaxException ex) {
            ParserException uex = new ParserException(ex);
            uex.readFromJson(jsonStr);
            throw uex;
        } catch (Exception ex) {
            ParserException uex = new ParserException(ex);
            uex.setErrorInfo("数据转换失败");
            uex.readFromJson(jsonStr);
            throw uex;
        }
    }


    public List<T> listFromJson(JsonArray jsonArray, Class<T> entityClass) throws ParserException {
        List<T> entities = new ArrayList<T>();
        // Elements are parsed in order, and the first failure throws, so no partial list is
        // returned. An empty array gives an empty list, and null entities are kept as null
        // entries.
        for (JsonElement element : jsonArray) {
            T entity = fromJson(element, entityClass);
            entities.add(entity);
        }
        return entities;
    }

    public List<T> listFromJson(String jsonArrayStr, Class<T> entityClass) throws ParserException {
        JsonArray jsonArray;
        try {
            // getAsJsonArray throws on a root that is not an array, and the generic branch wraps
            // that. Failures on single elements come from the call after the try and propagate
            // unchanged.
            jsonArray = jsonParser.parse(jsonArrayStr).getAsJsonArray();
        } catch (JsonSyntaxException ex) {
            ParserException uex = new ParserException(ex);
            uex.readFromJson(jsonArrayStr);
            throw uex;
        } catch (Exception ex) {
            ParserException uex = new ParserException(ex);
            uex.setErrorInfo("数据转换失败");
            uex.readFromJson(jsonArrayStr);
            throw uex;
        }
        return listFromJson(jsonArray, entityClass);
    }

    public String toJson(T entity) {
        // Excluded fields, including JsonField ones, are left out of the output, and Date values
        // are written in the 14-digit yyyyMMddHHmmss pattern.
        return gson.toJson(entity);
    }

    public static void main(String[] args) {
    }
}
