package com.miravo.cfr.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * Shows the stored cover-content listening sessions (the JSON text from
 * CoverContentSessionManager) under the current station's feed code, format, format id and stream
 * URL, each left out when unknown.
 */
class CoverContentSessionDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(sessionData: String, stationFormat: String?, stationTitle: String?,
                        stationFormatId: String?, stationStreamUrl: String?): CoverContentSessionDialogFragment {
            return CoverContentSessionDialogFragment().apply {
                arguments = bundleOf("session_data" to sessionData, "station_format" to stationFormat,
                    "station_title" to stationTitle, "station_format_id" to stationFormatId,
                    "station_stream_url" to stationStreamUrl)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val header = listOfNotNull(args.getString("station_title"), args.getString("station_format"),
            args.getString("station_format_id"), args.getString("station_stream_url")).joinToString("\n")
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(requireContext()).apply {
            setText(if (header.isEmpty()) args.getString("session_data") else header + "\n\n" + args.getString("session_data"))
            setTextIsSelectable(true)
            setPadding(padding, padding, padding, padding)
        }
        return AlertDialog.Builder(requireContext())
            .setView(ScrollView(requireContext()).apply { addView(text) })
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
