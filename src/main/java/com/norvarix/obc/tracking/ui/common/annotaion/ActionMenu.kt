/*
 * Menu resource id, read by reflection to inflate options menus.
 */
package com.norvarix.obc.tracking.ui.common.annotaion

@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class ActionMenu(val id: Int)
