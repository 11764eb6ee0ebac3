/*
 * selectItem clears the flag on every other selected SelectableItemModel and sets it at the given
 * index. Each changed position is notified with its model as payload.
 */
package com.caltarex.rendererrecyclerview

class SingleChoiceRendererRecyclerViewAdapter : RendererRecyclerViewAdapter() {
    /**
     * Holds -1 until something is chosen; selectItem(-1) deselects every item.
     */
    private var selectedIndex = -1

    fun selectItem(itemIndex: Int) {
        selectedIndex = itemIndex
        dataSet.withIndex().forEach { model ->
            val itemModel = model.value
            if (itemModel is SelectableItemModel) {
                if (itemModel.isModelSelected && model.index != selectedIndex) {
                    itemModel.isModelSelected = false
                    // This stores the same object back, and the payload routes the bind through
                    // the partial-bind overload.
                    dataSet[model.index] = itemModel
                    notifyItemChanged(model.index, itemModel)
                }
                if (model.index == selectedIndex) {
                    itemModel.isModelSelected = true
                    dataSet[model.index] = itemModel
                    notifyItemChanged(model.index, itemModel)
                }
            }
        }
    }
}
