// Stand-in for Meta Audience Network's AdSettings (com.facebook.ads), which MAX's Meta adapter reads:
// holds the data processing options.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
