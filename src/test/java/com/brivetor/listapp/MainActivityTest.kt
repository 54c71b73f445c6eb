package com.brivetor.listapp

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.iptv_recyclerview.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Titles in the order the app shows them, newest time first: Sports TV has time 3, Movies HD 2
     * and News World 1.
     */
    private val all = listOf("Sports TV", "Movies HD", "News World")

    /**
     * Reads each attached child of the RecyclerView, so only rows that have been laid out are
     * counted.
     */
    private fun MainActivity.titles() = rows().map { it.iptv_recycler_text.text.toString() }

    private fun grant() = shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)

    /**
     * Calls the callback directly with request code 1000, the single storage permission and one
     * result, as if the system dialog had answered.
     */
    private fun MainActivity.answer(result: Int) =
        onRequestPermissionsResult(1000, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(result))

    private fun MainActivity.downloads() = shadowOf(getSystemService(DownloadManager::class.java))

    /**
     * Expects exactly one queued request whose title and file name are the row text plus ".m3u",
     * for example "Sports TV" giving "Sports TV.m3u" in the public Downloads folder.
     */
    private fun MainActivity.assertDownloaded(text: String, link: String) {
        assertEquals(1, downloads().requestCount)
        val request = Shadow.extract<ShadowRequest>(downloads().getRequest(0))
        assertEquals("$text.m3u", request.title)
        assertEquals(link, request.uri.toString())
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals(File(folder, "$text.m3u"), File(request.destination.path!!))
    }

    @Test
    fun launchListsNewestFirstWithChannelsAndImages() {
        val activity = launch()
        val rows = activity.rows()
        assertEquals(all, activity.titles())
        // The channel counts follow the same newest-first order: 120, 45, then 80.
        assertEquals(listOf("120 Channels", "45 Channels", "80 Channels"), rows.map { it.iptv_recycler_channels.text.toString() })
        // Picasso decodes on its own threads and hands each image over after a delay on Android's clock.
        for (wait in 1..50) if (rows.any { it.iptv_recycler_image.drawable == null }) {
            Thread.sleep(200)
            idle()
        }
        // Up to 50 rounds of 200 ms give Picasso about ten seconds, and any image still missing or
        // not decoded to a bitmap fails here.
        assertTrue(rows.all { it.iptv_recycler_image.drawable is BitmapDrawable })
    }

    @Test
    fun searchIgnoresCaseAndBlankListsAll() {
        val activity = launch()
        // Each pair is search text and expected titles: "sport" must match "Sports TV" regardless
        // of case, and empty or space-only text must bring back all three. The same activity is
        // reused, so the blank cases also prove the earlier filter is undone.
        for ((text, found) in listOf("sport" to listOf("Sports TV"), "" to all, " " to all)) {
            activity.main_search_text.setText(text)
            activity.main_search.performClick()
            idle()
            assertEquals(found, activity.titles())
        }
    }

    @Test
    fun tapPlaysAdThenDownloadsAndLoadsNextAd() {
        grant()
        val activity = launch()
        val ad = activity.rewardedAd
        // launch() idles the looper, which runs the stub's posted load, so the first ad is ready
        // before the tap.
        assertTrue(ad.isLoaded)
        activity.rows()[0].performClick()
        // The stub's show() ends the ad and reports the reward at once, so the download happens
        // inside this same click.
        assertFalse(ad.isLoaded)
        // Row 0 is Sports TV with time 3, hence the link ending in 3.m3u.
        activity.assertDownloaded("Sports TV", "http://localhost/3.m3u")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sports TV"))
        // A new ad replaces the one that was shown, and it only counts as loaded after idle() runs
        // its posted load.
        assertNotSame(ad, activity.rewardedAd)
        idle()
        assertTrue(activity.rewardedAd.isLoaded)
    }

    @Test
    fun tapWithNoAdLoadedDownloadsAtOnce() {
        grant()
        val activity = launch()
        // A fresh ad whose load has not been run by the looper is not loaded, so the tap must skip
        // the ad and download directly.
        activity.rewardedAd = activity.createAndLoadRewardedAd()
        activity.rows()[1].performClick()
        activity.assertDownloaded("Movies HD", "http://localhost/2.m3u")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Movies HD"))
    }

    @Test
    fun permissionIsAskedAndAGrantDownloadsTheTappedRow() {
        grant()
        // With storage already granted, launching asks for nothing.
        assertNull(shadowOf(launch()).lastRequestedPermission)
        shadowOf(getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        activity.answer(PERMISSION_GRANTED)
        // The earlier grant went only to the callback while the application still denies storage,
        // so this tap makes the activity ask again.
        activity.rows()[2].performClick()
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        // A denial queues nothing, and a later grant still downloads the row that was tapped
        // before it.
        activity.answer(PERMISSION_DENIED)
        assertEquals(0, activity.downloads().requestCount)
        activity.answer(PERMISSION_GRANTED)
        // Row 2 is News World with time 1.
        activity.assertDownloaded("News World", "http://localhost/1.m3u")
    }

    @Test
    fun privacyPolicyOpensThePage() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menu_privacypolicy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The menu item must open the page through a plain ACTION_VIEW intent carrying this URL.
        assertEquals("https://policies.google.com/privacy?hl=en-US", intent.dataString)
    }
}
