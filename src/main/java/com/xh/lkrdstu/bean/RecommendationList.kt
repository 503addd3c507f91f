/*
 * A plain data holder in which every field and every list is nullable, and every list holds
 * RecommendationBean items, so each level needs a null check before use.
 */
package com.xh.lkrdstu.bean

/**
 * 推荐列表。records 为首页的四类书单，其余为按来源分的喜欢列表
 */
data class RecommendationList(
    val records: Records?,
    val likeListFromMyTeacher: MutableList<RecommendationBean>?,
    val likeListFromPeer: MutableList<RecommendationBean>?,
    val likeListFromPlatform: MutableList<RecommendationBean>?,
    val likeListFromSchool: MutableList<RecommendationBean>?,
    val myLikeList: MutableList<RecommendationBean>?
) {
    /**
     * Because it is nested, code refers to it as RecommendationList.Records.
     */
    data class Records(
        /*最新*/ val latestBook: MutableList<RecommendationBean>?,
        /*推荐*/ val editorPick: MutableList<RecommendationBean>?,
        /*热门*/ val hotBook: MutableList<RecommendationBean>?,
        /*我的*/ val myBook: MutableList<RecommendationBean>?
    )
}
