/*
 * Holds payment gateway settings read from JSON; a key missing from the input leaves its default
 * below, an external-redirect flag or a domain list.
 */
package com.lorderen.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentGatewaysConfig(
    @Json(name = "shaparak_redirect_external")
    val shaparakRedirectExternal: Boolean = true,

    @Json(name = "custom_payment_domains")
    val customPaymentDomains: List<String> = listOf(
        "shaparak.ir",
        "zarinpal.com",
        "pay.ir",
        "idpay.ir",
        "nextpay.org",
        "samanpay.ir",
        "sadadpay.ir"
    )
)
