/*
 * Ties the UeAnalyze singleton to the application lifecycle: it is initialised in onCreate and
 * released in onTerminate.
 */
package com.syteza.calculator

import android.app.Application
import com.syteza.calculator.analyze.UeAnalyze

class CalculatorApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    UeAnalyze.init(this)
  }

  override fun onTerminate() {
    super.onTerminate()
    UeAnalyze.getInstance().release()
  }
}
