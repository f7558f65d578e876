package com.cybero.live.ui.fragment

/**
 * Argument key shared by newInstance and initView for the list name.
 */
const val NAME = "name"
