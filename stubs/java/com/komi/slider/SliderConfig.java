// Replacement for the Slider library (com.komi.slider), written for this app's callers: how an
// activity slides away (colour shown behind it, side, whether only a drag from the edge counts).
package com.komi.slider;

import com.komi.slider.position.SliderPosition;

public class SliderConfig {
    int secondaryColor;
    SliderPosition position = SliderPosition.LEFT;
    boolean edge;

    public static class Builder {
        private final SliderConfig config = new SliderConfig();

        public Builder secondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public Builder position(SliderPosition position) {
            config.position = position;
            return this;
        }

        public Builder edge(boolean edge) {
            config.edge = edge;
            return this;
        }

        public SliderConfig build() {
            return config;
        }
    }
}
