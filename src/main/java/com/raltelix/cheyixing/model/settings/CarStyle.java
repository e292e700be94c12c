/*
 * Serializable style entry whose type uses 10 and 20, values that don't overlap CarModel's 1 and
 * 2. Prices are kept as strings.
 */
package com.raltelix.cheyixing.model.settings;

import java.io.Serializable;

public class CarStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TITLE = 10;
    public static final int TYPE_DATA = 20;


    public int id;
    public String name;
    public String year;
    public String officialPrice;
    public String price;

    public int type;
}
