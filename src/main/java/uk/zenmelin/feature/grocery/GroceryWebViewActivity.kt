/*
 * Shows a web page in a full-screen WebView, loading the URL passed in the intent extra named by
 * URL.
 */
package uk.zenmelin.feature.grocery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * The company's grocery web app, shown in a WebView.
 */
class GroceryWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required: started without it, !! throws NullPointerException; getIntent
        // builds an intent that carries it.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(URL)!!) })
    }

    companion object {
        const val URL = "url"

        fun getIntent(context: Context, url: String): Intent =
            Intent(context, GroceryWebViewActivity::class.java).putExtra(URL, url)
    }
}
