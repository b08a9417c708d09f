/*
 * Runs the shipment-tracking dashboard: tracking-id input fields, a search history list and a
 * barcode scan button. User actions go to DashboardPresenter, and results come back through the
 * View methods. The presenter is created in onCreate, attached on every onResume and detached in
 * onDestroy. The input fields are children of llTrackingContent: trackingIds reads them,
 * addTrackingIdToSearchView adds them and clearInputs removes them. Both the camera-permission
 * answer and the scanner result go through onActivityResult.
 */
package com.norvarix.obc.tracking.ui.dashboard

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.norvarix.obc.tracking.AppPalette
import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo
import com.norvarix.obc.tracking.ui.MainActivity
import com.norvarix.obc.tracking.ui.common.BaseFragment
import com.norvarix.obc.tracking.ui.common.MvpContract
import com.norvarix.obc.tracking.ui.common.annotaion.Layout
import com.norvarix.obc.tracking.ui.widget.BarCodeScannerActivity
import com.norvarix.obc.tracking.ui.widget.HistoryElementView
import com.norvarix.obc.tracking.ui.widget.SearchElementView

@Layout(id = R.layout.fragment_dashboard)
class DashboardFragment : BaseFragment(), DashboardContract.View, DashboardContract.Navigator {

    lateinit var presenter: DashboardPresenter
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult passes it on to
     * onActivityResult, which then opens the scanner.
     */
    val REQUEST_CODE_CAMERA = 11111


    /**
     * Returns the fragment itself, because it also implements DashboardContract.Navigator.
     */
    override fun getNavigator(): MvpContract.Navigator = this

    override fun showMessage(message: String) {
        AlertDialog.Builder(activity!!)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { di, _ -> di.dismiss() }
            .create()
            .show()
    }

    override fun showHistoryItemDeleteConfirmation(
        awbNo: String,
        callback: DashboardContract.View.OnHistoryItemDeleteClickListener
    ) {
        // The AWB number is wrapped in bold tags, so the text must go through Html.fromHtml before
        // it is shown.
        val description = "Are you sure you want to delete <b>$awbNo</b> from history"
        // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument form.
        val formattedText = if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(description)
        }
        // Delete runs the callback before the dialog closes; Cancel only dismisses it, so nothing
        // is deleted.
        AlertDialog.Builder(activity!!)
            .setMessage(formattedText)
            .setPositiveButton("Delete") { di, _ ->
                callback.onDeleteHistoryItemClick()
                di.dismiss()
            }
            .setNegativeButton("Cancel") { di, _ -> di.dismiss() }
            .create()
            .show()
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        if (isVisible) showProgress() else hideProgress()
    }

    /**
     * Rebuilds the list from scratch: all rows are removed first, so calling it twice with the
     * same history shows no duplicate rows.
     */
    override fun updateHistory(history: ArrayList<SearchInfo>) {
        view!!.findViewById<LinearLayout>(R.id.llHistory).removeAllViews()
        // An empty history hides the list and the clear button and shows the placeholder instead.
        if (history.isEmpty()) {
            view!!.findViewById<Button>(R.id.btnClearSearchHistory).visibility = View.GONE
            view!!.findViewById<View>(R.id.vNoHistoryPlaceholder).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.llHistory).visibility = View.GONE
        } else {
            view!!.findViewById<Button>(R.id.btnClearSearchHistory).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.vNoHistoryPlaceholder).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llHistory).visibility = View.VISIBLE
            // Each row's listener captures its own searchInfo, so a tap, long press or delete acts
            // on exactly that entry; a tap sends a one-element list to the presenter.
            history.forEach { searchInfo ->
                view!!.findViewById<LinearLayout>(R.id.llHistory).addView(
                    HistoryElementView(context!!)
                        .also { historyElementView ->
                            historyElementView.setSearchInfo(searchInfo)
                            historyElementView.setOnActionListener(object :
                                HistoryElementView.OnActionListener {
                                override fun onHistoryItemClick() {
                                    presenter.trackShipmentsClicked(arrayListOf(searchInfo.trackingId))
                                }

                                override fun onHistoryItemLongClick() {
                                    copyTextToClipboard(searchInfo.trackingId)
                                    Toast.makeText(activity!!, "Copied to Clip Board!", Toast.LENGTH_SHORT).show()
                                }

                                override fun onDeleteClick() {
                                    presenter.onHistoryItemDeleteClick(searchInfo)
                                }
                            })
                        }
                )
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "AWB Number", replacing the
     * current clip.
     */
    private fun copyTextToClipboard(text: String) {
        val clipboard: ClipboardManager = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("AWB Number", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated runs, so the lateinit field is already set when
        // initUI's listeners and onResume use it.
        presenter = DashboardPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls look up child views, so they must run after the fragment's view exists.
        setupAccent()
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // Attaches on every resume, but asks for a refresh only while isFirstCreated is true.
        presenter.attachView(this)
        if (isFirstCreated) presenter.onRefresh()
        // A pending deep link is put into the search field and tracked once
        if (deepLinkData != null) {
            addTrackingIdToSearchView(deepLinkData!!)
            presenter.trackShipmentsClicked(arrayListOf(deepLinkData!!))
            deepLinkData = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Set from outside the fragment and consumed by onResume.
     */
    var deepLinkData: String? = null

    private fun addTrackingIdToSearchView(trackingId: String?) {
        // If the id is already in an input field, only a toast is shown and nothing changes.
        val containsElement = trackingId in trackingIds
        if(containsElement) {
            Toast.makeText(activity, R.string.txt_shipment_tracking_id_already_selected, Toast.LENGTH_SHORT).show()
            return
        }
        // An empty first field is filled in place; otherwise a new field is added. A null id, as
        // sent by "add more", adds an empty field.
        if (view!!.findViewById<SearchElementView>(R.id.sevShipmentSearch).getText().isEmpty() && trackingId != null) {
            view!!.findViewById<SearchElementView>(R.id.sevShipmentSearch).setText(trackingId)
            return
        }
        val searchElementView = SearchElementView(context!!)
        // Clearing a field removes that field from the container.
        searchElementView.setOnClearClickListener(object : SearchElementView.OnClearClickListener {
            override fun onClear() {
                view!!.findViewById<LinearLayout>(R.id.llTrackingContent).removeView(searchElementView)
            }
        })
        // Inserted at childCount - 2, so it lands before the container's last two children: with 5
        // children it goes in at index 3.
        view!!.findViewById<LinearLayout>(R.id.llTrackingContent).addView(
            searchElementView,
            view!!.findViewById<LinearLayout>(R.id.llTrackingContent).childCount - 2
        )
        searchElementView.requestFocus()
        searchElementView.performClick()
        // With a null id the new field stays empty and focused for typing.
        if (trackingId != null) {
            searchElementView.setText(trackingId)
        }
    }

    /**
     * Empties the first field and removes every child from index 2 except the last two: with 7
     * children, removeViews(2, 3) drops indices 2 to 4.
     */
    override fun clearInputs() {
        view!!.findViewById<SearchElementView>(R.id.sevShipmentSearch).setText("")
        view!!.findViewById<LinearLayout>(R.id.llTrackingContent).removeViews(
            2,
            view!!.findViewById<LinearLayout>(R.id.llTrackingContent).childCount - 4
        )
    }

    private fun initUI() {

        view!!.findViewById<ImageButton>(R.id.ib_qr).setOnClickListener {
            // If camera access is denied, permission is requested first; the answer arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
            } else {
                // The request code ties this launch to the branch in onActivityResult that reads
                // the TEXT_RESULT extra.
                startActivityForResult(Intent(context, BarCodeScannerActivity::class.java), BarCodeScannerActivity.BARCODE_REQUEST)
            }
        }

        // Passing null always adds a new empty input field.
        view!!.findViewById<TextView>(R.id.tvAddMore).setOnClickListener { addTrackingIdToSearchView(null) }
        view!!.findViewById<Button>(R.id.btnTrackShipments).setOnClickListener {
            // The keyboard is hidden before the ids are sent for tracking.
            hideSoftKeyboard()
            presenter.trackShipmentsClicked(trackingIds)
        }
        view!!.findViewById<Button>(R.id.btnClearSearchHistory).setOnClickListener {
            presenter.clearHistoryClicked()
        }
    }

    /**
     * Rebuilt on each read from the SearchElementView children of llTrackingContent, in layout
     * order; empty fields and children of other types are skipped.
     */
    private val trackingIds: ArrayList<String>
        get() {
            val trackingIds = ArrayList<String>()
            for (i in 1..view!!.findViewById<LinearLayout>(R.id.llTrackingContent).childCount) {
                val childView = view!!.findViewById<LinearLayout>(R.id.llTrackingContent).getChildAt(i)
                if (childView is SearchElementView) {
                    val text = childView.getText()
                    if (text.isNotEmpty()) {
                        trackingIds.add(text)
                    }
                }
            }
            return trackingIds
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner answers BARCODE_REQUEST with the code; a cancelled scan tracks nothing.
        if (requestCode == BarCodeScannerActivity.BARCODE_REQUEST && resultCode == BarCodeScannerActivity.BARCODE_REQUEST) {
            // Missing data or a missing extra becomes an empty string, which is still passed on.
            val text = data?.getStringExtra(BarCodeScannerActivity.TEXT_RESULT) ?: ""
            val result = runCatching {
                // Hyphenates scans longer than 8 characters that have none after the first four:
                // "12345678901" becomes "1234-5678901".
                if (text.length > 8 && !text.contains("-")) {
                    text.substring(0..3) + "-" + text.substring(4)
                } else {
                    text
                }
            }.getOrElse { "" }
            // The result is tracked and also written into the first input field.
            presenter.trackShipmentsClicked(arrayListOf(result))
            view!!.findViewById<SearchElementView>(R.id.sevShipmentSearch).setText(result)
        }
        // This branch is reached from onRequestPermissionsResult and opens the scanner.
        if (requestCode == REQUEST_CODE_CAMERA) {
            startActivityForResult(Intent(context, BarCodeScannerActivity::class.java), BarCodeScannerActivity.BARCODE_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android answers a permission request here, so the answer is handed on to the
        // REQUEST_CODE_CAMERA branch of onActivityResult.
        onActivityResult(requestCode, Activity.RESULT_OK, null)
    }

    fun setupAccent() {
        // The logo's vibrant colour tints both buttons; black and cyan are used when the palette
        // finds no vibrant swatch.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.company_logo)
        val p = Palette.from(bitmap).generate()
        view!!.findViewById<Button>(R.id.btnTrackShipments).setBackgroundColor(p.getVibrantColor(Color.BLACK))
        view!!.findViewById<Button>(R.id.btnClearSearchHistory).setTextColor(p.getVibrantColor(Color.CYAN))
    }

    override fun showSearchDetails(
        shipmentInfoList: ArrayList<ShipmentInfo>,
        untrackedIds: ArrayList<String>
    ) {
        // The dialog appears only when nothing was found and some ids failed: untracked ["A1",
        // "B2"] gives "# A1" and "# B2" on separate lines. In every other case, including two
        // empty lists, the fragment casts its activity to MainActivity to show the results.
        if (shipmentInfoList.isEmpty() && untrackedIds.isNotEmpty()) {
            val message = StringBuilder()
            untrackedIds.forEach { awbNumberItem ->
                if (message.isNotEmpty()) message.append("\n")
                message.append("# ").append(awbNumberItem)
            }
            AlertDialog.Builder(activity!!)
                .setTitle(R.string.txt_untracked_ids_description)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { di, _ -> di.dismiss() }
                .create()
                .show()
        } else {
            (activity as MainActivity).navigateToSearchResult(shipmentInfoList, untrackedIds)
            // The inputs are cleared only after navigating to the results, not when the
            // untracked-ids dialog is shown.
            clearInputs()
        }
    }

    override fun setPalette(palette: AppPalette) {
    }
}
