/*
 * Translates hardware key codes into calculator input. Most keys become a character sequence
 * passed to the registered InputListener. Enter, unshifted equals and delete notify the listener
 * and then call the Calculator, while shift+6 goes only to the Calculator. Shift turns top-row 0,
 * 5, 8 and 9 into ')', '%', '*' and '(', and turns equals into '+'; numeric-pad keys ignore shift.
 * With no listener set, sequences are dropped silently, but the Calculator calls still run.
 */
package keyinput

import android.view.KeyEvent
import com.syteza.calculator.Calculator
import com.syteza.calculator.R

class KeyHandler(private val calculator: Calculator) {
  /**
   * accumulate is true only for equals and Enter; the sequence is null for those keys and for
   * delete.
   */
  interface InputListener {
    fun onInput(sequence: CharSequence?, accumulate: Boolean)
  }

  private val tag: String = KeyHandler::class.java.name
  private var listener: InputListener? = null

  fun setOnKeyDownListener(listener: InputListener?) {
    this.listener = listener
  }

  fun handleKeyCode(keyCode: Int, event: KeyEvent?) {
    ZuiLog.debug(tag, "key pressed - $keyCode")
    // A null event counts as unshifted, so a caller may pass only a key code.
    val shiftPressed = event?.isShiftPressed ?: false
    // Key codes not listed here fall through with no effect.
    when (keyCode) {
      KeyEvent.KEYCODE_0 -> if (shiftPressed) {
        dispatchInput(")", false)
      } else {
        dispatchInput("0", false)
      }
      KeyEvent.KEYCODE_1 -> dispatchInput("1", false)
      KeyEvent.KEYCODE_2 -> dispatchInput("2", false)
      KeyEvent.KEYCODE_3 -> dispatchInput("3", false)
      KeyEvent.KEYCODE_4 -> dispatchInput("4", false)
      KeyEvent.KEYCODE_5 -> if (shiftPressed) {
        dispatchInput("%", false)
      } else {
        dispatchInput("5", false)
      }
      KeyEvent.KEYCODE_6 -> if (shiftPressed) {
        // Shift+6 skips the listener: it prepares the power input and appends the power operator
        // string directly to the formula.
        calculator.prepareInput("xy")
        calculator.appendToFormula(calculator.getString(R.string.op_pwr))
      } else {
        dispatchInput("6", false)
      }
      KeyEvent.KEYCODE_7 -> dispatchInput("7", false)
      KeyEvent.KEYCODE_8 -> if (shiftPressed) {
        dispatchInput("*", false)
      } else {
        dispatchInput("8", false)
      }
      KeyEvent.KEYCODE_9 -> if (shiftPressed) {
        dispatchInput("(", false)
      } else {
        dispatchInput("9", false)
      }
      KeyEvent.KEYCODE_NUMPAD_0 -> dispatchInput("0", false)
      KeyEvent.KEYCODE_NUMPAD_1 -> dispatchInput("1", false)
      KeyEvent.KEYCODE_NUMPAD_2 -> dispatchInput("2", false)
      KeyEvent.KEYCODE_NUMPAD_3 -> dispatchInput("3", false)
      KeyEvent.KEYCODE_NUMPAD_4 -> dispatchInput("4", false)
      KeyEvent.KEYCODE_NUMPAD_5 -> dispatchInput("5", false)
      KeyEvent.KEYCODE_NUMPAD_6 -> dispatchInput("6", false)
      KeyEvent.KEYCODE_NUMPAD_7 -> dispatchInput("7", false)
      KeyEvent.KEYCODE_NUMPAD_8 -> dispatchInput("8", false)
      KeyEvent.KEYCODE_NUMPAD_9 -> dispatchInput("9", false)
      KeyEvent.KEYCODE_NUMPAD_DIVIDE -> dispatchInput("/", false)
      KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> dispatchInput("*", false)
      KeyEvent.KEYCODE_NUMPAD_ADD -> dispatchInput("+", false)
      KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> dispatchInput("-", false)
      KeyEvent.KEYCODE_NUMPAD_DOT -> {
        dispatchInput(calculator.resources.getString(R.string.dec_point), false)
      }
      // The listener is told first, with a null sequence and accumulate true, and only then does
      // onEquals run.
      KeyEvent.KEYCODE_NUMPAD_EQUALS, KeyEvent.KEYCODE_ENTER -> {
        dispatchInput(null, true)
        calculator.onEquals()
      }
      KeyEvent.KEYCODE_SLASH -> dispatchInput("/", false)
      KeyEvent.KEYCODE_MINUS -> dispatchInput("-", false)
      KeyEvent.KEYCODE_PLUS -> dispatchInput("+", false)
      KeyEvent.KEYCODE_PERIOD -> dispatchInput(calculator.resources.getString(R.string.dec_point), false)
      // Delete notifies the listener with null and accumulate false before the Calculator removes
      // input.
      KeyEvent.KEYCODE_DEL -> {
        dispatchInput(null, false)
        calculator.onDelete()
      }
      KeyEvent.KEYCODE_EQUALS -> if (shiftPressed) {
        dispatchInput("+", false)
      } else {
        dispatchInput(null, true)
        calculator.onEquals()
      }
    }
  }

  private fun dispatchInput(sequence: CharSequence?, accumulate: Boolean) {
    listener?.onInput(sequence, accumulate)
  }
}
