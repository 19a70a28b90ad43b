package app.widget

import android.graphics.Typeface

interface TypefaceSetter {
    fun applyTypeface(typeface: Typeface)
}
