package com.mopub.network

import com.mopub.volley.Network
import com.mopub.volley.toolbox.BasicNetwork
import com.mopub.volley.toolbox.NoCache

/**
 * Sends the MoPub SDK's requests to the local replacement API server (under "mopub/", which answers
 * them with no ad) instead of MoPub's own hosts, so that runs and tests call no public address. Keeps
 * what was asked for: the path and the body, e.g. "/m/ad {..."id":"<ad unit>"...}" for an ad request.
 */
object LocalMoPubRequests {
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
    private var queue: MoPubRequestQueue? = null

    fun route(baseUrl: String) {
        requests.clear()
        val local = BasicNetwork(RequestQueueHttpStack("") { url -> baseUrl + "mopub" + url.replace(Regex("^\\w+://[^/]*"), "") })
        val network = Network { request ->
            requests += request.url.replace(Regex("^\\w+://[^/]*"), "").substringBefore('?') + " " + String(request.body ?: ByteArray(0))
            local.performRequest(request)
        }
        queue?.stop()
        queue = MoPubRequestQueue(NoCache(), network).apply { start() }
        Networking.setRequestQueueForTesting(queue)
    }
}
