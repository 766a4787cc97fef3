package com.syvovik.queqboard.scb.di

/**
 * Marker interface.
 */
interface Injectable
