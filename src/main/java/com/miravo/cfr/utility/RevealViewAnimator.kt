/*
 * Runs circular reveal and hide animations on a view with ViewAnimationUtils. The reveal methods
 * make the view VISIBLE before starting and grow a circle from radius 0, while the hide methods
 * shrink it to 0 and set INVISIBLE only when the animation ends. Optional Runnables run from
 * onAnimationEnd. Radii come from the view's width and height read at call time, so a view not yet
 * measured (size 0) gets a radius of 0. revealView_old can chain into hideView to collapse the
 * view right after it has been revealed.
 */
package com.miravo.cfr.utility

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.math.max

class RevealViewAnimator {
    companion object {
        val placeholderForDevDoc = false

        /**
         * Grows the circle from (startPointX, startPointY) out to the view's diagonal, e.g. 500
         * for a 300×400 view. That reaches every corner from any start point inside the view.
         * doOnComplete runs only from onAnimationEnd.
         */
        fun revealView(
            toBeDisplayed: View,
            startPointX: Int,
            startPointY: Int,
            animDuration: Long,
            doOnComplete: Runnable?
        ) {
            val anim = ViewAnimationUtils.createCircularReveal(
                toBeDisplayed,
                startPointX,
                startPointY,
                0f,
                hypot(toBeDisplayed.width.toDouble(), toBeDisplayed.height.toDouble()).toFloat()
            )
            // Set before start because the expanding clip, not visibility, hides the parts not yet
            // revealed; the view stays VISIBLE afterwards.
            toBeDisplayed.visibility = View.VISIBLE
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    doOnComplete?.run()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.duration = animDuration
            anim.start()
        }

        fun hideQueryView(
            toBeRemoved: View
        ) {
            // Shrinks toward the top-right corner (width, 0), starting from a radius of the view's
            // diagonal, e.g. 500 for a 300×400 view.
            val anim = ViewAnimationUtils.createCircularReveal(
                toBeRemoved,
                toBeRemoved.width,
                0,
                hypot(toBeRemoved.width.toDouble(), toBeRemoved.height.toDouble()).toFloat(),
                0f
            )
            // INVISIBLE is applied only at the end, since until then the shrinking clip does the
            // hiding; INVISIBLE also keeps the view's layout space.
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    toBeRemoved.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            // The duration is fixed here rather than passed in as it is for the other methods.
            anim.duration = 400
            anim.start()
        }

        /**
         * Same reveal as revealView, but on end it runs the runnable first and then, if
         * closeViewAfter is true, collapses the view again.
         */
        fun revealView_old(
            layoutView: View,
            startPointX: Int,
            startPointY: Int,
            animDuration: Long,
            closeViewAfter: Boolean,
            runnable: Runnable?
        ) {
            val anim = ViewAnimationUtils.createCircularReveal(
                layoutView,
                startPointX,
                startPointY,
                0f,
                hypot(layoutView.width.toDouble(), layoutView.height.toDouble()).toFloat()
            )
            layoutView.visibility = View.VISIBLE
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    runnable?.run()
                    if (closeViewAfter) {
                        // Collapses toward the centre over 400 ms with no callback, e.g. toward
                        // (150, 200) for a 300×400 view.
                        hideView(
                            layoutView,
                            layoutView.width / 2,
                            layoutView.height / 2,
                            400,
                            null
                        )
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            anim.duration = animDuration
            anim.start()
        }

        fun hideView(
            layoutView: View,
            endPointX: Int,
            endPointY: Int,
            animDuration: Long,
            runnable: Runnable?
        ) {
            // Starts from the larger side, e.g. 400 for a 300×400 view, not the 500 diagonal. From
            // the centre that still covers every corner (250 away), but from a corner the far
            // corner starts clipped.
            val anim = ViewAnimationUtils.createCircularReveal(
                layoutView,
                endPointX,
                endPointY,
                max(layoutView.width, layoutView.height).toFloat(),
                0f
            )
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Hidden before the callback runs, so the callback already sees the view as
                    // INVISIBLE.
                    layoutView.visibility = View.INVISIBLE
                    runnable?.run()
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            anim.duration = animDuration
            anim.start()
        }
    }
}
