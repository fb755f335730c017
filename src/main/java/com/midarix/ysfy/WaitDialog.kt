package com.midarix.ysfy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.midarix.ysfy.databinding.DialogWaittingBinding

/** The loading dialog shown while a request or a meeting login runs. */
class WaitDialog(context: Context) : Dialog(context) {

    val binding: DialogWaittingBinding = DialogWaittingBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        // Back and outside taps don't close it; the code that shows it must dismiss it.
        setCancelable(false)
        // A transparent window background leaves only the inflated layout visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
