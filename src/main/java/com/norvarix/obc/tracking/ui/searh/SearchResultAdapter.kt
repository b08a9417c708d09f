/*
 * Fills a RecyclerView with shipment search results, optionally preceded by one header row that
 * lists ids with no shipment found. The header exists only when untrackedIds is non-empty.
 * getItemViewType, getItemCount and onBindViewHolder all apply that same rule, so adapter
 * positions are shipment indexes shifted by one when the header is present. Row taps are passed to
 * the supplied listener.
 */
package com.norvarix.obc.tracking.ui.searh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvarix.obc.tracking.R
import com.norvarix.obc.tracking.data.api.model.content.ShipmentInfo

import java.util.ArrayList

class SearchResultAdapter(private val shipments: ArrayList<ShipmentInfo>,
                          private val untrackedIds: ArrayList<String>,
                          private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type of the header row; every other row gets the default type from
     * RecyclerView.Adapter, which is 0, so the two never clash.
     */
    private val HEADER_VIEW =1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == HEADER_VIEW){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_untracked, parent, false)
            HeaderViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
            NormalViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0, and only when there are untracked ids; with two untracked ids and three
        // shipments, position 0 is the header and positions 1 to 3 are shipments.
        return if(untrackedIds.isNotEmpty() && position == 0) {
            HEADER_VIEW
        }else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // Builds one line per id, each prefixed with "# " and separated by newlines with
                // none trailing; ids X and Y give "# X", a newline, then "# Y".
                val builder = StringBuilder()
                untrackedIds.forEach { id ->
                    if(builder.isNotEmpty()) builder.append("\n")
                    builder.append("# ").append(id)
                }
                holder.tvUntrackedIds.text = "$builder"
            }
            is NormalViewHolder -> {

                // Undoes the header offset: with a header, adapter position 1 maps to
                // shipments[0]; without one, positions map directly.
                val shipmentPosition = position + if (untrackedIds.isNotEmpty()) -1 else 0
                val originDest = "${shipments[shipmentPosition].originCity} (${shipments[shipmentPosition].originIata}/${shipments[shipmentPosition].originIcao}) ⇢ " +
                        "${shipments[shipmentPosition].destCity} (${shipments[shipmentPosition].destIata}/${shipments[shipmentPosition].destIcao})"
                holder.tvAwbNo.text = shipments[shipmentPosition].awbNo
                holder.tvPieces.text = shipments[shipmentPosition].pcs.toString() + " pcs."
                
                holder.tvOriginDest.text = originDest
                // A null data leaves the status text null, which TextView shows as empty.
                holder.tvStatus.text = shipments[shipmentPosition].data?.status
                // The listener receives the adapter position captured at bind time, which includes
                // the header offset, not the index into shipments.
                holder.llShipmentShortInfo.setOnClickListener { onItemClickListener.onShipmentSelected(shipments[shipmentPosition], position) }                 
            }
        }
    }

    /**
     * The header adds one row only when untrackedIds is non-empty; with both lists empty the count
     * is 0.
     */
    override fun getItemCount() = shipments.size + if(untrackedIds.isEmpty()) 0 else 1

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUntrackedIds: TextView = view.findViewById(R.id.tvUntrackedIds)
    }

    inner class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llShipmentShortInfo: LinearLayout = view.findViewById(R.id.llShipmentShortInfo)
        val tvAwbNo: TextView = view.findViewById(R.id.tvAwbNo)
        val tvPieces: TextView = view.findViewById(R.id.tvPieces)
        val tvOriginDest: TextView = view.findViewById(R.id.tvOriginDest)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
    }

    /**
     * Implemented by the host to react when a shipment row is tapped.
     */
    interface OnItemClickListener {
        fun onShipmentSelected(shipment: ShipmentInfo, position: Int)
    }
}
