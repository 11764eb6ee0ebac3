/*
 * Integer view-type codes; each list model reports one of them, and the renderer registered with
 * the same code draws it.
 */
package com.caltarex.vpn.settings.requestcountrieslist.data

const val MODEL_TYPE_HEADER = 0
const val MODEL_TYPE_COUNTRY = 1
