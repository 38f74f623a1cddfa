/*
 * Marker interface with no members; SynchronizedCompleteListener implements it.
 */
package com.example.application.objects.listener

interface CompleteListener
