/*
 * Holds a token string as the only field of an immutable data class.
 */
package com.cybero.live.bean

data class LoginBean(
        val token: String
)
