/*
 * Shows a short toast, using the controller's context, with a fixed message passed through t.
 */
package ir.torvoro.fair.audio

import android.widget.Toast

import ir.torvoro.fair.i18n.t

fun micUnavailableToast(controller: ConversationController) {
    Toast.makeText(
        controller.context,
        t("میکروفون در دسترس نیست؛ دکمه‌ها را به کار ببرید"),
        Toast.LENGTH_SHORT,
    ).show()
}
