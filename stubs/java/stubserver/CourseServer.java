/*
 * Stand-in for the course platform's server (course library, student schedules, lessons and their
 * tasks, progress and preview reports, resource urls, the app-centre trial check). It answers the
 * paths the app asks in the {code, msg, data} envelope from stubs/server/data.json, kept in memory:
 * filters and paging work and POSTs change what later GETs show. Resource files are served from
 * stubs/server/files/, with web pages for works (/work/{id}) and their study report. JDK HttpServer +
 * Gson; binds 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CourseServer {

    /** Business codes besides 200. 107000400: the schedule does not exist (the app's "course deleted"). */
    public static final int CODE_SCHEDULE_GONE = 107000400;
    static final int CODE_BAD_REQUEST = 400, CODE_UNAUTHORIZED = 401, CODE_NOT_FOUND = 404;
    /** Material type numbers (MaterialBean.type, RecommendationBean.type) and the task types they become. */
    private static final Map<Integer, String> TASK_TYPE_OF_MATERIAL = Map.of(8, "PDF", 1, "VIDEO", 0, "WORK");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject db;
    private final Path filesDir;
    private final List<Route> routes = new ArrayList<>();
    private int previewCount;

    private CourseServer(int port, Path dataFile) throws IOException {
        db = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        // Routing table: method, path (with {name} parts), handler. Earlier rows win.
        route("GET", "/course/api/v1/share/search/meta_data/cascade", this::categories);
        route("GET", "/course/api/v1/share/courseNo/{courseNo}", this::courseDetail);
        route("GET", "/course/api/v1/share/userId/{userId}", this::courseLibrary);
        route("GET", "/course/api/v1/material/like/search/userId/{userId}", this::recommendations);
        route("POST", "/course/api/v1/userId/{userId}/material/view", this::previewed);
        route("POST", "/course/api/v1/userId/{userId}/material/view_duration", this::previewDuration);
        route("GET", "/api/v1/pub/study/student/{userId}/subject", this::subjects);
        route("GET", "/api/v1/pub/study/student/{userId}/schedule", r -> scheduleList(r, false));
        route("POST", "/api/v1/pub/study/student/{userId}/schedule", this::saveSelfSchedule);
        route("GET", "/api/v1/pub/study/student/{userId}/schedule/history", r -> scheduleList(r, true));
        route("POST", "/api/v1/pub/study/user/{userId}/schedule/history", this::moveHistory);
        route("GET", "/api/v1/pub/study/student/{userId}/schedule/courses/{courseNo}/detail", this::selfScheduleStatus);
        route("GET", "/api/v1/pub/study/student/{userId}/schedule/{scheduleId}/detail", this::scheduleDetail);
        route("GET", "/api/v1/pub/study/student/{userId}/lesson/detail", this::lessonDetail);
        route("POST", "/api/v1/pub/study/student/{userId}/first", this::firstStudy);
        route("POST", "/api/v1/pub/study/student/{userId}/submit/progress", this::progress);
        route("GET", "/api/v1/pub/study/users/{userId}/routing-urls/{type}", this::routingUrl);
        route("*", "/appcenter/api/v1/learnRoute/validStudents", this::validStudents);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "course-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/files/", this::serveFile);
        http.createContext("/work/", this::serveWorkPage);
        http.createContext("/web/yzy/study-report", this::serveStudyReport);
        http.createContext("/", this::serveApi);
        http.start();
    }

    // ------------------------------------------------------------------ public API

    /** Starts on 127.0.0.1:port (0 = a free port) with stubs/server/data.json. */
    public static CourseServer start(int port) {
        return start(port, Paths.get("stubs/server/data.json"));
    }

    /** Starts with the given data file; resource files come from the folder "files" beside it. */
    public static CourseServer start(int port, Path dataFile) {
        try {
            CourseServer server = new CourseServer(port, dataFile);
            System.out.println("course server on " + server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("course server could not start: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Number of preview reports received (material/view and material/view_duration). */
    public synchronized int previewCount() {
        return previewCount;
    }

    /** A copy of all data as it stands now (users, courses, schedules with lessons and tasks...). */
    public synchronized JsonObject data() {
        return db.deepCopy();
    }

    /** A copy of one task (lessonMaterialId, type, isFinish, viewedPoint, viewedTime...), or null. */
    public synchronized JsonObject task(long lessonMaterialId) {
        JsonObject[] found = findTask(lessonMaterialId);
        return found == null ? null : found[2].deepCopy();
    }

    /** A copy of one schedule with its lessons and tasks, or null. */
    public synchronized JsonObject schedule(long scheduleId) {
        for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
            if (num(s, "scheduleId") == scheduleId) return s.deepCopy();
        }
        return null;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(stubsettings.StubSettings.get("stub.server.port", "8089").trim());
        start(port);
    }

    // ------------------------------------------------------------------ course library

    private Object categories(Req r) {
        long schoolId = r.longParam("schoolId", num(r.user, "schoolId"));
        JsonArray stages = new JsonArray();
        for (JsonObject stage : objects(db.getAsJsonArray("stages"))) {
            JsonObject st = copyOf(stage, "stageCode", "stageName");
            JsonArray subjects = new JsonArray();
            for (JsonObject subject : objects(stage.getAsJsonArray("subjectList"))) {
                JsonObject su = copyOf(subject, "subjectCode", "subjectName");
                JsonArray classifies = new JsonArray();
                for (JsonObject classify : objects(subject.getAsJsonArray("classifyList"))) {
                    JsonObject c = copyOf(classify, "itemId", "itemName");
                    String itemId = str(classify, "itemId");
                    c.addProperty("courseCount", courses(c1 -> isShared(c1, schoolId)
                            && num(c1, "stage") == num(stage, "stageCode")
                            && num(c1, "subject") == num(subject, "subjectCode")
                            && hasClassify(c1, itemId)).size());
                    classifies.add(c);
                }
                su.add("classifyList", classifies);
                su.addProperty("courseCount", courses(c1 -> isShared(c1, schoolId)
                        && num(c1, "stage") == num(stage, "stageCode")
                        && num(c1, "subject") == num(subject, "subjectCode")).size());
                subjects.add(su);
            }
            st.add("subjectList", subjects);
            stages.add(st);
        }
        JsonObject data = new JsonObject();
        data.add("stageList", stages);
        return data;
    }

    private Object courseDetail(Req r) {
        JsonObject course = findCourse(r.path("courseNo"));
        if (course == null || !isShared(course, num(r.user, "schoolId"))) {
            return fail(CODE_NOT_FOUND, "课程不存在");
        }
        JsonObject c = courseView(course);
        JsonArray lectures = new JsonArray();
        for (JsonObject lecture : sortedBy(objects(course.getAsJsonArray("lectureList")), "weight")) {
            JsonObject l = copyOf(lecture, "no", "name", "weight");
            JsonArray materials = new JsonArray();
            for (JsonObject m : sortedBy(objects(lecture.getAsJsonArray("materialList")), "weight")) {
                JsonObject mv = m.deepCopy();
                mv.remove("viewCount");
                mv.remove("viewTime");
                materials.add(mv);
            }
            l.add("materialList", materials);
            lectures.add(l);
        }
        c.add("lectureList", lectures);
        return c;
    }

    /** Paged courses shared with the school: stages, subjects, classify (propertyJson), keywords; page from 0. */
    private Object courseLibrary(Req r) {
        long schoolId = r.longParam("schoolId", num(r.user, "schoolId"));
        String stage = r.param("stages"), subject = r.param("subjects"), keywords = r.param("keywords");
        String classify = null;
        String propertyJson = r.param("propertyJson");
        if (propertyJson != null) {
            for (JsonObject p : objects(JsonParser.parseString(propertyJson).getAsJsonArray())) {
                if ("classify".equals(str(p, "key"))) classify = str(p, "value");
            }
        }
        final String cls = classify;
        List<JsonObject> found = courses(c -> isShared(c, schoolId)
                && (stage == null || stage.equals(str(c, "stage")))
                && (subject == null || subject.equals(str(c, "subject")))
                && (cls == null || hasClassify(c, cls))
                && (keywords == null || contains(c, keywords, "name", "intro", "subjectName")));
        found.sort(Comparator.comparingLong((JsonObject c) -> num(c, "createdDate")).reversed());
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject c : found) views.add(courseView(c));
        return page(views, r.intParam("page", 0), r.intParam("size", 20));
    }

    /** The four home book lists (records); each holds at most "limit" items. */
    private Object recommendations(Req r) {
        int limit = Math.max(0, r.intParam("limit", 20));
        long schoolId = num(r.user, "schoolId");
        List<JsonObject[]> all = new ArrayList<>(); // {course, lecture, material}
        for (JsonObject c : courses(c -> isShared(c, schoolId))) {
            for (JsonObject l : objects(c.getAsJsonArray("lectureList"))) {
                for (JsonObject m : objects(l.getAsJsonArray("materialList"))) all.add(new JsonObject[]{c, l, m});
            }
        }
        JsonObject recs = db.getAsJsonObject("recommendations");
        JsonObject records = new JsonObject();
        List<JsonObject[]> latest = new ArrayList<>(all);
        latest.sort(Comparator.comparingLong((JsonObject[] x) -> num(x[2], "createdDate")).reversed());
        records.add("latestBook", recommendationList(latest, limit));
        records.add("editorPick", recommendationList(byMaterialNos(all, recs.getAsJsonArray("editorPick")), limit));
        List<JsonObject[]> hot = new ArrayList<>(all);
        hot.removeIf(x -> amount(x[2], "viewCount") == 0);
        hot.sort(Comparator.comparingLong((JsonObject[] x) -> amount(x[2], "viewCount")).reversed());
        records.add("hotBook", recommendationList(hot, limit));
        records.add("myBook", recommendationList(byMaterialNos(all, r.user.getAsJsonArray("viewedMaterials")), limit));
        JsonObject data = new JsonObject();
        data.add("records", records);
        return data;
    }

    /** Preview opened: counts a view of the material and puts it first in the user's "my books". */
    private Object previewed(Req r) {
        JsonObject m = findMaterial(r.body);
        if (m == null) return fail(CODE_NOT_FOUND, "资料不存在");
        previewCount++;
        m.addProperty("viewCount", amount(m, "viewCount") + 1);
        JsonArray viewed = new JsonArray();
        viewed.add(m.get("materialNo"));
        for (JsonElement no : r.user.getAsJsonArray("viewedMaterials")) {
            if (!no.equals(m.get("materialNo"))) viewed.add(no);
        }
        r.user.add("viewedMaterials", viewed);
        return copyOf(m, "materialNo", "viewCount", "viewTime");
    }

    /** Preview time report: adds viewTime (ms) to the material. */
    private Object previewDuration(Req r) {
        JsonObject m = findMaterial(r.body);
        if (m == null) return fail(CODE_NOT_FOUND, "资料不存在");
        previewCount++;
        m.addProperty("viewTime", amount(m, "viewTime") + Math.max(0, num(r.body, "viewTime")));
        return copyOf(m, "materialNo", "viewCount", "viewTime");
    }

    // ------------------------------------------------------------------ schedules

    /** Subjects (subjectId, subjectName) of the user's ongoing schedules, by id. */
    private Object subjects(Req r) {
        Map<String, JsonObject> subjects = new LinkedHashMap<>();
        for (JsonObject s : schedulesOf(r.user, false)) {
            String id = str(s, "subjectId");
            if (!subjects.containsKey(id)) {
                JsonObject o = new JsonObject();
                o.add("subjectId", s.get("subjectId"));
                o.add("subjectName", s.get("subjectName"));
                subjects.put(id, o);
            }
        }
        List<JsonObject> list = new ArrayList<>(subjects.values());
        list.sort(Comparator.comparingLong(o -> num(o, "subjectId")));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Ongoing (or history) schedules, newest first, paged from page 0; subjectId filters. */
    private Object scheduleList(Req r, boolean history) {
        String subjectId = r.param("subjectId");
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject s : sortedSchedules(schedulesOf(r.user, history))) {
            if (subjectId == null || subjectId.equals(str(s, "subjectId"))) items.add(scheduleView(s));
        }
        return page(items, r.intParam("page", 0), r.intParam("size", 20));
    }

    /** A schedule with its lessons (CourseInfo). */
    private Object scheduleDetail(Req r) {
        JsonObject s = findSchedule(r.user, r.path("scheduleId"));
        if (s == null) return scheduleGone();
        JsonObject d = copyOf(s, "scheduleId", "scheduleName", "scheduleType", "comment", "history");
        d.add("scheduleStartTime", s.get("startTime"));
        d.add("scheduleEndTime", s.get("endTime"));
        JsonArray lessons = new JsonArray();
        long rateSum = 0, rateCount = 0, listenSum = 0, startedCount = 0, lastStarted = -1;
        for (JsonObject l : objects(s.getAsJsonArray("lessons"))) {
            lessons.add(copyOf(l, "lessonId", "lessonName", "startTime", "started", "isViewTeacherFeedback"));
            if (l.has("homeworkCorrectRate")) {
                rateSum += amount(l, "homeworkCorrectRate");
                rateCount++;
            }
            if (bool(l, "started")) {
                startedCount++;
                listenSum += amount(l, "listenDuration");
                lastStarted = num(l, "lessonId");
            }
        }
        d.add("lessonList", lessons);
        d.addProperty("homeworkCorrectRateAvg", rateCount == 0 ? 0 : Math.round((double) rateSum / rateCount));
        d.addProperty("studyDurationAvg", startedCount == 0 ? 0 : listenSum / startedCount);
        if (s.has("recentLessonId")) d.add("recentLessonId", s.get("recentLessonId"));
        else if (lastStarted >= 0) d.addProperty("recentLessonId", lastStarted);
        else if (lessons.size() > 0) d.add("recentLessonId", lessons.get(0).getAsJsonObject().get("lessonId"));
        return d;
    }

    /** Body {flag, scheduleId}: flag true moves the schedule into history, false moves it back. */
    private Object moveHistory(Req r) {
        JsonObject s = findSchedule(r.user, str(r.body, "scheduleId"));
        if (s == null) return scheduleGone();
        if (!r.body.has("flag") || r.body.get("flag").isJsonNull()) return fail(CODE_BAD_REQUEST, "flag不能为空");
        s.addProperty("history", bool(r.body, "flag"));
        return scheduleView(s);
    }

    /** Body {courseNo}: makes the user's own schedule from the course (one per course); answers its row. */
    private Object saveSelfSchedule(Req r) {
        String courseNo = str(r.body, "courseNo");
        if (courseNo == null || courseNo.isEmpty()) return fail(CODE_BAD_REQUEST, "courseNo不能为空");
        JsonObject course = findCourse(courseNo);
        if (course == null || !isShared(course, num(r.user, "schoolId"))) return fail(CODE_NOT_FOUND, "课程不存在");
        JsonObject existing = selfSchedule(r.user, courseNo);
        if (existing == null) {
            long now = System.currentTimeMillis();
            existing = new JsonObject();
            long id = nextId("scheduleId", objects(db.getAsJsonArray("schedules")));
            existing.addProperty("scheduleId", id);
            existing.addProperty("studentScheduleId", 90000 + id);
            existing.add("userId", r.user.get("userId"));
            existing.add("scheduleName", course.get("name"));
            existing.addProperty("scheduleType", "STUDENT");
            existing.addProperty("courseNo", courseNo);
            existing.add("subjectId", course.get("subject"));
            existing.add("subjectName", course.get("subjectName"));
            existing.addProperty("history", false);
            existing.addProperty("startTime", now);
            existing.addProperty("createdDate", now);
            List<JsonObject> allLessons = new ArrayList<>(), allTasks = new ArrayList<>();
            for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
                for (JsonObject l : objects(s.getAsJsonArray("lessons"))) {
                    allLessons.add(l);
                    allTasks.addAll(objects(l.getAsJsonArray("tasks")));
                }
            }
            JsonArray lessons = new JsonArray();
            for (JsonObject lecture : sortedBy(objects(course.getAsJsonArray("lectureList")), "weight")) {
                JsonObject l = new JsonObject();
                l.addProperty("lessonId", nextId("lessonId", allLessons));
                allLessons.add(l);
                l.add("lessonName", lecture.get("name"));
                l.addProperty("lessonDescription", "");
                l.addProperty("startTime", now);
                l.addProperty("started", false);
                l.addProperty("listenDuration", 0);
                l.addProperty("homeworkDuration", 0);
                JsonArray tasks = new JsonArray();
                for (JsonObject m : sortedBy(objects(lecture.getAsJsonArray("materialList")), "weight")) {
                    String type = TASK_TYPE_OF_MATERIAL.get((int) num(m, "type"));
                    if (type == null) continue;
                    JsonObject t = new JsonObject();
                    t.addProperty("lessonMaterialId", nextId("lessonMaterialId", allTasks));
                    allTasks.add(t);
                    t.addProperty("type", type);
                    t.add("materialName", m.get("name"));
                    t.add("materialNo", m.get("materialNo"));
                    t.add("WORK".equals(type) ? "workId" : "resourceId", m.get("content"));
                    if ("VIDEO".equals(type)) t.add("duration", m.get("duration"));
                    t.addProperty("isFinish", false);
                    t.addProperty("viewedTime", 0);
                    tasks.add(t);
                }
                l.add("tasks", tasks);
                lessons.add(l);
            }
            existing.add("lessons", lessons);
            db.getAsJsonArray("schedules").add(existing);
        }
        return scheduleView(existing);
    }

    /** {scheduleId}, absent while the course is not in the user's schedules. */
    private Object selfScheduleStatus(Req r) {
        JsonObject s = selfSchedule(r.user, r.path("courseNo"));
        return s == null ? new JsonObject() : copyOf(s, "scheduleId");
    }

    // ------------------------------------------------------------------ lessons and tasks

    /** Params scheduleId, lessonId: the lesson with its tasks (StuSingleLessonInfo); reading marks feedback viewed. */
    private Object lessonDetail(Req r) {
        JsonObject s = findSchedule(r.user, r.param("scheduleId"));
        if (s == null) return scheduleGone();
        JsonObject l = findLesson(s, r.param("lessonId"));
        if (l == null) return fail(CODE_NOT_FOUND, "课次不存在");
        JsonObject d = copyOf(l, "lessonId", "lessonName", "lessonDescription", "scheduledTime", "started",
                "teacherFeedBack", "homeworkCorrectRate", "homeworkDuration", "listenDuration");
        d.add("scheduleId", s.get("scheduleId"));
        long video = 0;
        JsonArray tasks = new JsonArray();
        for (JsonObject t : objects(l.getAsJsonArray("tasks"))) {
            tasks.add(copyOf(t, "lessonMaterialId", "type", "materialName", "resourceId", "workId", "viewedPoint",
                    "isFinish"));
            if ("VIDEO".equals(str(t, "type"))) video += amount(t, "duration");
        }
        d.addProperty("videoDuration", video / 1000); // task durations are kept in ms; the lesson sends seconds
        d.add("materialInfoDTOs", tasks);
        if (l.has("teacherFeedBack")) l.addProperty("isViewTeacherFeedback", true);
        return d;
    }

    /** Body {scheduleId, lessonId}: the student starts the lesson. */
    private Object firstStudy(Req r) {
        JsonObject s = findSchedule(r.user, str(r.body, "scheduleId"));
        if (s == null) return scheduleGone();
        JsonObject l = findLesson(s, str(r.body, "lessonId"));
        if (l == null) return fail(CODE_NOT_FOUND, "课次不存在");
        l.addProperty("started", true);
        s.add("recentLessonId", l.get("lessonId"));
        return copyOf(l, "lessonId", "started");
    }

    /** Body {lessonMaterialId, isCompleted, viewedTime (ms), viewedProgress, playbackTime ("" clears viewedPoint)}. */
    private Object progress(Req r) {
        JsonObject[] found = findTask(num(r.body, "lessonMaterialId"));
        if (found == null || num(found[0], "userId") != num(r.user, "userId")) {
            return fail(CODE_NOT_FOUND, "任务不存在");
        }
        JsonObject s = found[0], l = found[1], t = found[2];
        if (bool(r.body, "isCompleted")) t.addProperty("isFinish", true);
        long viewed = Math.max(0, num(r.body, "viewedTime"));
        if (viewed > 0) {
            t.addProperty("viewedTime", amount(t, "viewedTime") + viewed);
            l.addProperty("listenDuration", amount(l, "listenDuration") + viewed);
        }
        String point = str(r.body, "playbackTime");
        if (point != null) {
            if (point.isEmpty()) t.remove("viewedPoint");
            else t.addProperty("viewedPoint", point);
        }
        String segment = str(r.body, "viewedProgress");
        if (segment != null && !segment.isEmpty()) {
            if (!t.has("viewedProgress")) t.add("viewedProgress", new JsonArray());
            t.getAsJsonArray("viewedProgress").add(segment);
        }
        l.addProperty("started", true);
        s.add("recentLessonId", l.get("lessonId"));
        return copyOf(t, "lessonMaterialId", "isFinish", "viewedPoint", "viewedTime");
    }

    /** Path type (PDF, VIDEO, H5_STUDENT_WORK, APP_STUDENT_WORK), param sourceId: {url} on this server. */
    private Object routingUrl(Req r) {
        String type = r.path("type"), sourceId = r.param("sourceId");
        if (sourceId == null) return fail(CODE_BAD_REQUEST, "sourceId不能为空");
        JsonElement res = db.getAsJsonObject("resources").get(sourceId);
        if (res == null) return fail(CODE_NOT_FOUND, "资源不存在");
        String resType = str(res.getAsJsonObject(), "type");
        boolean work = "H5_STUDENT_WORK".equals(type) || "APP_STUDENT_WORK".equals(type);
        if (work ? !"WORK".equals(resType) : !resType.equals(type)) return fail(CODE_BAD_REQUEST, "资源类型不匹配");
        JsonObject data = new JsonObject();
        String path = work ? "/work/" + sourceId : "/files/" + str(res.getAsJsonObject(), "file");
        data.addProperty("url", baseUrl() + path);
        return data;
    }

    /** App-centre trial check: no asked student's viewing period is still on. */
    private Object validStudents(Req r) {
        return new JsonArray();
    }

    // ------------------------------------------------------------------ views and lookups

    private JsonObject courseView(JsonObject course) {
        JsonObject c = course.deepCopy();
        c.remove("lectureList");
        c.addProperty("lectureCount", course.getAsJsonArray("lectureList").size());
        return c;
    }

    /** A schedule list row (ScheduleInfoDTO). completionStatus: NOT_STARTED, IN_PROGRESS or COMPLETED. */
    private JsonObject scheduleView(JsonObject s) {
        JsonObject v = copyOf(s, "scheduleId", "studentScheduleId", "scheduleName", "scheduleType", "subjectId",
                "startTime", "endTime");
        int started = 0, tasks = 0, finished = 0;
        for (JsonObject l : objects(s.getAsJsonArray("lessons"))) {
            if (bool(l, "started")) started++;
            for (JsonObject t : objects(l.getAsJsonArray("tasks"))) {
                tasks++;
                if (bool(t, "isFinish")) finished++;
            }
        }
        v.addProperty("completionStatus", tasks > 0 && finished == tasks ? "COMPLETED"
                : started > 0 || finished > 0 ? "IN_PROGRESS" : "NOT_STARTED");
        v.addProperty("itemType", "SCHEDULE");
        return v;
    }

    private JsonArray recommendationList(List<JsonObject[]> items, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject[] x : items) {
            if (out.size() >= limit) break;
            JsonObject b = new JsonObject();
            b.add("content", x[2].get("content"));
            b.add("type", x[2].get("type"));
            b.add("courseNo", x[0].get("courseNo"));
            b.add("lectureNo", x[1].get("no"));
            b.add("materialNo", x[2].get("materialNo"));
            b.add("name", x[2].get("name"));
            b.add("createdDate", x[2].get("createdDate"));
            b.add("viewTime", x[2].get("viewTime"));
            out.add(b);
        }
        return out;
    }

    private static List<JsonObject[]> byMaterialNos(List<JsonObject[]> all, JsonArray nos) {
        List<JsonObject[]> out = new ArrayList<>();
        if (nos == null) return out;
        for (JsonElement no : nos) {
            for (JsonObject[] x : all) {
                if (no.getAsString().equals(str(x[2], "materialNo"))) out.add(x);
            }
        }
        return out;
    }

    private JsonObject findMaterial(JsonObject body) {
        JsonObject course = findCourse(str(body, "courseNo"));
        if (course == null) return null;
        for (JsonObject l : objects(course.getAsJsonArray("lectureList"))) {
            if (!l.get("no").getAsString().equals(str(body, "lectureNo"))) continue;
            for (JsonObject m : objects(l.getAsJsonArray("materialList"))) {
                if (m.get("materialNo").getAsString().equals(str(body, "materialNo"))) return m;
            }
        }
        return null;
    }

    private JsonObject findCourse(String courseNo) {
        for (JsonObject c : objects(db.getAsJsonArray("courses"))) {
            if (c.get("courseNo").getAsString().equals(courseNo)) return c;
        }
        return null;
    }

    private List<JsonObject> courses(Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects(db.getAsJsonArray("courses"))) if (filter.test(c)) out.add(c);
        return out;
    }

    private static boolean isShared(JsonObject course, long schoolId) {
        for (JsonElement id : course.getAsJsonArray("shareSchoolIds")) if (id.getAsLong() == schoolId) return true;
        return false;
    }

    private static boolean hasClassify(JsonObject course, String itemId) {
        for (JsonObject p : objects(course.getAsJsonArray("propertyItemList"))) {
            if ("classify".equals(str(p, "propertyCode"))
                    && List.of(str(p, "propertyItemIds").split(",")).contains(itemId)) return true;
        }
        return false;
    }

    private static boolean contains(JsonObject o, String keywords, String... keys) {
        String k = keywords.toLowerCase(Locale.ROOT);
        for (String key : keys) {
            String v = str(o, key);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private List<JsonObject> schedulesOf(JsonObject user, boolean history) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
            if (num(s, "userId") == num(user, "userId") && bool(s, "history") == history) out.add(s);
        }
        return out;
    }

    private static List<JsonObject> sortedSchedules(List<JsonObject> list) {
        list.sort(Comparator.comparingLong((JsonObject s) -> num(s, "startTime"))
                .thenComparingLong(s -> num(s, "scheduleId")).reversed());
        return list;
    }

    private JsonObject findSchedule(JsonObject user, String scheduleId) {
        for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
            if (num(s, "userId") == num(user, "userId") && num(s, "scheduleId") == parse(scheduleId)) return s;
        }
        return null;
    }

    private JsonObject selfSchedule(JsonObject user, String courseNo) {
        for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
            if (num(s, "userId") == num(user, "userId") && "STUDENT".equals(str(s, "scheduleType"))
                    && courseNo != null && courseNo.equals(str(s, "courseNo"))) return s;
        }
        return null;
    }

    private static JsonObject findLesson(JsonObject schedule, String lessonId) {
        for (JsonObject l : objects(schedule.getAsJsonArray("lessons"))) {
            if (num(l, "lessonId") == parse(lessonId)) return l;
        }
        return null;
    }

    /** {schedule, lesson, task} of a lessonMaterialId, or null. */
    private JsonObject[] findTask(long lessonMaterialId) {
        for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
            for (JsonObject l : objects(s.getAsJsonArray("lessons"))) {
                for (JsonObject t : objects(l.getAsJsonArray("tasks"))) {
                    if (num(t, "lessonMaterialId") == lessonMaterialId) return new JsonObject[]{s, l, t};
                }
            }
        }
        return null;
    }

    private static long nextId(String key, List<JsonObject> existing) {
        long max = 0;
        for (JsonObject o : existing) max = Math.max(max, num(o, key));
        return max + 1;
    }

    private static JsonObject page(List<JsonElement> all, int page, int size) {
        size = size <= 0 ? 20 : size;
        page = Math.max(0, page);
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) content.add(all.get(i));
        JsonObject p = new JsonObject();
        p.add("content", content);
        return p;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }

    private void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** A request: path values, query params, JSON body, the signed-in user (from "Authorization: Bearer token"). */
    private static final class Req {
        final Map<String, String> pathValues = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;

        String path(String name) {
            return pathValues.get(name);
        }

        /** A query param; absent and empty are both null. */
        String param(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int intParam(String name, int def) {
            return (int) longParam(name, def);
        }

        long longParam(String name, long def) {
            try {
                String v = param(name);
                return v == null ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A failure answer; handlers return it instead of data. */
    private static final class Fail {
        final int code;
        final String msg;

        Fail(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    private static Fail scheduleGone() {
        return fail(CODE_SCHEDULE_GONE, "指定的课程已被删除");
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Route route = null;
            Matcher matcher = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (candidate.method.equals("*") || candidate.method.equals(method)) {
                    route = candidate;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                sendJson(ex, pathKnown ? 405 : 404, envelope(pathKnown ? 405 : CODE_NOT_FOUND,
                        pathKnown ? "method not allowed" : "no such path: " + path, null));
                return;
            }
            Req r = new Req();
            for (int i = 0; i < route.names.size(); i++) {
                r.pathValues.put(route.names.get(i), URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) r.body = json.getAsJsonObject();
            }
            Object result;
            synchronized (this) {
                result = authorize(ex, r);
                if (result == null) result = route.handler.handle(r);
            }
            if (result instanceof Fail) {
                Fail f = (Fail) result;
                sendJson(ex, 200, envelope(f.code, f.msg, null));
            } else {
                sendJson(ex, 200, envelope(200, "ok", result));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 200, envelope(CODE_BAD_REQUEST, "bad request: " + e, null));
        }
    }

    /** Null when the bearer token names a user. */
    private Fail authorize(HttpExchange ex, Req r) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (token != null && token.equals(str(u, "token"))) r.user = u;
        }
        return r.user == null ? fail(CODE_UNAUTHORIZED, "未登录或登录已失效") : null;
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** GET /files/NAME from stubs/server/files, with single-range support (bytes=a-b, a-, -n). */
    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file = filesDir.resolve(name).normalize();
        if (!name.matches("[A-Za-z0-9._-]+") || !file.startsWith(filesDir) || !Files.isRegularFile(file)
                || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
            sendJson(ex, 404, envelope(CODE_NOT_FOUND, "no such file", null));
            return;
        }
        long length = Files.size(file), start = 0, end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** GET /work/ID: the page a work (云作业) url opens, naming the work. */
    private void serveWorkPage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/work/".length());
        String name;
        synchronized (this) {
            name = workName(id);
        }
        if (name == null) {
            sendHtml(ex, 404, "作业不存在", "<p>" + esc(id) + "</p>");
        } else {
            sendHtml(ex, 200, name, "<p>作业编号 " + esc(id) + "</p>");
        }
    }

    /** GET /web/yzy/study-report?workId=&studentId=: the student's report on a work, per lesson holding it. */
    private void serveStudyReport(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), q);
        String workId = q.get("workId");
        StringBuilder rows = new StringBuilder();
        String name, student = null;
        synchronized (this) {
            name = workName(workId);
            for (JsonObject u : objects(db.getAsJsonArray("users"))) {
                if (str(u, "userId").equals(q.get("studentId"))) student = str(u, "name");
            }
            for (JsonObject s : objects(db.getAsJsonArray("schedules"))) {
                if (!str(s, "userId").equals(q.get("studentId"))) continue;
                for (JsonObject l : objects(s.getAsJsonArray("lessons"))) {
                    for (JsonObject t : objects(l.getAsJsonArray("tasks"))) {
                        if (!"WORK".equals(str(t, "type")) || !String.valueOf(workId).equals(str(t, "workId"))) {
                            continue;
                        }
                        rows.append("<tr><td>").append(esc(str(s, "scheduleName"))).append("</td><td>")
                                .append(esc(str(l, "lessonName"))).append("</td><td>")
                                .append(bool(t, "isFinish") ? "已完成" : "未完成").append("</td></tr>");
                    }
                }
            }
        }
        if (name == null || student == null) {
            sendHtml(ex, 404, "学情报告", "<p>没有这份作业或这位学生</p>");
            return;
        }
        sendHtml(ex, 200, "学情报告 - " + name, "<p>学生 " + esc(student) + "</p><table>"
                + "<tr><th>课表</th><th>课次</th><th>状态</th></tr>" + rows + "</table>");
    }

    private String workName(String id) {
        JsonElement res = id == null ? null : db.getAsJsonObject("resources").get(id);
        if (res == null || !"WORK".equals(str(res.getAsJsonObject(), "type"))) return null;
        return str(res.getAsJsonObject(), "name");
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> sortedBy(List<JsonObject> list, String key) {
        list.sort(Comparator.comparingLong(o -> num(o, key)));
        return list;
    }

    private static JsonObject copyOf(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        return parse(str(o, key));
    }

    /** A count or duration: 0 when absent. */
    private static long amount(JsonObject o, String key) {
        return Math.max(0, num(o, key));
    }

    /** A whole number from text ("5001", "5001.0"); -1 when absent or not a number (matches no id). */
    private static long parse(String v) {
        try {
            return v == null || v.isEmpty() ? -1 : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }
}
