package com.xh.lkrdstu.ui

/**
 * Recommendation list types. Each value is the title RecommendationActivity shows, and it picks the
 * list of RecommendationList.records that screen displays.
 */
object HomeContract {
    /** records.latestBook */
    const val RECOMMEND_TYPE_LATEST = "最新上架"

    /** records.editorPick */
    const val RECOMMEND_TYPE_RECOMMEND = "编辑推荐"

    /** records.hotBook */
    const val RECOMMEND_TYPE_POPULAR = "热门课程"

    /** records.myBook */
    const val RECOMMEND_TYPE_MY_BOOKS = "我的书架"
}
