package com.caltarex.stetho;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
