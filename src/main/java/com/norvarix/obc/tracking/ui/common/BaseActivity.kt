/*
 * Base for activities that take their layout and options menu ids from class annotations and pass
 * accelerometer readings to subclasses. onCreate looks up the sensor manager and the default
 * accelerometer. onResume then registers this activity as the listener at game rate, and onPause
 * unregisters it, so readings arrive only while the activity is in the foreground. Each event's
 * first two axis values go to onUpdateAccelerometerData. Two helpers swap a fragment into a
 * container, one plainly and one with animations and a back-stack entry.
 */
package com.norvarix.obc.tracking.ui.common

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Menu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.ui.common.annotaion.ActionMenu
import com.norvarix.obc.tracking.ui.common.annotaion.Layout

abstract class BaseActivity : AppCompatActivity(), SensorEventListener {


    private var mSensorManager: SensorManager? = null
    private var mAccelerometer: Sensor? = null

    /**
     * Called for each non-null sensor event with values[0] and values[1]; the third axis is not
     * passed on.
     */
    abstract fun onUpdateAccelerometerData(inx: Float, iny: Float)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The layout id comes from the subclass's @Layout annotation; a subclass without it gets
        // no content view here, but still gets the accelerometer.
        with(javaClass) {
            if (!isAnnotationPresent(Layout::class.java)) {
                return@with
            }
            val annotation = getAnnotation(Layout::class.java)
            setContentView(annotation.id)
        }


        // Must be set before onResume and onPause dereference it with !!; onCreate always runs
        // first in the lifecycle.
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mAccelerometer = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu resource id comes from @ActionMenu. Without it nothing is inflated, and either
        // way the result is whatever super returns.
        with(javaClass) {
            if (!isAnnotationPresent(ActionMenu::class.java)) {
                return super.onCreateOptionsMenu(menu)
            }
            val annotation = getAnnotation(ActionMenu::class.java)
            menuInflater.inflate(annotation.id, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        mSensorManager!!.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so sensor callbacks stop while the activity is
        // paused.
        mSensorManager!!.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun showError(message: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(android.R.string.ok
            ) { dialog, which -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * No back-stack entry is added, so Back does not bring the replaced fragment back.
     */
    protected fun switchToFragment(containerId: Int, newFragment: Fragment, tag: String?) {
        with(supportFragmentManager.beginTransaction()) {
            replace(containerId, newFragment, tag)
            commit()
        }
    }

    /**
     * Unlike switchToFragment, the replace is recorded on the back stack under tag, so Back pops
     * it and plays the two back animations.
     */
    protected fun addFragment(containerId: Int, newFragment: Fragment, tag: String?) {
        with(supportFragmentManager.beginTransaction()) {
            setCustomAnimations(
                R.anim.fragment_swipe_next_in,
                R.anim.fragment_swipe_next_out,
                R.anim.fragment_swipe_back_in,
                R.anim.fragment_swipe_back_out
            )
            replace(containerId, newFragment, tag)
            addToBackStack(tag)
            commit()
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Null events are skipped.
        if (event != null) {
            onUpdateAccelerometerData(event.values[0], event.values[1])
        }
    }


    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
