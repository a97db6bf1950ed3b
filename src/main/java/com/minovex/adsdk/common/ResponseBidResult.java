/*
 * Keeps the highest and second-highest bids as platform and price pairs, fed one at a time through
 * addBidResult; the setters write the fields directly, without that comparison.
 */
package com.minovex.adsdk.common;

//胜出信息实体类
public class ResponseBidResult
{
    //获胜平台
    private String mWinPlatform;
    //中标金额
    private double mWinEcpm;
    //第二出价者平台
    private String mSecondPlatform;
    //第二出价者出价金额
    private double mSecondEcpm;

    //增加获胜方和第二出价方
    public void addBidResult(String platform,double price)
    {
        // An equal price also takes the lead, so ties go to the later bid; prices start at 0.0, so
        // a first bid of 0 or more wins.
        if(price>=mWinEcpm)
        {
            // The old winner moves down to second. For example, bids A 3, B 5, C 4 leave B 5 first
            // and C 4 second.
            mSecondEcpm=mWinEcpm;
            mSecondPlatform=mWinPlatform;
            mWinEcpm=price;
            mWinPlatform=platform;

        }else if(price>=mSecondEcpm)
        {
            mSecondEcpm=price;
            mSecondPlatform=platform;
        }

    }



    public String getWinPlatform() {
        return mWinPlatform;
    }

    public void setWinPlatform(String winPlatform) {
        mWinPlatform = winPlatform;
    }

    public double getWinEcpm() {
        return mWinEcpm;
    }

    public void setWinEcpm(double winEcpm) {
        mWinEcpm = winEcpm;
    }

    public String getSecondPlatform() {
        return mSecondPlatform;
    }

    public void setSecondPlatform(String secondPlatform) {
        mSecondPlatform = secondPlatform;
    }

    public double getSecondEcpm() {
        return mSecondEcpm;
    }

    public void setSecondEcpm(double secondEcpm) {
        mSecondEcpm = secondEcpm;
    }
}
