/*
 * Shared setup for the Robolectric runs: launch() seeds the in-memory Firestore once, registers
 * Picasso's provider, builds MainActivity through its whole lifecycle and lets the main looper
 * settle. idle() advances main-looper time, and rows() reads the shown rows. Seeding goes through
 * the lazy lists property, so only the first launch in a process writes the documents.
 */
package com.brivetor.listapp

import android.os.Looper.getMainLooper
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.iptv_recyclerview.view.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start, not a test: Robolectric is the phone here. It puts three lists into the Firestore
 * replacement, launches MainActivity and prints the rows that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        for (row in launch().rows()) println("${row.iptv_recycler_text.text} | ${row.iptv_recycler_channels.text}")
    }
}

// Firestore keeps one database a process, so the lists are put in once.
private val lists by lazy {
    // The test resource's URL as a string lets Picasso load a local image, and !! fails at once if
    // the file is absent.
    val image = Start::class.java.getResource("/channel.png")!!.toString()
    // Documents are added with times 1, 3, 2, so the newest-first order on screen must come from
    // sorting and not from insertion.
    for ((time, text, channels) in listOf(Triple(1L, "News World", 80), Triple(3L, "Sports TV", 120), Triple(2L, "Movies HD", 45)))
        FirebaseFirestore.getInstance().collection("iptvlist").add(
            mapOf("image" to image, "text" to text, "link" to "http://localhost/$time.m3u", "channels" to channels, "time" to time)
        )
}

fun launch(): MainActivity {
    lists
    // Gives Picasso its context before the activity asks it for images.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/**
 * One second of main-looper time runs posted work, such as the stub ad load and Picasso's delayed
 * hand-offs.
 */
fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

fun MainActivity.rows() = (0 until main_recyclerView.childCount).map { main_recyclerView.getChildAt(it) }
