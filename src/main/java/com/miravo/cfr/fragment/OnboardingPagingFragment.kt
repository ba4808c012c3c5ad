/*
 * Builds a fixed five-page onboarding sequence and hands it to the inherited paging code once the
 * view exists. create attaches the given bundle as arguments, and onViewCreated then calls
 * loadPages, which posts its work to the main thread's queue. That block names the viewer class,
 * builds one JSON object per page from two string arrays and resource ids, passes the array to
 * setItems, then posts a second block that selects the first item.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.miravo.cfr.R
import org.json.JSONArray
import org.json.JSONObject

class OnboardingPagingFragment : PagingFragment() {
    // COMPANION -------------------------------------------------------------------------------------------------------
    companion object {
        /**
         * Arguments are set here, before the fragment is attached, so they are present by the time
         * onViewCreated runs.
         */
        fun create(bundle: Bundle): OnboardingPagingFragment {
            val fragment = OnboardingPagingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    // INHERITED FUNCTIONS ---------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the base class finishes its own view setup before any items are
        // supplied.
        loadPages()
    }

    // FUNCTIONS -------------------------------------------------------------------------------------------------------
    /**
     * Builds the onboarding items and tells the viewer to open the first page
     */
    private fun loadPages() {
        // Posting defers the build until the main thread has finished its current work, including
        // the rest of view creation.
        Handler(Looper.getMainLooper()).post {
            try {

                // The viewer is given as a fully qualified name string, so the compiler does not
                // check it; it must be updated if that class is renamed or moved.
                setViewer("com.miravo.cfr.fragment.OnboardingFragment")

                // Both arrays need at least five entries, paired by index; a shorter one throws
                // inside the try after setViewer but before setItems, so no items are set.
                val arrTitle = resources.getStringArray(R.array.onboarding_title_array)
                val arrText = resources.getStringArray(R.array.onboarding_array)

                // Each entry stores image, wallpaper and color as resource ids (Ints), not loaded
                // resources, and page is one-based while array positions are zero-based.
                val array = JSONArray()

                // Page 1
                array.put(
                    JSONObject()
                    .put("page", 1)
                    .put("image", R.raw.onboarding_animation_1)
                    .put("wallpaper", R.drawable.onboarding_discover)
                    .put("color", R.color.color_light_red)
                    .put("title", arrTitle[0])
                    .put("text", arrText[0])
                )

                // Page 2
                array.put(
                    JSONObject()
                        .put("page", 2)
                        .put("image", R.raw.onboarding_animation_2)
                        .put("wallpaper", R.drawable.onboarding_explore)
                        .put("color", R.color.color_faidr_red)
                        .put("title", arrTitle[1])
                        .put("text", arrText[1])
                )

                // Page 3
                array.put(
                    JSONObject()
                        .put("page", 3)
                        .put("image", R.raw.onboarding_animation_3)
                        .put("wallpaper", R.drawable.onboarding_my_stations)
                        .put("color", R.color.color_deep_red)
                        .put("title", arrTitle[2])
                        .put("text", arrText[2])
                )

                // Page 4
                array.put(
                    JSONObject()
                        .put("page", 4)
                        .put("image", R.raw.onboarding_animation_4)
                        .put("wallpaper", R.drawable.onboarding_mixer)
                        .put("color", R.color.color_faidr_blue)
                        .put("title", arrTitle[3])
                        .put("text", arrText[3])
                )

                // Page 5
                array.put(
                    JSONObject()
                        .put("page", 5)
                        .put("image", R.raw.onboarding_animation_5)
                        .put("wallpaper", R.drawable.onboarding_lets_vibe)
                        .put("color", R.color.color_dark_blue)
                        .put("title", arrTitle[4])
                        .put("text", arrText[4])
                )

                setItems(array)
                // Set the current item to zero
                Handler(Looper.getMainLooper()).post {
                    // Index 0 holds the entry with page 1, because the pages were put in order.
                    setCurrentItem(0, false)
                }

            } catch (ex: Exception) {}
        }
    }
}
