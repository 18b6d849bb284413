/*
 * Provides a Realm automatic schema migration whose migrate hook changes no data.
 */
package com.elnevia.movies.util

import io.realm.kotlin.migration.AutomaticSchemaMigration

class ElneViaRealmMigration : AutomaticSchemaMigration {
    override fun migrate(migrationContext: AutomaticSchemaMigration.MigrationContext) {
    }
}
