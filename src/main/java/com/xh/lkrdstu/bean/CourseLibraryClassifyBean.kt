package com.xh.lkrdstu.bean

//课程分类
data class CourseLibraryClassifyBean(
    val stageList: List<CourseLibraryStage>? = null
)
