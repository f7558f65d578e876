package com.cybero.live.annotation

/**
 * 标记需要注册事件总线的Activity或Fragment
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindEventBus
