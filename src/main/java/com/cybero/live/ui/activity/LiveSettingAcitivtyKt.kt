package com.cybero.live.ui.activity

//摄像机ID
const val CAMERA_ID = "CAMERA_ID"

//摄像机名称
const val DEVICE_NAME = "DEVICE_NAME"
