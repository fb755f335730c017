/*
 * Lets the user pick one of two city options: the tapped row stores its Constant value under the
 * "city" preference, opens MainActivity and closes this screen.
 */
package com.midarix.ysfy

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.midarix.ysfy.databinding.ActivityCityBinding

class CitySelectActivity : AppCompatActivity() {

    lateinit var binding: ActivityCityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Blanking the choice on entry means backing out without tapping keeps "city" empty, so
        // SplashActivity.jumpMain sends the user here again.
        PreferencesUtils.putString(this,"city","")

        binding.llHn.setOnClickListener {
            PreferencesUtils.putString(this,"city", Constant.httpHST)
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
        binding.llJs.setOnClickListener {
            PreferencesUtils.putString(this,"city",Constant.httpJS)
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
    }
}
