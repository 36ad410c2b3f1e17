package com.shared.data.model

import io.realm.RealmObject

/**
 * Stored app settings. A non-empty supportEmail replaces the default support address.
 */
open class AppConfig(var supportEmail: String? = null) : RealmObject()
