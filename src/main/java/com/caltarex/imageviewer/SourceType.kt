/*
 * Where the viewed images come from; WEB is the arguments' default.
 */
package com.caltarex.imageviewer

enum class SourceType {
    WEB, DOWNLOADS
}
