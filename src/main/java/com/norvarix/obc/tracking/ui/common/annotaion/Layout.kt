/*
 * Layout resource id, read by reflection to set content views.
 */
package com.norvarix.obc.tracking.ui.common.annotaion

@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class Layout(val id: Int)
