/*
 * Application subclass that initializes MMKV storage after the base application's startup runs.
 */
package com.xh.lkrdstu

import com.tencent.mmkv.MMKV
import com.xh.common.base.BusinessApp

class App : BusinessApp() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }

}
