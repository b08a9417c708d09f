/*
 * Shows shipment search results and untracked ids in a RecyclerView and opens a shipment's details
 * when a row is tapped. The layout is named through the Layout annotation. The adapter is built in
 * onViewCreated from whatever lists the fields hold at that moment, after any saved copies have
 * replaced them.
 */
package com.norvarix.obc.tracking.ui.searh

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo
import com.norvarix.obc.tracking.ui.MainActivity
import com.norvarix.obc.tracking.ui.common.BaseFragment
import com.norvarix.obc.tracking.ui.common.annotaion.Layout

import java.util.ArrayList

@Layout(id = R.layout.fragment_shipments_list)
class ShipmentsListFragment : BaseFragment() {
    /**
     * Both lists must be assigned before the view is created, and come back from the saved state
     * when the fragment is recreated. The adapter keeps these list references, so later
     * reassignment does not reach it.
     */
    var shipments: ArrayList<ShipmentInfo> = ArrayList()
    var untrackedIds: ArrayList<String> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved values win over the fields' current contents; the keys must match those written in
        // onSaveInstanceState.
        savedInstanceState?.let {
            @Suppress("UNCHECKED_CAST")
            shipments = it.getSerializable("shipments") as ArrayList<ShipmentInfo>
            untrackedIds = it.getStringArrayList("untracked_ids")!!
        }
        // Inside onViewCreated the fragment's view has already been set, so this reads the view
        // passed in.
        val rvSearchResults = this.view!!.findViewById<RecyclerView>(R.id.rvSearchResults)
        with(rvSearchResults){
            layoutManager = LinearLayoutManager(context)
            adapter = SearchResultAdapter(shipments, untrackedIds, object : SearchResultAdapter.OnItemClickListener {
                    override fun onShipmentSelected(shipment: ShipmentInfo, position: Int) {
                        (activity as MainActivity).navigateToShipmentDetails(shipment)
                    }
                })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // ArrayList is Serializable, so the list is stored whole, and its elements must be
        // Serializable too for saving to succeed.
        outState.putSerializable("shipments", shipments)
        outState.putStringArrayList("untracked_ids", untrackedIds)
    }
}
