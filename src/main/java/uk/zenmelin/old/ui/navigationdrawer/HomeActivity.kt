package uk.zenmelin.old.ui.navigationdrawer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject
import uk.zenmelin.R
import uk.zenmelin.common.ViewModelFactory
import uk.zenmelin.feature.bookingFlow.home.HomeViewModel

class HomeActivity : AppCompatActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /** Set once the map part is ready. */
    var mapLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Created first, so the user's and company's data load before the screens read them.
        ViewModelProvider(this, viewModelFactory)[HomeViewModel::class.java]
        setContentView(R.layout.activity_home)
    }
}
