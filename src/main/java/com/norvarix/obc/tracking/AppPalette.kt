/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.norvarix.obc.tracking

class AppPalette
