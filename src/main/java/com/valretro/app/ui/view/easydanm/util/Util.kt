/*
 * Declares one top-level string constant, TAG, importable by any Kotlin file in the app.
 */
package com.valretro.app.ui.view.easydanm.util

const val TAG = "EasyDanmaku"
