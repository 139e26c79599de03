package com.A2B.Travel.newModel

/**
 * imagePath is typed Int, not String, so it holds a number rather than a path.
 */
data class HomeBean(
        var imagePath: Int,
        var name: String
)
