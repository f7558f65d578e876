/*
 * Holds a single url string as an immutable data class with value equality.
 */
package com.cybero.live.bean

data class AndroidAdBean (
    val url : String
)
