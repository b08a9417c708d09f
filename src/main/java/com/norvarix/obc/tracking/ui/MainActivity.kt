/*
 * Hosts the tracking screens in one fragment container and restyles the collapsing header around
 * them. onCreate installs the dashboard with any tracking ID passed in the intent. It builds the
 * accent palette from the logo synchronously and starts an asynchronous palette pass over the
 * header image, which colours the scrim and navigation bar. The navigate methods push search
 * results or shipment details into the same container and show the back and share buttons.
 * onBackPressed hides the share button and sets the back button's visibility before the fragment
 * is popped. The palette field must be set in onCreate before getAccentColor is called.
 */
package com.norvarix.obc.tracking.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import androidx.transition.Fade
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.ui.common.BaseActivity
import com.norvarix.obc.tracking.ui.common.annotaion.Layout
import com.norvarix.obc.tracking.ui.dashboard.DashboardFragment
import com.norvarix.obc.tracking.ui.searh.ShipmentsListFragment
import com.norvarix.obc.tracking.ui.shipment.ShipmentDetailsFragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import java.util.ArrayList

@Layout(id = R.layout.activity_main)
class MainActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key whose value onCreate hands to the dashboard as deep-link data; a
         * missing extra gives null.
         */
        const val EXTRA_TRACKING_ID = "extra_tracking_id"
    }

    /**
     * Palette of the company logo, built synchronously in onCreate and setupAccent; reading it
     * before that throws, because it is lateinit.
     */
    lateinit var palette: Palette

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dashboardFragment = DashboardFragment()
        dashboardFragment.deepLinkData = intent.getStringExtra(EXTRA_TRACKING_ID)
        switchToFragment(R.id.srlDriverOrders, dashboardFragment, "fragment_dashboard")

        palette = Palette.from(BitmapFactory.decodeResource(resources, R.drawable.company_logo)).generate()
        val bImg = BitmapFactory.decodeResource(resources, R.drawable.dashboard_header)

        // Runs on the header bitmap in the background, so its styling lands whenever generation
        // finishes, after onCreate has returned.
        createPaletteAsync(bImg)

        findViewById<ImageButton>(R.id.btnGoBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        findViewById<Toolbar>(R.id.toolbar).title = " "
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Images are reloaded through Glide on every resume, not only on first creation.
        Glide.with(this).load(R.drawable.dashboard_header).into(findViewById<ImageView>(R.id.ivHeader))
        Glide.with(this).load(R.drawable.transport).into(findViewById<ImageView>(R.id.ivBackgroundTransport))
        Glide.with(this).load(R.drawable.company_logo).into(findViewById<ImageView>(R.id.ivCompanyLogo))
        Glide.with(this).load(R.drawable.company_logo).into(findViewById<ImageView>(R.id.ivCompanyLogoCollapsed))
    }

    fun getAccentColor(): Int {
        // Falls back to black when the logo yields no vibrant swatch.
        return palette.getVibrantColor(Color.BLACK)
    }

    fun setupAccent() {
        palette = Palette.from(BitmapFactory.decodeResource(resources, R.drawable.company_logo)).generate()
    }

    // Parallax shift of the header image driven by device tilt
    override fun onUpdateAccelerometerData(inx: Float, iny: Float) {
        // Tilt values are scaled and the X axis inverted: inx 3 and iny 2 move the header to -6
        // and 3 pixels.
        findViewById<ImageView>(R.id.ivHeader).translationX = -inx * 2
        findViewById<ImageView>(R.id.ivHeader).translationY = iny * 1.5f
    }

    private fun showToolbarNavigationButton(isShow: Boolean) {
        findViewById<ImageButton>(R.id.btnGoBack).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun showToolbarShareButton(isShow: Boolean, shareLink: String?) {
        findViewById<ImageButton>(R.id.btnShare).visibility = if (isShow) View.VISIBLE else View.GONE
        // The listener is replaced on every call, so the link captured last is the one shared.
        findViewById<ImageButton>(R.id.btnShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sendIntent: Intent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                startActivity(Intent.createChooser(sendIntent, "Send to"))
            }
        })
    }

    override fun onBackPressed() {
        // The count is read before super.onBackPressed pops, so with 2 entries the button stays
        // visible and with 1 it hides.
        showToolbarNavigationButton(supportFragmentManager.getBackStackEntryCount() > 1)
        showToolbarShareButton(false, null)
        super.onBackPressed()
    }

    fun createPaletteAsync(bitmap: Bitmap) {
        Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette?) {
                // A null result leaves all header styling untouched.
                if (palette == null) return
                findViewById<CoordinatorLayout>(R.id.clActivityRoot).setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorMailBackground))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(palette.getDarkVibrantColor(Color.BLACK))
                }

                // The gradient runs from fully transparent white at the top to the background
                // colour at the bottom, fading the header into the page.
                val colors = intArrayOf(
                    Color.parseColor("#00FFFFFF"),
                    ContextCompat.getColor(this@MainActivity, R.color.colorMailBackground)
                )
                val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(palette.getDarkVibrantColor(Color.BLACK))
                }

                findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setStatusBarScrimColor(Color.TRANSPARENT)
                // The scrim shown when the toolbar collapses takes the header's dominant colour,
                // or white if there is none.
                findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).setContentScrimColor(palette.getDominantColor(Color.WHITE))

                // setBackgroundDrawable is the pre-Jelly Bean way to set the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById<View>(R.id.vGradientOverlay).background = gd
                } else {
                    findViewById<View>(R.id.vGradientOverlay).setBackgroundDrawable(gd)
                }
            }
        })
    }

    fun navigateToSearchResult(shipments: ArrayList<ShipmentInfo>, untrackedIds: ArrayList<String>) {
        // A search with exactly one found shipment and no untracked IDs skips the list and opens
        // that shipment's details directly.
        if (shipments.size == 1 && untrackedIds.isEmpty()) {
            navigateToShipmentDetails(shipments[0])
            return
        }

        val fragment = ShipmentsListFragment()
        fragment.shipments = shipments
        fragment.untrackedIds = untrackedIds
        addFragment(R.id.srlDriverOrders, fragment, null)
        showToolbarNavigationButton(true)
    }

    fun navigateToShipmentDetails(shipment: ShipmentInfo) {
        val detailsFragment = ShipmentDetailsFragment()
        detailsFragment.shipmentInfo = shipment
        addFragment(R.id.srlDriverOrders, detailsFragment, null)
        // Collapses the app bar with animation so the details get the screen.
        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
        showToolbarNavigationButton(true)
        // The share text is a fixed tracking URL ending in the shipment's AWB number.
        showToolbarShareButton(true, "https://tracking.example/#" + shipment.awbNo)
    }

    fun navigateToShipmentDetailWithTransactions(
        shipment: ShipmentInfo, root: CardView, title: TextView,
        subtitle1: TextView, subtitle2: TableRow
    ) {
        // This is null when the container is empty, and then no exit fade is set.
        val from: Fragment? = supportFragmentManager.findFragmentById(R.id.srlDriverOrders)
        val to: ShipmentDetailsFragment = ShipmentDetailsFragment()
        to.shipmentInfo = shipment
        val fade: Fade = Fade()
        fade.setDuration(75)
        from?.exitTransition = fade

        val set: TransitionSet = TransitionSet()
        set.addTransition(TransitionInflater.from(this).inflateTransition(R.transition.default_transition))
        set.setDuration(100)

        to.sharedElementEnterTransition = set

        val fade2: Fade = Fade()
        // The 175 ms delay equals the 75 ms exit fade plus the 100 ms shared-element move, so the
        // new content fades in after both finish.
        fade2.setStartDelay(175)
        fade2.setDuration(75)
        to.enterTransition = fade2

        supportFragmentManager
            .beginTransaction()
            .addSharedElement(root, root.transitionName)
            .replace(R.id.srlDriverOrders, to)
            .addToBackStack(null)
            .commit()

        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
        showToolbarNavigationButton(true)
        showToolbarShareButton(true, "https://tracking.example/#" + shipment.awbNo)
    }
}
