/*
 * Reads the lecture and course number from the intent once in initView and lists the lecture's
 * materials. Each row click is filtered for quick repeats, converted into a RecommendationBean and
 * handed to RecommendJumpHelper.startPreview. MaterialAdapter only renders type and name, using
 * RecommendationAdapter's type labels.
 */
package com.xh.lkrdstu.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.StatusBarUtil
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.LectureBean
import com.xh.lkrdstu.bean.MaterialBean
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.manager.RecommendJumpHelper
import com.xh.lkrdstu.weiget.RecommendationAdapter

/**
 * One course-library lecture (extras "extra_lecture": LectureBean, "courseNo": String) and its
 * materials; a click previews the material the way a recommendation is previewed.
 */
class CourseLibraryLectureDetailActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    companion object {
        const val EXTRA_LECTURE = "extra_lecture"
        const val EXTRA_COURSE_NO = "courseNo"
    }

    /**
     * Null when the extra is missing: the title stays empty and the empty text shows.
     */
    private var mLecture: LectureBean? = null
    private var mCourseNo: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_course_library_lecture_detail
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        mLecture = intent.getParcelableExtra(EXTRA_LECTURE)
        mCourseNo = intent.getStringExtra(EXTRA_COURSE_NO)

        // The whole title bar moves below the status bar.
        StatusBarUtil.setMarginWithStatusBarView(findViewById(R.id.lecture_detail_title_bar))
        val btnBack = findViewById<AppCompatImageView>(R.id.lecture_detail_btn_back)
        btnBack.setOnClickListener { view: View? -> finish() }
        findViewById<TextView>(R.id.lecture_detail_tv_title).text = mLecture?.name

        val materials = mLecture?.materialList
        val recyclerView = findViewById<RecyclerView>(R.id.lecture_detail_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // toMutableList gives the adapter its own list instead of the lecture's.
        val materialAdapter = MaterialAdapter(materials?.toMutableList())
        recyclerView.adapter = materialAdapter
        // Shown for both a null and an empty material list.
        findViewById<TextView>(R.id.lecture_detail_tv_empty).visibility =
            if (materials.isNullOrEmpty()) View.VISIBLE else View.GONE

        materialAdapter.setOnItemClickListener { _, _, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            RecommendJumpHelper.startPreview(this, toRecommendationBean(materialAdapter.getItem(position)))
        }
    }

    /**
     * The preview screens take a RecommendationBean; the material carries every field it needs,
     * the course number comes from the extra. Nothing has been viewed yet, so viewTime is null.
     */
    private fun toRecommendationBean(material: MaterialBean): RecommendationBean {
        // lectureNo falls back to the lecture's own number: a material with lectureNo null in
        // lecture "L3" is previewed as "L3".
        return RecommendationBean(
            content = material.content,
            type = material.type,
            courseNo = mCourseNo,
            lectureNo = material.lectureNo ?: mLecture?.no,
            materialNo = material.materialNo,
            name = material.name,
            createdDate = material.createdDate,
            viewTime = null
        )
    }

    class MaterialAdapter(data: MutableList<MaterialBean>?) :
        BaseQuickAdapter<MaterialBean, BaseViewHolder>(R.layout.item_lecture_material, data) {
        override fun convert(holder: BaseViewHolder, item: MaterialBean) {
            // The same labels as RecommendationAdapter, so a type reads the same in both lists.
            holder.setText(R.id.lecture_material_tv_type, RecommendationAdapter.getTypeText(item.type))
            holder.setText(R.id.lecture_material_tv_name, item.name)
        }
    }
}
