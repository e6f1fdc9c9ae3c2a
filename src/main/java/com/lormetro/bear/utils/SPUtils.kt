/*
 * Stores objects in the app's private SharedPreferences as JSON wrapped with their runtime class
 * name. To read an object back, it loads that class and lets Gson decode the data part. The shared
 * Gson instance has a factory that writes SparseArray values as JSON objects keyed by their int
 * keys. saveObject and getObject must agree on the two wrapper keys. Any stored value that cannot
 * be decoded comes back as null.
 */
package com.lormetro.bear.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.lormetro.bear.KApplication
import com.lormetro.bear.KConstants
import com.lormetro.bear.magic.Logger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * SharedPreferences 工具；对象以 {"class": 类名, "data": json} 的形式保存
 */
class SPUtils private constructor() {

    // 每次取当前 Application 的 sp，不缓存旧实例
    private val sp: SharedPreferences
        get() = KApplication.getApplication()
            .getSharedPreferences(KConstants.PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    /** 保存对象，null 则删除该 key */
    fun <T> saveObject(obj: T?, key: String) {
        if (obj == null) {
            sp.edit().remove(key).apply()
            return
        }
        val wrap = JsonObject()
        // The runtime class is recorded, not T. As a result, the generic arguments of a top-level
        // object are lost: a saved list of objects reads back as a list of Gson maps.
        wrap.addProperty(KEY_CLASS, (obj as Any).javaClass.name)
        wrap.add(KEY_DATA, gson.toJsonTree(obj))
        sp.edit().putString(key, wrap.toString()).apply()
    }

    /** 读取对象，不存在或解析失败返回 null */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(key: String): T? {
        val text = sp.getString(key, null) ?: return null
        return try {
            val wrap = JsonParser.parseString(text).asJsonObject
            // Any failure is logged and yields null. This covers a class name that no longer
            // loads, a missing wrapper key and malformed text.
            val cls = Class.forName(wrap.get(KEY_CLASS).asString) as Class<Any>
            // The unchecked cast to T is not verified here, so a wrong T fails later where the
            // caller uses the value.
            gson.fromJson(wrap.get(KEY_DATA), cls) as T?
        } catch (e: Exception) {
            Logger.ex(e.javaClass, e.message)
            null
        }
    }

    /** SparseArray 按 {"key": value} 读写，元素类型取自字段的泛型参数 */
    private class SparseArrayAdapterFactory : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (type.rawType != SparseArray::class.java) return null
            // The element type comes from the declared type, so SparseArray<Platform> gives
            // Platform. A raw SparseArray falls back to Object, and a wildcard uses its upper
            // bound.
            var elementType: Type = (type.type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
            if (elementType is WildcardType) elementType = elementType.upperBounds[0]
            val element = gson.getAdapter(TypeToken.get(elementType) as TypeToken<Any?>)
            return object : TypeAdapter<SparseArray<Any?>>() {
                override fun write(out: JsonWriter, value: SparseArray<Any?>?) {
                    if (value == null) {
                        out.nullValue()
                        return
                    }
                    out.beginObject()
                    for (i in 0 until value.size()) {
                        // Keys become JSON names as decimal text. For example, key 3 with host "h"
                        // writes {"3":{"platformHost":"h"}}, and read parses the name back with
                        // toInt.
                        out.name(value.keyAt(i).toString())
                        element.write(out, value.valueAt(i))
                    }
                    out.endObject()
                }

                override fun read(reader: JsonReader): SparseArray<Any?>? {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        return null
                    }
                    val array = SparseArray<Any?>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // A non-numeric name throws NumberFormatException, which getObject catches
                        // and turns into null.
                        val key = reader.nextName().toInt()
                        array.put(key, element.read(reader))
                    }
                    reader.endObject()
                    return array
                }
            } as TypeAdapter<T>
        }
    }

    companion object {
        private const val KEY_CLASS = "class"
        private const val KEY_DATA = "data"
        /**
         * Built once per process. The factory returns null for any non-SparseArray type, so Gson
         * uses its own adapters for those types.
         */
        private val gson: Gson = GsonBuilder().registerTypeAdapterFactory(SparseArrayAdapterFactory()).create()
        private val instance = SPUtils()

        @JvmStatic
        fun getInstance(): SPUtils = instance
    }
}
