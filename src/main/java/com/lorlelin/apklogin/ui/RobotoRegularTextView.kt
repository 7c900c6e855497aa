package com.lorlelin.apklogin.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that loads the Roboto Regular font from the app's assets each time it is constructed
 * and uses it as its typeface.
 */
class RobotoRegularTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
    }
}
