/*
 * Reads an int from a JSONObject, giving 0 for a null object or an absent key.
 */
package com.xh.lkrdstu.utils

import org.json.JSONObject

/**
 * JSON 读取工具类
 */
object JSONUtil {

    /**
     * 读取整数；键不存在或不是数字时返回 0，数字字符串如 "49" 也可读出
     */
    fun getInt(json: JSONObject?, key: String): Int {
        if (json == null || !json.has(key)) {
            return 0
        }
        return json.optInt(key, 0)
    }
}
