/*
 * Fixes the app-wide customer constant to the Default customer variant.
 */
package com.norvarix.obc.tracking

val customerConst = Customer.Default
