/*
 * Shows a student's lesson desk: it reads the schedule and lesson from the launching intent, loads
 * lesson details through the view model, and fills the header, the statistics and a task list.
 * Tapping the start button or a list item, or receiving a next-task message, all lead to
 * jumpTaskDetail. That method looks up the task's resource URL and opens a PDF or video preview,
 * or hands a URL to an external app. The adapter's data is the shared state: the start button
 * opens its first item, and the next-task lookup walks through it. initView must accept the intent
 * extras before any request runs, because later calls unwrap scheduleId and lessonId with !!.
 */
package com.xh.lkrdstu.studesktop.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.base.AppManager
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.log.Log
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.alpha.AlphaImageView
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.FrameActivity
import com.xh.lkrdstu.base.ITaskType
import com.xh.lkrdstu.base.ResourceType
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.LessonDetailDTO
import com.xh.lkrdstu.manager.SpannableHelper
import com.xh.lkrdstu.req.ResourceInfoReqManager
import com.xh.lkrdstu.req.TaskProgressReqManager
import com.xh.lkrdstu.studesktop.adapter.LinearManagerSpaceItem
import com.xh.lkrdstu.studesktop.adapter.StudentDeskTopTaskAdapter
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.bean.ReportStudyProgressReq
import com.xh.lkrdstu.studesktop.bean.StuSingleLessonInfo
import com.xh.lkrdstu.studesktop.model.StudentDeskTopViewModel
import com.xh.lkrdstu.utils.AppUtil
import com.xh.lkrdstu.utils.SimpleDateUtil
import com.xh.xhcore.common.util.XHActivityUtil
import java.io.Serializable

/**
 * 学生课堂桌面(含主页面 任务列表、下一个任务跳转、跳转云作业)
 */
class StudentDeskTopActivity : FrameActivity(), View.OnClickListener {

    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so every call
     * here shares one instance.
     */
    private val viewModel: StudentDeskTopViewModel by lazy {
        ViewModelProvider(this).get(StudentDeskTopViewModel::class.java)
    }
    private var scheduleId: Long? = null
    /**
     * A value of 0 means the intent carried no end time; initLessonDetailInfo then falls back to
     * the lesson's scheduledTime or hides the deadline label.
     */
    private var scheduleEndTime: Long? = null
    private var lessonId: Long? = null
    private var scheduleType: String? = "TEACHER"   //  null,则该课程视为老师布置类型，非自主学习
    /**
     * Stays null until initAdapter runs, which happens only after the intent extras pass
     * validation.
     */
    private var stuTaskAdapter: StudentDeskTopTaskAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_ai_student_desk_top_layout
    }

    override fun initView() {
        findViewById<AlphaImageView>(R.id.ivDesktopBack).setOnClickListener(this)
        findViewById<AlphaImageView>(R.id.ivStartStudy).setOnClickListener(this)
        intent?.apply {
            // getLongExtra returns 0 when the key is absent, so a missing scheduleId arrives here
            // as 0 and fails the check below.
            scheduleId = getLongExtra("scheduleId", 0)
            scheduleEndTime = getLongExtra("scheduleEndTime", 0)
            scheduleType = getStringExtra("scheduleType") ?: "TEACHER"
            val lessonDetailDTO = getParcelableExtra<LessonDetailDTO>("LessonDetailDTO")
            Log.d(
                TAG,
                "StudentDeskTopActivity页面打开 scheduleId= $scheduleId, lessonDetailDTO= $lessonDetailDTO"
            )
            // lessonId is assigned only on this path, and the adapter and first load start here
            // too; on any other path the activity finishes before they can run.
            if (scheduleId != null && scheduleId != 0L && lessonDetailDTO?.lessonId != null) {
                this@StudentDeskTopActivity.lessonId = lessonDetailDTO.lessonId
                findViewById<TextView>(R.id.tvTitle).text = lessonDetailDTO.lessonName ?: ""
                initAdapter()
                getLessonDetailInfo()
            } else {
                ToastUtils.showLong("传递参数scheduleId、lessonId 为空")
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The ids come from the views found here, so each branch matches the R.id of that
            // view.
            findViewById<AlphaImageView>(R.id.ivDesktopBack).id -> {
                finish()
            }
            findViewById<AlphaImageView>(R.id.ivStartStudy).id -> {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return
                }
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return
                }
                // The start button is hidden before the task list is checked and before the report
                // is sent; only the failure callback below makes it visible again.
                findViewById<View>(R.id.ivStartStudyContainer).visibility = View.GONE
                //开始学习   默认选取第一个任务
                val taskList = stuTaskAdapter?.data
                // The list is whatever the last initLessonDetailInfo call gave the adapter, so
                // tapping start before the first load finishes finds it empty.
                if (taskList.isNullOrEmpty()) {
                    ToastUtils.showLong("当前课堂没有任务!")
                    return
                }
                // The first task is opened only after the start report succeeds; a failed report
                // shows its message and brings the start button back.
                viewModel.reportStartStudy(scheduleId!!, lessonId!!, {
                    jumpTaskDetail(taskList[0])
                }, { _, msg ->
                    CommonDialogHelper.getInstance().hideProgress()
                    ToastUtils.showLong(msg)
                    findViewById<View>(R.id.ivStartStudyContainer).visibility = View.VISIBLE
                })
            }
        }
    }


    override fun onMsgEvent(action: String, obj: Any?) {
        super.onMsgEvent(action, obj)
        when (action) {
            "stu_study_next_task" -> {          //  下一个任务
                // The payload is cast to Long?, so senders pass the lessonMaterialId of the task
                // just left, or null.
                val lessonMaterialId = obj as Long?
                HLog.d(TAG, "检测跳转下一个任务  lessonMaterialId： $lessonMaterialId")
                val nextItem = checkNextStudyTask(lessonMaterialId)
                if (nextItem != null) {
                    jumpTaskDetail(nextItem)
                } else {
                    ToastUtils.showLong("暂无下一个任务")
                }
            }
            "refresh_data" -> {
                getLessonDetailInfo()           //  刷新数据
            }
        }
    }


    /** 跳转到具体的 任务*/
    private fun jumpTaskDetail(materialInfoDTO: MaterialInfoDTO) {
        // The task type selects the screen; an unknown type only shows a toast.
        when (materialInfoDTO.type) {
            ITaskType.TYPE_PDF -> {
                jumpPdf(materialInfoDTO)
            }
            ITaskType.TYPE_MP4 -> {
                jumpMp4(materialInfoDTO)
            }
            ITaskType.TYPE_YUN_ZUO_YE -> {      //  云作业
                jumpYZY(materialInfoDTO)
            }
            else -> {
                ToastUtils.showLongSafe("暂不支持该任务类型")
            }
        }
    }

    /**
     * 跳转pdf预览
     */
    private fun jumpPdf(materialInfoDTO: MaterialInfoDTO) {
        val resourceId = materialInfoDTO.resourceId
        // A null or empty resourceId stops here, so no request is made.
        if (resourceId.isNullOrEmpty()) {
            ToastUtils.showLong("资源id为空")
            return
        }
        ResourceInfoReqManager.getSourceUrlBySourceId(
            resourceId,
            ResourceType.TYPE_PDF, {
                HLog.d(TAG, "pdf 资源信息info: $it ")
                if (it.url.isNullOrEmpty()) {
                    ToastUtils.showLong("pdf资源url为空!")
                } else {
                    val intent = Intent(this, StuPdfPreviewActivity::class.java)
                    // Casting the boxed Long? to Serializable makes putExtra use its Serializable
                    // overload, which can carry a null value.
                    intent.putExtra("lessonId", lessonId as Serializable?)
                    intent.putExtra("scheduleId", scheduleId as Serializable?)
                    intent.putExtra("testUrl", it.url.toString())
                    // The task's finish flag is passed under this key, so the preview receives the
                    // task's completion state.
                    intent.putExtra("isStuCourseLibPreviewPdf", materialInfoDTO.isFinish)
                    intent.putExtra("MaterialInfoDTO", materialInfoDTO)
                    startActivity(intent)
                }
            }, { _, msg -> ToastUtils.showLong(msg) }
        )
    }


    /**
     * 跳转mp4视频预览
     */
    private fun jumpMp4(materialInfoDTO: MaterialInfoDTO) {
        val resourceId = materialInfoDTO.resourceId
        if (resourceId.isNullOrEmpty()) {
            ToastUtils.showLong("资源id为空")
            return
        }
        ResourceInfoReqManager.getSourceUrlBySourceId(
            resourceId,
            ResourceType.TYPE_MP4, {
                HLog.d(TAG, "mp4 资源信息info: $it ")
                if (it.url.isNullOrEmpty()) {
                    ToastUtils.showLong("视频资源url为空!")
                } else {
                    val intent = Intent(this, StuVideoPreviewActivity::class.java)
                    // Unlike the PDF path, the video preview receives only the URL and the task,
                    // with no lesson or schedule ids.
                    intent.putExtra("testUrl", it.url.toString())
                    intent.putExtra("MaterialInfoDTO", materialInfoDTO)
                    startActivity(intent)
                }
            }, { _, msg -> ToastUtils.showLong(msg) }
        )
    }

    /**
     * 跳转云作业
     */
    private fun jumpYZY(materialInfoDTO: MaterialInfoDTO) {
        //  学生id
        val stuId = UserInfoBean.mUserId
        val workId = materialInfoDTO.workId ?: ""
        HLog.d(TAG, "学生跳转云作业的作业信息： workId = $workId 学生id =  $stuId")
        // Two checks run in order: first the external app must be installed, then
        // checkAppWithVersion must accept it. Either failure shows a toast and returns before any
        // request is made.
        if (!AppUtil.isAppInstalled(AppManager.getAppManager().currentActivity(), "com.xh.acldstu")) {
            ToastUtils.showLongSafe("请先安装云作业")
            return
        } else if (!AppUtil.checkAppWithVersion(
                AppManager.getAppManager().currentActivity(),
                "com.xh.acldstu",
                942
            )
        ) {
            ToastUtils.showLongSafe("请先升级云作业")
            return
        }
        ResourceInfoReqManager.getSourceUrlBySourceId(
            workId,
            ResourceType.APP_STUDENT_WORK, {
                HLog.d(TAG, "mp4 资源信息info: $it ")
                if (it.url.isNullOrEmpty()) {
                    ToastUtils.showLong("跳转云作业路径为空!")
                } else {
                    // The resolved URL is opened as a VIEW intent from whichever activity is
                    // current in AppManager, not necessarily this one.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
                    AppManager.getAppManager().currentActivity().startActivity(intent)
                    // Progress is reported as soon as the external app is launched, without
                    // waiting for any result from it.
                    reportYzyProgress(materialInfoDTO.lessonMaterialId!!)
                }
            },
            { _, msg -> ToastUtils.showLong(msg) }
        )
    }


    /**
     * 上报云作业的进度
     */
    private fun reportYzyProgress(lessonMaterialId: Long) {
        // Marks the task as opened with true; both callbacks are empty, so a failed report is
        // neither shown nor retried.
        TaskProgressReqManager.reportTaskProgress(
            ReportStudyProgressReq(
                lessonMaterialId,
                true    //   确定已打开并学习
            ), {},
            { _, _ -> }
        )
    }

    //  获取课堂详情信息 含 教师提示、课堂任务 课堂状态
    private fun getLessonDetailInfo() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            // When offline, the spinner is stopped and the current list stays as it is.
            findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)?.isRefreshing = false
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)?.isRefreshing = true
        // On success, initLessonDetailInfo stops the spinner; on failure, the callback below stops
        // it and shows the code and message.
        viewModel.getLessonDetailInfo(scheduleId!!, lessonId!!, {
            initLessonDetailInfo(it)
        }) { code, msg ->
            findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)?.isRefreshing = false
            ToastUtils.showLong("失败code：$code,msg:$msg")
        }
    }

    /**
     * 赋值
     */
    private fun initLessonDetailInfo(lessonInfo: StuSingleLessonInfo) {
        findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)?.isRefreshing = false
        // A scheduled time on the lesson wins over the intent's end time. Example: scheduledTime
        // is 0 and scheduleEndTime is nonzero, so the label shows scheduleEndTime; when both are
        // 0, the label is hidden.
        val isScheduledTime = lessonInfo.scheduledTime != null && lessonInfo.scheduledTime != 0L
        // Each branch sets only its own views: tvEndTime once started, and tvFinishTime plus the
        // video duration before that. Views from the other branch keep their last state.
        if (lessonInfo.started == true) {    //  已开始学习: 隐藏开始学习按钮
            findViewById<View>(R.id.ivStartStudyContainer).visibility = View.GONE
            findViewById<TextView>(R.id.tvEndTime).visibility =
                if (scheduleEndTime != 0L || isScheduledTime) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvEndTime).text =
                SimpleDateUtil.getDateTime(if (isScheduledTime) lessonInfo.scheduledTime else scheduleEndTime)
        } else {    //  未开始学习: 显示开始学习按钮
            findViewById<View>(R.id.ivStartStudyContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFinishTime).visibility =
                if (scheduleEndTime != 0L || isScheduledTime) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvFinishTime).text =
                SimpleDateUtil.getDateTime(if (isScheduledTime) lessonInfo.scheduledTime else scheduleEndTime) + " 完成"

            findViewById<TextView>(R.id.tvVideoTotalTime).visibility =
                if (lessonInfo.videoDuration != null && lessonInfo.videoDuration != 0L) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvVideoTotalTime).text =
                "视频时长 ${SimpleDateUtil.getMinuteTimeBySecond(lessonInfo.videoDuration ?: 0)}分钟"
        }
        //  统计信息
        findViewById<LinearLayout>(R.id.llStatistical).visibility = View.VISIBLE
        // Overwrites the title taken from the intent's LessonDetailDTO with the name the server
        // returns.
        findViewById<TextView>(R.id.tvTitle).text = lessonInfo.lessonName ?: ""
        findViewById<TextView>(R.id.tvTeaTipContent).visibility =
            if (lessonInfo.teacherFeedBack.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvTeaTipContent).text = lessonInfo.teacherFeedBack ?: ""
        findViewById<TextView>(R.id.tvCorrectRate).text =
            SpannableHelper.getSpannableString("${lessonInfo.homeworkCorrectRate ?: 0}", "%")
        //  听课时长
        findViewById<TextView>(R.id.tvListenCostTime).text =
            SpannableHelper.getSpannableString(
                SimpleDateUtil.getMinuteTime(lessonInfo.listenDuration ?: 0).toString(),
                "分钟"
            )
        //  作业时长
        findViewById<TextView>(R.id.tvHomeworkTime).text =
            SpannableHelper.getSpannableString(
                SimpleDateUtil.getMinuteTime(lessonInfo.homeworkDuration ?: 0).toString(),
                "分钟"
            )
        // Replaces the adapter data; the start button and checkNextStudyTask both read this list
        // afterwards.
        stuTaskAdapter?.setNewData(lessonInfo.materialInfoDTOs)
    }

    /**
     * 初始化任务列表adapter
     */
    private fun initAdapter() {
        // Starts with null data; the list is filled only when initLessonDetailInfo calls
        // setNewData.
        stuTaskAdapter = StudentDeskTopTaskAdapter(null)
        // Pull-to-refresh runs the same load as the refresh_data message.
        findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)?.setOnRefreshListener {
            getLessonDetailInfo()
        }
        findViewById<RecyclerView>(R.id.recycleTaskList)?.apply {
            layoutManager = LinearLayoutManager(this@StudentDeskTopActivity)
            val spaceItemDecoration = LinearManagerSpaceItem(16)
            // Spacing is added between items but not before the first one.
            spaceItemDecoration.setNeedFirstSpace(false)
            addItemDecoration(spaceItemDecoration)
            adapter = stuTaskAdapter
        }
        // Item taps pass the same network and quick-click guards as the start button, but send no
        // start report.
        stuTaskAdapter?.setOnItemClickListener { adapter, _, position ->
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            // The adapter is built only with MaterialInfoDTO items through setNewData, so this
            // cast matches its data.
            val item = adapter.getItem(position) as MaterialInfoDTO
            jumpTaskDetail(item)
        }
        // Opens the report screen for the tapped item's workId with the teacher flag set to false.
        // It passes scheduleType as the created-by-student value, with "TEACHER" when it is null.
        stuTaskAdapter?.onStuReportClick = {
            val workId = it.workId
            Log.d(
                TAG,
                "学生跳转云作业学情报告页面: workId = $workId 是否自主学习createByStudent： $scheduleType"
            )
            val intent = Intent()
            intent.putExtra("yzy_word_id", workId)
            intent.putExtra("yzy_is_teacher", false)
            intent.putExtra("yzy_is_create_by_student", scheduleType ?: "TEACHER")
            XHActivityUtil.startActivity(
                AppManager.getAppManager().currentActivity(),
                YZYStudyReportActivity::class.java,
                intent
            )
        }
    }

    /**
     * 检测下一个任务的信息
     */
    private fun checkNextStudyTask(lessonMaterialId: Long?): MaterialInfoDTO? {
        val taskList = stuTaskAdapter?.data ?: arrayListOf()
        var nextItem: MaterialInfoDTO? = null
        // Walks the list backwards and keeps the last item seen before reaching the current one,
        // which gives the item that follows it. Example with ids [10, 20, 30] and current 20: it
        // keeps 30, then stops at 20 and returns 30. With current 30, it stops at once and returns
        // null. With an id not in the list, it ends on the first item, 10.
        for (i in taskList.indices.reversed()) {
            if (lessonMaterialId == taskList[i].lessonMaterialId) {
                break
            }
            nextItem = taskList[i]
        }
        HLog.d(TAG, "下一个任务nextItem： $nextItem")
        return nextItem
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list screen is told to refresh whenever this desk closes, whether or not anything
        // changed.
        ContextMessage.sendMsg("refresh_course_list_msg", "")                          //  通知课程列表刷新
    }

    companion object {
        private const val TAG = "StudentDeskTopActivity"
    }
}
