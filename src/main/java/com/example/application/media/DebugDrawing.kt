package com.example.application.media

/**
 * Debug overlay hook of GlStoryView; release builds have none.
 */
interface DebugDrawing
