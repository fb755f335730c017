/*
 * Inflates the last guide page and, each time the fragment starts, wires its jump text to the
 * host's jumpMain. The cast happens at click time, so the fragment must be hosted by
 * SplashActivity or the click throws ClassCastException.
 */
package com.midarix.ysfy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.midarix.ysfy.R
import com.midarix.ysfy.SplashActivity

class GuideFourFragment : Fragment() {

    /**
     * Assigned in onCreateView, which the lifecycle runs before onStart reads it.
     */
    lateinit var v: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        v = inflater.inflate(R.layout.guide_layout_four, container, false)
        return v
    }

    override fun onStart() {
        super.onStart()
        v.findViewById<TextView>(R.id.tv_jump).setOnClickListener {
            (activity as SplashActivity).jumpMain()
        }
    }

    companion object {
        const val FIRST_ENTER = "first_enter"
    }
}
