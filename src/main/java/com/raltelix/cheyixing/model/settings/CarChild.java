/*
 * Serializable level between CarModel and CarStyle, holding a name, an image URL and the CarStyle
 * entries listed under it.
 */
package com.raltelix.cheyixing.model.settings;

import java.io.Serializable;
import java.util.ArrayList;

public class CarChild implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String imgUrl;
    public ArrayList<CarStyle> carStyles;
}
