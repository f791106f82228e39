package util

object UnitObject {

    /**
     * Prints the same text as kotlin.Unit does.
     */
    override fun toString(): String = "kotlin.Unit"

}
