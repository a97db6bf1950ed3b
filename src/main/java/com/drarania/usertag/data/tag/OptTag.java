package com.drarania.usertag.data.tag;

/**
 * Campaign optimize goals; OptData finds the first name contained in the goal, in this order.
 */
public enum OptTag implements ITag {
    UNSET("unset"),
    CPI("cpi"),
    ONE_POINT_ZERO("1.0"),
    MAI("mai"),
    TWO_POINT_FIVE("2.5"),
    CPE("cpe"),
    CEO("ceo"),
    THREE_POINT_ZERO("3.0"),
    ARO("aro"),
    ROAS("roas"),
    VO("vo");

    private final String name;

    OptTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
