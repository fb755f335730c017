/*
 * Shows the second guide page by inflating guide_layout_two unattached, so the fragment host adds
 * it. It wires no listeners, and onStart only defers to the superclass.
 */
package com.midarix.ysfy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.midarix.ysfy.R

class GuideTwoFragment : Fragment() {

    /**
     * Holds the inflated root returned from onCreateView.
     */
    lateinit var v: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        v = inflater.inflate(R.layout.guide_layout_two, container, false)
        return v
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {
        const val FIRST_ENTER = "first_enter"
    }
}
