/*
 * Each helper builds a string-keyed map, writes a debug line tagged UeEventAndKeys and forwards
 * one event to the UeAnalyze singleton. The three int-taking helpers store their argument in the
 * map under a fixed key and send a fixed event ID.
 */
package analytics

import com.syteza.calculator.analyze.UeAnalyze
import keyinput.ZuiLog

class AnalyticsEvents {
  companion object {
    @JvmStatic
    fun eventTimeStamp(event: String) {
      // The map is sent empty, so only the event name reaches the analytics call.
      val map = HashMap<String, String>()
      ZuiLog.debug("UeEventAndKeys", "eventTimeStamp::event:" + event)
      UeAnalyze.getInstance().onEvent(event, map)
    }

    @JvmStatic
    fun eventSelectAll(type: Int) {
      val map = HashMap<String, String>()
      map["status"] = type.toString()
      ZuiLog.debug("UeEventAndKeys", "eventSelectAll::type:$type")
      UeAnalyze.getInstance().onEvent("ZCU105", map)
    }

    @JvmStatic
    fun eventScienceMode(type: Int) {
      val map = HashMap<String, String>()
      map["type"] = type.toString()
      ZuiLog.debug("UeEventAndKeys", "eventScienceMode::type:$type")
      UeAnalyze.getInstance().onEvent("ZCU106", map)
    }

    @JvmStatic
    fun eventHistoryMenu(type: Int) {
      val map = HashMap<String, String>()
      map["type"] = type.toString()
      ZuiLog.debug("UeEventAndKeys", "eventHistoryMenu::type:$type")
      UeAnalyze.getInstance().onEvent("ZCU104", map)
    }
  }
}
