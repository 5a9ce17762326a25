/*
 * Defines the phase names that DemoHooksImpl.initialPhase returns to the demo.
 */
package com.lorderen.demo

const val DEMO_GATE = "gate"
const val DEMO_TESTING = "testing"
const val DEMO_EXPIRED = "expired"
const val DEMO_RUN = "run"
