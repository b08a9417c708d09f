/*
 * Defines the fixed set of customer variants, of which Const selects one.
 */
package com.norvarix.obc.tracking

enum class Customer { Default, ServeAir }
