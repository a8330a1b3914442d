package uk.zenmelin.ui.modal.modalinterface

import java.io.Serializable

/**
 * Implemented by the fragment that shows a modal dialog, to receive its result.
 */
interface ModalDialogInterface {
    enum class Action { POSITIVE, NEGATIVE }

    fun onModalDialogResult(requestCode: Int, action: Action, data: Serializable?)
}
