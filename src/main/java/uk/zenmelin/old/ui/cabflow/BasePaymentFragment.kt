/*
 * Gives the state fragments that take a payment one way to report outcomes. Server errors become a
 * message chosen for the API that failed, and other failures get a generic text. Each is shown in
 * a single-action modal on the child fragment manager. Subclasses register their observers in
 * setupObservers, which runs once the view exists.
 */
package uk.zenmelin.old.ui.cabflow

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import uk.zenmelin.R
import uk.zenmelin.old.domain.ErrorMessageUtil
import uk.zenmelin.old.domain.webservice.RestApiError
import uk.zenmelin.ui.modal.ModalIcon
import uk.zenmelin.ui.modal.SingleActionModalDialog

/**
 * The state fragments that take a payment: their errors and messages are shown in modal dialogs.
 */
abstract class BasePaymentFragment : BaseStateFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    open fun setupObservers() {}

    fun handleRestApiError(error: RestApiError, api: ErrorMessageUtil.API?) {
        // With a null api the server's own message is used, or the default error text when the
        // server sent none.
        showErrorDialog(ErrorMessageUtil.getMessage(requireContext(), error, api))
    }

    fun showGenericError() {
        showErrorDialog(getString(R.string.error_generic))
    }

    fun showSuccessMessage(message: String) {
        SingleActionModalDialog.showDialog(childFragmentManager, ModalIcon.CAR, getString(R.string.default_success), message, getString(R.string.default_ok))
    }

    /**
     * Closes the dialog shown while the payment is being authenticated.
     */
    fun dismissAuthenticationDialog() {
        (childFragmentManager.findFragmentByTag(AUTHENTICATION_DIALOG_TAG) as? DialogFragment)?.dismiss()
    }

    protected fun showErrorDialog(message: String) {
        SingleActionModalDialog.showDialog(childFragmentManager, ModalIcon.GHOST, getString(R.string.default_error), message, getString(R.string.default_ok))
    }

    companion object {
        /**
         * ConfirmBookingFragment shows its authentication dialog under this tag, which is how
         * dismissAuthenticationDialog finds it.
         */
        const val AUTHENTICATION_DIALOG_TAG = "AuthenticationDialog"
    }
}
