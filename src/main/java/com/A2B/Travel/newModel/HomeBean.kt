package com.A2B.Travel.newModel

/**
 * A home menu row: its icon as a drawable resource id, and its label.
 */
data class HomeBean(
        var imageResId: Int,
        var name: String
)
