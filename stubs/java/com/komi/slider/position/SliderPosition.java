// Replacement for the Slider library (com.komi.slider), written for this app's callers: the edge
// that a slide to close starts from.
package com.komi.slider.position;

public enum SliderPosition {
    LEFT
}
