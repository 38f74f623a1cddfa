/*
 * Callback that takes a single Exception when an error is reported.
 */
package com.example.application.objects.listener

interface ErrorListener {
    fun onError(exception: Exception)
}
