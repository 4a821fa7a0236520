// Stand-in for the core SDK's storage: preferences and key-values in the instance's SharedPreferences.
package com.moengage.core.internal.model.database

import android.content.SharedPreferences

class DataAccessor(val preference: PreferenceStore, val keyValueStore: KeyValueStore)

class PreferenceStore(private val sharedPreferences: SharedPreferences) {
    fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    fun getLong(key: String, defaultValue: Long) = sharedPreferences.getLong(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean) = sharedPreferences.getBoolean(key, defaultValue)
}

class KeyValueEntity(val key: String, val value: String)

class KeyValueStore(private val sharedPreferences: SharedPreferences) {
    fun put(key: String, value: String) = sharedPreferences.edit().putString(KEY_PREFIX + key, value).apply()

    fun get(key: String): KeyValueEntity? =
        sharedPreferences.getString(KEY_PREFIX + key, null)?.let { KeyValueEntity(key, it) }

    fun delete(key: String) = sharedPreferences.edit().remove(KEY_PREFIX + key).apply()

    private companion object {
        const val KEY_PREFIX = "key_value_"
    }
}
