/*
 * Inflates fragment_load_dialog as the dialog's view; DialogFragment supplies the window, showing
 * and dismissal.
 */
package com.valretro.app.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.btys.app.R

/**
 * Full-screen loading indicator
 */
class LoadDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_load_dialog, container, false)
}
