package com.example.emacruz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // To hide the ActionBar
        supportActionBar!!.hide()

        // 1000 = 1sec
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivityKt::class.java))
            finish() // Closes the SplashActivity so it doesn't appear in the backstack
        }, 3000)
    }
}
