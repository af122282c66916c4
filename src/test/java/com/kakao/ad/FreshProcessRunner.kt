package com.kakao.ad

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test in a sandbox of its own, as in a new app process: the tracker starts once per
 * process and keeps its state in Kotlin objects, which Robolectric does not reset between tests.
 */
class FreshProcessRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * A class name unique to each test method makes every method's configuration differ, so no two
     * tests share a cached sandbox; the class itself need not exist.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("process.of." + method.declaringClass.name + "." + method.name)
            .build()
}
