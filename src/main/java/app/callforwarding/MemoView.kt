/*
 * Custom view that inflates its memo layout into itself, shows text given through setDefaultValue
 * and keeps a callback set through setListner.
 */
package app.callforwarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lannotix.callforwarding.R

class MemoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Since this is lateinit, reading it before setListner has been called throws.
     */
    lateinit var callBack: () -> Unit

    init {
        LayoutInflater.from(context).inflate(R.layout.memo_custom_view, this)
        findViewById<TextView>(R.id.close).setOnClickListener(CallbackClickListener(this))
        // A listener on the root makes the view clickable, so taps on it are consumed and do not
        // reach views behind it.
        setOnClickListener(NoOpClickListener)
    }

    fun setDefaultValue(value: String) {
        findViewById<TextView>(R.id.memo_content).setText(value)
    }

    fun setListner(callBack: () -> Unit) {
        this.callBack = callBack
    }

}
