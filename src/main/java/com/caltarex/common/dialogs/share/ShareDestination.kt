/*
 * Lists the share targets, each with a name sent as an analytics parameter, an icon, and the
 * package the share intent is addressed to. MORE has an empty package and is the only entry
 * flagged as an application selector, which makes the dialog open the system chooser instead of a
 * specific app.
 */
package com.caltarex.common.dialogs.share

import com.caltarex.common.R

enum class ShareDestination(val destinationName: String, val iconResId: Int, val applicationPackageName: String, val isApplicationSelector: Boolean = false) {
    VK("vk", R.drawable.ic_share_destination_vk, "com.vkontakte.android"),
    FACEBOOK("facebook", R.drawable.ic_share_destination_facebook, "com.facebook.katana"),
    FACEBOOK_MESSENGER("facebook_messenger", R.drawable.ic_share_destination_facebook_chat, "com.facebook.orca"),
    WHATS_APP("whatsapp", R.drawable.ic_share_destination_whatsapp, "com.whatsapp"),
    WE_CHAT("wechat", R.drawable.ic_share_destination_wechat, "com.tencent.mm"),
    KA_TALK("ka_talk", R.drawable.ic_share_destination_katalk, "com.kakao.talk"),
    LINE("line", R.drawable.ic_share_destination_line, "jp.naver.line.android"),
    TWITTER("twitter", R.drawable.ic_share_destination_twitter, "com.twitter.android"),
    MORE("more", R.drawable.ic_share_destination_more, "", true),
}
