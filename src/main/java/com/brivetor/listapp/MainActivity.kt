/*
 * Shows a list of IPTV entries read from the Firestore collection "iptvlist", ordered by "time"
 * descending, and lets a search box narrow it to entries whose text contains the query. onCreate
 * asks for storage write permission, starts the banner and rewarded ads, sets up the Firestore
 * handle, builds the list and then starts OneSignal. The search button reruns the same query. The
 * list is handed to IPTVAdapter along with this activity; the adapter reads rewardedAd from here
 * and receives the storage permission result that onRequestPermissionsResult forwards. The options
 * menu opens a privacy policy page in a browser.
 */
package com.brivetor.listapp

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.brivetor.listapp.adapter.IPTVAdapter
import com.brivetor.listapp.model.IPTV
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before recyclerSetup first runs; reading it earlier throws because it
     * is lateinit.
     */
    private lateinit var db : FirebaseFirestore
    /**
     * Passed to OneSignal.setAppId right after initWithContext.
     */
    private val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
    /**
     * Same value as the adapter's own request code, so a result forwarded from here passes the
     * adapter's requestCode check.
     */
    private val STORAGE_PERMISSONS_CODE = 1000
    /**
     * Read and replaced by IPTVAdapter when a row is tapped. It must be set in onCreate before any
     * adapter exists, and it is, because the adapter is built only in the asynchronous Firestore
     * success callback.
     */
    lateinit var rewardedAd: RewardedAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Asked at launch when write access is denied; the answer arrives in
        // onRequestPermissionsResult before any row can have been tapped.
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSONS_CODE)
        }


        MobileAds.initialize(this) {}
        main_adView.loadAd(AdRequest.Builder().build())

       rewardedAd = createAndLoadRewardedAd()


        db = FirebaseFirestore.getInstance()
        recyclerSetup()


        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)

        // Each tap runs the full query again and installs a newly filtered list, rather than
        // filtering the one already on screen.
        main_search.setOnClickListener {
            recyclerSetup()
        }



    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_option, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only this menu item is handled here; every selection still goes to the superclass.
        if(item.itemId == R.id.menu_privacypolicy)
        {
           startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/privacy?hl=en-US")))
        }




        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only a granted first result is forwarded. A denial or an empty result, which means the
        // request was interrupted, never reaches the adapter. Before the first query succeeds the
        // adapter is null, so the safe call does nothing.
        if(requestCode == STORAGE_PERMISSONS_CODE)
        {
            if(grantResults.isNotEmpty())
            {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    (main_recyclerView.adapter as IPTVAdapter?)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }


    private fun recyclerSetup()
    {

        // Filled inside the success listener, so the adapter is set only after every document has
        // been checked.
        var model = mutableListOf<IPTV>()


            db.collection("iptvlist")
                .orderBy("time", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener { result ->
                    for (document in result)
                    {
                        // A query that is empty or a single space shows every document. Any other
                        // query keeps documents whose "text" contains it, ignoring case because
                        // both sides are uppercased with Locale.ROOT, so "news" matches "World
                        // NEWS". Extra spaces in a query are matched as typed.
                        if (!main_search_text.text.isNullOrEmpty() && main_search_text.text.toString() != "" && main_search_text.text.toString() != " ")
                        {

                                // getValue throws when a document has no "text" key, which ends
                                // the loop inside the listener.
                                if (document.data.getValue("text").toString()
                                        .uppercase(Locale.ROOT).contains(main_search_text.text.toString().uppercase(
                                        Locale.ROOT)))
                                {
                                    // Each field goes through a string template, so a null field
                                    // value becomes the text "null".
                                    model.add(
                                        IPTV(
                                            "${document.data.getValue("image")}",
                                            "${document.data.getValue("text")}",
                                            "${document.data.getValue("link")}",
                                            "${document.data.getValue("channels")}"

                                        )
                                    )
                                }
                        }
                        else
                        {

                            model.add(
                                    IPTV(
                                "${document.data.getValue("image")}",
                                "${document.data.getValue("text")}",
                                "${document.data.getValue("link")}",
                                "${document.data.getValue("channels")}"
                            )
                            )
                        }
                    }
                    // A new layout manager and adapter are installed on every successful load.
                    main_recyclerView.layoutManager = LinearLayoutManager(this)
                    main_recyclerView.adapter = IPTVAdapter(model, this)
                }
                .addOnFailureListener { exception ->
                    exception.printStackTrace()
                    // On failure the list already on screen stays as it is, and only a toast
                    // reports the error.
                    Toast.makeText(this, "The IPTV lists could not be loaded: ${exception.localizedMessage}", Toast.LENGTH_LONG).show()
                }
    }

     /**
      * Returns the ad as soon as its load starts, so isLoaded stays false until loading finishes.
      * IPTVAdapter calls this again whenever a shown ad is closed.
      */
     fun createAndLoadRewardedAd(): RewardedAd {
        val rewardedAd = RewardedAd(this,
            getString(R.string.ads_reward))
        // The callback overrides none of its methods, so the result of the load is seen only
        // through isLoaded.
        val adLoadCallback = object: RewardedAdLoadCallback() {

        }
         rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
         return rewardedAd
    }

}
