// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

public record Color(int rgb) {

    public static Color fromRGB(int rgb) {
        return new Color(rgb & 0xFFFFFF);
    }

    public int getRed() {
        return rgb >> 16 & 0xFF;
    }

    public int getGreen() {
        return rgb >> 8 & 0xFF;
    }

    public int getBlue() {
        return rgb & 0xFF;
    }
}
