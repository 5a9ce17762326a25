/*
 * Holds a tester's five contact fields, mirroring TrialProfile field for field.
 */
package com.lorderen.demo

data class DemoProfile(
    val domain: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
)
