// Stand-in for com.youth.banner's OnBannerListener (Banner v1): told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
