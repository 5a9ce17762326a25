/*
 * Holds the domain and contact details a trial session starts with.
 */
package com.lorderen.trial

data class TrialProfile(
    val domain: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String
)
