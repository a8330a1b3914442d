/*
 * Gives the app's fragments their shared dependencies and their view. When the fragment attaches,
 * the application's Android injector fills the injected fields, and the view is then inflated from
 * the layout each subclass names.
 */
package uk.zenmelin.old.domain.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import uk.zenmelin.common.ViewModelFactory
import uk.zenmelin.old.domain.repository.AppDataRepository
import uk.zenmelin.old.domain.repository.CompanyRepository
import uk.zenmelin.old.domain.util.analyticsTracking.AnalyticsController

/**
 * Injected by the application's injector when attached, and shows layoutResourceId.
 */
abstract class BaseFragment : Fragment() {
    protected abstract val layoutResourceId: Int

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var appDataRepository: AppDataRepository
    @Inject
    lateinit var companyRepository: CompanyRepository
    @Inject
    lateinit var analyticsController: AnalyticsController

    override fun onAttach(context: Context) {
        (context.applicationContext as HasAndroidInjector).androidInjector().inject(this)
        // Injection runs before super.onAttach, so the fields are set before the lifecycle steps
        // that follow. The cast throws if the application does not implement HasAndroidInjector.
        super.onAttach(context)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResourceId, container, false)
}
