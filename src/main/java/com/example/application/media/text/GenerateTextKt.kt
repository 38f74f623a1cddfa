package com.example.application.media.text
