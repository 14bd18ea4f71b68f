/*
 * Holds the single text label shown for one menu row.
 */
package com.telneza.sticker.maker.createstickers.model;

public class MenuEntry {

    public String label;

    public MenuEntry(String label) {
        this.label = label;
    }
}
