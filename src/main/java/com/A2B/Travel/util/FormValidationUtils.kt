/*
 * Field checks with no side effects: an e-mail must be non-blank and match the platform pattern,
 * password and text need a non-whitespace character, and the confirmation must equal the new
 * password exactly.
 */
package com.A2B.Travel.util

import android.util.Patterns

object FormValidationUtils {
    fun isValidEmail(email: String): Boolean = email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String): Boolean = password.isNotBlank()

    fun isValidText(text: String): Boolean = text.isNotBlank()

    fun isValidRePassword(newPwd: String, confirmPwd: String): Boolean = newPwd == confirmPwd
}
