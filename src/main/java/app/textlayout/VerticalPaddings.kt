package app.textlayout

/**
 * Top and bottom paddings packed into one [Long].
 * @param packedValue top padding in the high 32 bits, bottom padding in the low 32 bits
 */
@kotlin.jvm.JvmInline
public value class VerticalPaddings(
    private val packedValue: Long,
) {
    /**
     * Padding value at the top.
     */
    public val top: Int get() = (packedValue shr 32).toInt()

    /**
     * Padding value at the bottom.
     */
    public val bottom: Int get() = (packedValue and 0xFFFFFFFF).toInt()

    /**
     * Prints the raw packed value, not top and bottom; top 1, bottom 2 shows as 4294967298.
     */
    override fun toString(): String = "VerticalPaddings(packedValue=$packedValue)"
}
