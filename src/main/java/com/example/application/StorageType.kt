/*
 * Lists the kinds of media storage, with None as the default.
 */
package com.example.application

enum class StorageType {
    Local, Internet, Res, ZIP, Memory, None;

    companion object {
        val defaultType = None
    }
}
