/*
 * Holds version-check fields; force_install and version_code are strings, so numeric comparison
 * needs parsing first.
 */
package com.cybero.live.bean

data class CheckVersionBean(val download_url: String,
                       val force_install: String,
                       val version_code: String,
                       val version_desc: String,
                       val version_name: String
)
