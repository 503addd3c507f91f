/*
 * Lists the books of one recommendation category, whose name arrives in the RECOMMENDATION_TYPE
 * extra and also becomes the page title. initView attaches an empty RecommendationAdapter to a
 * vertical list, then requests the recommendation lists from CourseLibraryReqManger. On success
 * the list matching the category replaces the adapter data, and on failure the error text is shown
 * as a short toast. Tapping a row passes that row's book to RecommendJumpHelper.startPreview.
 */
package com.xh.lkrdstu.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.StatusBarUtil
import com.xh.common.util.ToastUtils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.RecommendationList
import com.xh.lkrdstu.manager.RecommendJumpHelper
import com.xh.lkrdstu.req.CourseLibraryReqManger
import com.xh.lkrdstu.weiget.RecommendationAdapter

class RecommendationActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    companion object {
        private const val TAG = "RecommendationActivity"
        /**
         * Intent key for the category name. Its value must equal one of the four HomeContract
         * RECOMMEND_TYPE constants matched in initView.
         */
        const val RECOMMENDATION_TYPE = "recommendation_type"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recommendation
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back)
        StatusBarUtil.setMarginWithStatusBarView(btnBack)
        btnBack.setOnClickListener { view: View? -> finish() }

        // 从Intent获取参数
        val recommendationType = intent.getStringExtra(RECOMMENDATION_TYPE)

        // 设置标题
        findViewById<AppCompatTextView>(R.id.tv_recommendation).text = recommendationType


        val recyclerViewCourse = findViewById<RecyclerView>(R.id.recyclerViewCourse)
        recyclerViewCourse.layoutManager = LinearLayoutManager(this)

        // 设置适配器
        val recommendationAdapter = RecommendationAdapter(null)
        // The adapter starts with null data and is attached before the request, so the callback
        // only has to swap in the list.
        recyclerViewCourse.adapter = recommendationAdapter

        // The response holds all four categories under records, and only the one matching the type
        // is shown; for example RECOMMEND_TYPE_POPULAR shows hotBook. A null response or null
        // records yields a null list. Any other type, including a missing extra, throws
        // IllegalArgumentException inside this success callback.
        CourseLibraryReqManger.getRecommendationList(50, { courseList: RecommendationList? ->
            // 添加数据
            recommendationAdapter.setNewInstance(when (recommendationType) {
                HomeContract.RECOMMEND_TYPE_LATEST -> courseList?.records?.latestBook
                HomeContract.RECOMMEND_TYPE_RECOMMEND -> courseList?.records?.editorPick
                HomeContract.RECOMMEND_TYPE_POPULAR -> courseList?.records?.hotBook
                HomeContract.RECOMMEND_TYPE_MY_BOOKS -> courseList?.records?.myBook
                else -> throw IllegalArgumentException("Unknown recommendation type: $recommendationType")
            })
        }, { errorMsg: String? ->
            ToastUtils.showShort(errorMsg)
        })

        // 设置点击监听
        recommendationAdapter.setOnItemClickListener { adapter, view, position ->
            val bookItem = recommendationAdapter.getItem(position)
            // The book is read from the adapter's current data at the tapped position.
            RecommendJumpHelper.startPreview(this, bookItem)
        }
    }
}
