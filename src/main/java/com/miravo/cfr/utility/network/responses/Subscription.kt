/*
 * Nullable data classes for a subscription response: State carries status fields, display texts,
 * product ids and an optional SubscriptionDetails. Every property is nullable and has no default,
 * so callers must null-check each field before use.
 */
package com.miravo.cfr.utility.network.responses

class Subscription {
    /**
     * offer_presentation_count is held as a String, not a number, so any counting needs a parse
     * first.
     */
    data class State(
        val id: String?,
        val status: Int?,
        val status_code: String?,
        val description: String?,
        val title: String?,
        val message: String?,
        val button_text: String?,
        val offer_presentation_count: String?,
        val subscription: SubscriptionDetails?,
        val product_ids: List<String?>?
    )

    data class SubscriptionDetails(
        val subscription_status: String?,
        val subscription_id: String?,
        val started_at: Long?,
        val expires_at: Long?,
        val paused_at: Long?,
        val cancelled_at: Long?,
        val product_id: String?,
        val amount: Int?,
        val description: String?,
        val current: Boolean?,
        val deprecated: Boolean?,
        val interval: String?,
        val interval_count: Int?,
        val provider: String?,
        val provider_label: String?
    ) {
        /**
         * The output is labelled "Subscription(" rather than the class name but lists every field
         * in declaration order; equals and hashCode keep their generated forms.
         */
        override fun toString(): String =
            "Subscription(subscription_status=$subscription_status, subscription_id=$subscription_id" +
                ", started_at=$started_at, expires_at=$expires_at, paused_at=$paused_at" +
                ", cancelled_at=$cancelled_at, product_id=$product_id, amount=$amount" +
                ", description=$description, current=$current, deprecated=$deprecated" +
                ", interval=$interval, interval_count=$interval_count, provider=$provider" +
                ", provider_label=$provider_label)"
    }
}
