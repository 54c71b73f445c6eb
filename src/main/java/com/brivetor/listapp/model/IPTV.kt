/*
 * Plain data holder of four mutable strings, compared by value.
 */
package com.brivetor.listapp.model

data class IPTV(
    var image: String,
    var text: String,
    var link: String,
    var channels: String
)
