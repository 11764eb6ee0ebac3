/*
 * Exception subclass that carries only a message string.
 */
package com.caltarex.common.utils

class IllegalEnumValueException(message: String) : Exception(message)
