package com.shared.data.config

/**
 * Marks the app's database as opened.
 */
class DatabaseConfig
