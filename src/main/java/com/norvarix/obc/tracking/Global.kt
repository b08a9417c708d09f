/*
 * Initialises the Database singleton with the application when the process starts.
 */
package com.norvarix.obc.tracking

import android.app.Application

import com.norvarix.obc.tracking.data.database.Database

class Global : Application() {

    override fun onCreate() {
        super.onCreate()
        Database.getInstance().init(this)
    }

}
