/*
 * Callbacks the model invokes on the main thread around file copies.
 */
package com.caltarex.imageviewer

interface ImageViewerModelListener {

  fun showProgressDialog()
  fun dismissProgressDialog()
}
