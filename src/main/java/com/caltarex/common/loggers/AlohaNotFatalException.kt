/*
 * Plain Exception subclass that carries a message and adds no other state.
 */
package com.caltarex.common.loggers

class AlohaNotFatalException(message: String) : Exception(message)
