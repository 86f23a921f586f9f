/*
 * Colors and a gradient resource id that a theme supplies; the title color depends on click state.
 */
package com.fentario.OBSDK.SmartFeed.Theme;

interface Theme {

    int primaryColor();

    int cardShadowColor();

    int sfHeaderColor();

    int recTitleTextColor(boolean isInClickState);

    int pageIndicatorSelectedColor();

    int getReadMoreModuleGradientResourceId();
}
