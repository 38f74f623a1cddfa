package com.example.application
