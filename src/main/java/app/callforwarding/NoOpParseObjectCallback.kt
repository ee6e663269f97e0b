package app.callforwarding

import com.parse.ParseObject

/**
 * As an object, one shared instance serves every caller that ignores the result.
 */
object NoOpParseObjectCallback: (ParseObject) -> Unit {
    override fun invoke(parseObject: ParseObject) {
        // No-op implementation. Does nothing.
    }
}
