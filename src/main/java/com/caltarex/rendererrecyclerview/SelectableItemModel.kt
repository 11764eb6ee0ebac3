package com.caltarex.rendererrecyclerview

/**
 * Marks a model whose selection state SingleChoiceRendererRecyclerViewAdapter can toggle.
 */
interface SelectableItemModel : ItemModel {
    var isModelSelected: Boolean
}
