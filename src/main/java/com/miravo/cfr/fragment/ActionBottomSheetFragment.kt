/*
 * Shows a bottom sheet with an optional title, a cancel button and one tappable text row for each
 * supplied action, building the rows in code inside the binding's actions container. The binding
 * is created in onCreateView, filled in onViewCreated and released in onDestroyView, so it may
 * only be read between those calls. Tapping a row closes the sheet and then runs that row's
 * lambda. Thin divider views separate the rows, with none after the last row.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.miravo.cfr.databinding.FragmentActionBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kishan.multidimens.R

/**
 * Title and actions come through the constructor rather than the arguments bundle, so only this
 * instance holds them; a recreated sheet has neither.
 */
class ActionBottomSheetFragment(
    private val title: String? = null,
    private val actions: List<ActionItem> = emptyList(),
) : BottomSheetDialogFragment() {

    private var _binding: FragmentActionBottomSheetBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!

    companion object {
        const val TAG = "ActionBottomSheetFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentActionBottomSheetBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The actions are lambdas that no saved state holds, so a sheet the system recreates
        // closes.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        // A null or empty title hides the title view, so no blank line is left above the rows.
        if (title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = title
            binding.tvTitle.visibility = View.VISIBLE
        }

        // Cancel button
        binding.btnCancel.setOnClickListener { dismiss() }

        actions.forEachIndexed { index, action ->
            val itemView = TextView(requireContext())
            // Each row fills the width and gets a fixed height from the _45mdp dimension.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen._45mdp)

            )
            // Set margins for the item
            val margin = resources.getDimensionPixelSize(R.dimen._5mdp)
            params.setMargins(0, 0, 0, 0)
            itemView.layoutParams = params
            itemView.gravity = Gravity.CENTER
            // The _5mdp size is used as padding on all four sides, while the outer margins stay
            // zero.
            itemView.setPadding(margin, margin, margin, margin)
            itemView.text = action.label
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is
            // not scaled a second time.
            itemView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen._14msp)
            )
            // If the font cannot be loaded, the row keeps the default typeface and the sheet still
            // opens.
            try {
                val typeface =
                    ResourcesCompat.getFont(
                        requireContext(),
                        com.miravo.cfr.R.font.apercu_pro_regular
                    )
                itemView.typeface = typeface
            } catch (e: Exception) {
                // Font not found, use default typeface
            }

            // Destructive actions are drawn in red and all others in vivid blue.
            val color = if (action.isDestructive) com.miravo.cfr.R.color.red else com.miravo.cfr.R.color.color_vivid_blue
            itemView.setTextColor(ContextCompat.getColor(requireContext(), color))

            val outValue =
                intArrayOf(android.R.attr.selectableItemBackground);
            // Resolving selectableItemBackground from the theme gives the row the standard touch
            // feedback; the typed array is recycled only after the drawable has been read.
            val styledAttributes = requireContext().obtainStyledAttributes(outValue)
            val drawable = styledAttributes.getDrawable(0)
            itemView.background = drawable
            styledAttributes.recycle()

            itemView.setOnClickListener {
                // The sheet is dismissed before the action runs, so anything the lambda opens
                // appears after this sheet has started closing.
                dismiss()
                action.action()

            }
            binding.actionsContainer.addView(itemView)

            // Dividers go only between rows: with three actions, indices 0 and 1 each get one and
            // index 2 does not.
            if (index < actions.size - 1) {
                val divider = TextView(requireContext())
                // The height is one dp converted to pixels and truncated, so at density 2.75 it is
                // 2 px.
                val lineParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // width
                    (1 * divider.resources.displayMetrics.density).toInt() // height in pixels
                )
                divider.layoutParams = lineParams
                divider.alpha
                divider.background = ContextCompat.getDrawable(
                    divider.context,
                    com.miravo.cfr.R.color.color_gray_95_percent_opaque
                )

                binding.actionsContainer.addView(divider)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment instance
        // outlives it.
        _binding = null
    }

    /**
     * One row of the sheet: its label, whether it is drawn in red, and the code to run after the
     * sheet is dismissed.
     */
    data class ActionItem(
        val label: String,
        val isDestructive: Boolean = false,
        val action: () -> Unit
    )

}
