/*
 * Shows the offline screen; its retry button starts MainActivityKt afresh, which loads the page
 * again, and finishes this activity so back does not return here.
 */
package com.example.emacruz

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton

class NoInternetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)

        // Set up retry button click listener
        findViewById<MaterialButton>(R.id.btnReintentar).setOnClickListener {
            startActivity(Intent(this, MainActivityKt::class.java))
            finish()
        }
    }
}
