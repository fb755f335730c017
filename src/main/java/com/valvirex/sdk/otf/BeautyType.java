/*
 * Names the beauty effect options as string constants in an annotation type.
 */
package com.valvirex.sdk.otf;

public @interface BeautyType {
    String NONE = "BeautyNone";
    String WHITENING = "Whiten";
    String RUDDY = "Blush";
    String DERMABRASION = "Smooth";
}
