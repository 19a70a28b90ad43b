package app.channel

import android.view.View

interface ViewMatcher {
    fun isInstanceOfAny(view: View?): Boolean
}
