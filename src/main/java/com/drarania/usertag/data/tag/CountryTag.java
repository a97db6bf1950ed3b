/*
 * Enumerates the country tag values. Each constant's name string is the upper-case two-letter code
 * itself, while UNSET carries the lower-case "unset", which matches none of the codes.
 */
package com.drarania.usertag.data.tag;

/**
 * Countries by upper-case ISO 3166 code, as PackageUtils.getCountry gives them.
 */
public enum CountryTag implements ITag {
    UNSET("unset"),
    US("US"),
    CA("CA"),
    GB("GB"),
    DE("DE"),
    FR("FR"),
    IT("IT"),
    ES("ES"),
    NL("NL"),
    AU("AU"),
    JP("JP"),
    KR("KR"),
    TW("TW"),
    HK("HK"),
    CN("CN"),
    BR("BR"),
    MX("MX"),
    IN("IN"),
    ID("ID"),
    RU("RU"),
    TR("TR");

    private final String name;

    CountryTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
