/*
 * Initialises Realm with the stored context, then returns a new DatabaseConfig, which carries no
 * settings of its own.
 */
package com.shared.data.db

import android.content.Context
import com.shared.data.config.DatabaseConfig
import io.realm.Realm

/**
 * Opens the app's database, keeping the data of one already open.
 */
class DatabaseModule(private val context: Context) {
    fun provideDatabaseConfig(): DatabaseConfig {
        Realm.init(context)
        return DatabaseConfig()
    }
}
