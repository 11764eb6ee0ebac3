/*
 * Declares a top-level string constant, exposed to Java through the VersionTypeKt class.
 */
@file:JvmName("VersionTypeKt")

package com.caltarex.common

const val alohaTurbo = "androidTurbo"
