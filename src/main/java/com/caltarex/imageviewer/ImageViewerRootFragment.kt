/*
 * A fragment whose view is simply the inflated fragment_root_image_viewer layout. It is not
 * attached to the container at inflation, and onDestroyView only calls the superclass.
 */
package com.caltarex.imageviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class ImageViewerRootFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_root_image_viewer, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
