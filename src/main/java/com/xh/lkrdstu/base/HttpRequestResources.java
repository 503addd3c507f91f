/*
 * Holds the request path templates for the student app's HTTP calls. Each %s is filled with
 * String.format, in order, with the IDs the caller passes.
 */
package com.xh.lkrdstu.base;

public interface HttpRequestResources {

    String VERSION_CODE_V1 = "/api/v1";
    String VERSION_CODE_V2 = "/api/v2";

    String REQUEST_PATH = "";


    String STU_APP_CENTER_VALID_STUDENT = "/appcenter/api/v1/learnRoute/validStudents";
    /**
     * The first %s takes the user ID and the second takes the source ID, so the call needs two
     * arguments in that order.
     */
    String GET_SOURCE_URL_BY_SOURCE_ID = VERSION_CODE_V1 + "/pub/study/users/%s/routing-urls/%s";


    String STU_STUDY_REPORT_TASK_PROGRESS = REQUEST_PATH + VERSION_CODE_V1 + "/pub/study/student/%s/submit/progress";
    String STU_PREVIEW_MATERIAL = "/course/api/v1/userId/%s/material/view";
    String STU_PREVIEW_MP4_VIEW_DURATION = "/course/api/v1/userId/%s/material/view_duration";
    String STU_FIRST_REPORT_START_STUDY = VERSION_CODE_V1 + "/pub/study/student/%s/first";

    String STU_GET_LESSON_DETAIL = VERSION_CODE_V1 + "/pub/study/student/%s/lesson/detail";

}
