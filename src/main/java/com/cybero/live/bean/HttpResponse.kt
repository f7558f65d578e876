/*
 * Generic envelope pairing a numeric errcode and message with a typed payload.
 */
package com.cybero.live.bean

open class HttpResponse<T>(val errcode: Int, val msg: String, val data: T) {
   override fun toString(): String {
      // The text labels errcode as errorCode.
      return "errorCode : $errcode, msg: $msg, data: $data"
   }
}
