/*
 * Single no-argument callback signalling that a preview has completed.
 */
package com.example.application.objects.listener

interface PreviewCompleteListener {
    fun onPreviewComplete()
}
