/*
 * Binds IPTV entries to rows that show an image, a name and a channel count, and turns a tap on a
 * row into a download of that entry's link into the public Downloads folder. A tap first checks
 * storage write permission. If it is denied, the row's link and text are kept in tempLink and
 * tempText and permission is requested through MainActivity, which forwards a granted result back
 * to onRequestPermissionsResult here to finish the download. With permission, a loaded rewarded ad
 * from MainActivity is shown and the download starts once the reward is earned; otherwise the
 * download starts at once.
 */
package com.brivetor.listapp.adapter

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.brivetor.listapp.MainActivity
import com.brivetor.listapp.R
import com.brivetor.listapp.model.IPTV
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.iptv_recyclerview.view.*

class IPTVAdapter(var ipTVList: List<IPTV>, var mainActivity: MainActivity) : RecyclerView.Adapter<IPTVAdapter.IPTVViewHolder>() , ActivityCompat.OnRequestPermissionsResultCallback{



    // Must equal MainActivity's code, since results arrive here only through that activity's
    // forwarding.
    private val STORAGE_PERMISSONS_CODE = 1000
    // Empty until a tap meets a denied permission; after that it keeps the last such row.
    private var tempLink = ""
    private var tempText = ""

    class IPTVViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }

    //this function is for creating view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IPTVViewHolder {
        return IPTVViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.iptv_recyclerview,
                parent,
                false
            )
        )
    }

    //this function set texts and images and button to view
    override fun onBindViewHolder(holder: IPTVViewHolder, position: Int) {
        val iptv = ipTVList[position]



        Picasso.get().load(iptv.image).into(holder.itemView.iptv_recycler_image)
        holder.itemView.iptv_recycler_text.text = iptv.text
        // A channels value of 120 shows as "120 Channels".
        holder.itemView.iptv_recycler_channels.text = "${iptv.channels} Channels"
    // The listener keeps the position captured at bind time.
    holder.itemView.iptv_recycler_box.setOnClickListener{


        if(mainActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {

                tempLink = ipTVList[position].link
                tempText = ipTVList[position].text
                mainActivity.requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSONS_CODE)


        }
        else {
    // show the rewarded ad first when one is loaded, otherwise download right away
    if(mainActivity.rewardedAd.isLoaded) {
        // The download happens in onUserEarnedReward, so closing the ad without earning the reward
        // downloads nothing. The close handler still loads the next ad and shows the toast.
        val adCallback = object: RewardedAdCallback() {
            override fun onUserEarnedReward(rewardItem: RewardItem) {
                // User earned reward.

                startDownloading(ipTVList[position].link,ipTVList[position].text)
            }


            override fun onRewardedAdClosed() {

                // Replaces MainActivity's ad so the next tap finds a new one. If that ad has not
                // finished loading, the tap takes the direct-download branch.
                mainActivity.rewardedAd = mainActivity.createAndLoadRewardedAd()
                Toast.makeText(mainActivity,"Download is starting, Please check your Download Directory for  ${ipTVList[position].text} IPTV List",Toast.LENGTH_LONG).show()
            }



        }
        mainActivity.rewardedAd.show(mainActivity, adCallback)
    }
            else
    {
        startDownloading(ipTVList[position].link,ipTVList[position].text)
        Toast.makeText(mainActivity,"Download is starting, Please check your Download Directory for  ${ipTVList[position].text} IPTV List",Toast.LENGTH_LONG).show()
    }
        }
    }


    }

    //this function returns the number of items in the list
    override fun getItemCount(): Int {
        return ipTVList.size
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if(requestCode == STORAGE_PERMISSONS_CODE)
        {
            if(grantResults.isNotEmpty())
            {
                // A grant with no row tapped, as when MainActivity asks at launch, downloads nothing.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED && tempLink.isNotEmpty())
                {

                    startDownloading(tempLink,tempText )
                }
            }
        }
    }

    // Queues the request with the system DownloadManager and returns without waiting. For the text
    // "Sports", both the notification title and the saved file are "Sports.m3u" in the public
    // Downloads folder. Wi-Fi or mobile data may be used, and the notification stays after
    // completion.
    internal fun startDownloading(url: String,text: String) {
    val request = DownloadManager.Request(Uri.parse(url))
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)

    request.setTitle(text + ".m3u")
    request.setDescription("The file is downloading...")


    request.allowScanningByMediaScanner()
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)


    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, text + ".m3u")
    val manager = mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    manager.enqueue(request)
}



}
