/*
 * Entry in a lettered list whose type is TYPE_TITLE (1) or TYPE_DATA (2), with its CarChild
 * entries beneath it.
 */
package com.raltelix.cheyixing.model.settings;

import java.util.ArrayList;

public class CarModel {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_DATA = 2;

    public String name;
    public String letter;
    public String imgUrl;

    public int type;

    public ArrayList<CarChild> carChilds;

    @Override
    public String toString() {
        // Leaves out type and carChilds.
        return "[letter = " + letter + ",imgUrl = " + imgUrl + ",name = " + name +"]";
    }
}
